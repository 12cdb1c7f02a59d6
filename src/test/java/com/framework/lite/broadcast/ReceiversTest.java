/*
 * Robolectric tests that fire real broadcast intents at the app's manifest receivers and check
 * what they leave behind: recorded events, the package list and preferences. Every test goes
 * through send, which delivers the intent and then runs the main looper so the receivers finish
 * before any assertion. Package broadcasts carry a package: URI, so send routes them to each
 * matching receiver by explicit component, while screen, connectivity and referrer intents are
 * broadcast as they are.
 */
package com.framework.lite.broadcast;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.framework.lite.data.PackageInfoManager;
import com.framework.lite.event.EventRecorder;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LabeledToggle;
import com.framework.lite.model.bean.NetworkConnectEvent;
import com.framework.lite.model.bean.ScreenOffEvent;
import com.framework.lite.model.bean.ScreenOnEvent;
import com.framework.lite.model.bean.TitledCount;
import com.framework.lite.preference.PreferenceUtils;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private void send(Intent intent) {
        if (intent.getData() != null) {
            // Robolectric drops a manifest filter's <data>: the intent goes to each receiver that
            // the manifest names for it.
            List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
            // A manifest without a receiver for this action fails here, instead of at some later
            // assertion.
            assertFalse(receivers.isEmpty());
            for (BroadcastReceiver receiver : receivers) {
                // The copy keeps the caller's intent without a component, so each receiver gets
                // its own explicit intent.
                app.sendBroadcast(new Intent(intent).setComponent(new ComponentName(app, receiver.getClass())));
            }
        } else {
            app.sendBroadcast(intent);
        }
        // Broadcasts are queued on the main looper; until it is idled, no receiver has run.
        ShadowLooper.idleMainLooper();
    }

    /**
     * True when PackageInfoManager's list, fetched with false, holds the package.
     */
    private static boolean cached(String pkg) {
        for (PackageInfo info : PackageInfoManager.getInstance().getPackageInfoList(false)) {
            if (info.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void packageBroadcastsUpdateTheCacheAndPostEvents() {
        PackageInfoManager.getInstance().getPackageInfoList(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        // Registers the fake package with the shadow package manager, where lookups find the
        // version 2.1 and code 21 that the REPLACED event must report.
        shadowOf(app.getPackageManager()).installPackage(info);
        EventRecorder<LabeledToggle> added = new EventRecorder<>(LabeledToggle.class);
        EventRecorder<TitledCount> replaced = new EventRecorder<>(TitledCount.class);
        EventRecorder<KeyToggle> removed = new EventRecorder<>(KeyToggle.class);

        // The label checked below equals the package part of the intent's package: URI.
        send(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        assertEquals("com.example.game", added.last().label);
        assertFalse(added.last().checked);
        assertTrue(cached("com.example.game"));

        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.game")));
        // The REPLACED event carries versionName as its subtitle and versionCode as its count.
        assertEquals("2.1", replaced.last().subtitle);
        assertEquals(21, replaced.last().count);

        // An update's REMOVED keeps the package; a real uninstall drops it.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")).putExtra(Intent.EXTRA_REPLACING, true));
        assertTrue(removed.last().enabled);
        assertTrue(cached("com.example.game"));
        // Without EXTRA_REPLACING the extra reads as false, which counts as a real uninstall.
        send(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game")));
        assertFalse(removed.last().enabled);
        assertFalse(cached("com.example.game"));

        // A replaced package that is gone reports version -1.
        send(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.gone")));
        assertEquals("-1", replaced.last().subtitle);
        assertEquals(-1, replaced.last().count);
    }

    @Test
    public void screenAndConnectivityBroadcastsReachTheBus() {
        // Recording Object catches events of every type, so last() is whichever event came most
        // recently.
        EventRecorder<Object> events = new EventRecorder<>(Object.class);
        send(new Intent(Intent.ACTION_SCREEN_ON));
        assertTrue(events.last() instanceof ScreenOnEvent);
        send(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(events.last() instanceof ScreenOffEvent);

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the active network as well, so a receiver that asks ConnectivityManager instead of
        // reading the extra also sees connected Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifi));
        NetworkConnectEvent connected = (NetworkConnectEvent) events.last();
        assertEquals("connected", connected.state);
        assertEquals(ConnectivityManager.TYPE_WIFI, connected.netType);

        NetworkInfo connecting = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING);
        // For a network that is still connecting, the event reports the state but carries no
        // NetworkInfo.
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connecting));
        assertEquals("connecting", ((NetworkConnectEvent) events.last()).state);
        assertNull(((NetworkConnectEvent) events.last()).networkInfo);
    }

    @Test
    public void installReferrerIsStored() {
        // The referrer arrives URL-encoded (%3D is =, %26 is &); it is stored decoded in full, the
        // channel value as it is, and the sub_ch value with -phone appended, so spring becomes
        // spring-phone.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source%3Dads%26channel%3Dgp%26sub_ch%3Dspring"));
        assertEquals("utm_source=ads&channel=gp&sub_ch=spring", PreferenceUtils.getString("referrer", ""));
        assertEquals("gp", PreferenceUtils.getString("channel", ""));
        assertEquals("spring-phone", PreferenceUtils.getString("sub_ch", ""));

        // A pair without '=' is skipped; the pairs after it are still read.
        send(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source&channel=other&sub_ch=fall"));
        // The second referrer overwrites the channel and sub_ch that the first one stored.
        assertEquals("other", PreferenceUtils.getString("channel", ""));
        assertEquals("fall-phone", PreferenceUtils.getString("sub_ch", ""));
    }
}
