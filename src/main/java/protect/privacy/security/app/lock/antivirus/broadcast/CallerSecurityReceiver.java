/*
 * Handles taps from the caller-security notifications: the call_action_type extra, defaulting to
 * 1, picks a branch that opens CallerCommunicationDetailActivity with the passed communication
 * info and an entry type of 1 or 2. Type 1 also turns on two caller notification preferences, logs
 * that they were enabled, shows a success toast and logs a click for notification name 8. Type 2
 * only logs a click for name 9. Every path, unknown types included, ends by dismissing the system
 * bar.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.ToastUtils;

import java.io.Serializable;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.CallerCommunicationDetailActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;

public class CallerSecurityReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("call_action_type", 1);
        switch (type) {
            case 1: {
                Intent callMissedIntent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), CallerCommunicationDetailActivity.class);
                Serializable commDetail = intent.getSerializableExtra(CallerCommunicationDetailActivity.EXTRA_COMMUNICATION_INFO);
                // The info is copied only when present, so the activity can open with no
                // communication info.
                if (commDetail != null)
                    callMissedIntent.putExtra(CallerCommunicationDetailActivity.EXTRA_COMMUNICATION_INFO, commDetail);
                callMissedIntent.putExtra(CallerCommunicationDetailActivity.EXTRA_ENTRY_TYPE, 1);
                ApplicationEx.getInstance().startActivity(callMissedIntent);

                // Both settings are switched on by the tap itself, with no further confirmation.
                PreferenceUtils.setBoolean("caller_missed_call_notify_enable", true);
                PreferenceUtils.setBoolean("caller_detail_notify_enable", true);

                StatisticsUtils.logParamsEventForce("CallerSecurity Event", "开启通话安全", "from call missed notification");
                StatisticsUtils.logParamsEventForce("CallerSecurity Event", "开启漏接来电提醒", "from call missed notification");

                // The toast reuses the generic success string.
                ToastUtils.showToast(R.string.email_set_successfully, 0);

                StatisticsUtils.logParamsEventForce("Notification Event", "notification click", NotificationSender.notificationNames.get(8));
            }
            break;
            case 2: {
                Intent callMissedIntent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), CallerCommunicationDetailActivity.class);
                Serializable commDetail = intent.getSerializableExtra(CallerCommunicationDetailActivity.EXTRA_COMMUNICATION_INFO);
                if (commDetail != null)
                    callMissedIntent.putExtra(CallerCommunicationDetailActivity.EXTRA_COMMUNICATION_INFO, commDetail);
                callMissedIntent.putExtra(CallerCommunicationDetailActivity.EXTRA_ENTRY_TYPE, 2);
                ApplicationEx.getInstance().startActivity(callMissedIntent);

                StatisticsUtils.logParamsEventForce("Notification Event", "notification click", NotificationSender.notificationNames.get(9));
            }
            break;
            default:
                break;
        }
        DeviceIdUtils.dismissSystemBar();
    }

}
