package protect.privacy.security.app.lock.antivirus.scan;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.framework.lite.broadcast.UninstallReceiver;
import com.framework.lite.preference.PreferenceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.SecurityInstallQuitScanActivity;
import protect.privacy.security.app.lock.antivirus.broadcast.InstallQuitScanReceiver;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.StandInServerRule;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InstallScanTest {

    private final Application app = RuntimeEnvironment.getApplication();
    @Rule
    public final StandInServerRule stand = new StandInServerRule();


    /**
     * Installs a package whose APK file holds the given text, as the package manager announces it.
     */
    static void install(Application app, String pkg, String apkContent) throws Exception {
        File apk = new File(app.getCacheDir(), pkg + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(apkContent.getBytes(StandardCharsets.UTF_8));
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = pkg;
        info.applicationInfo.publicSourceDir = apk.getPath();
        info.applicationInfo.sourceDir = apk.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .setComponent(new ComponentName(app, UninstallReceiver.class)));
    }

    /**
     * The screen the install opened, once it shows its result.
     */
    private SecurityInstallQuitScanActivity openedScreen() throws Exception {
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(SecurityInstallQuitScanActivity.class.getName()));
        SecurityInstallQuitScanActivity screen = Robolectric.buildActivity(SecurityInstallQuitScanActivity.class, started[0]).setup().get();
        await(() -> screen.findViewById(R.id.layout_result_safe).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.layout_result_danger).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void installedMalwareIsScannedAndShownAsDanger() throws Exception {
        app.sendBroadcast(new Intent().setComponent(new ComponentName(app, InstallQuitScanReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getBoolean("install_quit_scan_setting_enable", false));

        install(app, "com.fake.sms", "Hello World");
        SecurityInstallQuitScanActivity screen = openedScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result_danger).getVisibility());
        // The description of the virus the cloud named.
        assertTrue(((TextView) screen.findViewById(R.id.tv_detail)).getText().toString().startsWith("This app sends text messages"));
        assertFalse(new Select().from(SecurityLogModel.class).where("type == ?", 256).execute().isEmpty());

        screen.findViewById(R.id.tv_action_remove_danger).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
        screen.onBackPressed();
        await(() -> !SecurityProblemDao.getUnHandleProblem().isEmpty());
        assertEquals("com.fake.sms", SecurityProblemDao.getUnHandleProblem().get(0).packageName);
    }

    @Test
    public void unknownApkIsSafeAndTheSettingTurnsTheScanOff() throws Exception {
        PreferenceUtils.setBoolean("install_quit_scan_setting_enable", true);
        install(app, "com.new.tool", "a build the cloud never saw");
        SecurityInstallQuitScanActivity screen = openedScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result_safe).getVisibility());

        // The menu's disable asks first; its confirm turns the install scan off.
        screen.findViewById(R.id.iv_quit_switch).performClick();
        screen.findViewById(R.id.tv_disable).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
        assertFalse(PreferenceUtils.getBoolean("install_quit_scan_setting_enable", true));

        install(app, "com.other.tool", "another build");
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
