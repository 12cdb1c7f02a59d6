/*
 * Watches the system's posted notifications and, depending on two stored switches, dismisses some
 * of them. Each posted notification triggers a background scan of all active clearable
 * notifications. With message security on, those MessageSecurityManager accepts are dismissed,
 * cached and shown in a banner; with the notification manager on, those FilterListManager matches
 * are dismissed, cached as blocked and announced through EventBus. A broadcast receiver,
 * registered in onCreate and removed in onDestroy, lets other parts of the app clear, collect or
 * block active notifications by command, and a NotificationEvent starts the same scan.
 */
package protect.privacy.security.app.lock.antivirus.service;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

import com.framework.lite.event.EventBus;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.StringUtils;
import com.framework.lite.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import protect.privacy.security.app.lock.antivirus.notification.MessageSecurityManager;
import protect.privacy.security.app.lock.antivirus.notification.NotificationBannerView;
import protect.privacy.security.app.lock.antivirus.notification.NotificationCache;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.helper.NotificationHelper;
import protect.privacy.security.app.lock.antivirus.model.event.notification.FilterListManager;
import protect.privacy.security.app.lock.antivirus.model.event.notification.NotificationEvent;
import protect.privacy.security.app.lock.antivirus.model.event.notification.NotificationSettingChangedEvent;
import protect.privacy.security.app.lock.antivirus.model.event.notification.ServiceStartedEvent;

/**
 * NotificationListenerService itself first exists at API level 18.
 */
@TargetApi(18)
public class NotificationService extends NotificationListenerService {
    /**
     * Kept in a field so onDestroy can unregister the same receiver instance that onCreate
     * registered.
     */
    private CommandReceiver commandReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        commandReceiver = new CommandReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("antivirus.lite.NOTIFICATION_SERVICE");
        // Only senders that hold this app's signature permission reach the commands.
        registerReceiver(commandReceiver, intentFilter, getPackageName() + ".permission.NOTIFICATION_COMMAND", null);
        // Tells other EventBus subscribers that the listener has been created.
        EventBus.getDefault().post(new ServiceStartedEvent());
        // Subscribes this service's event methods, such as onEventMainThread(NotificationEvent);
        // onDestroy removes the subscription.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        // After this, no command broadcast reaches the service while it shuts down.
        unregisterReceiver(commandReceiver);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    private void handleNotification(StatusBarNotification notification) {
    }

