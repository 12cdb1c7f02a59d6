/*
 * Base for one step of a security scan: a subclass does its work and calls responseStart,
 * responseUpdated and then responseFinish or responseError. Each of those builds a result through
 * getResponseResult, stamps it with state, minRunningTime and actionType, and posts it to the
 * callback on the UI thread. The state field keeps these reports in order, so a call made from the
 * wrong state is ignored. Starting arms a timeout that reports an error after timeoutMillis,
 * finishing disarms it, and the finish report is held back until minRunningTime has passed since
 * start.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import android.content.Context;

import com.framework.lite.task.BaseTask;
import com.framework.lite.task.ThreadUtils;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;

public abstract class ScanAction extends BaseTask {

    /**
     * Each constant carries a fixed number that getType returns; actions are matched by that
     * number, not by ordinal, so declaration order does not matter.
     */
    public enum ScanActionType {
        ACTION_NONE(-1),
        ACTION_DNS_SAFE(1),
        ACTION_WIFI_ENCRYPT(4),
        ACTION_SSL_SAFE(2),
        ACTION_ARP_SAFE(3),
        ACTION_ROOT_SAFE(5),
        ACTION_SPITE_APP(6),
        ACTION_VIRUS(7),
        ACTION_MULTI_APP(8),
        ACTION_RISK_UNKNOWN_WIFI(9),
        ACTION_RISK_INSTALL_SOURCE(10),
        ACTION_RISK_BROWSER_RECORD(11),
        ACTION_RISK_WIFI_CONNECT_RECORD(12),
        ACTION_RISK_CLIPBOARD_RECORD(13),
        ACTION_REAL_TIME_PROTECT(14),
        ACTION_AUTO_SCAN(15),
        ;

        private int value;

        private ScanActionType(int value) {
            this.value = value;
        }

        public int getType() {
            return this.value;
        }
    }

    public interface ScanActionCallback {
        void onScanActionStart(ScanActionResult result);
        void onScanActionUpdated(ScanActionResult result);
        void onScanActionFinish(ScanActionResult result);
        void onError(ScanActionResult result);
    }

    protected Context context = ApplicationEx.getInstance();
    protected ScanActionCallback callback;

    protected ScanActionType actionType = ScanActionType.ACTION_NONE;
    // -1 none, 1 started, 2 updated, 3 finished, 4 error
    protected int state = -1;

    /**
     * Shortest time in ms between start and the finish report; 0 lets the finish go out at once.
     */
    protected long minRunningTime;
    protected long startTime;
    /**
     * Delay after the start report before timeoutTask fires; subclasses may replace it before
     * starting.
     */
    protected long timeoutMillis = 10 * 1000; /*10s default*/
    protected boolean isGroupEnd = false;

    public ScanAction(ScanActionCallback callback) {
        this.callback = callback;
    }

    public void setCallback(ScanActionCallback callback) {
        this.callback = callback;
    }

    public void setMinRunningTime(long minRunningTime) {
        this.minRunningTime = minRunningTime;
    }

    public long getMinRunningTime() {
        return this.minRunningTime;
    }

    public void setIsGroupEndAction() {
        this.isGroupEnd = true;
    }

    public boolean isGroupEndAction() {
        return this.isGroupEnd;
    }

    /**
     * Only the first call from the initial state counts. state is set before getResponseResult so
     * the subclass builds a start-phase result, and the timeout is scheduled only when a callback
     * was there to receive the start.
     */
    protected void responseStart() {
        if (state == -1) {
            state = 1;
            startTime = System.currentTimeMillis();
            final ScanActionResult result = getResponseResult();
            result.state = state;
            result.minRunningTime = this.minRunningTime;
            result.actionType = this.actionType;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onScanActionStart(result);
                        ThreadUtils.scheduleTaskOnUiThread(timeoutMillis, timeoutTask);
                    }
                }
            });
        }
    }

    /**
     * Moves from started to updated once; a second call finds state 2 and does nothing, as does a
     * call before start.
     */
    protected void responseUpdated() {
        if (state == 1) {
            state = 2;
            final ScanActionResult result = getResponseResult();
            result.state = state;
            result.minRunningTime = this.minRunningTime;
            result.actionType = this.actionType;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onScanActionUpdated(result);
                    }
                }
            });
        }
    }

    /**
     * Accepted from started or updated; the timeout is removed so it does not fire after the
     * finish.
     */
    protected void responseFinish() {
        if (state == 2 || state == 1) {
            state = 3;
            final ScanActionResult result = getResponseResult();
            result.state = state;
            result.minRunningTime = this.minRunningTime;
            result.actionType = this.actionType;

            // Example: minRunningTime 8000 with 3000 ms used gives a 5000 ms delay; 9000 ms used
            // gives 0, so the report is posted at once.
            long usedTime = System.currentTimeMillis() - startTime;
            long delayTime = (usedTime < minRunningTime ? minRunningTime - usedTime : 0);

            ThreadUtils.removeScheduledTask(timeoutTask);
            ThreadUtils.scheduleTaskOnUiThread(delayTime, new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onScanActionFinish(result);
                    }
                }
            });
        }
    }

    /**
     * Accepted from started or updated, also when reached from timeoutTask. After onError the
     * callback is cleared, so no later report reaches that receiver; with no callback the state
     * still becomes 4 and nothing is posted.
     */
    public void responseError() {
        if (state == 2 || state == 1) {
            state = 4;
            if (null != callback) {
                final ScanActionResult result = getResponseResult();
                result.state = state;
                result.minRunningTime = this.minRunningTime;
                result.actionType = this.actionType;
                ThreadUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onError(result);
                            callback = null;
                        }
                    }
                });
            }
        }
    }

    /**
     * Builds the result for the current value of state; the caller fills in state, minRunningTime
     * and actionType afterwards.
     */
    protected abstract ScanActionResult getResponseResult();

    /**
     * Goes through responseError, so it has no effect once the action has finished or failed.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            responseError();
        }
    };
}
