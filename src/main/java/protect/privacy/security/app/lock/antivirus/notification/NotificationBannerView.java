/*
 * Shows a temporary overlay banner at the top of the screen for intercepted notifications and
 * takes it down after a delay. showNotificationView measures the first notification's layout to
 * size the banner and fills in the app icon, app name and a count message. It then adds the view
 * through WindowManager and schedules BannerHideTask on the UI thread. That task removes the view
 * and clears the visible flag, which is what allows the next call to show a banner again. The
 * banner view and window parameters are created once and reused, and tapping the banner opens
 * MsgSecurityMgrActivity.
 */
package protect.privacy.security.app.lock.antivirus.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.framework.lite.model.bean.LongPressOption;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.DeviceUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.MsgSecurityMgrActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

public class NotificationBannerView {
    private static NotificationBannerView instance = null;

    private int screenWidth;
    private int screenHeight;
    /**
     * Time in milliseconds a banner stays up before BannerHideTask runs.
     */
    private long displayDuration = 4000;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Kept so a later show can unschedule a pending hide.
     */
    private BannerHideTask hideTask;
    private LinearLayout bannerView;
    /**
     * True from the moment the view is added until the hide task runs; while it is true, new calls
     * return at once, so notifications arriving during those 4000 ms get no banner.
     */
    private AtomicBoolean visible = new AtomicBoolean(false);

    public static NotificationBannerView getInstance() {
        if (instance == null) {
            synchronized (NotificationBannerView.class) {
                if (instance == null) {
                    instance = new NotificationBannerView();
                }
            }
        }
        return instance;
    }

    private NotificationBannerView() {
        // The check avoids registering the same object twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        //get window manager and screen size
        windowManager = (WindowManager) ApplicationEx.getInstance().getSystemService(Context.WINDOW_SERVICE);
        screenWidth = DeviceUtils.getScreenWidth();
        screenHeight = DeviceUtils.getScreenHeight();
    }

    /**
     * 通知悬浮框
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void showNotificationView(List<StatusBarNotification> sbns) {
        if (visible.get()) {
            return;
        }
        // Visible is false here, so any leftover task belongs to a banner already gone; cancelling
        // it stops it from firing against the banner about to be shown.
        if (hideTask != null) {
            ThreadUtils.removeScheduledTask(hideTask);
            hideTask = null;
        }
        final List<String> pkgList = new ArrayList<>();

        for (StatusBarNotification sbn : sbns) {
            if (!pkgList.contains(sbn.getPackageName()))
                pkgList.add(sbn.getPackageName());
        }
        Notification notification = null;
        String pkg = "";
        // With an empty list, notification stays null and the banner keeps the 370dp default
        // height.
        if (!sbns.isEmpty()) {
            notification = sbns.get(0).getNotification();
            pkg = sbns.get(0).getPackageName();
        }
        int defaultHeight = DeviceUtils.dp2Px(370);
        if (notification != null) {
            try {
                // Prefers the expanded layout; if both layouts are null, apply throws, the
                // exception is caught below and the default height is kept.
                RemoteViews contentView = notification.bigContentView != null ? notification.bigContentView : notification.contentView;
                LinearLayout holderView = new LinearLayout(ApplicationEx.getInstance());
                holderView.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                // The remote layout is inflated into a throwaway holder only so it can be
                // measured.
                View view = contentView.apply(ApplicationEx.getInstance(), holderView);
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                // measured notification height plus a margin, capped at 250dp
                defaultHeight = Math.min(view.getMeasuredHeight() + DeviceUtils.dp2Px(15), DeviceUtils.dp2Px(250));
            } catch (Exception e) {
            }
        }
        if (bannerView == null) {
            LayoutInflater layoutInflater = (LayoutInflater) ApplicationEx.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            bannerView = (LinearLayout) layoutInflater.inflate(R.layout.layout_top_ad_banner, null);
            bannerView.setFocusableInTouchMode(true);
        }
        // Failures while filling the texts are swallowed, so the banner is still shown with
        // whatever was set.
        try {
            //设置应用图标
            AppIconUtils.setAppIcon(pkg, (ImageView) bannerView.findViewById(R.id.iv_notify_show));
            ((TextView) bannerView.findViewById(R.id.tv_app_name)).setText(PackageUtils.getNameByPackage(pkg));
            String str = ResourceUtils.getString(R.string.msg_security_guide_info);
            // The number inserted is the count of notifications, not of apps; three messages from
            // two apps show 3.
            str = String.format(str,sbns.size());
            ((TextView) bannerView.findViewById(R.id.tv_des)).setText(str);
        } catch (Exception e) {
        }

        // Built only on the first show; each banner sets the height measured for it.
        if (layoutParams == null) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    defaultHeight,
                    2010,
                    1832,
                    PixelFormat.TRANSLUCENT);
            layoutParams.gravity = Gravity.TOP;
        }
        // Needed on every call because the parameters are reused and only built on the first show.
        layoutParams.height = defaultHeight;

        bannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(), MsgSecurityMgrActivity.class);
                intent.putExtra("from_notification", true);
                intent.putExtra("back_to_main", true);
                intent.putExtra("message_security_reload_notification", true);
                ApplicationEx.getInstance().startActivity(intent);
            }
        });
        //向窗口添加视图
        if (!visible.get()) {
            try {
                // The parent check avoids adding the view twice, for example when an earlier
                // removal failed and left it attached.
                if (bannerView.getParent() == null) {
                    windowManager.addView(bannerView, layoutParams); // 添加悬浮控件到窗口
                }
                // Reached only if addView did not throw; after a failure visible stays false, so
                // the next call tries again.
                visible.set(true);
            } catch (Exception e) {
            }
        }
        // hideTask was cleared near the top of the method, so a new hide task is scheduled on
        // every show that gets this far.
        if (hideTask == null) {
            hideTask = new BannerHideTask();
            ThreadUtils.scheduleTaskOnUiThread(displayDuration, hideTask);
        }
    }

    public void removeNotificationView() {
        try {
            // Before the first show bannerView is null, and the resulting exception is swallowed
            // here.
            if (bannerView.getParent() != null) {
                windowManager.removeViewImmediate(bannerView);
            }
        } catch (Exception e) {
        }
    }

    private class BannerHideTask implements Runnable {
        @Override
        public void run() {
            // Only acts while visible; clearing the flag afterwards reopens showNotificationView.
            if (visible.get()) {
                removeNotificationView();
                visible.set(false);
            }
        }
    }

    public void onEventMainThread(LongPressOption e) {
    }

}
