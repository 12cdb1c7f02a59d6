/*
 * Dispatches the app's alarm broadcast by its alarm_type extra to an upload task or one of two
 * notifications.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import protect.privacy.security.app.lock.antivirus.scan.ScanUploadManager;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Other actions are ignored.
        if (action.equals("protect.privacy.security.app.lock.antivirus.action.alarm")) {
            int type = intent.getIntExtra("alarm_type", 0);
            intent.getStringExtra("packageName");
            // Types match exactly, so a missing extra (0) or a combined value such as 10 hits
            // default and does nothing.
            switch (type) {
                case 2:
                    ScanUploadManager.getInstance().newUploadTask(0);
                    break;
                case 8:
                    NotificationSender.getInstance().sendVirusScanNotification();
                    break;
                case 16:
                    NotificationSender.getInstance().trySendAppLockerNotification();
                    break;
                default:
                    break;
            }
        }
    }

}
