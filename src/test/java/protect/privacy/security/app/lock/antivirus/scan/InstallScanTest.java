/*
 * Checks the scan that runs when a package is installed. A helper writes an APK file, registers it
 * with the shadow package manager and sends the package-added broadcast to UninstallReceiver.
 * While the scan setting is off, an install brings a notification with id 7 that prompts to turn
 * the scan on. While it is on, an install opens SecurityInstallQuitScanActivity, which shows a
 * safe or danger result. openedScreen waits for that start and for the result, and the tests then
 * act on the screen and check preferences, notifications and stored records.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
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
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.StandInServerRule;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static protect.privacy.security.app.lock.antivirus.Waits.awaitBus;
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
        // The APK is a plain file in the cache folder holding the given text in UTF-8, so a test
        // decides what the scan reads by choosing that text.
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
        // Both source paths point at the written file. The broadcast names UninstallReceiver as
        // its component, so only that receiver gets it, with the package name in a package: URI.
        shadowOf(app.getPackageManager()).installPackage(info);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg))
                .setComponent(new ComponentName(app, UninstallReceiver.class)));
    }

    /**
     * The screen the install opened, once it shows its result.
     */
    private SecurityInstallQuitScanActivity openedScreen() throws Exception {
        // The one-element array lets the polling lambda keep the last intent it read. Each read
        // takes the intent off the started list, so other started activities are dropped while
        // waiting.
        final Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null
                && started[0].getComponent().getClassName().equals(SecurityInstallQuitScanActivity.class.getName()));
        // Returns only once either result layout is visible; a scan that never reaches one fails
        // the wait.
        SecurityInstallQuitScanActivity screen = Robolectric.buildActivity(SecurityInstallQuitScanActivity.class, started[0]).setup().get();
        await(() -> screen.findViewById(R.id.layout_result_safe).getVisibility() == View.VISIBLE
                || screen.findViewById(R.id.layout_result_danger).getVisibility() == View.VISIBLE);
        return screen;
    }

    @Test
    public void installedMalwareIsScannedAndShownAsDanger() throws Exception {
        // With the scan off, an install brings the prompt whose action turns it on.
        install(app, "com.good.notes", "hello world");
        // The test waits for the prompt with id 7. Sending its content intent and idling the main
        // looper stores the scan setting as on.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(7) != null);
        shadowOf(notifications).getNotification(7).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceUtils.getBoolean("install_quit_scan_setting_enable", false));

        // With the scan on, the next install opens the scan screen. It shows the danger layout and
        // a detail text for the named virus, and a log row of type 256 is stored.
        install(app, "com.fake.sms", "Hello World");
        SecurityInstallQuitScanActivity screen = openedScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result_danger).getVisibility());
        // The description of the virus the cloud named.
        assertTrue(((TextView) screen.findViewById(R.id.tv_detail)).getText().toString().startsWith("This app sends text messages"));
        assertFalse(new Select().from(SecurityLogModel.class).where("type == ?", 256).execute().isEmpty());

        // The remove action starts the platform's package delete intent. Leaving the screen with
        // back records the package as an unhandled problem, which is checked after a wait.
        screen.findViewById(R.id.tv_action_remove_danger).performClick();
        assertEquals(Intent.ACTION_DELETE, shadowOf(app).getNextStartedActivity().getAction());
        screen.onBackPressed();
        await(() -> !SecurityProblemDao.getUnHandleProblem().isEmpty());
        assertEquals("com.fake.sms", SecurityProblemDao.getUnHandleProblem().get(0).packageName);
    }

    @Test
    public void thePromptToTurnTheScanOnComesThreeTimesAtMost() throws Exception {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 3; i++) {
            // Cancelling id 7 before each install means each wait sees a new prompt rather than
            // the previous one.
            NotificationSender.getInstance().cancelNotification(7);
            install(app, "com.new.app" + i, "build " + i);
            await(() -> shadowOf(notifications).getNotification(7) != null);
        }
        // The fourth install brings no further count: after awaitBus the show counter stays at 3.
        install(app, "com.new.app3", "build 3");
        awaitBus();
        assertEquals(3, PreferenceUtils.getInt("install_quit_scan_notification_show_times", 0));
    }

    @Test
    public void unknownApkIsSafeAndTheSettingTurnsTheScanOff() throws Exception {
        // The setting is stored as on before the install, so the scan screen opens without the
        // prompt.
        PreferenceUtils.setBoolean("install_quit_scan_setting_enable", true);
        install(app, "com.new.tool", "a build the cloud never saw");
        SecurityInstallQuitScanActivity screen = openedScreen();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_result_safe).getVisibility());

        // The menu's disable asks first; its confirm turns the install scan off.
        screen.findViewById(R.id.iv_quit_switch).performClick();
        // tv_disable, reached after the switch click, opens a dialog whose left button confirms.
        // The setting is read with true as its default, so false proves the value was written.
        screen.findViewById(R.id.tv_disable).performClick();
        ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.btn_left)).performClick();
        assertFalse(PreferenceUtils.getBoolean("install_quit_scan_setting_enable", true));

        // Off again: an install brings the prompt, not the scan.
        install(app, "com.other.tool", "another build");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(7) != null);
        // Null means no activity start was recorded; openedScreen already took the earlier scan
        // screen start off the list.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
