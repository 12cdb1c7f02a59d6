package protect.privacy.security.app.lock.antivirus.scan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.activeandroid.query.Select;
import com.lorlebex.sdk.core.InterestListManager;
import com.lorlebex.sdk.service.ApkUploadService;
import com.lorlebex.sdk.service.PkgChangeService;

import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.SecurityFullScanActivity;
import protect.privacy.security.app.lock.antivirus.model.dao.ScanCacheStore;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.dao.UnknownSecurityDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanAction;
import protect.privacy.security.app.lock.antivirus.scan.action.VirusScanTask;
import protect.privacy.security.app.lock.antivirus.StandInServerRule;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VirusScanTest {

    /**
     * md5s listed in the stand-in's data file: "Hello World" is SMS malware to the app's own hash
     * server, "hello world" clean.
     */
    private static final String MALWARE = "Hello World";
    private static final String CLEAN = "hello world";

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule stand = new StandInServerRule();

    @Before
    public void reloadPackages() {
        com.framework.lite.data.PackageInfoManager.getInstance().getPackageInfoList(true);
    }

    private void install(String pkg, String apkContent) throws Exception {
        InstallScanTest.install(app, pkg, apkContent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ScanActionResult scan(int category) throws Exception {
        final AtomicReference<ScanActionResult> finished = new AtomicReference<>();
        new VirusScanTask(new ScanAction.ScanActionCallback() {
            public void onScanActionStart(ScanActionResult result) {
            }

            public void onScanActionUpdated(ScanActionResult result) {
            }

            public void onScanActionFinish(ScanActionResult result) {
                finished.set(result);
            }

            public void onError(ScanActionResult result) {
                finished.set(result);
            }
        }, category).start();
        await(() -> finished.get() != null);
        return finished.get();
    }

    private static boolean hasProblem(String pkg) {
        for (SecurityProblemInfo problem : SecurityProblemDao.getUnHandleProblem()) {
            if (problem.packageName.equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void scanFindsTheListedMalwareKeepsUnknownsAndCachesVerdicts() throws Exception {
        install("com.fake.sms", MALWARE);
        install("com.good.notes", CLEAN);
        install("com.new.game", "a build the cloud never saw");

        ScanActionResult result = scan(72);
        assertEquals(ScanAction.ScanActionType.ACTION_VIRUS, result.actionType);
        assertEquals(1, result.firstCount);
        assertEquals(4, result.appCount);
        // The unknowns: the new game, and this app's own package.
        assertEquals(2, result.secondCount);
        assertTrue(hasProblem("com.fake.sms"));
        assertFalse(hasProblem("com.good.notes"));
        await(() -> UnknownSecurityDao.getUnknownSecurityInfoFullList().size() == 2);
        assertEquals(9, ScanCacheStore.getScanCache().get("b10a8db164e0754105b7a99be72e3fe5").score);

        // With the cloud gone, the cached verdict still finds the malware.
        SecurityProblemDao.removeProblemInfo(SecurityProblemDao.getUnHandleProblem().get(0), true);
        stand.server.stop();
        result = scan(64);
        assertEquals(1, result.firstCount);
        assertTrue(hasProblem("com.fake.sms"));
    }

    @Test
    public void theFullScanLogNamesTheMalwareItFound() throws Exception {
        install("com.fake.sms", MALWARE);
        SecurityFullScanActivity screen = Robolectric.buildActivity(SecurityFullScanActivity.class).setup().get();
        await(() -> app.getString(R.string.full_scan_done).equals(((TextView) screen.findViewById(R.id.tv_scan_message)).getText().toString()));
        SecurityLogModel log = new Select().from(SecurityLogModel.class).where("type == ?", 1).executeSingle();
        assertEquals("com.fake.sms", log.riskPkgNames);
    }

    @Test
    public void packageChangesAreLoggedUntilScanned() throws Exception {
        install("com.new.app", CLEAN);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.new.app"))
                .setComponent(new ComponentName(app, com.framework.lite.broadcast.UninstallReceiver.class)));
        await(() -> SecurityLogDao.queryUnScanAppSync(true).size() == 2);
        await(() -> UnScannedAppCache.getsInstance().getUnScannedApp(true).contains("com.new.app"));

        SecurityLogDao.setAppScanStatusSync();
        assertTrue(SecurityLogDao.queryUnScanAppSync(true).isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.new.app"))
                .setComponent(new ComponentName(app, com.framework.lite.broadcast.UninstallReceiver.class)));
        await(() -> new Select().from(SecurityLogModel.class).where("pkgName = ?", "com.new.app").execute().isEmpty());
    }

    @Test
    public void backendListsAreFetchedAndKept() throws Exception {
        WhiteBlackListManager lists = WhiteBlackListManager.getInstance();
        lists.updateWhiteBlackList(true);
        await(() -> com.framework.lite.preference.PreferenceUtils.getLong("white_and_black_list_from_backend_time", 0) > 0
                && lists.inWhiteList("com.android.chrome"));
        assertFalse(lists.inWhiteList("com.fake.sms"));
        assertEquals("com.fake.sms", lists.getBlackSet().iterator().next().packageName);
    }

    @Test
    public void staleListsServeWhileTheServerIsDown() throws Exception {
        com.framework.lite.preference.PreferenceUtils.setString("white_and_black_list_from_backend", "{\"white\":[\"com.android.chrome\"]}");
        com.framework.lite.preference.PreferenceUtils.setLong("white_and_black_list_from_backend_time", System.currentTimeMillis() - 9 * 3600 * 1000L);
        stand.server.stop();
        // A manager as the app's start makes it, with nothing loaded yet.
        java.lang.reflect.Constructor<WhiteBlackListManager> start = WhiteBlackListManager.class.getDeclaredConstructor();
        start.setAccessible(true);
        WhiteBlackListManager lists = start.newInstance();
        assertTrue(lists.inWhiteList("com.android.chrome"));
    }

    @Test
    public void unknownApksAreUploadedOnlyOnWifiWhileCharging() throws Exception {
        install("com.new.game", "a build the cloud never saw");
        scan(72);
        assertEquals(2, InterestListManager.loadInterestList(app).size());

        shadowOf(app).clearStartedServices();
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.new.game"));
        app.sendBroadcast(new Intent(added).setComponent(new ComponentName(app, com.lorlebex.sdk.receiver.PkgChangeReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(PkgChangeService.class.getName(), service.getComponent().getClassName());

        // Not charging: nothing is sent.
        ApkUploadService upload = Robolectric.buildService(ApkUploadService.class).create().get();
        invokeHandle(upload);
        assertTrue(stand.server.uploaded.isEmpty());

        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_AC));
        invokeHandle(upload);
        assertEquals(2, stand.server.uploaded.size());
        assertTrue(InterestListManager.loadInterestList(app).isEmpty());
    }

    @Test
    public void aServerAnsweringGarbageLeavesTheAppsUnknown() throws Exception {
        com.sun.net.httpserver.HttpServer garbage = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        garbage.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] answer = "<html>not a scan</html>".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        garbage.start();
        System.setProperty("lite.server", "http://127.0.0.1:" + garbage.getAddress().getPort());
        try {
            install("com.fake.sms", MALWARE);
            ScanActionResult result = scan(72);
            assertEquals(0, result.firstCount);
            assertFalse(hasProblem("com.fake.sms"));
        } finally {
            garbage.stop(0);
        }
    }

    private static void invokeHandle(ApkUploadService service) throws Exception {
        java.lang.reflect.Method handle = ApkUploadService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, new Intent());
    }
}
