/*
 * Runs one of three checks chosen by the ScanActionType given at construction and keeps whether it
 * found a risk; getResponseResult turns that into safe and a message. run sets risk between
 * responseStart and responseFinish, and the Wi-Fi and real-time checks also record in preferences
 * that they ran. The clipboard check hands its read to the UI thread and blocks the calling thread
 * until it answers.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.ResourceUtils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.helper.ClipboardHelper;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiNoCheckDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.scan.MonitorSettings;

/**
 * One alert check of the full scan, by type: Wi-Fi networks joined without a check, text left on
 * the clipboard, or real-time protection turned off. safe is false when the check finds the risk.
 */
public class RiskAlertAction extends ScanAction {

    /**
     * Stays false for any type outside the three handled cases, so such an action reports safe.
     */
    private boolean risk;

    public RiskAlertAction(ScanActionType type, ScanActionCallback callback) {
        super(callback);
        this.actionType = type;
        this.minRunningTime = 500;
    }

    @Override
    public void run() {
        responseStart();
        switch (actionType) {
            case ACTION_RISK_UNKNOWN_WIFI:
                risk = !WifiNoCheckDao.getNoCheckedWifiList().isEmpty();
                // Records that the Wi-Fi check has run, whatever it found.
                PreferenceUtils.setBoolean("has_scanned_wifi_risk_alert", true);
                break;
            case ACTION_RISK_CLIPBOARD_RECORD:
                risk = clipboardHasContent();
                break;
            case ACTION_REAL_TIME_PROTECT:
                risk = !MonitorSettings.getInstance().isMonitorEnable();
                // Stores when this check ran, in milliseconds.
                PreferenceUtils.setLong("last_scanned_real_time_protect", System.currentTimeMillis());
                break;
            default:
                break;
        }
        responseFinish();
    }

    /**
     * The clipboard can be read only on the main thread.
     */
    private static boolean clipboardHasContent() {
        // A one-element array lets the UI-thread runnable write a result that this thread reads
        // after the latch opens.
        final boolean[] content = new boolean[1];
        final CountDownLatch read = new CountDownLatch(1);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                content[0] = ClipboardHelper.hasClipContentToClean();
                read.countDown();
            }
        });
        try {
            // Waits at most 2 seconds; if the UI thread hasn't answered by then, or the wait is
            // interrupted, the default false is returned.
            read.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can still see it.
            Thread.currentThread().interrupt();
        }
        return content[0];
    }

    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
        result.safe = !risk;
        switch (actionType) {
            case ACTION_RISK_UNKNOWN_WIFI:
                result.message = ResourceUtils.getString(R.string.risk_unknown_wifi);
                break;
            case ACTION_RISK_CLIPBOARD_RECORD:
                result.message = ResourceUtils.getString(R.string.risk_clipboard);
                break;
            // Every type other than the two above, not only ACTION_REAL_TIME_PROTECT, gets the
            // real-time protection message.
            default:
                result.message = ResourceUtils.getString(R.string.risk_real_time_protect);
                break;
        }
        return result;
    }
}
