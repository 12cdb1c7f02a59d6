/*
 * Holds the settings for message security: a switch for the feature, and a switch for the lock
 * that needs a password first. It also lists every other installed app with a check mark for
 * whether its notifications are protected. Lock setup runs through LockActivity with request 1020,
 * and onActivityResult completes it.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.data.PackageInfoManager;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.IntentUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;
import protect.privacy.security.app.lock.antivirus.notification.MessageSecurityManager;

/**
 * Message security settings: the feature and lock switches, and the apps whose notifications
 * are protected.
 */
public class MsgSecuritySetActivity extends BaseActivity {

    /**
     * Parallel to the list rows: row i is packageNames.get(i). The click handler and the initial
     * check marks both rely on this.
     */
    private final List<String> packageNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_security_set);
        setPageTitle(R.string.msg_security_settings_title);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onFinish(false);
            }
        });
        Switch protect = findViewById(Switch.class, R.id.switch_msg_security);
        protect.setChecked(PreferenceUtils.getBoolean("message_security_enable", false));
        protect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MessageSecurityHelper.setProtectStatus(isChecked);
            }
        });
        final Switch lock = findViewById(Switch.class, R.id.switch_msg_security_lock);
        lock.setChecked(PreferenceUtils.getBoolean("message_security_lock_enable", false));
        lock.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MessageSecurityHelper.setLockerStatus(isChecked);
                // If the preference still reads false after setLockerStatus, no password is set
                // yet. setChecked(false) runs this listener again with false, which calls
                // setLockerStatus(false), before the lock screen is opened for owner type 2.
                if (isChecked && !PreferenceUtils.getBoolean("message_security_lock_enable", false)) {
                    // No password yet: the lock screen sets one, and the lock goes on when it is set.
                    lock.setChecked(false);
                    Intent intent = IntentUtils.createActivityStartIntent(MsgSecuritySetActivity.this, LockActivity.class);
                    intent.putExtra("extra_pref_type", 2);
                    startActivityForResult(intent, 1020);
                }
            }
        });
        bindApps();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a newly set password turns the switch on. That change runs the listener with true,
        // and the preference then decides whether the lock screen opens again.
        if (1020 == requestCode && LockActivity.RESULT_PASSWORD_SET == resultCode) {
            findViewById(Switch.class, R.id.switch_msg_security_lock).setChecked(true);
        }
    }

    private void bindApps() {
        final MessageSecurityManager manager = MessageSecurityManager.getInstance();
        PackageManager pm = getPackageManager();
        List<CharSequence> labels = new ArrayList<>();
        for (PackageInfo info : PackageInfoManager.getInstance().getPackageInfoList(false)) {
            // Skips this app itself and packages with no application info, so the label and
            // package lists stay the same length.
            if (info.applicationInfo != null && !getPackageName().equals(info.packageName)) {
                packageNames.add(info.packageName);
                labels.add(info.applicationInfo.loadLabel(pm));
            }
        }
        final ListView list = findViewById(ListView.class, R.id.lv_protect_apps);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, labels));
        for (int i = 0; i < packageNames.size(); i++) {
            // Check marks are set after the adapter, from the manager's current protect list.
            list.setItemChecked(i, manager.isInProtectList(packageNames.get(i)));
        }
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // By the time the item click arrives, the list has already toggled the row, so its
                // new state decides whether to add or remove the rule.
                if (list.isItemChecked(position)) {
                    manager.addMessageSecurityRule(packageNames.get(position));
                } else {
                    manager.removeMessageSecurityRule(packageNames.get(position));
                }
            }
        });
    }
}
