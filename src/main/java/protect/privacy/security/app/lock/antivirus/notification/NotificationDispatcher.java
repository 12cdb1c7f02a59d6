/*
 * Posts app notifications through the system NotificationManager and cancels tracked ones once
 * they are older than a server-configured age. The constructor loads stored records, deletes
 * expired ones and keeps the rest in notificationMap by id. Each notify call first cancels and
 * drops expired entries, then posts. cancel removes an id from both the map and the system.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.app.NotificationManager;
import android.content.Context;

import com.framework.lite.config.ServerConfigManager;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.pojo.Notification;

/**
 * 信息推送器
 */

public class NotificationDispatcher {

    private static volatile NotificationDispatcher instance = null;
    public NotificationManager systemNotificationManager;

    // 通知队列(key=notificationId, value=Notification)
    private Map<Integer, Notification> notificationMap = new ConcurrentHashMap<>();

    private NotificationDispatcher() {
        systemNotificationManager = (NotificationManager)
                ApplicationEx.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);

        // Any exception, including a null config value failing to unbox into int, ends loading and
        // leaves the map with whatever was read so far.
        try {
            List<Notification> stored = Notification.selectAllNotifications();
            int threshold = ServerConfigManager.getServerConfig("notification_invalid_time", Integer.class);
            for (Notification record : stored) {
                // The threshold counts hours (3,600,000 ms each); with 24, a record older than
                // 86,400,000 ms is deleted from storage instead of being tracked.
                if (System.currentTimeMillis() - 3600000L * threshold > record.timestamp) {
                    record.delete();
                } else {
                    notificationMap.put(record.notificationId, record);
                }
            }
        } catch (Exception e) {
        }
    }

    public static NotificationDispatcher getInstance() {
        if (instance == null) {
            synchronized (NotificationDispatcher.class) {
                if (instance == null) {
                    instance = new NotificationDispatcher();
                }
            }
        }
        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }

    public void notify(int id, android.app.Notification notification) {
        // Expiry runs first, so an expired entry with the same id is cancelled before the new
        // notification is posted.
        removeExpired();
        // Posted with a null tag, matching cancel(id), which also uses a null tag.
        systemNotificationManager.notify(null, id, notification);
        recordNotification(id);
    }

    private void removeExpired() {
        // The ConcurrentHashMap iterator allows removal during the loop even while other threads
        // change the map.
        Iterator<Map.Entry<Integer, Notification>> iterator = notificationMap.entrySet().iterator();
        int threshold = ServerConfigManager.getServerConfig("notification_invalid_time", Integer.class);
        while (iterator.hasNext()) {
            Map.Entry<Integer, Notification> entry = iterator.next();
            int id = entry.getKey();
            Notification systemNotification = entry.getValue();
            // An expired entry is dropped from the map only if the system cancel did not throw; it
            // is not deleted from storage here.
            if (System.currentTimeMillis() - 3600000L * threshold > systemNotification.timestamp) {
                try {
                    systemNotificationManager.cancel(id);
                    iterator.remove();
                } catch (Exception e) {
                }
            }
        }
    }

    public void recordNotification(int notificationId) {
    }

    public void cancel(int id) {
        try {
            if (notificationMap.containsKey(id)) {
                notificationMap.remove(id);
            }
            systemNotificationManager.cancel(id);
        } catch (Exception e) {
        }
    }
}
