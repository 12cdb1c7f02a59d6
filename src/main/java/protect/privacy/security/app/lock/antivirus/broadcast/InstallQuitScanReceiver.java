/*
 * Any broadcast reaching it turns on the install/quit scan setting, sets its notification show
 * count to 4, shows a success toast and dismisses the system bar; the intent itself is not read.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.ToastUtils;

import protect.privacy.security.app.lock.antivirus.R;

public class InstallQuitScanReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        PreferenceUtils.setBoolean("install_quit_scan_setting_enable", true);
        PreferenceUtils.setInt("install_quit_scan_notification_show_times", 4);
        ToastUtils.showToast(R.string.email_set_successfully, 0);
        DeviceIdUtils.dismissSystemBar();
    }
}
