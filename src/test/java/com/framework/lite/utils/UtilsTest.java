/*
 * Exercises the framework's static helpers inside Robolectric: package lookups, intents and
 * toasts, spelling, list cloning, bit masks, date rules, preference counters and the
 * encrypt/decrypt pair. Each test seeds state through shadows or the real API, then calls a helper
 * that takes no context, and reads the effect back through the same shadows. The package helpers
 * see only the packages installed here through the shadow package manager. Toasts and started
 * activities are read from the shadow application's queues.
 */
package com.framework.lite.utils;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.widget.ImageView;
import android.widget.Toast;

import com.framework.lite.preference.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    /**
     * The application Robolectric builds for each test; the helpers and the shadows below act on
     * this same instance.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Registers a minimal package with the shadow package manager. The label goes in
     * nonLocalizedLabel so it comes back as given. Passing system=true sets FLAG_SYSTEM, which is
     * the only difference between the two installs.
     */
    private void install(String pkg, String label, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    @Test
    public void packageHelpersAnswerForInstalledAndMissingApps() {
        install("com.example.notes", "Notes", false);
        install("com.example.system", "System", true);
        assertTrue(PackageUtils.isAppInstalled("com.example.notes"));
        assertEquals("Notes", PackageUtils.getNameByPackage("com.example.notes"));
        // For a missing package, the one-argument form falls back to the uninstalled_app string,
        // while passing false gives null instead.
        assertEquals(app.getString(R.string.uninstalled_app), PackageUtils.getNameByPackage("com.example.missing"));
        assertNull(PackageUtils.getNameByPackage("com.example.missing", false));
        assertTrue(PackageUtils.isSystemApp("com.example.system"));
        assertFalse(PackageUtils.isSystemApp("com.example.notes"));

        PackageUtils.showUninstallActivity("com.example.notes");
        // getNextStartedActivity pops the oldest started intent, so each call sees the next start
        // in order.
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.example.notes", uninstall.getDataString());
        PackageUtils.showInstalledAppDetails("com.example.notes");
        // The literal is the platform's application-details settings action.
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());

        // No screen handles the details page: the 404 toast shows instead.
        shadowOf(app).checkActivities(true);
        // With checkActivities(true), starting an intent that no activity resolves throws; the
        // toast below shows the helper handled that failure.
        PackageUtils.showInstalledAppDetails("com.example.notes");
        assertEquals(app.getString(R.string.system_activity_404_tips), ShadowToast.getTextOfLatestToast());

        assertNotNull(AppIconUtils.getAppIconBitmap(app.getPackageName()));
        ImageView icon = new ImageView(app);
        // Even for a missing package the view ends up with a drawable, so some fallback icon is
        // set.
        AppIconUtils.setAppIcon("com.example.missing", icon);
        assertNotNull(icon.getDrawable());
    }

    @Test
    public void intentsToastsAndSmallHelpers() {
        // The source goes into the "parent_type" extra, and NEW_TASK is set, which Android
        // requires when starting an activity from a non-activity context.
        Intent fromApp = IntentUtils.createActivityStartIntentWithFrom(app, MainActivity.class, "notification");
        assertEquals("notification", fromApp.getStringExtra("parent_type"));
        assertTrue((fromApp.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ToastUtils.showToast(R.string.app_name, Toast.LENGTH_SHORT);
        assertEquals(app.getString(R.string.app_name), ShadowToast.getTextOfLatestToast());
        // A toast shown from a worker is not visible until the main looper idles, so the helper
        // hands it to the main thread.
        Thread worker = new Thread(() -> ToastUtils.showToast("from a worker", Toast.LENGTH_SHORT));
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("from a worker", ShadowToast.getTextOfLatestToast());

        // Chinese characters become lowercase pinyin with no separators, and ASCII input is
        // lowercased with digits kept, "aB1" becoming "ab1".
        assertEquals("zhongguo", SpellUtils.getSpell("中国"));
        assertEquals("ab1", SpellUtils.getSpell("aB1"));

        List<String> list = new ArrayList<>(Arrays.asList("a", "b"));
        List<String> copy = ListUtils.deepClone(list);
        assertNotSame(list, copy);
        assertEquals(list, copy);
        // A null list clones to an empty list, not to null.
        assertTrue(ListUtils.deepClone(null).isEmpty());

        // The second argument is a mask, not a bit index. 6 is 110 and 2 is 010, so they share a
        // bit; 4 is 100 and shares none. setBit(5, 2) is 101|010 = 111 = 7, and resetBit(7, 2) is
        // 111 & ~010 = 101 = 5.
        assertTrue(BitUtils.typeMatch(6, 2));
        assertFalse(BitUtils.typeMatch(4, 2));
        assertEquals(7, BitUtils.setBit(5, 2));
        assertEquals(5, BitUtils.resetBit(7, 2));
    }

    @Test
    public void dateRules() {
        long now = System.currentTimeMillis();
        // Milliseconds per day; the L keeps the product in long arithmetic.
        long day = 24 * 3600 * 1000L;
        assertTrue(DateUtils.isToday(now));
        assertFalse(DateUtils.isToday(now - 2 * day));
        assertFalse(DateUtils.didCrossDay(now));
        // Any earlier day counts as crossed: yesterday and the epoch (0) both give true, while now
        // gives false.
        assertTrue(DateUtils.didCrossDay(now - day));
        assertTrue(DateUtils.didCrossDay(0));
        // With a limit of 3, two days back is false and three days back is true, so the limit is
        // reached at exactly three days.
        assertFalse(DateUtils.didCrossPassDay(now - 2 * day, 3));
        assertTrue(DateUtils.didCrossPassDay(now - 3 * day, 3));
        // Either order of the two times gives the same hours.
        assertEquals(5, DateUtils.getOffsetByHours(now - 5 * 3600 * 1000L, now));
        assertEquals(5, DateUtils.getOffsetByHours(now, now - 5 * 3600 * 1000L));
        // Seconds become m:ss, and gain an hour field past an hour: 65 s is 1 min 5 s, giving
        // "1:05"; 3605 s is 1 h 0 min 5 s, giving "1:00:05".
        assertEquals("1:05", DateUtils.formatSecondTimeBySend(65, false));
        assertEquals("1:00:05", DateUtils.formatSecondTimeBySend(3605, false));
    }

    @Test
    public void preferencesAndPayloads() {
        // Keys never written return the default passed in.
        assertEquals(7, PreferenceUtils.getInt("never_written", 7));
        assertFalse(PreferenceUtils.getBoolean("never_written", false));
        // getAndIncrease returns the stored value before adding one, starting from 0 for an absent
        // key; after two calls the stored value is 2.
        assertEquals(0, PreferenceUtils.getAndIncrease("counter"));
        assertEquals(1, PreferenceUtils.getAndIncrease("counter"));
        // The counter stays an int, as its readers expect.
        assertEquals(2, PreferenceUtils.getInt("counter", 0));

        // The sealed text must not show the plain key, and decrypt must restore the exact JSON.
        String sealed = DeviceIdUtils.encrypt("{\"hash_list\":\"abc\"}");
        assertFalse(sealed.contains("hash_list"));
        assertEquals("{\"hash_list\":\"abc\"}", DeviceIdUtils.decrypt(sealed));
        // For this input, decrypt returns the empty string rather than throwing.
        assertEquals("", DeviceIdUtils.decrypt("bm90IG91ciBwYXlsb2Fk"));
    }
}
