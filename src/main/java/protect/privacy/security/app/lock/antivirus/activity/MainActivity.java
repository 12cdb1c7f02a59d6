/*
 * Shows the home screen with the security state, the protection level and the junk status, and
 * opens a feature screen for each entry button. It also holds the Wi-Fi risk check switch. The two
 * static flags track whether the screen exists and whether it is in the foreground. The junk size
 * arrives through the EventBus and is combined with the current junk level.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.Formatter;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;
import protect.privacy.security.app.lock.antivirus.helper.SecurityStatus;
import protect.privacy.security.app.lock.antivirus.model.bean.TimestampHolder;
import protect.privacy.security.app.lock.antivirus.scan.JunkStatusManager;
import protect.privacy.security.app.lock.antivirus.scan.SecurityStatusHelper;

/**
 * The home screen: the phone's security state and protection level, and the way to every feature.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * True from onCreate to onDestroy.
     */
    public static boolean isRunning;
    /**
     * True between onResume and onPause.
     */
    public static boolean isResumed;

    private static final int[] ENTRIES = {R.id.btn_full_scan, R.id.btn_junk_clean, R.id.btn_caller_security,
            R.id.btn_message_security, R.id.btn_app_lock};

    /**
     * The junk size the start's pre-scan found; null until it comes.
     */
    private String junkSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.activity_main);
        for (int id : ENTRIES) {
            findViewById(id).setOnClickListener(this);
        }
        Switch wifiCheck = (Switch) findViewById(R.id.switch_wifi_check);
        wifiCheck.setChecked(PreferenceUtils.getBoolean("enable_risk_check_wifi", false));
        wifiCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtils.setBoolean("enable_risk_check_wifi", isChecked);
            }
        });
        // Needed for onEventMainThread to receive TimestampHolder posts; onDestroy unregisters it.
        EventBus.getDefault().register(this);
    }

    public void onEventMainThread(TimestampHolder junk) {
        // The holder's timestamp field is read here as a byte count and formatted as a file size.
        junkSize = Formatter.formatFileSize(this, junk.timestamp);
        showJunkStatus();
    }

    private void showJunkStatus() {
        // The level is always shown; once a size has arrived, both are shown in one string.
        String level = getString(R.string.main_junk_level, JunkStatusManager.getInstance().getCurrentStatus().getStatusValue());
        ((TextView) findViewById(R.id.tv_junk_status)).setText(junkSize == null ? level : getString(R.string.main_junk_found, junkSize, level));
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
        ((TextView) findViewById(R.id.tv_security_status)).setText(
                SecurityStatusHelper.getDescForSecurityStatus(SecurityStatusHelper.getCurrentSecurityStatus(), false));
        ((TextView) findViewById(R.id.tv_protection_level)).setText(getString(R.string.protection_level,
                SecurityStatus.getAllowCount(), SecurityStatus.getPermissionGuideCount()));
        showJunkStatus();
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_message_security) {
            // Message security goes through MessageSecurityHelper, not a direct start.
            MessageSecurityHelper.tryGoToMsgSecurityMgrActivity(this);
            return;
        }
        // Any other button, in practice the app-lock entry, opens ChildLockerActivity.
        Class<?> screen = id == R.id.btn_full_scan ? SecurityFullScanActivity.class
                : id == R.id.btn_junk_clean ? JunkCleanActivity.class
                : id == R.id.btn_caller_security ? CallerSecurityActivity.class : ChildLockerActivity.class;
        startActivity(new Intent(this, screen));
    }
}
