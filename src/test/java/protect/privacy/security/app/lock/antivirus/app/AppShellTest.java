/*
 * Exercises the application shell under Robolectric: what the app starts on launch, how alarm
 * broadcasts lead to services and notifications, how wrapped notification taps are routed, and how
 * granted permissions feed the protection level. Alarms are fired by sending the alarm action
 * straight to AlarmReceiver and draining the main looper. Started services are found by popping
 * Robolectric's queue. The first test moves ApplicationFramework's private initialTime back by
 * reflection, so the app acts as if it started two minutes earlier.
 */
package protect.privacy.security.app.lock.antivirus.app;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.preference.PreferenceUtils;
import com.lorlebex.sdk.service.ApkUploadService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.AppLockerFakeCoverGuideStep1Activity;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityActivity;
import protect.privacy.security.app.lock.antivirus.activity.ChildLockerActivity;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityGuideActivity;
import protect.privacy.security.app.lock.antivirus.broadcast.AlarmReceiver;
import protect.privacy.security.app.lock.antivirus.helper.SecurityStatus;
import protect.privacy.security.app.lock.antivirus.helper.SplashIntents;
import protect.privacy.security.app.lock.antivirus.service.NotificationService;
import protect.privacy.security.app.lock.antivirus.service.WorkService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    /**
     * Robolectric creates this application before each test, so the start-up work checked in the
     * first test has already run when the test body begins.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops started-service intents from the shadow queue until one targets the given class, and
     * returns null once the queue is empty. Every intent popped on the way is consumed, matching
     * or not, so a second call only sees starts queued after the match.
     */
    private Intent nextService(Class<?> type) {
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (started.getComponent().getClassName().equals(type.getName())) {
                return started;
            }
        }
        return null;
    }

    /**
     * Fires one alarm the way AlarmReceiver receives it: an explicit broadcast carrying the type
     * under "alarm_type". Broadcasts are delivered on the main looper, so idle() runs the receiver
     * before the caller checks its effects.
     */
    private void alarm(int type) {
        app.sendBroadcast(new Intent("protect.privacy.security.app.lock.antivirus.action.alarm")
                .setClass(app, AlarmReceiver.class).putExtra("alarm_type", type));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theStartRunsTheServiceAndAlarmsWhichDoTheirJobs() throws Exception {
        // Application start-up alone has already started WorkService and scheduled exactly three
        // alarms.
        assertNotNull(nextService(WorkService.class));
        assertEquals(3, shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());

        // The alarm of type 2 is expected to lead to ApkUploadService being started.
        alarm(2);
        assertNotNull(nextService(ApkUploadService.class));

        // The reminders wait a minute after the start.
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        alarm(8);
        // Right after the start, the type 8 alarm posts nothing under id 1, as the one-minute wait
        // requires.
        assertNull(shadowOf(notifications).getNotification(1));
        java.lang.reflect.Field started = ApplicationFramework.class.getDeclaredField("initialTime");
        started.setAccessible(true);
        // Setting initialTime to 120000 ms before now puts the start two minutes in the past,
        // beyond the one-minute wait, so the same alarm now posts notification 1.
        started.set(app, System.currentTimeMillis() - 120000);
        alarm(8);
        assertNotNull(shadowOf(notifications).getNotification(1));

        // A chat app's package is installed in the shadow package manager; with it present, the
        // type 16 alarm is expected to post notification 5.
        PackageInfo chat = new PackageInfo();
        chat.packageName = "com.whatsapp";
        chat.applicationInfo = new ApplicationInfo();
        chat.applicationInfo.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(chat);
        alarm(16);
        assertNotNull(shadowOf(notifications).getNotification(5));
    }

    @Test
    public void notificationTapsOpenOnlyScreensOfTheApp() {
        // The same wrapper broadcast is built twice: once around an explicit intent for
        // MainActivity, which is started, and once around the platform settings action, which
        // starts nothing.
        Intent own = SplashIntents.getBroadCastIntentForGoThroughSplash("test", 4, new Intent(app, MainActivity.class));
        app.sendBroadcast(own);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        Intent outside = SplashIntents.getBroadCastIntentForGoThroughSplash("test", 4, new Intent(Settings.ACTION_SETTINGS));
        app.sendBroadcast(outside);
        shadowOf(Looper.getMainLooper()).idle();
        // Null here means the settings intent was not launched, because the earlier call already
        // popped the MainActivity start.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theAppLockPageOpensMessageSecurityAndTheFakeCover() {
        ChildLockerActivity lock = Robolectric.buildActivity(ChildLockerActivity.class).setup().get();
        lock.findViewById(R.id.layout_applock_advance_msg_security).performClick();
        assertEquals(MsgSecurityGuideActivity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());

        // first_install_time is set to 1 before the fake cover entry is clicked; after the click
        // its red dot is expected gone and the first guide step started.
        PreferenceUtils.setLong("first_install_time", 1);
        lock.findViewById(R.id.layout_applock_advance_faker_cover).performClick();
        assertEquals(View.GONE, lock.findViewById(R.id.tv_lock_red_dot_fake_cover).getVisibility());
        assertEquals(AppLockerFakeCoverGuideStep1Activity.class.getName(), shadowOf(lock).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theServiceRebindsTheListenerAndRestartsItself() {
        ComponentName listener = new ComponentName(app, NotificationService.class);
        // Listing NotificationService in the secure setting marks the listener as granted before
        // WorkService is created.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", listener.flattenToString());
        ServiceController<WorkService> service = Robolectric.buildService(WorkService.class).create();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.getPackageManager().getComponentEnabledSetting(listener));
        // Starts queued during launch are cleared so that the WorkService found below can only
        // come from destroy().
        shadowOf(app).clearStartedServices();
        service.destroy();
        assertNotNull(nextService(WorkService.class));
    }

    @Test
    public void theProtectionLevelFollowsTheGrantedPermissions() {
        // Emptying the listener setting keeps the notification listener out of the baseline; the
        // baseline is read from SecurityStatus rather than fixed, out of a total of 4.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView level = (TextView) main.get().findViewById(R.id.tv_protection_level);
        int before = SecurityStatus.getAllowCount();
        assertEquals(app.getString(R.string.protection_level, before, 4), level.getText().toString());

        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
        // Granting the listener and clicking the caller reminder switch on its own screen are
        // together expected to raise the count by two.
        Robolectric.buildActivity(CallerSecurityActivity.class).setup().get().findViewById(R.id.switch_caller_reminder).performClick();
        // Nothing else in this test refreshes MainActivity, so its level text is checked after a
        // pause and resume.
        main.pause().resume();
        assertEquals(app.getString(R.string.protection_level, before + 2, 4), level.getText().toString());
        // With a baseline of 1 the count reaches 3 and level 4 is expected; any other baseline
        // expects level 2.
        assertEquals(before == 1 ? 4 : 2, SecurityStatus.getSecurityLevel(SecurityStatus.getAllowCount()));
        main.destroy();
    }
}