    @Override
    public void onNotificationPosted(final StatusBarNotification notification) {
        // The scan runs off the calling thread and looks at every active notification, not just
        // this one; the posted notification is used only for the recurring check at the end of the
        // scan.
        handleNotification(notification);
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                scanActiveNotifications(notification);
            }
        });
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification notification) {
        // A removal starts no scan.
        handleNotification(notification);
    }

    @Override
    public void onListenerConnected() {

    }
    /**
     * Moves every notification MessageSecurityManager can intercept out of the given list into a
     * local list and dismisses each one. Because the caller's list is changed, blockNotifications,
     * which the scan runs next on the same list, never sees the intercepted ones. Any exception is
     * printed, and the rest of the batch is skipped.
     */
    private void interceptNotifications(List<StatusBarNotification> activeNotifications) {
        try {
            final List<StatusBarNotification> intercepts = new ArrayList<>();
            // An explicit iterator is needed because entries are removed during the walk; removing
            // inside a for-each loop would throw ConcurrentModificationException.
            Iterator<StatusBarNotification> iterator = activeNotifications.iterator();
            while (iterator.hasNext()) {
                StatusBarNotification sbn = iterator.next();
                if (MessageSecurityManager.getInstance().canIntercept(sbn)) {
                    iterator.remove();
                    intercepts.add(sbn);
                    dismissNotification(sbn);
                }
            }

            // The banner is shown through the UI thread, while caching and the status update run
            // on the current thread and may finish before the banner appears; both read the same
            // intercepts list.
            if (!intercepts.isEmpty()) {
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        NotificationBannerView.getInstance().showNotificationView(intercepts);
                    }
                });
                MessageSecurityManager.getInstance().cacheMessages(intercepts);
                MessageSecurityManager.getInstance().updateNotificationStatus();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dismisses each notification FilterListManager says to intercept, then caches the batch as
     * blocked and posts one NotificationSettingChangedEvent carrying the distinct package names
     * with the flag true. Example: blocked notifications from packages a, a and b give one event
     * listing a and b, in no fixed order. If nothing is blocked, nothing is cached or posted.
     */
    private void blockNotifications(List<StatusBarNotification> activeNotifications) {
        List<StatusBarNotification> blocks = new ArrayList<>();
        for (StatusBarNotification sbn : activeNotifications) {
            if (FilterListManager.getInstance().shouldIntercept(sbn)) {
                blocks.add(sbn);
                dismissNotification(sbn);
            }
        }
        if (0 == blocks.size()) {
            return;
        }
        NotificationCache.getInstance().cacheBlock(blocks);
        Set<String> pkgs = new HashSet<>();
        for (StatusBarNotification sbn : blocks) {
            pkgs.add(sbn.getPackageName());
        }
        EventBus.getDefault().post(new NotificationSettingChangedEvent(new ArrayList<>(pkgs), true));
    }

    /**
     * Caches one notification as recurring when FilterListManager matches it, and posts the same
     * event type as blocking, but with the flag false and only that notification's package.
     */
    private void recordRecurNotification(StatusBarNotification sbn) {
        // A rescan started by a NotificationEvent passes null, which stops here.
        if (sbn == null) {
            return;
        }
        if (FilterListManager.getInstance().shouldRecur(sbn)) {
            NotificationCache.getInstance().cacheRecur(sbn);
            Set<String> pkgs = new HashSet<>();
            pkgs.add(sbn.getPackageName());
            EventBus.getDefault().post(new NotificationSettingChangedEvent(new ArrayList<>(pkgs), false));
        }
    }

    /**
     * Reads the two switches and gathers the clearable active notifications. It may send a
     * reminder to turn message security on, then runs interception before blocking, so a
     * notification taken by message security is not blocked as well.
     */
    private void scanActiveNotifications(StatusBarNotification sbn) {
        boolean manager = PreferenceUtils.getBoolean("notify_manager_enable", false);
        boolean messageSecurity = PreferenceUtils.getBoolean("message_security_enable", false);
        StatusBarNotification activeNotifications[] = null;
        try {
            // Any exception from the system call leaves the array null, so the scan ends without
            // doing anything.
            activeNotifications = NotificationService.this.getActiveNotifications();
        } catch (Exception ignored) {
        }
        if (activeNotifications != null) {
            List<StatusBarNotification> allClearableNotifications = new ArrayList<>();
            try {
                // Holds the package of the last clearable notification on the protect list while
                // message security is off; left empty, it stops the reminder below.
                String unprotectPkgName = "";
                int notifyCount = 0;
                for (StatusBarNotification activeNotification : activeNotifications) {
                    // Non-clearable notifications are left out of every later step.
                    if (activeNotification.isClearable()) {
                        allClearableNotifications.add(activeNotification);
                        if (!messageSecurity && MessageSecurityManager.getInstance().isInProtectList(activeNotification.getPackageName())) {
                            unprotectPkgName = activeNotification.getPackageName();
                        }
                        if (false == manager) {
                            FilterListManager flm = FilterListManager.getInstance();
                            String pkgName = activeNotification.getPackageName();
                            if (flm.inFilterList(pkgName) || flm.inWhiteList(pkgName)) {

                            } else {
                                ++notifyCount;
                            }
                        }
                    }
                }
                if (!allClearableNotifications.isEmpty()) {
                    if (false == messageSecurity && !StringUtils.isEmpty(unprotectPkgName)
                        && false == NotificationHelper.serviceIsWorking()) {
                        final int sendCount = PreferenceUtils.getInt("notify_message_security_enable_count", 0);
                        long lastDay = PreferenceUtils.getLong("last_notify_message_security_enable_time", 0L);
                        // The reminder goes out only while fewer than three have been counted and
                        // DateUtils.didCrossDay accepts the stored time. For example, a count of 2
                        // can send and a count of 3 never does. Neither stored value is written in
                        // this method.
                        if (sendCount < 3 && DateUtils.didCrossDay(lastDay)) {
                            NotificationSender.getInstance().sendEnableMsgSecurity(unprotectPkgName);
                        }
                    }
                    if (manager || messageSecurity) {
                        if (messageSecurity) {
                            // Interception removes what it takes from the list, so the blocking
                            // step below only sees what is left.
                            interceptNotifications(allClearableNotifications);
                        }
                        if (manager) {
                            blockNotifications(allClearableNotifications);
                            // The triggering notification is recorded as recurring only when
                            // message security would not intercept it; this asks canIntercept
                            // again rather than checking the list.
                            if (!MessageSecurityManager.getInstance().canIntercept(sbn)) {   // 未被拦截的消息也会被记录
                                recordRecurNotification(sbn);
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Before Lollipop the listener cancels by package, tag and id; from Lollipop on it cancels by
     * the notification's key.
     */
    private void dismissNotification(StatusBarNotification sbn) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            cancelNotificationLegacy(sbn.getPackageName(), sbn.getTag(), sbn.getId());
        } else {
            cancelNotificationByKey(sbn.getKey());
        }
    }

    /**
     * Each cancel helper checks the SDK level itself and swallows any failure from the system, so
     * the receiver can call these directly and a rejected cancel does not reach the caller.
     */
    private void cancelNotificationLegacy(String pkg, String tag, int id) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            try {
                cancelNotification(pkg, tag, id);
            } catch (Exception ignored) {}
        }
    }

    private void cancelNotificationByKey(String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            try {
                cancelNotification(key);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Any NotificationEvent starts the same rescan as a posted notification, with no triggering
     * notification.
     */
    public void onEventMainThread(NotificationEvent event) {
        onNotificationPosted(null);
    }

    /**
     * Handles broadcasts whose command_key extra names one of four commands, and ignores any other
     * value. An intent with no command_key fails on the first equals call and ends in the outer
     * catch without doing anything.
     */
    class CommandReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getStringExtra("command_key").equals("command_clear_all")) {
                    // Cancels every notification this listener is allowed to clear.
                    cancelAllNotifications();
                } else if (intent.getStringExtra("command_key").equals("command_clear")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        String pkg = intent.getStringExtra("package_name");
                        String tag = intent.getStringExtra("notify_tag");
                        // A missing notify_id defaults to 0.
                        int id = intent.getIntExtra("notify_id", 0);
                        cancelNotificationLegacy(pkg, tag, id);
                    } else {
                        String key = intent.getStringExtra("notify_key");
                        cancelNotificationByKey(key);
                    }
                } else if (intent.getStringExtra("command_key").equals("command_get_active")) {
                    // On a background thread, collects the clearable notifications
                    // FilterListManager marks as recurring. Then, on the UI thread, it caches them
                    // and posts one event with the flag false. If none match, nothing is posted.
                    ThreadUtils.run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatusBarNotification[] sbns = NotificationService.this.getActiveNotifications();
                                final List<StatusBarNotification> result = new ArrayList<>();
                                for (StatusBarNotification sbn : sbns) {
                                    if (sbn.isClearable() && FilterListManager.getInstance().shouldRecur(sbn)) {
                                        result.add(sbn);
                                    }
                                }
                                if (0 == result.size()) {
                                    return;
                                }
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        NotificationCache.getInstance().cacheRecur(result);
                                        Set<String> pkgs = new HashSet<>();
                                        for (StatusBarNotification sbn : result) {
                                            pkgs.add(sbn.getPackageName());
                                        }
                                        EventBus.getDefault().post(new NotificationSettingChangedEvent(new ArrayList<>(pkgs), false));
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                    });
                } else if (intent.getStringExtra("command_key").equals("command_block_active")) {
                    // Collects all clearable notifications in the background, then runs
                    // blockNotifications on the UI thread, which dismisses and reports only those
                    // FilterListManager matches.
                    ThreadUtils.run(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                StatusBarNotification[] sbns = NotificationService.this.getActiveNotifications();
                                final List<StatusBarNotification> result = new ArrayList<>();
                                for (StatusBarNotification sbn : sbns) {
                                    if (sbn.isClearable()) {
                                        result.add(sbn);
                                    }
                                }
                                if (0 == result.size()) {
                                    return;
                                }
                                ThreadUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        blockNotifications(result);
                                    }
                                });
                            } catch (Exception ignored) {}
                        }
                    });
                }
            } catch (Exception ignored) {}
        }
    }
}
