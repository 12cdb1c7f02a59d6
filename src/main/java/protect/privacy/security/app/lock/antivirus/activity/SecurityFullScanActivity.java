/*
 * Runs scan category 16 one action at a time, then lists what it found. ScanActionGroup drives the
 * actions and reports back through the ScanActionCallback methods. Each finished or failed action
 * is stored. An unsafe result of the two privacy types is counted. The next action is then
 * started, until the group reports its last one. showResult builds rows from the unhandled
 * problems and the Wi-Fi history. The clean button deletes browser history, clears the clipboard
 * and resets the risk count. The group is cancelled in onFinish, which back press also goes
 * through.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.PackageUtils;

import java.util.ArrayList;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.BrowserHistory;
import protect.privacy.security.app.lock.antivirus.helper.ClipboardHelper;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanAction;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanActionGroup;

/**
 * The full scan (category 16): network checks, the virus scan, the privacy risks and alerts, step
 * by step with the progress; then the risky apps, each with uninstall, and a clean of the privacy
 * traces (old browser history, the clipboard).
 */
public class SecurityFullScanActivity extends BaseActivity implements ScanAction.ScanActionCallback, View.OnClickListener {

    /**
     * Created in onCreate with this activity as its callback, so every callback below can use it
     * without a null check.
     */
    private ScanActionGroup group;
    /**
     * Every result in the order the actions ended, failures included; handed to logWhenFinished
     * once the last action is done.
     */
    private final ArrayList<ScanActionResult> results = new ArrayList<>();
    /**
     * Unsafe results of the install-source and clipboard-record actions only; decides whether the
     * clean button shows and feeds the summary, and onClick resets it to 0.
     */
    private int privacyRisks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security_full_scan);
        setPageTitle(R.string.full_scan_title);
        bindClicks(new int[]{R.id.btn_clean_privacy}, this);
        // init must come before start; after the first action, later ones run only because
        // onScanActionFinish calls runNextAction.
        group = new ScanActionGroup(this, 16);
        group.init();
        group.start();
    }

    @Override
    protected void onFinish(boolean flag) {
        // Stops an action still running so it can't call back into a closing activity.
        group.cancel();
        super.onFinish(flag);
    }

    @Override
    public void onBackPressed() {
        // Routed through onFinish so the group is cancelled as well.
        onFinish(false);
    }

    @Override
    public void onScanActionStart(ScanActionResult result) {
        // The bar shows the group's percentage as each action begins; it is set to 100 only in
        // showResult.
        findViewById(ProgressBar.class, R.id.pb_full_scan).setProgress(group.getPercentage());
        if (result.message != null) {
            findViewById(TextView.class, R.id.tv_scan_message).setText(result.message);
        }
    }

    @Override
    public void onScanActionUpdated(ScanActionResult result) {
    }

    @Override
    public void onScanActionFinish(ScanActionResult result) {
        results.add(result);
        // Unsafe results of any other action type don't add to privacyRisks.
        if (!result.safe && (result.actionType == ScanAction.ScanActionType.ACTION_RISK_INSTALL_SOURCE
                || result.actionType == ScanAction.ScanActionType.ACTION_RISK_CLIPBOARD_RECORD)) {
            privacyRisks++;
        }
        // This is what moves the chain on: without runNextAction the scan stops after one action,
        // and the last action shows the result instead of asking for another.
        if (group.isLastAction()) {
            showResult();
        } else {
            group.runNextAction();
        }
    }

    @Override
    public void onError(ScanActionResult result) {
        // A failed action is handled like a finished one, so one error neither stalls the chain
        // nor drops its result from the log.
        onScanActionFinish(result);
    }

    private void showResult() {
        group.logWhenFinished(results);
        findViewById(ProgressBar.class, R.id.pb_full_scan).setProgress(100);
        findViewById(TextView.class, R.id.tv_scan_message).setText(R.string.full_scan_done);
        LinearLayout problems = findViewById(LinearLayout.class, R.id.layout_problems);
        // Removes rows from an earlier call so a second showResult doesn't show them twice.
        problems.removeAllViews();
        // One button per unhandled problem; clicking opens the system uninstall screen for that
        // problem's package.
        for (final SecurityProblemInfo problem : SecurityProblemDao.getUnHandleProblem()) {
            Button row = new Button(this);
            row.setText(getString(R.string.full_scan_uninstall, PackageUtils.getNameByPackage(problem.packageName)));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PackageUtils.showUninstallActivity(problem.packageName);
                }
            });
            problems.addView(row);
        }
        // The saved Wi-Fi networks not joined for a week.
        for (WifiUtils.WifiHistoryItem wifi : WifiUtils.getWifiHistorySync(true)) {
            TextView row = new TextView(this);
            row.setText(getString(R.string.full_scan_old_wifi, WifiUtils.convertValidString(wifi.ssid),
                    DateUtils.formatMsTimeMMddHHmm(wifi.lastConnectTime)));
            problems.addView(row);
        }
        // The count is read from SecurityProblemDao again rather than from the rows built above;
        // the second number is privacyRisks.
        findViewById(TextView.class, R.id.tv_scan_result).setText(getString(R.string.full_scan_result,
                SecurityProblemDao.getUnHandleProblem().size(), privacyRisks));
        // With no privacy risk there is nothing to clean, so the button is hidden.
        findViewById(R.id.btn_clean_privacy).setVisibility(privacyRisks > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // The history deletion runs asynchronously, while the clipboard is cleared and the summary
        // updated at once.
        BrowserHistory.deleteFromHistoryAsync(BrowserHistory.getBrowserHistory(true));
        ClipboardHelper.clearAllClipboardContent(this);
        // The risk count drops to 0 and the summary is redrawn with the same problem count, so
        // only the privacy figure changes.
        privacyRisks = 0;
        v.setVisibility(View.GONE);
        findViewById(TextView.class, R.id.tv_scan_result).setText(getString(R.string.full_scan_result,
                SecurityProblemDao.getUnHandleProblem().size(), privacyRisks));
    }
}
