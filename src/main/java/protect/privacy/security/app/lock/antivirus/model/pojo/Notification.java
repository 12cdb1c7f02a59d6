package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

/**
 * A notification the app posted, by id, with the time it was posted.
 */
@Table(name = "notification")
public class Notification extends Model {
    @Column(name = "notificationId")
    public int notificationId;
    @Column(name = "timestamp")
    public long timestamp;

    public static List<Notification> selectAllNotifications() {
        return new Select().from(Notification.class).execute();
    }
}
