/*
 * Holds notification settings: a permission-page flag value and the hook that updates the
 * persistent notification. Both EventBus handlers pass the notify_persist_notification preference,
 * which defaults to true, to updateNotificationManagerNotification. The
 * NotificationSettingChangedEvent handler runs on a background thread and acts only when enabled
 * is set, while the NotificationRefreshEvent handler runs on the main thread.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.annotation.TargetApi;
import android.os.Build;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.model.event.NotificationRefreshEvent;
import protect.privacy.security.app.lock.antivirus.model.event.notification.NotificationSettingChangedEvent;

/**
 * 通知设置
 */

public class NotificationSettings {
    /**
     * The flags are distinct bits, so they can be combined; FLAG_FIRST | FLAG_THIRD gives 0x05.
     */
    public static int FLAG_FIRST = 0x01;
    public static int FLAG_SECOND = 0x02;
    public static int FLAG_THIRD = 0x04;

    /**
     * Starts at FLAG_FIRST and is held only in memory, so it resets when the process restarts.
     */
    private int permissionPageShow = FLAG_FIRST;

    private static NotificationSettings instance = null;

    public static NotificationSettings getInstance() {
        synchronized (NotificationSettings.class) {
            if (instance == null) {
                instance = new NotificationSettings();
            }
        }
        return instance;
    }

    private NotificationSettings() {
        EventBus.getDefault().register(this);
    }

    @Override
    protected void finalize() {
        EventBus.getDefault().unregister(this);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void onEventAsync(NotificationSettingChangedEvent event) {
        if (event.enabled) {
            // getInstance() returns this same registered object.
            getInstance().updateNotificationManagerNotification(PreferenceUtils.getBoolean("notify_persist_notification", true));
        }
    }

    public void updateNotificationManagerNotification(boolean enable) {
    }

    public int getPermissionPageShow() {
        return permissionPageShow;
    }

    public void setPermissionPageShow(int permissionPageShow) {
        this.permissionPageShow = permissionPageShow;
    }

    public void onEventMainThread(NotificationRefreshEvent e) {
        updateNotificationManagerNotification(PreferenceUtils.getBoolean("notify_persist_notification", true));
    }
}
