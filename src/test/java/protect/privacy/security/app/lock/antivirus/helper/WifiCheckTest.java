/*
 * Follows a Wi-Fi connection through the app: the connectivity broadcast is logged by BSSID, a
 * background check grades the network and posts a notification, and tapping that notification
 * reaches WiFiScanResultActivity. The connection, the active network and the scan results are fed
 * in through Robolectric shadows. ApplicationFramework's initialTime is moved back by reflection
 * so the one-minute start delay has passed, and the check then runs a second time on an open
 * network.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.preference.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

import android.widget.TextView;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.WiFiScanResultActivity;
import protect.privacy.security.app.lock.antivirus.broadcast.WifiReceiverRegistrar;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiInfoDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;
import protect.privacy.security.app.lock.antivirus.scan.WifiScanManager;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aWifiConnectionIsLoggedAndCheckedWithItsResultNotified() throws Exception {
        // The registrar registers once per process; this test's app stands for a fresh start.
        java.lang.reflect.Field instance = WifiReceiverRegistrar.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance makes getInstance build a new registrar and register it
        // against this test's application.
        instance.set(null, null);
        WifiReceiverRegistrar.getInstance();

        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID("aa:bb:cc:dd:ee:ff");
        // The SSID carries quotes, the way the platform reports it; the notification and the
        // result screen show it without them.
        shadowOf(connection).setSSID("\"HomeNet\"");
        // Both the system WifiManager and WifiUtils.wifiManager get the same connection, so reads
        // through either one agree.
        for (WifiManager wifi : new WifiManager[]{(WifiManager) app.getSystemService(Context.WIFI_SERVICE), WifiUtils.wifiManager}) {
            shadowOf(wifi).setConnectionInfo(connection);
        }
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        // The broadcast is implicit, so it reaches the receiver the registrar registered; idling
        // delivers it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();

        // The connection log entry is awaited rather than read at once.
        await(() -> !SecurityLogDao.queryWiFiConnectedByBSSIDSync().isEmpty());
        List<SecurityLogModel> logs = SecurityLogDao.queryWiFiConnectedByBSSIDSync();
        assertEquals("aa:bb:cc:dd:ee:ff", logs.get(0).BSSID);

        // The check runs when turned on, and only a minute after the app started.
        PreferenceUtils.setBoolean("enable_risk_check_wifi", true);
        java.lang.reflect.Field started = ApplicationFramework.class.getDeclaredField("initialTime");
        started.setAccessible(true);
        // Setting initialTime 120000 ms back clears the one-minute wait.
        started.set(app, System.currentTimeMillis() - 120000);
        // HomeNet is listed with WPA2 capabilities and Cafe with none, and the two verdicts below
        // differ accordingly.
        shadowOf(WifiUtils.wifiManager).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("HomeNet", "aa:bb:cc:dd:ee:ff", "[WPA2-PSK-CCMP][ESS]", -40, 2412),
                ShadowScanResult.newInstance("Cafe", "11:22:33:44:55:66", "[ESS]", -60, 2437)));
        // The arguments are the BSSID, the quoted SSID and the address that the result screen
        // shows later.
        WifiScanManager.getInstance().startBackgroundScan("aa:bb:cc:dd:ee:ff", "\"HomeNet\"", "192.168.0.7");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(6) != null);
        assertEquals(app.getString(R.string.wifi_checked_notify_safe, "HomeNet"), shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle().toString());
        // Once graded, the BSSID is marked as checked in SecurityCacheManager and stored as the
        // first WifiInfoDao entry.
        await(() -> SecurityCacheManager.getInstance().isCheckedWifi("aa:bb:cc:dd:ee:ff"));
        assertEquals("aa:bb:cc:dd:ee:ff", WifiInfoDao.getCheckedWifiList().get(0).bssid);

        // Tapping the notification goes through the splash receiver to the result screen.
        Intent tap = shadowOf(shadowOf(notifications).getNotification(6).contentIntent).getSavedIntent();
        app.sendBroadcast(tap);
        shadowOf(Looper.getMainLooper()).idle();
        Intent result = shadowOf(app).getNextStartedActivity();
        assertEquals(WiFiScanResultActivity.class.getName(), result.getComponent().getClassName());
        WiFiScanResultActivity screen = Robolectric.buildActivity(WiFiScanResultActivity.class, result).setup().get();
        String shown = ((TextView) screen.findViewById(R.id.tv_plain_content)).getText().toString();
        assertTrue(shown.contains("HomeNet") && shown.contains("192.168.0.7") && shown.contains(app.getString(R.string.wifi_safe)));
        // The platform's address has its first byte lowest.
        assertEquals("192.168.0.7", WifiUtils.formatIntIpToStr(0x0700A8C0));

        // An open network is unsafe.
        WifiInfo open = ShadowWifiInfo.newInstance();
        shadowOf(open).setBSSID("11:22:33:44:55:66");
        shadowOf(open).setSSID("\"Cafe\"");
        shadowOf(WifiUtils.wifiManager).setConnectionInfo(open);
        // Cancelling first stops the await from matching the safe notification that is still
        // posted under id 6.
        notifications.cancelAll();
        WifiScanManager.getInstance().startBackgroundScan("11:22:33:44:55:66", "\"Cafe\"", "10.1.1.4");
        await(() -> shadowOf(notifications).getNotification(6) != null);
        assertEquals(app.getString(R.string.wifi_checked_notify_risk, "Cafe"), shadowOf(shadowOf(notifications).getNotification(6)).getContentTitle().toString());
    }
}
