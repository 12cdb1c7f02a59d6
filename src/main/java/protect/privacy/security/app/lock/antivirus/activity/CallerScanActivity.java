/*
 * Runs the caller security scan screen: it checks the numbers in recent call logs for spam and
 * plays a staged animation that reveals three counts before opening a result page. Numbers that
 * were already scanned remotely are judged from stored identify info. The remaining numbers that
 * are not contacts go into one asynchronous identify request, whose callback fills the shared
 * atomic counters and sets identifyFinished. On the UI thread, each stage (recent, identified,
 * spam) is started from the previous animator's end callback. A percentage animator runs
 * alongside, and the scan finishes once both it and the final spam fade are done.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.ad.AdConfig;
import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.FormatUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.ResultCallback;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.ad.AdManager;
import protect.privacy.security.app.lock.antivirus.animation.AnimatorCallbacks;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.dao.Contact;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.ScannedNumber;
import protect.privacy.security.app.lock.antivirus.caller.event.CallerDataChangedEvent;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallNumberDao;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallLogManager;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.model.pojo.AdResultInfo;
import protect.privacy.security.app.lock.antivirus.view.caller.BarrageView;

/**
 * 描述:来电安全扫描中页面
 */
public class CallerScanActivity extends BaseActivity implements View.OnClickListener {

    private BarrageView barrageView;
    private TextView progressText;
    private TextView progressStatusText;
    private ImageView callIcon;
    private TextView callCountText;
    private ImageView identifiedIcon;
    private TextView identifiedCountText;
    private ImageView spamIcon;
    private TextView spamCountText;
    private ImageView recentLoadingIcon;
    private ImageView identifiedLoadingIcon;
    private ImageView spamLoadingIcon;
    private ImageView moveLightIcon;
    private Animation rotateAnimation;
    /**
     * Fade of the spam row, created only in showSpamResult, so it stays null until the last stage;
     * the progress end handler relies on that.
     */
    private ValueAnimator spamAnimator;
    /**
     * Holds the current percentage leg and is replaced by each startProgressAnimation call: first
     * 0 to 70, then the current value to 99.
     */
    private ValueAnimator progressAnimator;
    private AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Counts every call-log entry, repeats included, and is shown as the calls total; five logs
     * for three distinct numbers give 5.
     */
    private AtomicInteger processedCount = new AtomicInteger();
    /**
     * Incremented for response entries that have no contact name but do have a title.
     */
    private AtomicInteger identifiedCount = new AtomicInteger();
    /**
     * Spam from stored lookups plus the identify response; the number shown on screen can be one
     * higher (see showSpamResult).
     */
    private AtomicInteger spamCount = new AtomicInteger();
    /**
     * Set by the identify callback on both success and failure; the recent loading spinner waits
     * on it before moving to the next stage.
     */
    private AtomicBoolean identifyFinished = new AtomicBoolean();
    private List<CallLog> recentCallLogs;
    private List<Contact> contacts;
    /**
     * Kept as an ArrayList so it can be passed whole as an intent extra; whether it is empty
     * decides the result page.
     */
    private ArrayList<IdentifyNumber> spamNumbers = new ArrayList<>();

    /**
     * scanFinished false means the user left mid-scan, so the caller security page is opened
     * instead of a result page.
     */
    @Override
    protected void onFinish(boolean scanFinished) {
        if (barrageView != null) {
            if (barrageView != null) {
                barrageView.stopAnim();
            }
        }
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.cancel();
        }
        if (spamAnimator != null && spamAnimator.isRunning()) {
            spamAnimator.cancel();
        }
        if (!scanFinished) {
            startActivity(IntentUtils.createActivityStartIntent(this, CallerSecurityActivity.class));
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_caller_scan_progress);

