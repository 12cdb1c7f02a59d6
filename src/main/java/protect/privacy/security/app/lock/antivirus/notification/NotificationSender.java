/*
 * Builds and posts the app's notifications: enabling install scanning, enabling message security,
 * virus-scan reminders, Wi-Fi scan results, the app-locker guide, blocked calls, the ongoing
 * message-security summary and the caller-security prompt. Most send methods follow the same path:
 * update the locale, fill a RemoteViews layout with strings and icons, wrap the tap target in a
 * PendingIntent, post through NotificationDispatcher and log the event under the name found in
 * notificationNames. The shared singleton holds the application context, its Resources and the
 * dispatcher. Several senders return early based on stored preferences or on how long ago the
 * application started. Some senders post on a background thread through ThreadUtils, while others
 * post on the calling thread.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.RemoteViews;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.FormatUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.LocaleUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.CallerCommunicationDetailActivity;
import protect.privacy.security.app.lock.antivirus.activity.ChildLockerActivity;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityMgrActivity;
import protect.privacy.security.app.lock.antivirus.activity.SecurityFullScanActivity;
import protect.privacy.security.app.lock.antivirus.activity.WiFiScanResultActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.broadcast.InstallQuitScanReceiver;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;
import protect.privacy.security.app.lock.antivirus.caller.event.BlockedCallEvent;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.locker.guide.AppLockerGuide;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;
import protect.privacy.security.app.lock.antivirus.scan.SecurityStatusHelper;
import protect.privacy.security.app.lock.antivirus.scan.SecurityStatusHelper.SecurityStatus;
import protect.privacy.security.app.lock.antivirus.helper.SplashIntents;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;

/**
 * Builds and posts the app's notifications. Each kind uses a fixed notify id (1, 2, 4, 5, 6, 7, 8),
 * except blocked calls, whose id comes from the caller's number. Posting again with the same id
 * replaces the shown notification instead of adding another one.
 */
public class NotificationSender {

    /**
     * Lazily created shared instance; volatile so that the double-checked locking in getInstance
     * never hands another thread a partly built object.
     */
    private static volatile NotificationSender instance = null;
    private Context context;
    private Resources resources;
    /**
     * Dispatcher used by every send and cancel method here except trySendAppLockerNotification,
     * which posts through the system NotificationManager.
     */
    public NotificationDispatcher notificationManager;

    /**
     * Takes the application-wide context and Resources from ApplicationEx, so the sender does not
     * hold on to any Activity.
     */
    public NotificationSender() {
        context = ApplicationEx.getInstance();
        notificationManager = NotificationDispatcher.getInstance();
        resources = ApplicationEx.getInstance().getResources();
    }

    /**
     * Double-checked locking: the unsynchronized null check skips the lock once the instance
     * exists, and the second check inside the lock stops two threads that both saw null from
     * creating two instances.
     */
    public static NotificationSender getInstance() {
        if (instance == null) {
            synchronized (NotificationSender.class) {
                if (instance == null) {
                    instance = new NotificationSender();
                }
            }
        }
        return instance;
    }

    /**
     * Removes whatever notification is currently posted under the given id; the callers pick the
     * id.
     */
    public void cancelNotification(int notifyId) {
        notificationManager.cancel(notifyId);
    }

    //=============== notification tracker ==================
    public static Map<Integer, String> notificationNames = new HashMap<Integer, String>() {{
        // Maps each notify id to the event name passed to StatisticsUtils when that notification
        // is posted. The same numbers go into the "notification_click_statics" intent extras. Key
        // 9 is only a logging key for blocked calls, whose notify id is a hash instead.
        put(1, "security_full");
        put(5, "app_locker_guide");
        put(4, "message security switch");
        put(7, "install scan switch");
        put(2, "message security");
        put(6, "wifi_check");
        put(9, "call_block");
        put(8, "call_security");
    }};

