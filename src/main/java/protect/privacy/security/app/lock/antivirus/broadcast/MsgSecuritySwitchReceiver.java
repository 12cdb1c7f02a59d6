/*
 * Reacts to a message-security notification tap by trying to open the message-security manager,
 * logging a click for notification name 4 and setting the enable-notify count to 4 before
 * dismissing the system bar. The intent's contents are never read.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DeviceIdUtils;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;

public class MsgSecuritySwitchReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MessageSecurityHelper.tryGoToMsgSecurityMgrActivity(ApplicationEx.getInstance());
        StatisticsUtils.logParamsEventForce("Notification Event", "notification click", NotificationSender.notificationNames.get(4));
        PreferenceUtils.setInt("notify_message_security_enable_count", 4);
        DeviceIdUtils.dismissSystemBar();
    }
}
