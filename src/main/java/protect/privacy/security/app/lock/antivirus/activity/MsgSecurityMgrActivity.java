/*
 * Shows the notifications that message security has collected, grouped per app in an
 * always-expanded list, and lets the user open or swipe away single messages or clear them all. On
 * create the page may first start the lock screen for result; each resume reloads the groups from
 * MessageSecurityManager and picks which bar to show from MessageSecurityHelper's status.
 * Clear-all runs as a chain of timed UI-thread steps: an overlay is added, five icons slide in,
 * then drop into a box while a counter falls. When the last drop ends the result page opens, the
 * overlay is removed and the stored messages are cleared. All row data lives in messageGroups,
 * which the adapter reads directly and which is also the lock for every synchronized block.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.ad.AdConfig;
import com.framework.lite.event.EventBus;
import com.framework.lite.log.Logger;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.BitUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.DeviceUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.ToastUtils;
import com.framework.lite.view.slidelistview.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.ad.AdManager;
import protect.privacy.security.app.lock.antivirus.ad.BannerAdAdapter;
import protect.privacy.security.app.lock.antivirus.ad.BannerAdView;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.scan.BackDestRouter;
import protect.privacy.security.app.lock.antivirus.scan.NotificationPermissions;
import protect.privacy.security.app.lock.antivirus.notification.MessageSecurityManager;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;
import protect.privacy.security.app.lock.antivirus.locker.manager.LockScreenManager;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;
import protect.privacy.security.app.lock.antivirus.locker.view.dialog.EmailSetDialog;
import protect.privacy.security.app.lock.antivirus.model.event.notification.MessageChangedEvent;
import protect.privacy.security.app.lock.antivirus.model.pojo.MessageItem;
import protect.privacy.security.app.lock.antivirus.model.pojo.AdResultInfo;
import protect.privacy.security.app.lock.antivirus.view.dialog.ClearAllConfirmDialog;
import protect.privacy.security.app.lock.antivirus.view.dialog.SecurityLockDialog;

import static com.framework.lite.view.ViewHolder.get;

/**
 * Message security manager activity.
 *
 */