    //================  Enable Install Scan Notification =======================
    public void sendEnableInstallQuitScan() {
        // The show counter is raised on the calling thread before the background work starts, so
        // it counts the request even if building the notification fails later.
        PreferenceUtils.getAndIncrease("install_quit_scan_notification_show_times");
        // Building and posting run on a ThreadUtils thread, so this method returns before the
        // notification appears.
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(context, InstallQuitScanReceiver.class);
                // The request code is the current time in milliseconds cast to int, so each call
                // gets its own PendingIntent instead of overwriting an earlier one through
                // FLAG_UPDATE_CURRENT. FLAG_ONE_SHOT lets the broadcast to InstallQuitScanReceiver
                // fire only once.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                // The locale is refreshed before any string is loaded, so the text matches the
                // current language setting.
                LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());
                RemoteViews normalRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                        R.layout.layout_notify_common_one_line);
                String desc = ResourceUtils.getString(R.string.install_quit_scan_notification_des);
                normalRemoteView.setTextViewText(R.id.tv_notification_content, desc);
                normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.enable));
                normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_security);
                NotificationCompat.Builder mBuilder
                        = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ico_small_virus_scan)
                        .setAutoCancel(true)
                        .setContentText(desc)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setContent(normalRemoteView)
                        .setGroup("default")
                        .setContentIntent(pendingIntent);
                // Posted under id 7 and logged under the matching "install scan switch" name.
                notificationManager.notify(7, mBuilder.build());
                StatisticsUtils.logNotificationEvent(notificationNames.get(7), 1);
            }
        });
    }

    //================  Enable Message Security Notification =======================
    public void sendEnableMsgSecurity(final String pkgName) {
        // The send count and last-send time are stored before the notification is built, so they
        // change even if the background post fails.
        PreferenceUtils.getAndIncrease("notify_message_security_enable_count");
        PreferenceUtils.setLong("last_notify_message_security_enable_time",
                System.currentTimeMillis());

        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Tapping sends a broadcast with this action, not an activity start. The extras
                // mark that it came from a notification and carry click-tracking value 4, which
                // matches the notify id used below.
                Intent intent = new Intent("protect.privacy.security.app.lock.antivirus.action.msg_security_switch");
                intent.putExtra("isBroadCast", true);
                intent.putExtra("from_notification", true);
                intent.putExtra("notification_click_statics", 4);
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                        intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());
                RemoteViews normalRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                        R.layout.layout_notify_common_one_line);
                if (normalRemoteView != null) {
                    // The package name is turned into an app label, inserted into an HTML format
                    // string and parsed once. The same Spanned is used for the custom view and for
                    // the fallback content text.
                    Spanned spannedDesc = Html.fromHtml(String.format(
                            ResourceUtils.getString(R.string.msg_security_switch_notification_des),
                            PackageUtils.getNameByPackage(pkgName)));
                    normalRemoteView.setTextViewText(R.id.tv_notification_content, spannedDesc);
                    normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.enable));
                    normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notification_message_security);
                    NotificationCompat.Builder mBuilder
                            = new NotificationCompat.Builder(context)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                            .setSmallIcon(R.drawable.ico_small_message_enable)
                            .setAutoCancel(true)
                            .setContentText(spannedDesc)
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContent(normalRemoteView)
                            .setGroup("default")
                            .setContentIntent(pendingIntent);
                    // Posted under id 4; a later call for another package replaces this
                    // notification rather than adding a second one.
                    notificationManager.notify(4, mBuilder.build());
                    StatisticsUtils.logNotificationEvent(notificationNames.get(4), 1);
                }
            }
        });
    }

    //=========== virus scan notification =======================
    public void sendVirusScanNotification() {
        // Does nothing within 60 * 1000 = 60000 ms of the application's initial time. For example,
        // if the application started 30 s ago, this returns at once.
        if (System.currentTimeMillis() - ApplicationEx.getInstance().getInitialTime() < 60 * 1000) {
            return;
        }
        // Only statuses other than SECURITY_SAFE and SECURITY_HAS_PROBLEM lead to a notification,
        // and the status chosen here also picks the description text below.
        SecurityStatus securityStatus = SecurityStatusHelper.getCurrentSecurityStatus();
        if (SecurityStatus.SECURITY_SAFE == securityStatus
                || SecurityStatus.SECURITY_HAS_PROBLEM == securityStatus) {
            return;
        }
        // Unlike the other senders here, this method does its work on the calling thread.
        Intent intent = IntentUtils.createActivityStartIntent(context, SecurityFullScanActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("parent_type", "from virus notification");
        intent.putExtra("back_to_main", true);
        //notify click item
        intent.putExtra("notification_click_statics", 1);

        //go through splash
        intent = SplashIntents.getBroadCastIntentForGoThroughSplash("启动页-通知消息-全盘扫描", 4, intent);
        // The splash helper returns a broadcast intent wrapping the activity intent, so the
        // PendingIntent must be made with getBroadcast rather than getActivity.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());
        RemoteViews normalRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        if (normalRemoteView != null) {
            // The description comes from SecurityStatusHelper for the status read above, so the
            // text always matches the check that let this call through.
            CharSequence desc = SecurityStatusHelper.getDescForSecurityStatus(securityStatus, false);
            normalRemoteView.setTextViewText(R.id.tv_notification_content, desc);
            normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.feature_fill_virus_btn));
            normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_security);

            NotificationCompat.Builder mBuilder
                    = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ico_small_virus_scan)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(desc)
                    .setContent(normalRemoteView)
                    .setGroup("default")
                    .setContentIntent(pendingIntent);
            // Posted under id 1; later calls replace it while it is shown.
            notificationManager.notify(1, mBuilder.build());
            StatisticsUtils.logNotificationEvent(notificationNames.get(1), 1);
        }
    }


    /**
     * Cancels id 6, the id that sendWifiScannedResultNotification posts under.
     */
    public void removeWifiCheckNotification() {
        notificationManager.cancel(6);
    }

    /**
     * The bssid is only used to record the network with SecurityCacheManager. The name, IP and
     * safe flag go into the intent for WiFiScanResultActivity.
     */
    public void sendWifiScannedResultNotification(final String wifiName, String bssid, final String ip, final boolean isSafe) {
        if (System.currentTimeMillis() - ApplicationEx.getInstance().getInitialTime() < 60 * 1000) {
            return;
        }
        // The "enable_risk_check_wifi" preference defaults to false, so nothing is posted until it
        // has been set.
        if (!PreferenceUtils.getBoolean("enable_risk_check_wifi", false)) {
            return;
        }
        // The network is recorded before the notification is built.
        SecurityCacheManager.getInstance().saveNoCheckedWifi(bssid);
        RemoteViews normalRemoteView = new RemoteViews(context.getPackageName(),
                R.layout.layout_notify_common_one_line);
        if (normalRemoteView != null) {
            normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ico_notify_wifi);

            // Names longer than 20 characters are cut to their first 20 characters plus "...". For
            // example, a 25-character name becomes 23 characters. Shorter names stay as they are.
            String realWifi = WifiUtils.convertValidString(wifiName);
            if (realWifi.length() > 20) {
                realWifi = realWifi.substring(0, 20) + "...";
            }
            String desc = String.format(ResourceUtils.getString(
                                                isSafe ? R.string.wifi_checked_notify_safe : R.string.wifi_checked_notify_risk),
                                        realWifi);
            normalRemoteView.setTextViewText(R.id.tv_notification_content, desc);
            normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.view_immediately));
            setViewBackgroundResource(normalRemoteView, R.id.tv_action,
                                      R.drawable.btn_ff00b973_selector_round2dp);
            Intent intent = IntentUtils.createActivityStartIntent(context, WiFiScanResultActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("parent_type", "from wifi notification click");
            intent.putExtra("back_to_main", true);
            intent.putExtra("notification_click_statics", 6);

            // The activity receives the shortened name, not the raw wifiName.
            intent.putExtra("extra_wifi_name", realWifi);
            intent.putExtra("extra_ip", ip);
            intent.putExtra("extra_is_safe", isSafe);

            // The tap goes through the splash screen via a wrapped broadcast intent, so
            // getBroadcast is used below.
            intent = SplashIntents.getBroadCastIntentForGoThroughSplash("启动页-通知消息-WIFI安全扫描", 2, intent);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                                          (int) System.currentTimeMillis(),
                                          intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
            // The formatted safe-or-risk sentence is used as the title, and the fixed scan-end
            // string as the text.
            NotificationCompat.Builder mBuilder
                    = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ico_small_wifi_scan)
                    .setAutoCancel(true)
                    .setContentText(ResourceUtils.getString(R.string.risk_unknown_wifi_scan_end))
                    .setContentTitle(desc)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContent(normalRemoteView)
                    .setGroup("default")
                    .setContentIntent(pendingIntent);

            notificationManager.notify(6, mBuilder.build());
            StatisticsUtils.logNotificationEvent(notificationNames.get(6), 1);
        }

    }

    /**
     * Posts the app-locker guide only when DateUtils.didCrossPassDay, given the stored last-send
     * time and 3, returns true and the application started at least 60000 ms ago. The timestamp is
     * written only after a successful post, so an empty guide text leaves it unchanged and the
     * check runs again on the next call.
     */
    public void trySendAppLockerNotification() {
        if (DateUtils.didCrossPassDay(
                PreferenceUtils.getLong("last_time_send_notify_app_locker_guide", 0),
                3)
                && (System.currentTimeMillis() - ApplicationEx.getInstance().getInitialTime() >= 60 * 1000)) {
            // An empty string from AppLockerGuide means there is nothing to suggest, and nothing
            // is posted.
            String desc = AppLockerGuide.shouldGuideAppLocker(context);
            if (!StringUtils.isEmpty(desc)) {

                RemoteViews bigRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                        R.layout.layout_notification_applock_big_view);
                bigRemoteView.setTextColor(R.id.tv_notification_content,
                                           ResourceUtils.getColor(R.color.color_8F4E586A));
                bigRemoteView.setTextViewText(R.id.tv_notification_content, Html.fromHtml(desc));
                bigRemoteView.setTextViewText(R.id.tv_action,
                                              ResourceUtils.getString(R.string.feature_fill_pb_guide_action));
                // This sets the button background through RemoteViews.setInt, the same call that
                // setViewBackgroundResource wraps.
                bigRemoteView.setInt(R.id.tv_action, "setBackgroundResource",
                                     R.drawable.btn_ff00b973_selector_round2dp);

                bigRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_applock);
                // The custom layout is set only as the big content view, so the collapsed
                // notification shows the standard title and HTML text, and the custom layout
                // appears when it is expanded.
                NotificationCompat.Builder builder =
                        new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ico_small_app_locker)
                        .setContentText(Html.fromHtml(desc))
                        .setContentTitle(ResourceUtils.getString(R.string.drawer_locker))
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .setGroup("default")
                        .setCustomBigContentView(
                            bigRemoteView
                        );
                //set pending intent
                Intent notifyIntent = IntentUtils.createActivityStartIntent(context, ChildLockerActivity.class);
                notifyIntent.putExtra("parent_type", "APPLocker-通知消息");
                notifyIntent.putExtra("back_to_main", true);
                //notify click item
                notifyIntent.putExtra("notification_click_statics", 5);

                // Unlike most senders here, the tap starts ChildLockerActivity directly through
                // getActivity, without going through the splash screen.
                PendingIntent pendingIntent = PendingIntent.getActivity(
                        context, (int) System.currentTimeMillis(), notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(pendingIntent);
                // This sender posts straight through the system NotificationManager rather than
                // the dispatcher, still under id 5.
                NotificationManager mNotificationMgr =
                        (NotificationManager) ApplicationEx.getInstance()
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationMgr.notify(5, builder.build());
                // Stored only after notify, so the time-gap check above measures from the last
                // real post.
                PreferenceUtils.setLong("last_time_send_notify_app_locker_guide",
                                        System.currentTimeMillis());
                StatisticsUtils.logNotificationEvent(notificationNames.get(5), 1);
            }
        }
    }

    /**
     * Tapping sends the caller-security broadcast with the call info, action type 2 and
     * click-tracking value 9.
     */
    public void sendCallBlockedNotification(final BlockedCallEvent event) {
        final Intent intent = new Intent("protect.privacy.security.app.lock.antivirus.action.caller_security_switch");
        intent.putExtra("isBroadCast", true);
        intent.putExtra("from_notification", true);
        intent.putExtra(CallerCommunicationDetailActivity.EXTRA_CALLER_DETAIL, event.callInfo);
        intent.putExtra("call_action_type", 2);
        intent.putExtra("notification_click_statics", 9);
        // Each call gets a time-based request code, so several blocked-call notifications keep
        // their own call info extras.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
        LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());

        RemoteViews normalRemoteView = new RemoteViews(ApplicationEx.getInstance().getPackageName(),
                R.layout.layout_notify_common_one_line);
        if (normalRemoteView != null) {
            // Shows the contact name when callInfo exists and has a non-empty contactName;
            // otherwise it falls back to the raw number.
            String callerName = event.number;
            if (event.callInfo != null && !StringUtils.isEmpty(event.callInfo.contactName)) {
                callerName = event.callInfo.contactName;
            }
            Spanned spannedDesc = Html.fromHtml(String.format(
                    ResourceUtils.getString(R.string.notification_call_blocked),
                    callerName));
            normalRemoteView.setTextViewText(R.id.tv_notification_content, spannedDesc);
            normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.shortcut_security_view));
            normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ic_blocked);

            NotificationCompat.Builder mBuilder
                    = new NotificationCompat.Builder(context)
                    .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                    .setSmallIcon(R.drawable.ico_small_caller)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX)
                    .setContentText(spannedDesc)
                    .setContent(normalRemoteView)
                    .setGroup("default")
                    .setContentIntent(pendingIntent);
            // The notify id is the hashCode of the number after
            // CallReminderSettings.getNumberByPattern. Repeated blocks of the same number replace
            // one notification, while different numbers each get their own.
            notificationManager.notify(CallReminderSettings.getNumberByPattern(event.number).hashCode(), mBuilder.build());
            StatisticsUtils.logNotificationEvent(notificationNames.get(9), 1);
        }
    }


    /**
     * RemoteViews has no direct background setter, so this calls the view's setBackgroundResource
     * method by name with the resource id.
     */
    private void setViewBackgroundResource(RemoteViews views, int viewId, int resId) {
        views.setInt(viewId, "setBackgroundResource", resId);
    }

    /**
     * Removes the ongoing message-security notification, id 2; sendMessageSecurityNotification
     * also calls this when the count drops to zero or below.
     */
    public void disableMessageSecurityNotification() {
        notificationManager.cancel(2);
    }

    /**
     * Shows or refreshes the ongoing summary of message-security activity under id 2. If the count
     * is zero or negative, the summary is removed instead.
     */
    public void sendMessageSecurityNotification() {
        Intent intent = IntentUtils.createActivityStartIntent(context, MsgSecurityMgrActivity.class);
        intent.putExtra("from_notification", true); //点击通知栏进入
        intent.putExtra("back_to_main", true);

        intent.putExtra("message_security_reload_notification", true);
        //notify click item
        intent.putExtra("notification_click_statics", 2);

        // FLAG_ONE_SHOT is left out here, so this notification's PendingIntent is not limited to a
        // single use.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, (int) System.currentTimeMillis(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        LocaleUtils.updateLocaleIfNeed(ApplicationEx.getInstance());

        // The count decides whether to show or cancel, while the package list only drives the icon
        // row. The two come from separate calls on MessageSecurityManager.
        MessageSecurityManager instance = MessageSecurityManager.getInstance();
        List<String> pkgNameList = instance.getMessageSecurityAppPackageNames();
        int msgSecurityCount = instance.getMessageSecurityCount();
        if (msgSecurityCount <= 0) {
            disableMessageSecurityNotification();
        } else {
            RemoteViews rootView = new RemoteViews(
                    context.getPackageName(),
                    R.layout.layout_notification_message_security);
            rootView.setViewVisibility(R.id.layout_icon_list, View.VISIBLE);
            rootView.setViewVisibility(R.id.layout_header, View.VISIBLE);
            Spanned spannedDesc = Html.fromHtml(String.format(
                    ResourceUtils.getString(R.string.msg_security_guide_info),
                    FormatUtils.formatLocaleInteger(msgSecurityCount)
            ));
            // The Spanned is flattened with toString for the layout text, which drops its HTML
            // styling there. The content text below keeps the Spanned.
            rootView.setTextViewText(R.id.tv_notify_block_desc, spannedDesc.toString());
            rootView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.msg_security_notification_check));

            final List<Integer> imageViewIds = new ArrayList<Integer>() {
                {
                    add(R.id.iv_app_icon1);
                    add(R.id.iv_app_icon2);
                    add(R.id.iv_app_icon3);
                    add(R.id.iv_app_icon4);
                }
            };
            // All four icon slots are hidden first, so slots without a package stay invisible but
            // still take up their space.
            for (int i = 0; i < 4; i++) {
                rootView.setViewVisibility(imageViewIds.get(i), View.INVISIBLE);
            }
            // Fills at most four slots in list order. For example, with 2 packages, slots 1 and 2
            // are shown and slots 3 and 4 stay hidden; with 6 packages, all four are shown.
            for (int i = 0; i < (Math.min(pkgNameList.size(), 4)); i++) {
                // The icon bitmap is set only on API 18 and above; on older versions the slot is
                // still made visible.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    rootView.setBitmap(imageViewIds.get(i), "setImageBitmap", AppIconUtils.getAppIconBitmap(pkgNameList.get(i)));
                }
                rootView.setViewVisibility(imageViewIds.get(i), View.VISIBLE);
            }
            // The "more" indicator appears only when there are more packages than slots. For
            // example, it is shown for 5 packages and hidden for exactly 4.
            if (pkgNameList.size() > 4) {
                rootView.setViewVisibility(R.id.iv_notify_more, View.VISIBLE);
            } else {
                rootView.setViewVisibility(R.id.iv_notify_more, View.INVISIBLE);
            }
            if (rootView != null) {
                // This notification is ongoing, is not auto-cancelled and has no group, unlike the
                // others here, and it uses PRIORITY_HIGH instead of PRIORITY_MAX.
                NotificationCompat.Builder mBuilder
                        = new NotificationCompat.Builder(context)
                        .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                        .setSmallIcon(R.drawable.ico_small_message_security)
                        .setContent(rootView)
                        .setContentText(spannedDesc)
                        .setOngoing(true)
                        .setContentIntent(pendingIntent)
                        .setPriority(NotificationCompat.PRIORITY_HIGH);

                notificationManager.notify(2, mBuilder.build());
                StatisticsUtils.logNotificationEvent(notificationNames.get(2), 1);

            }
        }
    }

    //============== send caller detail notification ================
    public void sendCallerSecurityNotification(final IncomingCallInfo info) {
        // Returns without posting if either the missed-call or the caller-detail preference is
        // true; both default to false.
        if (PreferenceUtils.getBoolean("caller_missed_call_notify_enable", false) ||
                PreferenceUtils.getBoolean("caller_detail_notify_enable", false)) {
            return;
        }
        // At most one prompt per day: a stored time that DateUtils.isToday accepts makes the
        // method return.
        if (DateUtils.isToday(PreferenceUtils.getLong("last_caller_security_notiy_time", 0))) {
            return;//今天已提示
        }
        // The time is saved on the calling thread before the background post, so a second call on
        // the same day returns even if the first post has not run yet.
        PreferenceUtils.setLong("last_caller_security_notiy_time", System.currentTimeMillis());
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                RemoteViews normalRemoteView = new RemoteViews(context.getPackageName(),
                        R.layout.layout_notify_common_one_line);
                if (normalRemoteView != null) {
                    // The caller label is built by StringUtils.ifNull from the contact name and
                    // the number, then inserted into the description format string.
                    String caller = StringUtils.ifNull(info.contactName, info.number);
                    String contentDesc = String.format(ResourceUtils.getString(R.string.caller_notification_desc), caller);
                    normalRemoteView.setImageViewResource(R.id.iv_icon, R.drawable.ic_notify_caller_security);
                    normalRemoteView.setTextViewText(R.id.tv_notification_content, contentDesc);

                    normalRemoteView.setTextViewText(R.id.tv_action, ResourceUtils.getString(R.string.shortcut_security_view));
                    // prepare intent which is triggered if the
                    // notification is selected

                    Intent intent = new Intent("protect.privacy.security.app.lock.antivirus.action.caller_security_switch");
                    intent.putExtra("isBroadCast", true);
                    intent.putExtra("from_notification", true);
                    intent.putExtra(CallerCommunicationDetailActivity.EXTRA_CALLER_DETAIL, info);
                    //notify click item
                    intent.putExtra("notification_click_statics", 8);
                    // The broadcast carries the full IncomingCallInfo and click-tracking value 8;
                    // FLAG_ONE_SHOT lets it fire once.
                    PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                            (int) System.currentTimeMillis(),
                            intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT);
                    NotificationCompat.Builder builder
                            = new NotificationCompat.Builder(context)
                            .setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher))
                            .setSmallIcon(R.drawable.ico_small_caller)
                            .setAutoCancel(true)
                            .setContentText(contentDesc)
                            .setContentTitle(ResourceUtils.getString(R.string.app_name))
                            .setPriority(NotificationCompat.PRIORITY_MAX)
                            .setContent(normalRemoteView)
                            .setGroup("default")
                            .setContentIntent(pendingIntent);
                    // The fixed id 8 means a new prompt replaces any earlier one still shown,
                    // unlike blocked-call notifications, which use ids based on the number.
                    notificationManager.notify(8, builder.build());
                    StatisticsUtils.logNotificationEvent(notificationNames.get(8), 1);
                }
            }
        });
    }

}
