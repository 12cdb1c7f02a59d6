/*
 * Runs the junk cleaner against files written to Robolectric's mounted external storage and apps
 * installed in the shadow package manager. The tests check the scanner's section sizes, which
 * files a clean deletes, and what the main screen and the status manager report. Before each test,
 * the listed singletons are dropped through reflection and shared flags are reset, so scanner and
 * manager state start empty. openFromMainScreen reaches JunkCleanActivity through the home button
 * and returns once its clean button is enabled. Cleaning, boosting and pre-scanning are then
 * observed through awaits, shadow services, preferences and recorded events.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.framework.lite.event.EventRecorder;
import com.framework.lite.model.domain.ItemRecord;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DateUtils;
import com.vellalin.cache.JunkScanner;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkLeafNode;
import com.vellalin.model.JunkNode;
import com.vellalin.model.JunkSubItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.JunkCleanActivity;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;
import protect.privacy.security.app.lock.antivirus.model.bean.TimestampHolder;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JunkCleanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File root;

    /**
     * The cleaner's singletons keep the first Application they see; each test has its own.
     */
    @Before
    public void freshCleaner() throws Exception {
        // Each listed class must hold its singleton in a static field named exactly instance.
        // Setting it to null makes the next getInstance build a new one. A missing class or field
        // throws here and fails the test before it starts.
        for (String name : Arrays.asList("com.vellalin.cache.JunkScanner", "com.vellalin.cache.JunkCleaner",
                "com.vellalin.system.CleanableAppManager", "com.vellalin.system.InstalledAppManager",
                "com.vellalin.system.StorageDirectories", "com.framework.lite.data.PackageInfoManager", "protect.privacy.security.app.lock.antivirus.scan.JunkScanMonitor",
                "protect.privacy.security.app.lock.antivirus.scan.MemoryBoostManager",
                "protect.privacy.security.app.lock.antivirus.scan.JunkCleanQueue")) {
            java.lang.reflect.Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // External storage is marked mounted, and its folder becomes the root of every file the
        // tests write.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = Environment.getExternalStorageDirectory();
        // Clearing the saved boost record and the cleaning flag keeps one test's clean or boost
        // from changing the next.
        PreferenceUtils.boostSaveInfo.clear();
        JunkCleanActivity.cleaning = false;
    }

    /**
     * Installs the package with a label and gives its icon id a 48 by 48 bitmap drawable, so
     * loading the app's icon resolves.
     */
    private void install(String pkg, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.icon = 0x7f020001;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addDrawableResolution(pkg, 0x7f020001, new BitmapDrawable(app.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888)));
    }

    /**
     * Writes the given number of zero bytes at the path under external storage, creating missing
     * folders first.
     */
    private File file(String path, int size) throws Exception {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /**
     * Replaces the running process list with a single process for the package.
     */
    private void runningApp(String pkg) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(pkg, 4321, new String[]{pkg});
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private JunkCleanActivity openFromMainScreen() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_junk_clean).performClick();
        Intent next = shadowOf(home.get()).getNextStartedActivity();
        // The home screen leaves the bus, so no late main-thread event waits on a looper that the next test resets.
        home.destroy();
        JunkCleanActivity screen = Robolectric.buildActivity(JunkCleanActivity.class, next).setup().get();
        // Returns only once the clean button is enabled; a screen that never enables it fails the
        // wait.
        await(() -> screen.findViewById(R.id.btn_clean).isEnabled());
        return screen;
    }

    /**
     * Reads the text of the TextView with the given id on the screen.
     */
    private static String text(JunkCleanActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void scanFindsEachKindAndCleanDeletesTheCheckedOnes() throws Exception {
        install("com.facebook.katana", "Facebook");
        install("com.tencent.mm", "WeChat");
        install("com.whatsapp", "WhatsApp");
        install("com.example.runner", "Runner");
        // Ten files are written with distinct sizes, so each total can be traced back to the files
        // in it.
        File cache = file("Android/data/com.facebook.katana/cache/img.bin", 1000);
        File wechat = file("tencent/MicroMsg/0123456789abcdef0123456789abcdef/image2/a.jpg", 100);
        File notWechat = file("tencent/MicroMsg/not-an-account/image2/b.jpg", 50);
        File oldApk = file("Download/old.apk", 2000);
        File backupApk = file("backups/apps/keep.apk", 500);
        File keptApk = file("Kept/mine.apk", 30);
        // The kept folder is put on the APK white list in the cleaner's settings, so its APK is
        // found but left unchecked.
        app.getSharedPreferences("cleaner_global_setting", Context.MODE_PRIVATE).edit()
                .putStringSet("apk_white_list", Collections.singleton(keptApk.getParent())).commit();
        File viber = file("viber/data.db", 300);
        File whatsapp = file("WhatsApp/Media/c.jpg", 80);
        File goneData = file("Android/data/com.gone.app/files/x", 400);
        File thumbs = file("DCIM/.thumbnails/t.jpg", 700);
        runningApp("com.example.runner");

        JunkCleanActivity screen = openFromMainScreen();
        JunkScanner scanner = JunkScanner.getInstance(app);

        // Section 1 holds the three APKs: 2000 + 500 + 30 = 2530. The total 5030 is 2530 + 1100 +
        // 700 + 700, which equals the sizes of every file except the 50-byte and 80-byte ones, so
        // the scan leaves those two out.
        assertEquals(2530, scanner.getSectionJunkSize(1));
        assertEquals(1100, scanner.getSectionJunkSize(2));
        assertEquals(700, scanner.getSectionJunkSize(3));
        assertEquals(700, scanner.getSectionJunkSize(4));
        assertEquals(5030, scanner.getTotalJunkSize());
        // Section 5 lists the running app for the memory boost.
        List<JunkNode<JunkInfo>> memory = scanner.getSectionJunkData(5);
        assertEquals("com.example.runner", memory.get(0).getContent().subItems.get(0).packageName);
        assertTrue(text(screen, R.id.tv_junk_cache).startsWith(app.getString(R.string.junk_cache_junk)));
        // The backup and the user's kept folder are listed unchecked.
        List<String> unchecked = new ArrayList<>();
        // Only checked APKs are cleaned, and the backup and the kept APK must be the only
        // unchecked entries in section 1.
        for (JunkNode<JunkInfo> apk : scanner.getSectionJunkData(1)) {
            if (!apk.isChecked()) {
                unchecked.add(apk.getContent().path);
            }
        }
        assertEquals(new HashSet<>(Arrays.asList(backupApk.getPath(), keptApk.getPath())), new HashSet<>(unchecked));

        // The cleaning flag is set as soon as the button is clicked. The wait ends when the shadow
        // records the runner as a killed background package.
        screen.findViewById(R.id.btn_clean).performClick();
        assertTrue(JunkCleanActivity.cleaning);
        ShadowActivityManager am = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
        await(() -> "com.example.runner".equals(am.getBackgroundPackage()));
        // The checked files are gone. For the cache and for the data of an app that is not
        // installed, the containing folder is gone too. The image under the folder whose name is
        // not 32 hex digits, the two unchecked APKs and the 80-byte media file stay.
        assertFalse(thumbs.exists());
        assertFalse(goneData.getParentFile().exists());
        assertFalse(viber.exists());
        assertFalse(oldApk.exists());
        assertFalse(cache.getParentFile().exists());
        assertFalse(wechat.exists());
        assertTrue(notWechat.exists());
        assertTrue(backupApk.exists());
        assertTrue(keptApk.exists());
        assertTrue(whatsapp.exists());
        // This clean stores today's time under last_half_junk_clean. The status shows 4.5 from the
        // 4500 deleted bytes, which is 5030 minus the 530 bytes of unchecked APKs.
        assertTrue(DateUtils.isToday(PreferenceUtils.getLong("last_half_junk_clean", 0)));
        assertTrue(text(screen, R.id.tv_junk_status).contains("4.5"));
    }

    @Test
    public void anAppInstalledAfterTheStartKeepsItsData() throws Exception {
        // The start reads the installed apps; the game comes later.
        com.vellalin.system.InstalledAppManager.getInstance(app).getInstalledAppMap();
        // The installed-app map is read first. The game is then installed through the broadcast,
        // and the main looper is idled to deliver it.
        InstallScanTest.install(app, "com.new.game", "a game");
        shadowOf(Looper.getMainLooper()).idle();
        // The 300-byte file in the new app's data folder is not counted, unlike the data of the
        // uninstalled app in the first test.
        file("Android/data/com.new.game/files/save.dat", 300);
        openFromMainScreen();
        assertEquals(0, JunkScanner.getInstance(app).getTotalJunkSize());
    }

    @Test
    public void emptyStorageScansAndCleansToNothing() throws Exception {
        // With no files and no apps, the scan totals 0 and the clean reports 0 B. This clean
        // stores today's time under last_junk_clean.
        JunkCleanActivity screen = openFromMainScreen();
        assertEquals(0, JunkScanner.getInstance(app).getTotalJunkSize());
        screen.findViewById(R.id.btn_clean).performClick();
        assertEquals(app.getString(R.string.junk_cleaned, "0 B"), text(screen, R.id.tv_junk_status));
        assertTrue(DateUtils.isToday(PreferenceUtils.getLong("last_junk_clean", 0)));
    }

    @Test
    public void theMainScreenShowsThePreScannedJunkAndItsLevelUntilAClean() throws Exception {
        install("com.facebook.katana", "Facebook");
        file("Android/data/com.facebook.katana/cache/img.bin", 1000);
        // The main screen is built before the pre-scan, so its junk text must update when the
        // pre-scan finishes. It then shows the found text with 1000 bytes formatted and level 100.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView junk = (TextView) main.get().findViewById(R.id.tv_junk_status);
        // What the work service runs at the start.
        JunkScanMonitor.getInstance().tryPreScanJunk();
        String level = app.getString(R.string.main_junk_level, 100);
        await(() -> app.getString(R.string.main_junk_found, Formatter.formatFileSize(app, 1000), level).equals(junk.getText().toString()));

        // After a clean: the level is empty and no new pre-scan comes.
        main.get().findViewById(R.id.btn_junk_clean).performClick();
        JunkCleanActivity screen = Robolectric.buildActivity(JunkCleanActivity.class, shadowOf(main.get()).getNextStartedActivity()).setup().get();
        await(() -> screen.findViewById(R.id.btn_clean).isEnabled());
        screen.findViewById(R.id.btn_clean).performClick();
        // The recorder starts after the clean, so any TimestampHolder event it catches would come
        // from the second pre-scan. None arrive within 500 ms of looper time.
        EventRecorder<TimestampHolder> sizes = new EventRecorder<>(TimestampHolder.class);
        JunkScanMonitor.getInstance().tryPreScanJunk();
        // Pausing and resuming the main screen refreshes its text, which now ends with level 0.
        main.pause().resume();
        assertTrue(junk.getText().toString().endsWith(app.getString(R.string.main_junk_level, 0)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(sizes.events.isEmpty());
        // The recorder is stopped and the main screen destroyed, so neither keeps receiving events
        // after the test.
        sizes.stop();
        main.destroy();

        assertEquals(JunkStatusManager.JunkStatus.JUNK_EMPTY, JunkStatusManager.getInstance().getCurrentStatus());
        // A clean five hours ago gives JUNK_TWO_FIFTH if that time is still today, and JUNK_FULL
        // if it fell on the previous day. A stored 0 gives the status value 100.
        long fiveHoursAgo = System.currentTimeMillis() - 5 * 3600 * 1000L;
        PreferenceUtils.setLong("last_junk_clean", fiveHoursAgo);
        assertEquals(DateUtils.isToday(fiveHoursAgo) ? JunkStatusManager.JunkStatus.JUNK_TWO_FIFTH : JunkStatusManager.JunkStatus.JUNK_FULL,
                JunkStatusManager.getInstance().getCurrentStatus());
        PreferenceUtils.setLong("last_junk_clean", 0);
        assertEquals(100, JunkStatusManager.getInstance().getCurrentStatus().getStatusValue());
    }

    @Test
    public void boostStopsRunningAppsAndSkipsThemNextTime() throws Exception {
        install("com.example.runner", "Runner");
        runningApp("com.example.runner");
        JunkCleanActivity screen = openFromMainScreen();
        // The wait ends when the boost button is enabled again. The running app is then the
        // shadow's killed background package, and the status text ends with faster.
        screen.findViewById(R.id.btn_boost).performClick();
        await(() -> screen.findViewById(R.id.btn_boost).isEnabled());
        assertEquals("com.example.runner", shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());
        assertTrue(text(screen, R.id.tv_junk_status).endsWith("faster"));
        // The promotion value for 1 must lie between 10 and 15 inclusive.
        int promotion = MemoryBoostManager.getInstance().getPromotionInfo(1);
        assertTrue(promotion >= 10 && promotion <= 15);
        // Boosted a moment ago: the same app is left out of the next boost.
        ArrayList<ItemRecord> again = MemoryBoostManager.getInstance().getCanCleanListWrapper(true, true, false);
        assertEquals(1, again.size());
        MemoryBoostManager.getInstance().removeLastBoostSaveInfo(again);
        assertTrue(again.isEmpty());
    }

    @Test
    public void aRestoredMemorySectionKeepsEachAppUnderItsTitle() {
        // Two leaf nodes of type 4, each holding one 100-byte sub-item, are stored as section 5
        // and read back.
        List<JunkNode<JunkInfo>> saved = new ArrayList<>();
        for (String name : new String[]{"Runner", "Walker"}) {
            JunkInfo info = new JunkInfo(4);
            info.name = name;
            info.subItems = new ArrayList<>();
            JunkSubItem running = new JunkSubItem();
            running.size = 100;
            info.subItems.add(running);
            JunkLeafNode node = new JunkLeafNode();
            node.setContent(info);
            saved.add(node);
        }
        JunkScanner scanner = JunkScanner.getInstance(app);
        scanner.setSectionData(5, saved);
        List<JunkNode<JunkInfo>> restored = scanner.getSectionJunkData(5);
        // Both entries come back in the saved order, and the section size sums their sub-items:
        // 100 + 100 = 200.
        assertEquals(2, restored.size());
        assertEquals("Walker", restored.get(1).getContent().name);
        assertEquals(200, scanner.getSectionJunkSize(5));
    }
}
