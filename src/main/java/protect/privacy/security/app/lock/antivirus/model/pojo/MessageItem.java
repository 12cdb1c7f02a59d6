package protect.privacy.security.app.lock.antivirus.model.pojo;

import android.app.Notification;
import android.text.TextUtils;

/**
 * A notification that message security holds back: its app, id, texts and time, and the
 * notification itself while the app runs. Two items are the same notification when app and id
 * match.
 */
public class MessageItem {
    public String packageName;
    public int id;
    public String tag;
    public String key;
    /**
     * The title.
     */
    public String text;
    /**
     * The content.
     */
    public String subText;
    public long postTime;
    public Notification notification;

    public MessageItem(String packageName, int id, String tag, String key, String text, String subText, long postTime, Notification notification) {
        this.packageName = packageName;
        this.id = id;
        this.tag = tag;
        this.key = key;
        this.text = text;
        this.subText = subText;
        this.postTime = postTime;
        this.notification = notification;
    }

    /**
     * True when there is only a title to show.
     */
    public boolean isSingleLine() {
        return TextUtils.isEmpty(subText);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MessageItem && id == ((MessageItem) o).id && TextUtils.equals(packageName, ((MessageItem) o).packageName);
    }

    @Override
    public int hashCode() {
        return (packageName + "_" + id).hashCode();
    }
}
