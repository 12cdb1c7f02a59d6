/*
 * Gathers the three risk figures in run on the calling thread, and getResponseResult turns them
 * into counts, a safe flag and an optional description.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import android.provider.Settings;

import com.framework.lite.utils.ResourceUtils;

import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.BrowserHistory;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;

/**
 * The privacy risks of the full scan: apps may be installed from unknown sources, browser history
 * older than a week (firstCount) and Wi-Fi networks unused for a week (secondCount).
 */
public class RiskScanAction extends ScanAction {

    private boolean unknownSources;
    private int browserRecords;
    private int wifiRecords;

    public RiskScanAction(ScanActionCallback callback) {
        super(callback);
        this.actionType = ScanActionType.ACTION_RISK_INSTALL_SOURCE;
        this.minRunningTime = 1000;
    }

    @Override
    public void run() {
        responseStart();
        // The setting reads 1 when installs from unknown sources are allowed; 0 is used when it is
        // missing.
        unknownSources = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.INSTALL_NON_MARKET_APPS, 0) == 1;
        browserRecords = BrowserHistory.getBrowserHistory(true).size();
        wifiRecords = WifiUtils.getWifiHistorySync(true).size();
        responseFinish();
    }

    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
        // Picks the finish text once state is at least 3, and the start text before that.
        result.message = ResourceUtils.getString(state >= 3 ? R.string.risk_scan_finish : R.string.risk_scan_start);
        result.firstCount = browserRecords;
        result.secondCount = wifiRecords;
        // Safe only when all three are clear; for example, one old browser record makes it false
        // even with unknown sources off.
        result.safe = !unknownSources && browserRecords == 0 && wifiRecords == 0;
        if (unknownSources) {
            result.description = ResourceUtils.getString(R.string.risk_unknown_sources);
        }
        return result;
    }
}
