/*
 * Drives the message security feature end to end under Robolectric. Notifications reach
 * NotificationService, are held by MessageSecurityManager and are listed on the manager screen.
 * Settings decide which apps are protected and whether a password lock guards that screen. Each
 * test builds activities and the service by hand, invokes onNotificationPosted itself with entries
 * added to the shadow's active list, and follows started intents from one screen to the next.
 * Results that arrive later are waited for with Waits.await or by idling the main looper.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.text.Html;
import android.widget.ExpandableListView;
import android.widget.EditText;
import android.widget.ListView;

import com.framework.lite.data.PackageInfoManager;
import com.framework.lite.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.LockActivity;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityGuideActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityMgrActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecuritySetActivity;
import protect.privacy.security.app.lock.antivirus.activity.ResultAdActivity;
import protect.privacy.security.app.lock.antivirus.model.event.notification.FilterListManager;
import protect.privacy.security.app.lock.antivirus.service.NotificationService;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageSecurityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Writes the service's flattened component name into the secure setting that lists enabled
     * notification listeners, so any check of that setting finds access granted.
     */
    @Before
    public void grantNotificationAccess() {
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationService.class).flattenToString());
    }

    @Test
    public void chatNotificationsAreHeldAndListed() throws Exception {
        // The home button must lead to the guide screen, and the guide's enable button to the
        // manager screen. The manager intent is kept and used later to build that screen, and the
        // home activity is destroyed once its intent is read.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.btn_message_security).performClick();
        Intent guide = shadowOf(home.get()).getNextStartedActivity();
        home.destroy();
        assertEquals(MsgSecurityGuideActivity.class.getName(), guide.getComponent().getClassName());
        MsgSecurityGuideActivity guideScreen = Robolectric.buildActivity(MsgSecurityGuideActivity.class, guide).setup().get();
        guideScreen.findViewById(R.id.tv_enable_msg_security).performClick();
        Intent manager = shadowOf(guideScreen).getNextStartedActivity();
        assertEquals(MsgSecurityMgrActivity.class.getName(), manager.getComponent().getClassName());

        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        // The sender's name comes styled, as chat apps post it.
        Notification chat = new Notification.Builder(app).setContentTitle(Html.fromHtml("<b>Alice</b>")).setContentText("See you at 8")
                .setSmallIcon(R.drawable.ic_launcher).build();
        // The test invokes the posted callback itself, using the entry it just added to the
        // shadow's active list.
        shadowOf(listener).addActiveNotification("com.whatsapp", 7, chat);
        StatusBarNotification posted = listener.getActiveNotifications()[0];
        listener.onNotificationPosted(posted);
        // A held notification leaves the active list. The manager then keeps one snapshot whose
        // first item carries the sender name as plain text, without the bold styling.
        await(() -> listener.getActiveNotifications().length == 0);
        await(() -> MessageSecurityManager.getInstance().getLocalMessageSnapList().size() == 1);
        assertEquals("Alice", MessageSecurityManager.getInstance().getLocalMessageSnapList().get(0).get(0).text);

        MsgSecurityMgrActivity screen = Robolectric.buildActivity(MsgSecurityMgrActivity.class, manager).setup().get();
        // The main looper is idled so the screen's list is filled before its adapter is read. One
        // group with one child matches the single held message.
        shadowOf(Looper.getMainLooper()).idle();
        ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.lv_msg_security_group);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        // A copy that the system destroys, as on rotation, leaves the bus.
        ActivityController<MsgSecurityMgrActivity> rotated = Robolectric.buildActivity(MsgSecurityMgrActivity.class, manager).setup();
        rotated.destroy();
        assertFalse(EventBus.getDefault().isRegistered(rotated.get()));

        // Cleaning needs the dialog's right button to confirm. The held list then empties and the
        // result screen opens.
        screen.findViewById(R.id.tv_msg_security_clean_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        await(() -> MessageSecurityManager.getInstance().getLocalMessageSnapList().isEmpty());
        assertEquals(ResultAdActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsTakeAnAppOffTheProtectList() {
        // The package is added to the package manager and the package list is reloaded with true,
        // so the settings screen lists it.
        PackageInfo chatApp = new PackageInfo();
        chatApp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(chatApp);
        PackageInfoManager.getInstance().getPackageInfoList(true);
        MsgSecuritySetActivity settings = Robolectric.buildActivity(MsgSecuritySetActivity.class).setup().get();
        ListView apps = (ListView) settings.findViewById(R.id.lv_protect_apps);
        // row stays -1 if no item matches, and the checked assertion then fails. A protected app
        // starts out checked.
        int row = -1;
        for (int i = 0; i < apps.getCount(); i++) {
            if ("com.whatsapp".equals(apps.getItemAtPosition(i).toString())) {
                row = i;
            }
        }
        assertTrue(apps.isItemChecked(row));
        // One click takes the app off the protect list, after which a notification from it can no
        // longer be intercepted. A second click on the same row puts it back.
        shadowOf(apps).performItemClick(row);
        assertFalse(MessageSecurityManager.getInstance().isInProtectList("com.whatsapp"));
        Notification chat = new Notification.Builder(app).setContentText("hi").setSmallIcon(R.drawable.ic_launcher).build();
        StatusBarNotification posted = new StatusBarNotification("com.whatsapp", "com.whatsapp", 7, null, 0, 0, 0, chat,
                android.os.Process.myUserHandle(), 0);
        assertFalse(MessageSecurityManager.getInstance().canIntercept(posted));
        shadowOf(apps).performItemClick(row);
        assertTrue(MessageSecurityManager.getInstance().isInProtectList("com.whatsapp"));
    }

    /**
     * Types the password into the lock screen's field and presses its OK button.
     */
    private static void enter(LockActivity lock, String password) {
        ((EditText) lock.findViewById(R.id.et_password)).setText(password);
        lock.findViewById(R.id.btn_lock_ok).performClick();
    }

    @Test
    public void theLockedMessageScreenOpensOnlyWithThePassword() {
        MsgSecuritySetActivity settings = Robolectric.buildActivity(MsgSecuritySetActivity.class).setup().get();
        // The first switch turns the feature on. The lock switch then starts LockActivity for a
        // result.
        settings.findViewById(R.id.switch_msg_security).performClick();
        // With no password yet, the lock switch first asks for one.
        settings.findViewById(R.id.switch_msg_security_lock).performClick();
        Intent lockIntent = shadowOf(settings).getNextStartedActivityForResult().intent;
        LockActivity setLock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        // Setting a password takes the same entry twice. The set result is then handed back to the
        // settings screen by hand, which turns the lock switch on.
        enter(setLock, "1234");
        enter(setLock, "1234");
        assertEquals(LockActivity.RESULT_PASSWORD_SET, shadowOf(setLock).getResultCode());
        shadowOf(settings).receiveResult(lockIntent, LockActivity.RESULT_PASSWORD_SET, null);
        assertTrue(((android.widget.Switch) settings.findViewById(R.id.switch_msg_security_lock)).isChecked());

        // With a password set, the manager screen asks for LockActivity as soon as it starts.
        MsgSecurityMgrActivity screen = Robolectric.buildActivity(MsgSecurityMgrActivity.class).setup().get();
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(LockActivity.class.getName(), asked.getComponent().getClassName());
        LockActivity unlock = Robolectric.buildActivity(LockActivity.class, asked).setup().get();
        // A wrong password leaves the lock screen open; the right one ends it with the unlocked
        // result.
        enter(unlock, "4321");
        assertFalse(unlock.isFinishing());
        enter(unlock, "1234");
        assertEquals(LockActivity.RESULT_UNLOCKED, shadowOf(unlock).getResultCode());
        // The unlocked result keeps the manager screen open, while result code 0, the platform's
        // cancel value, makes it finish.
        shadowOf(screen).receiveResult(asked, LockActivity.RESULT_UNLOCKED, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(asked, 0, null);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void withTheFeatureOffAProtectedAppGetsTheEnablePromptWhichOpensTheGuide() throws Exception {
        // With the feature never turned on, a notification from the protected app is not held. The
        // service posts the prompt with id 4 and leaves the original notification active.
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification chat = new Notification.Builder(app).setContentText("hi").setSmallIcon(R.drawable.ic_launcher).build();
        shadowOf(listener).addActiveNotification("com.whatsapp", 9, chat);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(4) != null);
        assertEquals(1, listener.getActiveNotifications().length);

        // Sending the prompt's content intent starts the guide screen from the application context
        // once the main looper runs.
        shadowOf(notifications).getNotification(4).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MsgSecurityGuideActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The prompt comes at most once a day.
        notifications.cancel(4);
        // After the prompt is cancelled and the same notification is posted again, a second of
        // looper time passes without a new prompt.
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(null, shadowOf(notifications).getNotification(4));
    }

    @Test
    public void theNotificationManagerDropsFilteredAppsAndTheServiceTakesCommands() throws Exception {
        // With the notification manager preference on and the package marked as filtered, the
        // service drops that package's notification. The other app's notification is never passed
        // to the callback and stays.
        com.framework.lite.preference.PreferenceUtils.setBoolean("notify_manager_enable", true);
        FilterListManager.getInstance().setListType("com.spammy.shop", FilterListManager.TYPE_FILTER);
        NotificationService listener = Robolectric.buildService(NotificationService.class).create().get();
        Notification ad = new Notification.Builder(app).setContentText("50% off").setSmallIcon(R.drawable.ic_launcher).build();
        shadowOf(listener).addActiveNotification("com.spammy.shop", 1, ad);
        shadowOf(listener).addActiveNotification("com.news", 2, ad);
        listener.onNotificationPosted(listener.getActiveNotifications()[0]);
        await(() -> listener.getActiveNotifications().length == 1);
        assertEquals("com.news", listener.getActiveNotifications()[0].getPackageName());

        // The broadcast carries the clear-all command and requires the app's command permission.
        // Once the main looper delivers it, the service clears every active notification.
        app.sendBroadcast(new Intent("antivirus.lite.NOTIFICATION_SERVICE").putExtra("command_key", "command_clear_all"),
                app.getPackageName() + ".permission.NOTIFICATION_COMMAND");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, listener.getActiveNotifications().length);
    }
}
