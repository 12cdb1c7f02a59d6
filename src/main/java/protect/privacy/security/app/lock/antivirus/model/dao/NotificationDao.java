/*
 * Reads and writes NotificationInfo rows. It can return the whole table or one package's rows,
 * both oldest first by postTime, or the distinct packages among them. It also saves new rows built
 * from a notification's fields.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.NotificationInfo;

/**
 * The notifications taken away from their apps.
 */
public class NotificationDao {

    public static List<NotificationInfo> getNotificationList() {
        return new Select().from(NotificationInfo.class).orderBy("postTime").execute();
    }

    /**
     * The packages that have stored notifications, each once.
     */
    public static List<String> getPackages() {
        // Packages come in the order of their earliest stored notification. For each row, contains
        // walks the list built so far.
        List<String> packages = new ArrayList<>();
        for (NotificationInfo info : getNotificationList()) {
            if (!packages.contains(info.packageName)) {
                packages.add(info.packageName);
            }
        }
        return packages;
    }

    public static List<NotificationInfo> getPackageNotificationList(String packageName) {
        return new Select().from(NotificationInfo.class).where("packageName=?", packageName).orderBy("postTime").execute();
    }

    /**
     * tag and key are not set here, so rows added this way store them as null.
     */
    public static void add(String packageName, int id, String text, String subText, long postTime) {
        NotificationInfo info = new NotificationInfo();
        info.packageName = packageName;
        info.id = id;
        info.text = text;
        info.subText = subText;
        info.postTime = postTime;
        info.save();
    }
}
