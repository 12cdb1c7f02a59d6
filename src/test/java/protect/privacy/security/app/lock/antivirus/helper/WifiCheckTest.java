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
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import protect.privacy.security.app.lock.antivirus.broadcast.WifiReceiverRegistrar;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiInfoDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;
import protect.privacy.security.app.lock.antivirus.scan.WifiScanManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WifiCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(10);
        }
    }

    @Test
    public void aWifiConnectionIsLoggedAndCheckedWithItsResultNotified() throws Exception {
        // The registrar registers once per process; this test's app stands for a fresh start.
        java.lang.reflect.Field instance = WifiReceiverRegistrar.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        WifiReceiverRegistrar.getInstance();

        WifiInfo connection = ShadowWifiInfo.newInstance();
        shadowOf(connection).setBSSID("aa:bb:cc:dd:ee:ff");
        shadowOf(connection).setSSID("\"HomeNet\"");
        for (WifiManager wifi : new WifiManager[]{(WifiManager) app.getSystemService(Context.WIFI_SERVICE), WifiUtils.wifiManager}) {
            shadowOf(wifi).setConnectionInfo(connection);
        }
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, network));
        shadowOf(Looper.getMainLooper()).idle();

        await(() -> !SecurityLogDao.queryWiFiConnectedByBSSIDSync().isEmpty());
        List<SecurityLogModel> logs = SecurityLogDao.queryWiFiConnectedByBSSIDSync();
        assertEquals("aa:bb:cc:dd:ee:ff", logs.get(0).BSSID);

        // The check runs when turned on, and only a minute after the app started.
        PreferenceUtils.setBoolean("enable_risk_check_wifi", true);
        java.lang.reflect.Field started = ApplicationFramework.class.getDeclaredField("initialTime");
        started.setAccessible(true);
        started.set(app, System.currentTimeMillis() - 120000);
        WifiScanManager.getInstance().startBackgroundScan("aa:bb:cc:dd:ee:ff", "\"HomeNet\"", "192.168.0.7");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(6) != null);
        await(() -> !WifiInfoDao.getCheckedWifiList().isEmpty());
        assertEquals("aa:bb:cc:dd:ee:ff", WifiInfoDao.getCheckedWifiList().get(0).bssid);
        await(() -> SecurityCacheManager.getInstance().isCheckedWifi("aa:bb:cc:dd:ee:ff"));
        assertNotNull(shadowOf(notifications).getNotification(6).contentIntent);
    }
}
