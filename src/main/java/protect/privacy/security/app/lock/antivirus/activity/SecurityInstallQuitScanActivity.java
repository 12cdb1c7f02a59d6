/*
 * Runs a malware scan on a newly installed app named in the intent by an AppItemInfo, shows a
 * progress ring while it runs, then fades to a safe, danger or uninstalled result next to a banner
 * ad. onCreate loads the app's APK path, name and MD5 and builds the views and the ad. It then
 * either shows the uninstalled result or starts a ScanActionGroup, whose callbacks drive the
 * progress timer and store scanResult. finishScan picks the safe or danger fade. onFinish, reached
 * from back, the exit button or a home event, cancels the scan and records the first problem of an
 * unsafe result, while the int stage tracks which screen is showing and is logged with each close.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LongPressOption;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.DeviceUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.ad.BannerAdAdapter;
import protect.privacy.security.app.lock.antivirus.ad.BannerAdView;
import protect.privacy.security.app.lock.antivirus.animation.AnimationHelper;
import protect.privacy.security.app.lock.antivirus.animation.AnimatorCallbacks;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.scan.VirusDescriptionManager;
import protect.privacy.security.app.lock.antivirus.scan.action.CloudScanClient;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanAction;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanActionGroup;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.AppItemInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.PermissionGroup;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.view.dialog.ConfirmDialog;

/**
 * Listens for clicks on its own views and for LongPressOption and KeyToggle events through the
 * EventBus, which is registered in onCreate and unregistered in onDestroy.
 */
public class SecurityInstallQuitScanActivity extends com.framework.lite.activity.BaseActivity implements View.OnClickListener {
    private static final String LOG_TAG = "Install Quit Scan Event";
    /**
     * Extra key under which the launching intent carries the serialized AppItemInfo; loadAppInfo
     * reads it on every create and new intent, so each launch must supply it.
     */
    private static final String INTENT_DATA = "intent_data";
    /**
     * Preference flag for this scan feature, read with a default of false and flipped from the
     * menu's tv_disable item.
     */
    private static final String PREF_KEY_ENABLE = "install_quit_scan_setting_enable";

    /**
     * Alpha end points for the fade between the scan layout and a result layout.
     */
    private static final float ANIM_ALPHA_HIDE = 0.0f;
    private static final float ANIM_ALPHA_SHOW = 1.0f;

    /**
     * Fade-out length for the scan layout and fade-in length for the result layout, as passed to
     * AnimationHelper.
     */
    private static final int DURATION_HIDE = 500;
    private static final int DURATION_SHOW = 1000;

    /**
     * Created only by startScanner, so it stays null when the app was already gone in onCreate;
     * onFinish checks for that.
     */
    private ScanActionGroup mScanActionGroup;

    private BannerAdView mBannerAdView;

    /**
     * The app being scanned, replaced on every loadAppInfo; its packageName keys the APK path, the
     * name, the uninstall and details actions and the KeyToggle match.
     */
    private AppItemInfo mItemInfo;
    /**
     * MD5 of the APK, or empty when no path was found; it only tags the result logged in
     * finishScan.
     */
    private String mApkMd5;

    private String mApkPath;

    //stage 1 scanning 2 find virus 3 not virus 4 app is uninstalled
    private int stage = 1;

    private ProgressBar pbProgress;

    /**
     * Set by fillDangerDetails from the cloud virus name; its summary and permissions list fill
     * the danger screen.
     */
    private PermissionGroup virusInfo;
    private ArrayList<String> virusDescriptions;

    /**
     * 当前扫描的进度.
     */
    private int progress = 0;

    /**
     * 最后一个扫描动作时进度停止递增的值.
     */
    private int maxProgress = 0;

    /**
     * 剩余的定时扫描任务执行次数.
     */
    private int remainingTicks;

    /**
     * The three layouts that showLayout switches between so that one at a time is visible, filled
     * in initViews.
     */
    private Set<Integer> layoutIds = new HashSet<Integer>();

