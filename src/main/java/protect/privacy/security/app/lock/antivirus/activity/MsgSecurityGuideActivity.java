/*
 * Explains message security, with one button. Without notification access the button opens the
 * system's notification-listener settings and stays here. With access it records that the guide is
 * done, turns protection on and goes on to the message screen.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;
import protect.privacy.security.app.lock.antivirus.scan.NotificationPermissions;

/**
 * Explains message security. Its button asks for notification access first; with access it turns
 * the protection on and opens the message screen.
 */
public class MsgSecurityGuideActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_security_guide);
        setPageTitle(R.string.msg_security_mgr_page_title);
        bindClicks(new int[]{R.id.tv_enable_msg_security}, this);
    }

    @Override
    public void onClick(View v) {
        if (!NotificationPermissions.isNotificationPermissionAllow()) {
            // Nothing is turned on yet; the user has to come back and tap again once access is
            // granted.
            startActivity(new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS));
            return;
        }
        PreferenceUtils.setBoolean("message_security_guide_status", true);
        MessageSecurityHelper.setProtectStatus(true);
        MessageSecurityHelper.tryGoToMsgSecurityMgrActivity(this);
        // The guide closes, so back from the message screen does not return here.
        finish();
    }
}
