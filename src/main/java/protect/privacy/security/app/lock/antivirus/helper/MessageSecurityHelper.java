/*
 * Helpers for the message security feature. They pick which screen to open, pack the feature's
 * state into a bit mask, and switch the feature and its lock on or off. The state lives in the
 * preferences "message_security_enable", "message_security_lock_enable" and
 * "message_security_guide_status", plus the notification permission and password checks.
 * setProtectStatus also asks MessageSecurityManager to refresh its notification after writing the
 * switch.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.Context;
import android.content.Intent;

import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.IntentUtils;

import java.util.HashMap;
import java.util.Map;

import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityGuideActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityMgrActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.locker.manager.LockScreenManager;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;
import protect.privacy.security.app.lock.antivirus.locker.view.dialog.EmailSetDialog;
import protect.privacy.security.app.lock.antivirus.scan.NotificationPermissions;
import protect.privacy.security.app.lock.antivirus.notification.MessageSecurityManager;

public class MessageSecurityHelper {
    /**
     * Opens the manager screen only when notification permission is granted and the guide flag is
     * set; otherwise it opens the guide. Both intents carry back_to_main set to true.
     */
    public static void tryGoToMsgSecurityMgrActivity(Context context) {
        boolean isFirstGuide =  PreferenceUtils.getBoolean("message_security_guide_status", false);
        if (NotificationPermissions.isNotificationPermissionAllow() && isFirstGuide) {
            Intent intent = IntentUtils.createActivityStartIntent(context, MsgSecurityMgrActivity.class);
            intent.putExtra("back_to_main", true);
            context.startActivity(intent);
        } else {
            Intent intent = IntentUtils.createActivityStartIntent(context, MsgSecurityGuideActivity.class);
            intent.putExtra("back_to_main", true);
            context.startActivity(intent);
        }
    }

    /**
     * 返回由各状态标识位组合而成的值。
     */
    public static int getCurrentStatus() {
        // Each check ORs in its own bit. Example: permission granted and a password set, with
        // everything else off, gives 0x4 | 0x10 = 0x14, or 20. Bit 0x1 is never set here.
        int status = 0x0;
        if (NotificationPermissions.isNotificationPermissionAllow()) {
            status |= 0x4;// 1、通知管理器有使用状态权限
        }
        if(PreferenceUtils.getBoolean("message_security_enable", false)) {
            status |= 0x20;// 2、消息安全开关已开启
        }
        if (PreferenceUtils.getBoolean("message_security_lock_enable", false)) {
            status |= 0x8;// 3、通知管理器有锁屏权限
        }
        // A new PasswordChecker is built on each call with type 2, the same value passed to
        // hasPwdSet and EmailSetDialog below.
        PasswordChecker passwordChecker = new PasswordChecker(ApplicationEx.getInstance(), 2);
        if (!passwordChecker.isCurrentPasswordEmpty()) {
            status |= 0x10;// 4、锁屏密码已设置
        }
        if (MessageSecurityManager.getInstance().getLocalMessageSnapList().size() > 0) {
            status |= 0x2;// 5、获取最近拦截过的消息
        }

        return status;
    }
    /**
     * Turning the feature on also resets the result-card display counter. The switch is saved
     * either way, and the event is logged with the forced logger for both directions.
     */
    public static void setProtectStatus(boolean enable) {
        Map<String,String> params = new HashMap<String,String>();
        if (enable) {
            params.put("key","开启");
            PreferenceUtils.setInt("msg_security_show_count_in_result_card", 0);
        }else {
            params.put("key","关闭");
        }
        PreferenceUtils.setBoolean("message_security_enable", enable);
        MessageSecurityManager.getInstance().updateNotificationStatus();
        StatisticsUtils.logParamsEventForce("MessageSecurity Event", "MessageSecurity-开关", enable ? "enable" : "disable");
    }

    public static void setLockerStatus(boolean enable) {
        if (enable) {
            // Enabling takes effect only when a type-2 password exists; otherwise the flag is left
            // as it was. Disabling always clears it.
            if(LockScreenManager.getInstance().hasPwdSet(2)) {
                PreferenceUtils.setBoolean("message_security_lock_enable", true);
            }
        }else {
            PreferenceUtils.setBoolean("message_security_lock_enable", false);

        }
    }
    /**
     * Any exception from building or showing the dialog is swallowed, so a failed show leaves no
     * dialog and no error. isD decides whether the input method is shown, and the field starts
     * empty.
     */
    public static void toSetEmail(final Context context, EmailSetDialog.EmailSetListener emailSetListener, boolean isD){
        try{
            EmailSetDialog dialog = new EmailSetDialog(context, 2, true);
            dialog.showInputMethod(isD);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setData("");
            dialog.setListener(emailSetListener);
            dialog.show();
        }catch(Exception e){
        }
    }
}