    /**
     * Set true on the exit button and home-press paths just before finishing, and cleared on each
     * loadAppInfo.
     */
    private AtomicBoolean exitRequested = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_security_install_quit_scan);

        // The app fields must be loaded first, because the views, the installed check and the scan
        // all read mItemInfo, mAppName and mApkPath.
        loadAppInfo();

        initViews();

        initAd();

        bindClickListeners();

        // An app removed before the screen opened gets the uninstalled result and no scan, leaving
        // mScanActionGroup null.
        if (!PackageUtils.isAppInstalled(mItemInfo.packageName)) {
            showUninstalledResult();
        } else {
            startScan();
        }

        // Guarded so the activity is never registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        NotificationSender.getInstance().cancelNotification(7);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // The new intent replaces the stored one, and only the app fields and the exit flag are
        // reloaded from it. The running scan and the current views are left as they are.
        setIntent(intent);
        loadAppInfo();
    }

    @Override
    protected void logActivity() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Shared close path for back, the exit button and home events.
     */
    @Override
    public void onFinish(boolean useAnimation) {
        // Cancel the scan group if one was started, then close the screen.
        if (null != mScanActionGroup) {
            mScanActionGroup.cancel();
        }

        finish();

        // An unsafe result with a problems list stores its first problem through
        // SecurityProblemDao; a safe or missing result, or one without problems, stores nothing.
        if (scanResult != null && !scanResult.safe && scanResult.problems != null) {
            SecurityProblemDao.addProblemInfo(((List<SecurityProblemInfo>) scanResult.problems).get(0), false);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the options menu if it is open; only the next press logs the close
        // with the current stage and finishes.
        if (findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
            findViewById(R.id.layout_menu).setVisibility(View.GONE);
        } else {
            StatisticsUtils.logParamsEventForce(LOG_TAG, "关闭新装app退出扫描页面", "from backpressed :" + stage);
            onFinish(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Both the adapter and the banner view are closed.
        if (mBannerAdView != null) {
            ((BannerAdAdapter) mBannerAdView.getAdapter()).close();
            mBannerAdView.close();
        }

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // Drops the bullet TextViews that fillDangerDetails added.
        findViewById(LinearLayout.class, R.id.layout_action).removeAllViews();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // A tap anywhere on the root closes the options menu.
            case R.id.layout_root_container:
                if (findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
                    findViewById(R.id.layout_menu).setVisibility(View.GONE);
                }
                break;
            case R.id.tv_action_remove_danger:
                PackageUtils.showUninstallActivity(mItemInfo.packageName);
                break;
            case R.id.tv_action_install_danger:
                // This button is labelled with R.string.stop in initViews and opens the app's
                // system details page.
                PackageUtils.showInstalledAppDetails(mItemInfo.packageName);
                break;
            case R.id.layout_exit:
                exitScan();
                break;
            case R.id.iv_quit_switch:
                // Opens the menu with a label offering the opposite of the current setting:
                // disable when enabled, enable when not.
                findViewById(R.id.layout_menu).setVisibility(View.VISIBLE);
                boolean isEnable = PreferenceUtils.getBoolean(PREF_KEY_ENABLE, false);
                findViewById(TextView.class, R.id.tv_disable).setText(isEnable ? R.string.disable : R.string.enable);
                break;
            case R.id.tv_disable:
                findViewById(R.id.layout_menu).setVisibility(View.GONE);

                // Nothing happens once the activity is finishing, so no dialog is shown for a
                // closing screen. Turning the feature off asks for confirmation first; turning it
                // on does not.
                if (!isFinishing()) {
                    boolean enable = PreferenceUtils.getBoolean(PREF_KEY_ENABLE, false);
                    if (enable) {
                        ConfirmDialog dialog = new ConfirmDialog(this);
                        dialog.setTitle(ResourceUtils.getString(R.string.app_name));
                        dialog.setContent(ResourceUtils.getString(R.string.disable_smartlock_dialog_des));
                        dialog.setLeftBtnText(ResourceUtils.getString(R.string.disable));
                        dialog.setRightBtnText(ResourceUtils.getString(R.string.cancel));
                        dialog.setListener(new ConfirmDialog.OnButtonClickListener() {
                            @Override
                            public void onLeftClick() {
                                // Only the left button disables; the right button and cancel leave
                                // the setting on.
                                StatisticsUtils.logParamsEventForce(LOG_TAG, "关闭新装app退出扫描选项", "from scan view");
                                PreferenceUtils.setBoolean(PREF_KEY_ENABLE, false);
                            }

                            @Override
                            public void onRightClick() {

                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog.setCanceledOnTouchOutside(true);
                        dialog.show();
                    } else {
                        PreferenceUtils.setBoolean(PREF_KEY_ENABLE, true);
                        StatisticsUtils.logParamsEventForce(LOG_TAG, "开启新装app退出扫描选项", "from scan view");
                    }
                }
                break;
            default:
                break;
        }
    }

    private void exitScan() {
        // Exit button path: flag the exit, then run the shared close path.
        exitRequested.set(true);
        onFinish(true);
    }

    public void onEventMainThread(LongPressOption option) {
        // A press that is not a long press is treated as leaving for home, so the screen logs it
        // with the stage and closes.
        if (!option.longPress) {
            exitRequested.set(true);
            StatisticsUtils.logParamsEventForce(LOG_TAG, "关闭新装app退出扫描页面", "from home :" + stage);
            onFinish(true);
        }
    }

    private void loadAppInfo() {
        // Also run by onNewIntent, so each field here is overwritten from the latest intent.
        mItemInfo = (AppItemInfo) getIntent().getSerializableExtra(INTENT_DATA);
        // The installed package's APK path feeds the MD5, the scanner and the danger screen.
        mApkPath = PackageUtils.getPublicSourceDir(mItemInfo.packageName);
        mAppName = PackageUtils.getNameByPackage(mItemInfo.packageName);
        mApkMd5 = computeMd5(mApkPath);
        exitRequested.set(false);

        DeviceIdUtils.getPackageNameOfApk(mApkPath);
    }

    private void initViews() {
        pbProgress = findViewById(ProgressBar.class, R.id.progress_round);
        // Start the ring at a random value from 3 to 9: Math.random() lies in [0, 1), so 3 + r * 7
        // lies in [3, 10) and the int cast truncates it.
        progress = (int) (3 + Math.random() * 7);
        pbProgress.setProgress(progress);

        // The uninstalled result reuses layout_result_safe, so only three layouts are needed.
        layoutIds.add(R.id.layout_scan);
        layoutIds.add(R.id.layout_result_safe);
        layoutIds.add(R.id.layout_result_danger);

        findViewById(TextView.class, R.id.tv_action_install_danger).setText(
                ResourceUtils.getString(R.string.stop));
        findViewById(TextView.class, R.id.tv_action_remove_danger).setText(
                ResourceUtils.getString(R.string.uninstall_app));

        // The APK path lines start hidden.
        findViewById(R.id.tv_result_danger_apk).setVisibility(View.GONE);
        findViewById(R.id.tv_result_danger_apk_name).setVisibility(View.GONE);

        showScanLayout();
    }

    private void bindClickListeners() {
        findViewById(R.id.tv_action_install_danger).setOnClickListener(this);
        findViewById(R.id.tv_action_remove_danger).setOnClickListener(this);
        findViewById(R.id.layout_exit).setOnClickListener(this);
        findViewById(R.id.iv_quit_switch).setOnClickListener(this);
        findViewById(R.id.tv_disable).setOnClickListener(this);
        findViewById(R.id.layout_root_container).setOnClickListener(this);
    }

    private void initAd() {
        // The adapter gets the window's decor view as its container.
        mBannerAdView = new BannerAdView(new InstallQuitAd(getWindow().getDecorView(),
                "YOUR_FACEBOOK_PLACEMENT_ID",
                "YOUR_ADMOB_AD_UNIT_ID",
                2, "",
                true));

        mBannerAdView.setRefreshWhenClicked(false);
        // 60 * 60 * 1000 = 3,600,000, one hour when read as milliseconds.
        mBannerAdView.setRefreshInterval(60 * 60 * 1000);
        mBannerAdView.refreshAD(true);
    }

    /**
     * Banner adapter for this screen's ad slot, tagged INSTALL_QUIT_SCAN for the base class.
     */
    private class InstallQuitAd extends BannerAdAdapter {
        public InstallQuitAd(View container, String fbId, String adMobId,
                             int type, String layoutName, boolean useLargeIcon) {
            super(container, fbId, adMobId, 1, "", "", "", -1, "",
                    layoutName, useLargeIcon, "INSTALL_QUIT_SCAN");
        }

        @Override
        public boolean shouldShowActionButton() {
            return true;
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
        }

        @Override
        public void onAdClicked(String adViewClassName) {
            // A click on the ad also closes the options menu.
            if (SecurityInstallQuitScanActivity.this.findViewById(R.id.layout_menu).getVisibility() == View.VISIBLE) {
                SecurityInstallQuitScanActivity.this.findViewById(R.id.layout_menu).setVisibility(View.GONE);
            }
        }

        @Override
        public int getAdmobWidth() {
            // AdMob banners are narrowed by 48 dp, the same horizontal space that
            // getAdContainerSpaceX reports.
            if (mBannerAdView.isAdmobAd()) {
                return super.getAdmobWidth() - DeviceUtils.dp2Px(48);
            }
            return super.getAdmobWidth();
        }

        @Override
        public boolean didForceLoadAdFromCache() {
            return true;
        }

        @Override
        public int getAdContainerSpaceX() {
            return DeviceUtils.dp2Px(48);
        }
    }

    public void onEventMainThread(KeyToggle keyToggle) {
        // A KeyToggle whose key matches the scanned package switches the screen to the uninstalled
        // result at any stage.
        if (StringUtils.equalsWithoutNull(keyToggle.key, mItemInfo.packageName)) {
            showUninstalledResult();
        }
    }

    private String computeMd5(String apkPath) {
        // With no APK path the MD5 is empty; otherwise a cloud scan client reads the package info
        // at the path and returns its MD5.
        return !TextUtils.isEmpty(apkPath) ? CloudScanClient.createCloudScanClient().populatePkgInfo("",
                apkPath).getMd5() : "";
    }

    private void showLayout(int layoutId) {
        // Each registered layout that exists becomes VISIBLE if it is layoutId and GONE otherwise;
        // ids not found in the view tree are skipped.
        for (int id : layoutIds) {
            if (findViewById(id) == null) {
                continue;
            }
            if (id == layoutId) {
                findViewById(id).setVisibility(View.VISIBLE);
            } else {
                findViewById(id).setVisibility(View.GONE);
            }
        }
    }

    private void showScanLayout() {
        showLayout(R.id.layout_scan);
    }

    private void showScanning() {
        showLayout(R.id.layout_scan);
        findViewById(TextView.class, R.id.tv_apk_name_scan).setText(mAppName);
    }

    private void showUninstalledResult() {
        stage = 4;
        // The safe layout is reused with an uninstalled title; the description goes INVISIBLE
        // rather than GONE, so it keeps its space.
        showLayout(R.id.layout_result_safe);
        findViewById(R.id.layout_ad_container).setVisibility(View.VISIBLE);
        findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
        findViewById(TextView.class, R.id.tv_result_safe_title).setText(R.string.security_app_uninstalled_tips);
        findViewById(TextView.class, R.id.tv_result_safe_desc).setVisibility(View.INVISIBLE);
    }

    private void showSafeResult() {
        // Called when the safe fade-in ends; it does not call showLayout, and only shows the ad
        // and puts the app name in the description.
        stage = 3;
        findViewById(R.id.layout_ad_container).setVisibility(View.VISIBLE);
        findViewById(R.id.view_ad).setVisibility(View.VISIBLE);
        findViewById(TextView.class, R.id.tv_result_safe_desc).setText(mAppName);
    }

    private void showDangerResult() {
        // Called when the danger fade-in ends; showLayout then hides the scan and safe layouts,
        // and the ad is hidden on this screen.
        stage = 2;
        findViewById(TextView.class, R.id.tv_result_danger_apk_name).setText(mApkPath);
        showLayout(R.id.layout_result_danger);
        findViewById(R.id.layout_ad_container).setVisibility(View.GONE);
        findViewById(R.id.view_ad).setVisibility(View.GONE);
    }

    private void startScan() {
        // The scanner is started before the scanning layout shows the app name.
        startScanner();
        showScanning();
    }

    /**
     * 启动扫描引擎进行扫描.
     */
    private void startScanner() {
        // 256 is passed as the scan type; the package path must be set before init and start.
        mScanActionGroup = createScanner(256);
        mScanActionGroup.setPkgPath(mApkPath);
        mScanActionGroup.init();
        mScanActionGroup.start();
    }

    private boolean isSafe() {
        // A missing result counts as not safe, so finishScan takes the danger path.
        return scanResult != null && scanResult.safe;
    }

    private String mAppName;
    private ScanActionResult scanResult;

    /**
     * 完成扫描.
     */
    private void finishScan() {
        if (!isFinishing()) {
            ScanActionResult result;
            if (isSafe()) {
                // Each path fades the scan layout out over DURATION_HIDE, then the result layout
                // in over DURATION_SHOW.
                animateToSafe();
            } else {
                animateToDanger();
            }

            // The result passed to logWhenFinished carries only the APK MD5.
            result = new ScanActionResult();
            result.md5 = mApkMd5;
            ArrayList<ScanActionResult> results = new ArrayList<ScanActionResult>();
            results.add(result);
            mScanActionGroup.logWhenFinished(results);
        }
    }

    private void animateToSafe() {
        // The second fade starts only from the first one's end callback, so the two never overlap,
        // and showSafeResult runs after both.
        final AnimationHelper helper = new AnimationHelper();
        final View scanView = findViewById(R.id.layout_scan);
        final View finishView = findViewById(R.id.layout_result_safe);
        helper.startAnimation(scanView, DURATION_HIDE, ANIM_ALPHA_SHOW, ANIM_ALPHA_HIDE,
                new AnimatorCallbacks.SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scanView.setVisibility(View.GONE);
                        helper.startAnimation(finishView, DURATION_SHOW, ANIM_ALPHA_HIDE, ANIM_ALPHA_SHOW,
                                new AnimatorCallbacks.SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        showSafeResult();
                                    }
                                });
                    }

                });
    }

    private void animateToDanger() {
        final AnimationHelper mAnimationHelper = new AnimationHelper();
        final View scanView = findViewById(R.id.layout_scan);
        final View finishView = findViewById(R.id.layout_result_danger);

        // Filled and made visible before the fades, so the danger layout already has its content
        // when it fades in.
        fillDangerDetails();

        mAnimationHelper.startAnimation(scanView, DURATION_HIDE, ANIM_ALPHA_SHOW, ANIM_ALPHA_HIDE,
                new AnimatorCallbacks.SimpleAnimatorListener() {

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scanView.setVisibility(View.GONE);
                        mAnimationHelper.startAnimation(finishView, DURATION_SHOW, ANIM_ALPHA_HIDE,
                                ANIM_ALPHA_SHOW, new AnimatorCallbacks.SimpleAnimatorListener() {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        showDangerResult();
                                    }
                                });
                    }

                });
    }

    private void fillDangerDetails() {
        findViewById(TextView.class, R.id.tv_danger_app_name).setText(mAppName);

        // VISIBLE at alpha 0, so the layout is present for the fade-in without showing before it.
        findViewById(LinearLayout.class, R.id.layout_result_danger).setVisibility(View.VISIBLE);
        findViewById(LinearLayout.class, R.id.layout_result_danger).setAlpha(0);

        // The description is looked up by the virus name the cloud gave.
        virusInfo = VirusDescriptionManager.getInstance().getVirusDescription(
                scanResult.scanResults.isEmpty() ? "" : scanResult.scanResults.get(0).getVirusNameInCloud());
        virusDescriptions = (ArrayList<String>) virusInfo.permissions;

        findViewById(TextView.class, R.id.tv_detail).setText(virusInfo.summary);

        // Cleared first, so a repeated call does not stack bullets from an earlier result.
        findViewById(LinearLayout.class, R.id.layout_action).removeAllViews();
        for (int i = 0; i < virusDescriptions.size(); i++) {
            // One bullet line per description string, in 12 sp sans-serif.
            TextView textView = new TextView(this);
            textView.setText("·" + virusDescriptions.get(i));
            textView.setTextColor(ResourceUtils.getColor(R.color.color_8F4E586A));
            textView.setTypeface(Typeface.SANS_SERIF);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            findViewById(LinearLayout.class, R.id.layout_action).addView(textView);
        }
    }

    /**
     * The callbacks drive the progress ring. Each action start spreads the gap up to the group's
     * percentage over the action's duration, and finish or error fills the ring to 100 in about
     * 1000.
     */
    private ScanActionGroup createScanner(int scanType) {
        ScanAction.ScanActionCallback callback = new ScanAction.ScanActionCallback() {

            @Override
            public void onScanActionStart(ScanActionResult result) {
                // Update percentage
                // A local copy, since the progress task counts the field down on its own thread.
                int ticks = mScanActionGroup.getPercentage() - progress;
                // Example: a percentage of 40 with progress at 10 gives 30 ticks, and a duration
                // of 3000 gives a period of 100, one step per tick.
                SecurityInstallQuitScanActivity.this.remainingTicks = ticks;
                // With no ticks the ring is already at the target, and no task is scheduled, which
                // also avoids dividing by zero.
                if (ticks != 0) {
                    scheduleProgressTask(result.duration / ticks);
                }
            }

            @Override
            public void onScanActionUpdated(ScanActionResult result) {

            }

            @Override
            public void onScanActionFinish(ScanActionResult scanResult) {
                // Prepare for a speedy fill from `progress` to 100.
                int ticks = 100 - progress;
                if (ticks == 0) {
                    // Set to 1 to avoid divide by zero.
                    ticks = 1;
                }
                // Example: progress at 60 leaves 40 ticks and a period of 1000 / 40 = 25, so the
                // fill takes about 1000 in total.
                SecurityInstallQuitScanActivity.this.remainingTicks = ticks;
                scheduleProgressTask(1000 / ticks);

                // Stored before finishScan, which reads it through isSafe and fillDangerDetails.
                SecurityInstallQuitScanActivity.this.scanResult = scanResult;
                finishScan();
            }

            @Override
            public void onError(ScanActionResult scanResult) {
                // Prepare for a speedy fill from `progress` to 100.
                int ticks = 100 - progress;
                if (ticks == 0) {
                    // Set to 1 to avoid divide by zero.
                    ticks = 1;
                }
                SecurityInstallQuitScanActivity.this.remainingTicks = ticks;
                scheduleProgressTask(1000 / ticks);

                // An error is handled like a finish: its result is stored and passed to
                // finishScan, where its safe flag picks the screen.
                SecurityInstallQuitScanActivity.this.scanResult = scanResult;
                finishScan();
            }

        };

        return new ScanActionGroup(callback, scanType);
    }

    /**
     * 定时增加进度.
     */
    private void scheduleProgressTask(long period) {
        try {
            // Any earlier schedule of progressTask is removed first, so only one schedule drives
            // the ring; a scheduling failure is only printed.
            ThreadUtils.removeScheduledTask(progressTask);
            // Starts with no delay and repeats once each period.
            ThreadUtils.scheduleTaskAtFixedRateIgnoringTaskRunningTime(0, period, progressTask);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 进度增加任务.
     */
    Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            // Counted down on the scheduler's thread; the progress change itself is posted to the
            // UI thread.
            remainingTicks--;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With N ticks the first N runs each add 1 to progress, and a later run that
                    // finds the count below zero removes the task; for example, 3 ticks give three
                    // steps and the fourth run stops it.
                    if (remainingTicks < 0) {
                        ThreadUtils.removeScheduledTask(progressTask);
                    } else {
                        progress++;
                        boolean lastAction = mScanActionGroup.isLastAction();
                        // During the last action, reaching maxProgress also stops the task early.
                        if (progress == maxProgress & lastAction) {
                            progress = maxProgress;
                            ThreadUtils.removeScheduledTask(progressTask);
                        }
                        pbProgress.setProgress(progress);
                    }
                }
            });
        }
    };

}
