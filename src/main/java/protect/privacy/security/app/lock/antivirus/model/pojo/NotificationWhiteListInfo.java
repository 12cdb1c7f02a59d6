package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * An app on the notification manager's lists: type 1 blocked (filter list), 2 always allowed
 * (white list).
 */
@Table(name = "NotificationWhiteListInfo")
public class NotificationWhiteListInfo extends Model {
    @Column(name = "packageName")
    public String packageName;
    @Column(name = "type")
    public int type;
}
