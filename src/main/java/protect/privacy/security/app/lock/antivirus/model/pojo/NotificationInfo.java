/*
 * Database row for one notification removed from its app, holding its package, id, tag, key,
 * title, content and post time.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A notification that message security took away from its app.
 */
@Table(name = "notification_info", id = "_id")
public class NotificationInfo extends Model {
    @Column(name = "packageName")
    public String packageName;
    /**
     * The table's own key column is _id, which leaves the name id for the notification's id. No
     * uniqueness is declared for this column.
     */
    @Column(name = "id")
    public int id;
    @Column(name = "tag")
    public String tag;
    @Column(name = "key")
    public String key;
    @Column(name = "text")
    public String text;
    @Column(name = "subText")
    public String subText;
    @Column(name = "postTime")
    public long postTime;
}