        // Views must be bound before loadData, which drives barrageView immediately.
        initViews();
        bindClickListeners();
        loadData();
        // The interstitial for position INTERSTITIAL_CALL is loaded ahead of time; the secure
        // result page later names the same position.
        if (AdConfig.getInstance().isInterstitialAdEnable(8)) {
            AdManager.getInstance().loadAd(ApplicationEx.getInstance(), "INTERSTITIAL_CALL", getIntent().getStringExtra("parent_type"));//预先加载插屏广告
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void bindClickListeners() {
        bindClicks(new int[]{R.id.iv_back}, this);
    }

    private void initViews() {
        setPageTitle(R.string.page_call_security_scan);
        moveLightIcon = (ImageView) findViewById(R.id.iv_move_light);
        barrageView = (BarrageView) findViewById(R.id.barrageView);
        progressText = (TextView) findViewById(R.id.tv_progress);
        progressStatusText = (TextView) findViewById(R.id.tv_progress_status);
        callIcon = (ImageView) findViewById(R.id.iv_call);
        callCountText = (TextView) findViewById(R.id.tv_call_count);
        identifiedIcon = (ImageView) findViewById(R.id.iv_identifieds);
        identifiedCountText = (TextView) findViewById(R.id.tv_identifieds_count);
        spamIcon = (ImageView) findViewById(R.id.iv_spam);
        spamCountText = (TextView) findViewById(R.id.tv_spam_count);
        recentLoadingIcon = (ImageView) findViewById(R.id.iv_recent_loading);
        identifiedLoadingIcon = (ImageView) findViewById(R.id.iv_identifieds_loading);
        spamLoadingIcon = (ImageView) findViewById(R.id.iv_spam_loading);
    }

    /**
     * Gathers call logs and contacts, starts the barrage, then launches identification right away
     * while the visual stages begin 300 ms later.
     */
    private void loadData() {
        recentCallLogs = CallLogManager.getInstance().getRecentCachedCallLogs();
        List<CallLog> tmpCallLogs = new ArrayList<>();
        List<String> tmpNumberList = new ArrayList<>();
        if (recentCallLogs != null) {
            // Keeps only the first log per number for the barrage; logs A, B, A yield A, B.
            for (CallLog item : recentCallLogs) {
                if (!tmpNumberList.contains(item.number)) {
                    tmpNumberList.add(item.number);
                    tmpCallLogs.add(item);
                }
            }
        }
        contacts = CallLogManager.getInstance().getContacts();
        // A null contact list becomes empty so the contact loop in identifyRecentNumbers can
        // always iterate.
        if (contacts == null) {
            contacts = new ArrayList<>();
        }
        barrageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        barrageView.startAnim(tmpCallLogs, contacts);

        identifyRecentNumbers(contacts);

        ThreadUtils.scheduleTaskOnUiThread(300, new Runnable() {
            @Override
            public void run() {
                startScanLightAnimation();
                showRecentResult();
            }
        });
    }

    /**
     * Animates the percent label from one value to another at a constant rate.
     */
    private void startProgressAnimation(int from, final int to, long duration) {
        progressAnimator = ValueAnimator.ofInt(from, to);
        progressAnimator.setDuration(duration);
        progressAnimator.setInterpolator(new LinearInterpolator());
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int v = (int) animation.getAnimatedValue();
                progressText.setText(StringUtils.formatPercent(v));
            }
        });
        progressAnimator.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Only a leg ending at 99 may finish the scan. Cancelling the 0 to 70 leg also
                // fires this callback, and that leg must not finish anything.
                if (99 == to) {
                    // Finishes here only if the spam fade exists and has stopped; otherwise
                    // showSpamResult's end handler does it.
                    if (spamAnimator != null && !spamAnimator.isRunning()) {
                        progressText.setText(StringUtils.formatPercent(100));
                        finishScan();
                    }
                }
            }
        });
        progressAnimator.start();
    }

    /**
     * Loads the rotate animation and restarts it from onAnimationEnd, reloading it each pass, so
     * the light keeps spinning.
     */
    private void startScanLightAnimation() {
        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.scan_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                startScanLightAnimation();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        if (rotateAnimation != null) {
            moveLightIcon.setVisibility(View.VISIBLE);
            moveLightIcon.startAnimation(rotateAnimation);//开始动画
        }
    }

    /**
     * Sorts each distinct recent number into one of three groups: already-scanned numbers are
     * judged locally, contacts are skipped, and the rest go into one identify request.
     */
    private void identifyRecentNumbers(List<Contact> contacts) {
        List<String> tmpNumbers = new ArrayList<>();
        List<String> numbers = new ArrayList<>();
        if (recentCallLogs != null) {
            String localIso = CallLogManager.getInstance().getLocalCountryCode();
            for (CallLog callLog : recentCallLogs) {
                // Counted before the duplicate check, so repeated numbers still add to the calls
                // total.
                processedCount.getAndIncrement();
                if (!tmpNumbers.contains(callLog.number)) {
                    String number = callLog.number;
                    tmpNumbers.add(number);
                    // Previously scanned numbers skip the network; their stored info is keyed by
                    // the local country code prepended to the raw number.
                    if (CallerManager.getInstance().isNumberRemoteScanned(callLog.number)) {
                        IdentifyNumber identifyNumber = CallNumberDao.getIdentiedNumberInfo(localIso + callLog.number);
                        if (identifyNumber != null && (identifyNumber.isTopSpam || identifyNumber.isIdentifySpam)) {
                            // Spam that is already blacklisted is neither counted nor listed.
                            if (CallerManager.getInstance().getBlackNumber(localIso + callLog.number) == null) {
                                spamCount.getAndIncrement();
                                spamNumbers.add(identifyNumber);
                            }
                        }
                    } else {
                        boolean isContact = false;
                        for (Contact contact : contacts) {
                            // Contact matching is exact string equality on the raw number, so
                            // differently formatted forms of one number do not match.
                            if (number != null && number.equals(contact.number)) {
                                isContact = true;
                                break;
                            }
                        }
                        if (!isContact) {
                            // Only non-contacts that were never scanned are sent, after formatting
                            // with the local country code.
                            numbers.add(CallReminderSettings.formatNumber(number, localIso));
                        }
                    }
                }
            }
        }

        // Called even when the list is empty. The counters are atomic because this callback may
        // arrive off the UI thread.
        CallerManager.getInstance().identifyNumber(numbers, new ResultCallback<List<IdentifyNumber>>() {
            @Override
            public void callback(List<IdentifyNumber> identifyResponse) {
                for (IdentifyNumber number : identifyResponse) {
                    if (number.isIdentifySpam || number.isTopSpam) {
                        spamCount.getAndIncrement();
                        spamNumbers.add(number);
                    }
                    // A number counts as identified when the response gives a title but no contact
                    // name.
                    if (TextUtils.isEmpty(number.contact) && !TextUtils.isEmpty(number.title)) {
                        identifiedCount.getAndIncrement();
                    }
                }
                identifyFinished.set(true);
            }

            @Override
            public void failure(Exception error) {
                // A failure still opens the gate, so the animation proceeds with whatever was
                // counted locally.
                identifyFinished.set(true);
            }
        });
    }

    /**
     * Fades the recent row out over one second, then snaps it back to full alpha and starts the
     * first loading spin and the 0 to 70 progress leg.
     */
    private void showRecentResult() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                findViewById(R.id.layout_recent).setAlpha(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                findViewById(R.id.layout_recent).setAlpha(1);
                // repeatCount 3 means four one-second turns, so identification gets at least about
                // 4 s before the gate is checked.
                animateRecentLoading(3);
                // Over 8 s, the label climbs 70 points; it stops at 70 if identification is still
                // pending when the leg ends.
                startProgressAnimation(0, 70, 8000);
            }
        });
        va.start();
    }

    /**
     * Spins the recent loading icon repeatCount plus one times, one second per turn, then checks
     * whether identification is done.
     */
    private void animateRecentLoading(final int repeatCount) {
        ValueAnimator va = ValueAnimator.ofFloat(0, 360f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                recentLoadingIcon.setRotation(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.setRepeatCount(repeatCount);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                recentLoadingIcon.setVisibility(View.VISIBLE);
                callIcon.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Proceeds only once the identify callback has run.
                if (identifyFinished.get()) {
                    recentLoadingIcon.setVisibility(View.GONE);
                    showIdentifiedStage();
                    if (progressAnimator != null) {
                        progressAnimator.cancel();
                        // Reads the value where the first leg was cancelled: at about 4 s into an
                        // 8 s leg from 0 to 70, that is near 35, giving a 35 to 99 leg over 12 s.
                        int current = Integer.valueOf((int) progressAnimator.getAnimatedValue());
                        startProgressAnimation(current, 99, 12 * 1000);
                    }
                } else {
                    // Not done yet, so it spins two more turns (2 s) and checks again; this can
                    // repeat any number of times.
                    animateRecentLoading(1);
                }
            }
        });
        va.start();
    }

    /**
     * Fades the recent row again, replaces the call icon with the calls total, then waits one
     * second before starting the identified stage.
     */
    private void showIdentifiedStage() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                findViewById(R.id.layout_recent).setAlpha(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                callIcon.setVisibility(View.GONE);
                callCountText.setVisibility(View.VISIBLE);
                // Shows processedCount, which includes repeated numbers.
                callCountText.setText(String.format("%s", FormatUtils.formatLocaleInteger(processedCount.get())));
                findViewById(R.id.layout_recent).setAlpha(1);
                ThreadUtils.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        animateIdentifiedLoading();
                        progressStatusText.setText(ResourceUtils.getString(R.string.caller_scan_desc_idenfieds));
                    }
                });
            }
        });
        va.start();
    }

    /**
     * Spins a fixed three turns with no gate, because the identified count is already final once
     * this stage starts.
     */
    private void animateIdentifiedLoading() {
        ValueAnimator va = ValueAnimator.ofFloat(0, 360f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                identifiedLoadingIcon.setRotation(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.setRepeatCount(2);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                identifiedLoadingIcon.setVisibility(View.VISIBLE);
                identifiedIcon.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                identifiedLoadingIcon.setVisibility(View.GONE);
                showSpamStage();
            }
        });
        va.start();
    }

    /**
     * Fades the identified row, shows identifiedCount, then after one second updates the status
     * text and starts the spam spinner.
     */
    private void showSpamStage() {
        ValueAnimator va = ValueAnimator.ofFloat(1.0f, 0.0f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                findViewById(R.id.layout_identified).setAlpha(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                identifiedIcon.setVisibility(View.GONE);
                identifiedCountText.setVisibility(View.VISIBLE);
                identifiedCountText.setText(String.format("%s", FormatUtils.formatLocaleInteger(identifiedCount.get())));
                findViewById(R.id.layout_identified).setAlpha(1);
                ThreadUtils.scheduleTaskOnUiThread(1000, new Runnable() {
                    @Override
                    public void run() {
                        progressStatusText.setText(ResourceUtils.getString(R.string.caller_scan_desc_spam));
                        animateSpamLoading();
                    }
                });
            }
        });
        va.start();
    }

    /**
     * Three one-second turns; on end it stops the barrage before the final reveal.
     */
    private void animateSpamLoading() {
        ValueAnimator va = ValueAnimator.ofFloat(0, 360f);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                spamLoadingIcon.setRotation(value);
            }
        });
        va.setInterpolator(new LinearInterpolator());
        va.setDuration(1000);
        va.setRepeatCount(2);
        va.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                spamLoadingIcon.setVisibility(View.VISIBLE);
                spamIcon.setAlpha(1.0f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                spamLoadingIcon.setVisibility(View.GONE);
                barrageView.stopAnim();
                showSpamResult();
            }
        });
        va.start();
    }

    /**
     * From the start of the 35 to 99 leg, the stages take about 11 s: four 1 s fades or delays,
     * two 3 s spins, and this fade. The 12 s progress leg usually ends about a second after this
     * fade.
     */
    private void showSpamResult() {
        // Stored in the field so the progress end handler can tell whether this fade has finished.
        spamAnimator = ValueAnimator.ofFloat(1.0f, 0.0f);
        spamAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) (animation.getAnimatedValue());
                findViewById(R.id.layout_spam).setAlpha(value);
            }
        });
        spamAnimator.setInterpolator(new LinearInterpolator());
        spamAnimator.setDuration(1000);
        spamAnimator.addListener(new AnimatorCallbacks.SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                spamIcon.setVisibility(View.GONE);
                spamCountText.setVisibility(View.VISIBLE);
                int spamCount = CallerScanActivity.this.spamCount.get();
                // When call reminders are off, one is added to the displayed count only; with no
                // spam the screen shows 1 in red. This matches finishScan, which also treats that
                // state as not secure.
                if (!CallReminderSettings.isCallReminderEnabled()) {
                    spamCount++;
                }
                String countStr = String.format("%s", FormatUtils.formatLocaleInteger(spamCount));
                if (spamCount > 0) {
                    spamCountText.setTextColor(ResourceUtils.getColor(R.color.color_FFDD3B51));
                }
                spamCountText.setText(countStr);
                findViewById(R.id.layout_spam).setAlpha(1);
                // Finishes here only when the progress leg has already stopped; otherwise the 99
                // leg's end handler finishes.
                if (!progressAnimator.isRunning()) {
                    progressText.setText(StringUtils.formatPercent(100));
                    finishScan();
                }
            }
        });
        spamAnimator.start();
    }


    /**
     * Records the scanned numbers in the background, then after a short pause opens the right
     * result page and closes this screen; it does nothing if the activity is already finishing.
     */
    private void finishScan() {
        if (!isFinishing()) {
            // Stores each distinct recent number as scanned, so a later scan reads their stored
            // info instead of querying again.
            ThreadUtils.schedule(0, new Runnable() {
                @Override
                public void run() {
                    // With no call logs there is nothing to record, but the result page below
                    // still opens.
                    if (recentCallLogs == null) {
                        return;
                    }
                    List<String> scannedNumbers = new ArrayList<>();
                    for (CallLog item : recentCallLogs) {
                        if (!scannedNumbers.contains(item.number)) {
                            scannedNumbers.add(item.number);
                            ScannedNumber scannedNumber = new ScannedNumber();
                            scannedNumber.number = item.number;
                            CallerManager.getInstance().addScannedNumber(scannedNumber);
                        }
                    }
                }
            });
            // The 1500 ms delay leaves the 100 % label on screen before switching pages.
            // isFinishing is checked again because the user may have left during the wait.
            ThreadUtils.scheduleTaskOnUiThread(1500, new Runnable() {
                @Override
                public void run() {
                    if (!isFinishing()) {
                        // Secure requires no listed spam and call reminders on; disabled reminders
                        // always lead to the spam result page, even with an empty list.
                        boolean secure = spamNumbers.isEmpty() && CallReminderSettings.isCallReminderEnabled();
                        if (secure) {
                            AdResultInfo adResultInfo = new AdResultInfo();
                            adResultInfo.description = ResourceUtils.getString(R.string.caller_scan_result_no_spams);
                            adResultInfo.title = ResourceUtils.getString(R.string.security_result_secure);
                            adResultInfo.admobUnitId = "YOUR_ADMOB_AD_UNIT_ID";
                            adResultInfo.facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
                            adResultInfo.nativeAdPosition = "CALL_SECURITY_RESULT";
                            adResultInfo.interstitialAdPosition = "INTERSTITIAL_CALL";
                            Intent intent = IntentUtils.createActivityStartIntentWithFrom(CallerScanActivity.this, ResultAdActivity.class, "caller scan");
                            intent.putExtra("intent_data", adResultInfo);
                            startActivity(intent);
                            // The last scan time and the data-changed event are only produced on
                            // the secure path.
                            PreferenceUtils.setLong("last_caller_scan_time", System.currentTimeMillis());
                            EventBus.getDefault().post(new CallerDataChangedEvent());
                        } else {
                            Intent intent = IntentUtils.createActivityStartIntent(CallerScanActivity.this, CallerScanResultActivity.class);
                            // Passes the collected spam entries, which may be empty when only the
                            // reminder setting failed the secure test.
                            intent.putExtra("caller_scan_result_data", spamNumbers);
                            startActivity(intent);
                        }
                        // Cleared on both paths, so the auto-scan flag is reset whichever result
                        // page opens.
                        PreferenceUtils.setBoolean("should_auto_caller_scan", false);
                        // true skips reopening the caller security page.
                        onFinish(true);
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // Leaving through the back icon counts as an aborted scan and returns to the
                // caller security page.
                onFinish(false);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The system back key is handled the same way as an aborted scan.
        onFinish(false);
    }
}
