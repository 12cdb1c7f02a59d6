/*
 * Listens for connectivity changes and, on a connection reported as type 1, logs the state change
 * and may start a background risk scan of the network; a disconnect instead posts a
 * NetworkChangeEvent on the EventBus. The scan runs only when SplashActivity is not running, the
 * risk-check setting is on, the BSSID has not already been checked, and more than 60 seconds have
 * passed since the app's initial time.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.NetworkUtils;

import protect.privacy.security.app.lock.antivirus.activity.SplashActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;
import protect.privacy.security.app.lock.antivirus.scan.SecurityLogManager;
import protect.privacy.security.app.lock.antivirus.scan.WifiScanManager;
import protect.privacy.security.app.lock.antivirus.model.event.NetworkChangeEvent;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;

public class WifiConnectReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();
        // The type comes from the currently active network, while the state below comes from the
        // broadcast's own NetworkInfo.
        int type = NetworkUtils.getNetWorkType(((ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState state = info.getDetailedState();

            if (state == NetworkInfo.DetailedState.CONNECTED && info.isConnected()) {
                if (type == 1) {
                    String bssid = wifiManager.getConnectionInfo().getBSSID();
                    String currentIp = WifiUtils.formatIntIpToStr(wifiManager
                            .getConnectionInfo()
                            .getIpAddress());
                    // The log entry is added before any of the scan conditions, so it is written
                    // for every such connection.
                    SecurityLogManager.getInstance().addWifiStateChangeLog();
                    if (!SplashActivity.isRunning && PreferenceUtils.getBoolean("enable_risk_check_wifi", false)) {
                        if (SecurityCacheManager.getInstance().isCheckedWifi(bssid)) return;
                        // 60000 ms is one minute; a connection 30 seconds after the initial time
                        // gets no scan, and nothing in this code retries it later.
                        if (System.currentTimeMillis() - ApplicationEx.getInstance().getInitialTime() > 60000) {
                            String wifiSsid = wifiManager.getConnectionInfo().getSSID();
                            WifiScanManager.getInstance().startBackgroundScan(bssid, wifiSsid, currentIp);
                        }
                    }
                }
            } else if (NetworkInfo.DetailedState.DISCONNECTED.equals(state)) {
                EventBus.getDefault().post(new NetworkChangeEvent());
            }
        }
    }
}