public class MsgSecurityMgrActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set true on each resume and false on destroy, or on a pause that ends in finishing, so other
     * code can read it without a reference to this activity.
     */
    public static boolean isResumed;
    public static boolean isPaused;

    /**
     * The five icon rows in the clear-all overlay, from the top row (5) down to the bottom row
     * (1); the animations use array order for their delays, so the last entry,
     * layout_notification_1, is always the row that ends each stage.
     */
    private static int[] notificationLayoutIds = {R.id.layout_notification_5, R.id.layout_notification_4,
            R.id.layout_notification_3, R.id.layout_notification_2, R.id.layout_notification_1,};
    /**
     * Icon views for the same rows, matched by index to notificationLayoutIds, so both arrays must
     * keep the same length and order.
     */
    private static int[] notificationIconIds = {R.id.iv_notification_5, R.id.iv_notification_4,
            R.id.iv_notification_3, R.id.iv_notification_2, R.id.iv_notification_1,};

    /**
     * One inner list per app; the adapter reads this field directly, reloadMessages refills it in
     * place and it is never reassigned, so it stays the same monitor for all synchronized blocks.
     */
    private List<List<MessageItem>> messageGroups = new ArrayList<>();
    private ExpandableListView groupListView;
    private MessageGroupAdapter groupAdapter;
    // A view which contain garbage box, completed message etc. when move items to box.
    private View clearAllView;
    /**
     * Reset to -1 on every reload.
     */
    private int selectedGroupIndex;
    /**
     * Total messages over all groups, counted when the overlay is built; the falling counter and
     * the result page text both read it, so it must be set before the animations run.
     */
    private int clearedMessageCount;
    private ClearAllConfirmDialog clearAllDialog;

    private BannerAdView bannerAd;

    /**
     * Lets the "message invalid" toast appear at most once for this activity instance.
     */
    private boolean showInvalidToast = true;

    // Indicates whether the "clean all" operation is in progress.
    private boolean isClearing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The lock check runs before the layout is set, so the lock screen is requested as early
        // as possible.
        super.onCreate(savedInstanceState);

        enforceLockIfNeeded();

        setContentView(R.layout.activity_msg_security_mgr);
        initListView();
        bindClickListeners();
        EventBus.getDefault().register(this);

        // A launch from one of this app's notifications carries its index in the extra; -1 means
        // another launch path and nothing is logged. The index is used as a position in
        // NotificationSender.notificationNames.
        Intent i = getIntent();
        int clickIndex = i.getIntExtra("notification_click_statics", -1);
        if (clickIndex != -1) {
            StatisticsUtils.logNotificationEvent(NotificationSender.notificationNames.get(clickIndex), 2);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        // Messages are reloaded on each resume because they may have changed while another screen
        // was in front.
        super.onResume();
        reloadMessages();
        MessageSecurityManager.getInstance().updateNotificationStatus();
        isResumed = true;
        // The status checks are tested in order: no match for 4 sends the user to the helper's
        // route and closes this page; a match for 4 without 32 shows the enable bar and hides the
        // settings button; both together show the list controls and may offer the lock dialog.
        if (!BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 4)) {
            MessageSecurityHelper.tryGoToMsgSecurityMgrActivity(this);
            onFinish(false);
        } else if (!BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 32)) {
            findViewById(R.id.layout_enable_tips).setVisibility(View.VISIBLE);
            findViewById(R.id.layout_right_menu).setVisibility(View.GONE);
        } else {
            findViewById(R.id.layout_enable_tips).setVisibility(View.GONE);
            findViewById(R.id.layout_right_menu).setVisibility(View.VISIBLE);
            // The lock offer appears only while no password is set for type 2 and only once, since
            // the preference is written right after the dialog is shown.
            if (new PasswordChecker(this, 2).isCurrentPasswordEmpty()
                    && !PreferenceUtils.getBoolean("message_security_locker_dialog_show", false)) {
                showSecurityLockDialog();
                PreferenceUtils.setBoolean("message_security_locker_dialog_show", true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 510 is the request from enforceLockIfNeeded. Only RESULT_UNLOCKED lets the page stay; any
        // other result, including backing out of the lock screen, finishes it.
        if (510 == requestCode) {
            if (LockActivity.RESULT_UNLOCKED == resultCode) {
                LockScreenManager.getInstance().resetLockStatus(false);
            } else {
                onFinish(false);
            }
        } else if (1020 == requestCode) {
            // 1020 is the request sent from the dialog in showSecurityLockDialog; only a new
            // password turns the locker on, and a missing recovery email then triggers
            // promptSetEmail.
            if (resultCode == LockActivity.RESULT_PASSWORD_SET) {
                MessageSecurityHelper.setLockerStatus(true);
                if (!new PasswordChecker(this, 2).hasEmailAddress()) {
                    promptSetEmail();
                }
            }
        }
    }

    private void enforceLockIfNeeded() {
        // The lock screen is requested only when the manager asks for a lock and the status
        // matches 32, 4 and 8; if any check fails the page opens without it.
        if (LockScreenManager.getInstance().shouldMessageSecurityLock()
                && BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 32)
                && BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 4)
                && BitUtils.typeMatch(MessageSecurityHelper.getCurrentStatus(), 8)) {
            Intent intent = IntentUtils.createActivityStartIntent(this, LockActivity.class);
            intent.putExtra("extra_pref_type", 2);
            // Type 2 selects the message-security password, the same type PasswordChecker uses
            // elsewhere here.
            intent.putExtra("extra_to_login", true);
            startActivityForResult(intent, 510);
        }
    }

    private void promptSetEmail() {
        // The email prompt runs 500 ms later on the UI thread, and only if the activity is not
        // finishing by then, so no dialog is attached to a closing window.
        ThreadUtils.scheduleTaskOnUiThread(500, new Runnable() {
            @Override
            public void run() {
                if (!isFinishing()) {
                    MessageSecurityHelper.toSetEmail(MsgSecurityMgrActivity.this, new EmailSetDialog.EmailSetListener() {
                        @Override
                        public void onEmailSetSuc(String emailAddress) {
                        }

                        @Override
                        public void onDismiss() {

                        }
                    }, false);
                    // The toast about the set password is shown together with the email prompt.
                    ToastUtils.showToast(R.string.msg_pwd_set_suc_tips, Toast.LENGTH_LONG);
                }
            }
        });
    }

    private void showSecurityLockDialog() {
        SecurityLockDialog securityLockDialog = new SecurityLockDialog(this);
        securityLockDialog.setLeftBtnText(ResourceUtils.getString(R.string.cancel));
        securityLockDialog.setRightBtnText(ResourceUtils.getString(R.string.enable));
        securityLockDialog.setContent(ResourceUtils.getString(R.string.msg_security_lock_desc));
        securityLockDialog.setTitle(ResourceUtils.getString(R.string.msg_security_lock_title));
        securityLockDialog.setListener(new SecurityLockDialog.SecurityLockListener() {
            @Override
            public void onBtnClicked(boolean isLeftBtn) {
                // Only the right button, labelled enable, starts password setup; cancel and
                // dismiss do nothing.
                if (!isLeftBtn) {
                    Intent setLockerIntent = IntentUtils.createActivityStartIntent(MsgSecurityMgrActivity.this, LockActivity.class);
                    setLockerIntent.putExtra("extra_pref_type", 2);
                    startActivityForResult(setLockerIntent, 1020);
                }
            }

            @Override
            public void onCancel() {

            }
        });
        securityLockDialog.show();
    }

    private void reloadMessages() {
        // Clearing and refilling under the lock keeps the same list object, so the adapter and the
        // swipe handler, which sync on it, see one consistent list.
        synchronized (messageGroups) {
            messageGroups.clear();
            messageGroups.addAll(MessageSecurityManager.getInstance().getLocalMessageSnapList());
        }
        selectedGroupIndex = -1;
        // The adapter is notified before groups are expanded, because expandGroup needs the new
        // group count.
        groupAdapter.notifyDataSetChanged();
        updateGroupExpansion();
    }

    private void updateGroupExpansion() {
        // An empty result hides the list and shows the empty tip; otherwise every group is
        // expanded, since group clicks are consumed and the user cannot open them.
        if (messageGroups.size() < 1) {
            setContentVisible(false);
        } else {
            setContentVisible(true);
            for (int i = 0; i < messageGroups.size(); i++) {
                groupListView.expandGroup(i);
            }
        }
    }

    private void initListView() {
        setPageTitle(R.string.msg_security_mgr_page_title);
        findViewById(ImageView.class, R.id.img_right_titile).setVisibility(View.VISIBLE);
        findViewById(ImageView.class, R.id.img_right_titile).setImageResource(R.drawable.ic_settings);
        groupListView = (ExpandableListView) findViewById(R.id.lv_msg_security_group);
        // Dividers and the group arrow are removed, as groups never collapse.
        groupListView.setCacheColorHint(Color.TRANSPARENT);
        groupListView.setDivider(null);
        groupListView.setGroupIndicator(null);
        groupAdapter = new MessageGroupAdapter();
        groupListView.setAdapter(groupAdapter);
        // Consume group clicks so that groups cannot be collapsed.
        groupListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });
    }

    /**
     * Also enables the clean button only while there is content, so clear-all cannot start on an
     * empty list from the button.
     */
    private void setContentVisible(boolean isVisible) {
        if (isVisible) {
            findViewById(R.id.lv_msg_security_group).setVisibility(View.VISIBLE);
            findViewById(R.id.tv_no_content_tips).setVisibility(View.GONE);
            findViewById(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(true);
        } else {
            findViewById(R.id.lv_msg_security_group).setVisibility(View.GONE);
            findViewById(R.id.tv_no_content_tips).setVisibility(View.VISIBLE);
            findViewById(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(false);
        }
        // The banner loads only once content is shown, so an empty page creates no ad.
        if (isVisible) {
            loadBannerAd();
        }
    }

    private void loadBannerAd() {
        // Created once per activity; later calls to setContentVisible(true) leave the existing
        // banner alone, and onDestroy closes it.
        if (bannerAd == null) {
            bannerAd = new BannerAdView(
                    new MessageBannerAd(getWindow().getDecorView(), "YOUR_FACEBOOK_PLACEMENT_ID",
                            "YOUR_ADMOB_AD_UNIT_ID", 1, "", true));
            bannerAd.setRefreshWhenClicked(false);
            bannerAd.refreshAD(true);
        }
    }

    private void bindClickListeners() {
        // This activity is the listener for all four views, and onClick branches on the view id.
        bindClicks(new int[]{R.id.layout_right_menu, R.id.ll_back, R.id.tv_enable_msg_security,
                R.id.tv_msg_security_clean_btn}, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_back:
                onFinish(false);
                break;
            case R.id.layout_right_menu:
                openSettings();
                break;
            case R.id.tv_enable_msg_security:
                // Enabling hides the tip bar and shows settings at once, without waiting for the
                // next resume.
                findViewById(R.id.layout_enable_tips).setVisibility(View.GONE);
                findViewById(R.id.layout_right_menu).setVisibility(View.VISIBLE);
                MessageSecurityHelper.setProtectStatus(true);
                // The settings page with the new-user guide opens only when notification access is
                // granted and the first-visit flag is still false.
                if (NotificationPermissions.isNotificationPermissionAllow()
                        && !PreferenceUtils.getBoolean("message_security_protect_setting_first_visit", false)) {
                    Intent messageSettingIntent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(),
                            MsgSecuritySetActivity.class);
                    messageSettingIntent.putExtra("new_user_setting_guide", true);
                    startActivity(messageSettingIntent);
                }
                break;
            case R.id.tv_msg_security_clean_btn:
                // While the preference key is false the confirm dialog is shown first, with that
                // key passed as its command; once true, clear-all starts directly.
                if (!PreferenceUtils.getBoolean("notify_first_show_clean_all_app_msg", false)) {
                    createClearAllDialog().setCommand("notify_first_show_clean_all_app_msg").show();
                } else {
                    clearAllMessages();
                }
                break;
            default:
                break;
        }
    }

    private ClearAllConfirmDialog createClearAllDialog() {
        clearAllDialog = new ClearAllConfirmDialog(this, new ClearAllConfirmDialog.ClearAllListener() {

            @Override
            public void doDelete(ClearAllConfirmDialog dialog) {
                clearAllMessages();
            }
        });
        clearAllDialog.setCanceledOnTouchOutside(true);
        // Clearing both flags lets the dialog window take focus and work with the input method.
        clearAllDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        return clearAllDialog;
    }

    private void clearAllMessages() {
        boolean isEnable = true;
        // The isClearing flag blocks a second run while the animation chain is active; it is reset
        // only when the last item's drop ends.
        if (!isClearing) {
            // Only the first group is tested for content. If it is empty the button is enabled
            // when any group exists and disabled when there are none.
            if (messageGroups.size() != 0 && messageGroups.get(0).size() != 0) {
                isClearing = true;
                showClearAllView();
                animateNotificationsOut();
                StatisticsUtils.logParamsEventForce("MessageSecurity Event", "MessageSecurity-操作消息", "clear all");

                // Load the interstitial ad.
                if (AdConfig.getInstance().isInterstitialAdEnable(4)) {
                    // Preloads the interstitial under the same key that openResultPage puts in
                    // interstitialKey, so the result page can use it.
                    AdManager.getInstance().loadAd(ApplicationEx.getInstance(), "INTERSTITIAL_MESSAGE_SECURITY", getIntent().getStringExtra("parent_type"));
                }
            } else {
                findViewById(TextView.class, R.id.tv_msg_security_clean_btn).setEnabled(messageGroups.size() > 0 ? isEnable : false);
            }
        }
    }

    private void showClearAllView() {
        // The overlay is built only when none exists; it is removed and set to null again at the
        // end of the chain.
        if (clearAllView == null) {
            clearAllView = LayoutInflater.from(this).inflate(R.layout.layout_notification_clear_all_process, null);
            clearAllView.clearAnimation();
            // Every slot starts with the first group's package so all five icons get one when
            // there are fewer than five groups, e.g. groups A and B give [A, B, A, A, A].
            String[] notificationIconNamePendingAnimate = new String[5];
            synchronized (messageGroups) {
                Arrays.fill(notificationIconNamePendingAnimate, messageGroups.get(0).get(0).packageName);
                clearedMessageCount = 0;
                // Counts all messages in every group, e.g. groups of 3 and 2 give 5, while only
                // the first five groups provide icons.
                for (int i = 0; i < messageGroups.size(); i++) {
                    clearedMessageCount = clearedMessageCount + messageGroups.get(i).size();
                    if (i < 5) {
                        notificationIconNamePendingAnimate[i] = messageGroups.get(i).get(0).packageName;
                    }
                }
            }

            ((TextView) (clearAllView.findViewById(R.id.tv_clean_process))).setText(Html.fromHtml(String.format(
                    ResourceUtils.getString(R.string.msg_security_notification_des), clearedMessageCount)));
            // The overlay covers the whole root layout, hiding the list during the animation.
            ViewGroup notifiContainer = (ViewGroup) findViewById(R.id.layout_msg_security_mgr_root);
            notifiContainer.addView(clearAllView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT));

            // Icons are set by index, so slot 0 (the top row) gets the first group's app.
            for (int i = 0; i < notificationLayoutIds.length; i++) {
                AppIconUtils.setAppIcon(notificationIconNamePendingAnimate[i], (ImageView) clearAllView.findViewById(notificationIconIds[i]));
            }
        }
    }

    private void animateNotificationsOut() {
        // Rows start 250 ms apart, at 0, 250, 500, 750 and 1000 ms, and each runs 500 ms, so the
        // bottom row ends last, at about 1500 ms.
        for (int i = 0; i < notificationLayoutIds.length; i++) {
            final int layoutId = notificationLayoutIds[i];
            ThreadUtils.scheduleTaskOnUiThread(250 * i, new Runnable() {
                @Override
                public void run() {
                    // The view is looked up when the task runs, which needs clearAllView to still
                    // be non-null.
                    final View view = clearAllView.findViewById(layoutId);
                    // Only the bottom row's end starts the next stage.
                    final boolean isLastNotification = R.id.layout_notification_1 == layoutId;
                    Animation rightOutAnim = new Animation() {
                        @Override
                        protected void applyTransformation(float interpolatedTime, Transformation t) {
                            // Translation goes from minus the screen width to zero, so each row
                            // slides in from the left edge to its place.
                            view.setTranslationX(-1 * (DeviceUtils.getScreenWidth()) * (1 - interpolatedTime));
                            view.requestLayout();
                        }
                    };
                    rightOutAnim.setDuration(500);
                    rightOutAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // The row is made visible only when its own animation starts, so rows
                            // appear one by one.
                            view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            if (isLastNotification) {
                                animateGarbageClean();
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    rightOutAnim.setRepeatCount(0);
                    // Fill after keeps each row at its final place until the next stage moves it.
                    rightOutAnim.setFillAfter(true);
                    rightOutAnim.setFillBefore(false);
                    view.startAnimation(rightOutAnim);
                }
            });
        }
    }

    private void animateGarbageClean() {
        // The box position is read once here, after the slide-ins, and each row's drop distance is
        // measured from it.
        final float boxTop = clearAllView.findViewById(R.id.iv_garbage_box).getY();
        Logger.d("msg_security", "start clear all");
        for (int i = 0; i < notificationLayoutIds.length; i++) {
            final View view = clearAllView.findViewById(notificationLayoutIds[i]);
            // Index 4 is again layout_notification_1, the bottom row, which starts last at 1200 ms
            // and ends at about 1800 ms, after the 1700 ms counter.
            final boolean isLastNotification = i == notificationLayoutIds.length - 1;
            ThreadUtils.scheduleTaskOnUiThread(300 * i, new Runnable() {
                @Override
                public void run() {
                    // The distance is box top minus the row's own Y, so each row lands on the box
                    // whatever its height.
                    animateItemOut(view, boxTop - view.getY(), isLastNotification);
                }
            });
        }
        // Counts from 100 down to 0 as a percentage of the cleared total.
        ValueAnimator percentAnimator = ValueAnimator.ofInt(100, 0);
        percentAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int per = (Integer) animation.getAnimatedValue();
                // The shown count is that share truncated to an int, e.g. 5 messages at 50 give 2.
                String desContent = String.format(ResourceUtils.getString(R.string.msg_security_notification_des),
                        (int) (per * clearedMessageCount * 1.0f / 100));


                // The check matters because the counter may still update after the overlay has
                // been removed.
                if (clearAllView != null) {
                    ((TextView) (clearAllView.findViewById(R.id.tv_clean_process))).setText(Html.fromHtml(desContent));
                }
            }
        });
        percentAnimator.setDuration(1700);
        percentAnimator.start();
    }

    private void animateItemOut(final View view, final float dy, final boolean isLastNotification) {
        Animation downAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // Over 600 ms each row moves down by dy while shrinking from full size to zero.
                view.setTranslationY(dy * interpolatedTime);
                view.setScaleX(1 - interpolatedTime);
                view.setScaleY(1 - interpolatedTime);
                view.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        downAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The last row's end opens the result page, then after 200 ms removes the overlay,
                // clears the flag and resets the data, so the list does not flash back before the
                // new page covers it.
                if (isLastNotification) {
                    openResultPage();
                    Logger.d("msg_security", "end clear all");
                    ThreadUtils.scheduleTaskOnUiThread(200, new Runnable() {
                        @Override
                        public void run() {
                            ViewGroup notifyContainer = (ViewGroup) findViewById(R.id.layout_msg_security_mgr_root);
                            notifyContainer.removeView(clearAllView);
                            clearAllView = null;
                            isClearing = false;
                            resetAfterClear();
                        }
                    });
                }
                // Rows are hidden after the drop, because a scale of zero alone would leave them
                // laid out.
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        downAnim.setDuration(600);
        downAnim.setRepeatCount(0);
        view.startAnimation(downAnim);
    }

    private void resetAfterClear() {
        // The manager's stored messages are cleared together with the local list, so the next
        // reload or event does not bring them back.
        MessageSecurityManager.getInstance().clearMessages();
        synchronized (messageGroups) {
            messageGroups.clear();
        }
        groupAdapter.notifyDataSetChanged();
        setContentVisible(false);
    }

    private void openResultPage() {
        // The result page gets the cleared count and the ad keys through an AdResultInfo extra;
        // the count must be read before resetAfterClear, which runs 200 ms later and does not
        // reset it.
        Intent intent = IntentUtils.createActivityStartIntentWithFrom(this,
                ResultAdActivity.class, "msg security Mgr");
        AdResultInfo adInfo = new AdResultInfo();
        adInfo.description = String.format(
                ResourceUtils.getString(R.string.notification_cleaned_desc), clearedMessageCount);
        adInfo.title = ResourceUtils.getString(R.string.notification_cleaned);
        adInfo.summary = "";
        adInfo.fbUnitId = "YOUR_FACEBOOK_PLACEMENT_ID";
        adInfo.adPosition = "MESSAGE_SECURITY";
        adInfo.interstitialKey = "INTERSTITIAL_MESSAGE_SECURITY";
        intent.putExtra("intent_data", adInfo);
        startActivity(intent);
    }

    private void openSettings() {
        Intent settingsIntent = IntentUtils.createActivityStartIntent(this, MsgSecuritySetActivity.class);
        startActivity(settingsIntent);
    }

    @Override
    public void onBackPressed() {
        // Back is ignored during clear-all so the animation chain can finish and reset its own
        // state.
        if (!isClearing) {
            onFinish(false);
        }
    }

    /**
     * Runs for each MessageChangedEvent while this activity is registered, rebuilding the list
     * from the manager.
     */
    public void onEventMainThread(MessageChangedEvent event) {
        reloadMessages();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isResumed is cleared here only when the activity is finishing.
        if (isFinishing()) {
            isResumed = false;
        }
        isPaused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both the adapter and the view are closed, since the adapter was made in loadBannerAd
        // just for this banner.
        if (bannerAd != null) {
            ((BannerAdAdapter) bannerAd.getAdapter()).close();
            bannerAd.close();
        }
        // A destroy that skips onFinish, such as the system's, also ends the registration.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        isResumed = false;
    }

    private class MessageBannerAd extends BannerAdAdapter {
        /**
         * Passes fixed empty values and -1 for the parent's other arguments, keeping only the unit
         * ids, type, refresh flag and the session id it is given, under the MESSAGE_SECURITY
         * position.
         */
        public MessageBannerAd(View topView, String facebookUnitId, String admobUnitId, int Type, String sessionId,
                               boolean needAutoRefreshWhenFbReady) {
            super(topView, facebookUnitId, admobUnitId, Type, "", "",
                    "", -1, "", sessionId, needAutoRefreshWhenFbReady,
                    "MESSAGE_SECURITY");
        }

        @Override
        public int getFbViewRes() {
            return R.layout.layout_facebook_ad_banner_dark_bg;
        }

        /**
         * Picks the dark app-install layout for install ads and the dark content layout for all
         * others; admobType is not used.
         */
        @Override
        public int getAdmobViewRes(int admobType, boolean isAppInsatll) {
            if (isAppInsatll) {
                return R.layout.layout_admob_banner_app_install_dark;
            }
            return R.layout.layout_admob_banner_content_dark;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }
    }

    @Override
    protected void onFinish(boolean finishFromScanning) {
        // Unless called from scanning, a back destination is started first when the main screen is
        // not resumed and shouldBackToMain allows it, so closing this page does not leave the user
        // with nothing behind it.
        if (!finishFromScanning && !MainActivity.isResumed && shouldBackToMain()) {
            Intent intent = BackDestRouter.getBackDestIntent(this);
            startActivity(intent);
        }
        // The event registration ends here, so no reload is sent to a finishing page.
        EventBus.getDefault().unregister(this);
        finish();
    }

    class MessageGroupAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return messageGroups.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return messageGroups.get(groupPosition).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return messageGroups.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return messageGroups.get(groupPosition).get(childPosition);
        }

        /**
         * Ids are positions; after a removal, rows shift and take over their neighbours' ids.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MsgSecurityMgrActivity.this).inflate(R.layout.layout_msg_security_group_item, null);
            }
            // The icon always comes from the group's first message, and the title from that
            // message's app name.
            MessageItem msg = messageGroups.get(groupPosition).get(0);

            // Group is shown only when the group is empty or null.
            String groupTitle = "Group";
            if (messageGroups.get(groupPosition) != null && messageGroups.get(groupPosition).size() != 0) {
                groupTitle = PackageUtils.getNameByPackage(messageGroups.get(groupPosition).get(0).packageName);
            }
            TextView titleTxtView = get(convertView, R.id.tv_title);
            titleTxtView.setText(groupTitle);

            messageGroups.get(groupPosition).size();

            ImageView iconImgView = get(convertView, R.id.iv_icon);
            Bitmap bitmap = AppIconUtils.getAppIconBitmap(msg.packageName);
            iconImgView.setImageBitmap(bitmap);

            return convertView;

        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(MsgSecurityMgrActivity.this).inflate(R.layout.layout_msg_security_swipe_list_item, null);
                // The slide listener is attached only when a row is inflated; it reads the message
                // key from the view's tag at event time, so a reused row acts on whatever message
                // it shows now.
                SwipeLayout swipeLayout = get(convertView, R.id.layout_swipe);
                swipeLayout.setOnSlideListener(new SwipeLayout.OnSlideListener() {

                    @Override
                    public void onSlide(View view, int status) {

                    }

                    @Override
                    public void onDelete(View v) {
                        handleSwipeAction((String) v.getTag(), false);
                        StatisticsUtils.logParamsEventForce("MessageSecurity Event", "MessageSecurity-操作消息", "clear single");
                    }

                    private void handleSwipeAction(String val, boolean fromContent) {
                        // The tag has the form hash$id, built at the end of getChildView; the
                        // dollar sign is escaped because split takes a regular expression.
                        String valArr[] = val.split("\\$");
                        int hash = Integer.valueOf(valArr[0]);
                        int notifyId = Integer.valueOf(valArr[1]);
                        List<MessageItem> messages = null;
                        // Searches under the list lock for the first message matching both the
                        // hash and the id, removes only that one, then stops both loops.
                        synchronized (messageGroups) {
                            Iterator<List<MessageItem>> groupIterator = messageGroups.iterator();
                            outer:
                            while (groupIterator.hasNext()) {
                                messages = groupIterator.next();
                                Iterator<MessageItem> messageIterator = messages.iterator();
                                while (messageIterator.hasNext()) {
                                    MessageItem message = messageIterator.next();
                                    int messageHash = (message.packageName + "_" + message.id).hashCode();
                                    if (messageHash == hash && message.id == notifyId) {
                                        // A tap opens the message before removing it; a swipe only
                                        // removes it.
                                        if (fromContent) {
                                            openNotification(message);
                                        }
                                        messageIterator.remove();
                                        // When the group is now empty it is removed and the
                                        // manager clears that app's messages; otherwise the
                                        // manager refreshes its notification status.
                                        if (messages.isEmpty()) {
                                            groupIterator.remove();
                                            MessageSecurityManager.getInstance().clearMessages(message.packageName);
                                        } else {
                                            MessageSecurityManager.getInstance().updateNotificationStatus();
                                        }
                                        break outer;
                                    }
                                }
                            }
                        }
                        groupAdapter.notifyDataSetChanged();
                        // An empty list switches to the empty tip and disables the clean button.
                        if (messageGroups.isEmpty()) {
                            setContentVisible(false);
                        }
                    }

                    private void openNotification(MessageItem message) {
                        // The notification's own PendingIntent is sent if there is one; any
                        // failure from send is caught and ignored.
                        if (message.notification != null && message.notification.contentIntent != null) {
                            try {
                                message.notification.contentIntent.send();
                            } catch (Exception e) {
                            }
                        } else {
                            if (showInvalidToast) {
                                ToastUtils.showToast(R.string.notification_message_invalid, Toast.LENGTH_SHORT);
                                showInvalidToast = false;
                            }
                        }
                    }

                    @Override
                    public void onClick(View v) {
                        handleSwipeAction((String) v.getTag(), true);
                        StatisticsUtils.logParamsEventForce("MessageSecurity Event", "MessageSecurity-操作消息", "view single");
                    }
                });
            }

            // Single-line messages show only text in their own layout; others show text as title
            // and subText as content.
            MessageItem messageItem = messageGroups.get(groupPosition).get(childPosition);

            get(convertView, R.id.layout_custom_view_container).setVisibility(View.VISIBLE);
            ImageView iconImgView = get(convertView, R.id.iv_icon);
            Bitmap bitmap = AppIconUtils.getAppIconBitmap(messageItem.packageName);
            iconImgView.setImageBitmap(bitmap);

            if (messageItem.isSingleLine()) {
                get(convertView, R.id.layout_single_line_container).setVisibility(View.VISIBLE);
                get(convertView, R.id.layout_multi_line_container).setVisibility(View.GONE);
                TextView tileView = get(convertView, R.id.tv_title_single);
                tileView.setText(messageItem.text);
            } else {
                get(convertView, R.id.layout_single_line_container).setVisibility(View.GONE);
                get(convertView, R.id.layout_multi_line_container).setVisibility(View.VISIBLE);
                TextView tileView = get(convertView, R.id.tv_title);
                tileView.setText(messageItem.text);
                TextView contentView = get(convertView, R.id.tv_content);
                contentView.setText(messageItem.subText);
            }

            get(convertView, R.id.layout_item_root).setTag(R.id.notification_group_index, groupPosition);
            get(convertView, R.id.layout_item_root).setTag(R.id.notification_child_index, childPosition);
            TextView timeView = get(convertView, R.id.tv_notify_time);
            timeView.setText(DateUtils.formatMsTimeByIsToday(messageItem.postTime));
            SwipeLayout swipeLayout = get(convertView, R.id.layout_swipe);
            // A reused row that is still scrolled or in slide state 2 is reset to state 0 and its
            // start position, so an open swipe does not carry over to another message.
            if (swipeLayout.getScrollX() != 0 || swipeLayout.getSlideState() == 2) {
                swipeLayout.setSlideState(0);
                swipeLayout.setResetX();
            }
            // The key joins the package name and message id, hashes that string, and appends the
            // id, e.g. id 7 gives the hash of "package_7" followed by "$7"; handleSwipeAction
            // parses it back.
            int hash = (messageItem.packageName + "_" + messageItem.id).hashCode();
            swipeLayout.setTag(hash + "$" + messageItem.id);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
