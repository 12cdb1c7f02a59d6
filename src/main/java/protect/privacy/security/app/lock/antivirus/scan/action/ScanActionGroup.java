/*
 * Builds and runs an ordered list of ScanAction steps for one numeric scan category and turns
 * their results into a security log. The constructor creates the log; callers then set pkgName or
 * pkgPath where needed and call init, which fills the action list from the category and the
 * current network state and splits 100 percent among the steps by their minimum running time. run
 * starts the first step, each later step starts only when runNextAction is called again, and
 * getPercentage, isLastAction and isEndActionForGroup report progress from actionIndex.
 * logWhenFinished copies the collected results into the category's log and saves it.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import com.framework.lite.task.BaseTask;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.NetworkUtils;
import com.framework.lite.utils.StringUtils;
import com.framework.lite.utils.ToastUtils;
import com.framework.lite.preference.PreferenceUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;
import protect.privacy.security.app.lock.antivirus.scan.SecurityLogManager;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;

public class ScanActionGroup extends BaseTask {

    /**
     * Created in the constructor through logWhenStarted, using the category given there.
     */
    public SecurityLogManager.SecurityLog securityLog;

    protected ScanAction.ScanActionCallback callback;
    protected int category;
    protected List<ScanAction> actions = new ArrayList<>();
    /**
     * Number of actions already started, which is also the index of the next one to start.
     */
    protected int actionIndex = 0;
    /**
     * Share of total progress for each action, in the same order as actions; filled by
     * randomActionPercentage.
     */
    protected List<Integer> percentages = new ArrayList<>();
    private String pkgName;
    private String pkgPath;
    /**
     * Read by logWhenFinished for category 128.
     */
    protected List<String> scannedPkgNames = new ArrayList<>();

    public ScanActionGroup(ScanAction.ScanActionCallback callback, int category) {
        this.callback = callback;
        this.category = category;
        // Runs after category is assigned because the log is created for that category.
        logWhenStarted();
    }

    /**
     * Used by category 256; must be set before init, since initActions hands the value to
     * PackagePathScanAction.
     */
    public void setPkgPath(String pkgPath) {
        this.pkgPath = pkgPath;
    }

    /**
     * The app that category 32 scans; set it before init.
     */
    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    /**
     * Call after setPkgName or setPkgPath when the category needs them; a second call adds another
     * set of actions and percentages.
     */
    public void init() {
        initActions(category);
    }

    /**
     * Invalid when init produced no actions, and for category 32 also when no package name was
     * set.
     */
    @Override
    protected boolean checkValid() {
        boolean bRet = true;

        if(32 == category){
            if(StringUtils.isEmpty(pkgName) || actions.size() <= 0){
                bRet = false;
            }
        }else{
            if(actions.size() <= 0){
                bRet = false;
            }
        }

        return bRet;
    }

    /**
     * Each case picks the steps for one category; network checks are added only while connected,
     * and the Wi-Fi encryption check only on Wi-Fi. Unknown categories add nothing, which makes
     * checkValid fail.
     */
    private void initActions(int category) {
        ScanAction action = null;
        switch(category) {
            case 1:
                if (NetworkUtils.isConnected(
                        ApplicationEx.getInstance())) {
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_DNS_SAFE, callback));
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_SSL_SAFE, callback));
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_ARP_SAFE, callback));
                }

                if (NetworkUtils.isConnectedWifi(
                        ApplicationEx.getInstance())) {
                    actions.add(new NetworkSafetyTask(
                            ScanAction.ScanActionType.ACTION_WIFI_ENCRYPT,
                            callback));
                }

                actions.add(new VirusScanTask(callback,
                        72));
                actions.add(new RiskScanAction(callback));
                break;
            case 4:
                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_DNS_SAFE, callback));
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_SSL_SAFE, callback));
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_ARP_SAFE, callback));
                }

                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    actions.add(new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_WIFI_ENCRYPT, callback));
                }
                break;
            case 8:
                action = new VirusScanTask(callback,
                        8);
                // The cast applies before the multiply, so this gives whole seconds from 5 to 14,
                // e.g. random 0.73 gives 12.3, then 12, then 12000 ms.
                action.setMinRunningTime((long) (Math.random() * 10 + 5) * 1000);
                actions.add(action);
                break;
            case 72:
                action = new VirusScanTask(callback,
                        72);
                // Whole seconds from 10 to 14, in ms.
                action.setMinRunningTime((long) (Math.random() * 5 + 10) * 1000);
                actions.add(action);
                break;
            case 32:
                // Reads pkgName now, so setPkgName must come before init.
                action = new SingleAppScanAction(callback, this.pkgName);
                actions.add(action);
                break;
            case 256:
                action = new PackagePathScanAction(callback, pkgPath);
                actions.add(action);
                break;
            case 64:
                action = new VirusScanTask(callback, 64);
                action.setMinRunningTime((long) (Math.random() * 10 + 5) * 1000);
                actions.add(action);
                break;
            case 16:
                // Holds the last action added in each stretch so it can be marked as the end of
                // that stage.
                ScanAction oneAction = null;
                if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_DNS_SAFE, callback));
                    actions.add(
                            new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_SSL_SAFE, callback));
                    oneAction = new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_ARP_SAFE, callback);
                    actions.add(oneAction);
                }

                if (NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
                    oneAction = new NetworkSafetyTask(ScanAction.ScanActionType.ACTION_WIFI_ENCRYPT, callback);
                    actions.add(oneAction);
                }

                // Stays null when no network check was added, so then no network action is marked.
                if (oneAction != null) {
                    oneAction.setIsGroupEndAction();
                }

                // Virus and risk scans each close their own stage.
                oneAction = new VirusScanTask(callback, 72);
                oneAction.setIsGroupEndAction();
                actions.add(oneAction);
                oneAction = new RiskScanAction(callback);
                oneAction.setIsGroupEndAction();
                actions.add(oneAction);

                // The unknown-Wi-Fi alert is added only while that preference is false.
                if (!PreferenceUtils.getBoolean("has_scanned_wifi_risk_alert", false)) {
                    oneAction =
                            new RiskAlertAction(ScanAction.ScanActionType.ACTION_RISK_UNKNOWN_WIFI, callback);
                    actions.add(oneAction);
                }

                oneAction =
                        new RiskAlertAction(ScanAction.ScanActionType.ACTION_RISK_CLIPBOARD_RECORD, callback);
                actions.add(oneAction);

                // Defaults to 0 when the preference has never been written. The real-time-protect
                // alert is added only when didCross2Day says so.
                long lastTime = PreferenceUtils.getLong("last_scanned_real_time_protect", 0L);
                if (DateUtils.didCross2Day(lastTime)) {
                    oneAction =
                            new RiskAlertAction(ScanAction.ScanActionType.ACTION_REAL_TIME_PROTECT, callback);
                    actions.add(oneAction);
                }

                // Marks whichever alert was added last: real-time protect when added, otherwise
                // the clipboard alert.
                oneAction.setIsGroupEndAction();
                break;
            default :
                break;
        }

        // Warns that the scan runs locally when there is no connection, for every category but the
        // network-only 4, whose list is then empty.
        if (4 != category) {
            if (!NetworkUtils.isConnected(ApplicationEx.getInstance())) {
                ToastUtils.showToast(R.string.local_scan_tips, 1);
            }
        }

        randomActionPercentage();
    }

    /**
     * Clearing each action's callback also stops reports already posted, since those read the
     * action's callback field when they run, not when they were queued.
     */
    public void cancel() {
        for(ScanAction action : actions) {
            action.setCallback(null);
        }
        this.callback = null;
    }

    @Override
    public void run() {
        // Starts from the first action; later steps start through calls to runNextAction.
        actionIndex = 0;
        runNextAction();
    }

    /**
     * Each action but the last gets its floored share of the summed minimum running times, and the
     * last takes the remainder so shares add up to 100. Example: 5000, 10000 and 0 ms give 33, 66
     * and 1. When every minimum is 0 the float division yields NaN, which casts to 0, so the last
     * action gets 100; one action or none gets a single entry of 100.
     */
    public void randomActionPercentage() {
        int total = 0;
        if (actions.size() >= 2) {
            long oneTotal = 0;
            for (ScanAction action : actions) {
                oneTotal += action.getMinRunningTime();
            }
            for (int i = 0; i < actions.size() - 1; ++i) {
                int per = (int) ((actions.get(i).getMinRunningTime()) * 100.0f / oneTotal);
                total += per;
                percentages.add(per);
            }
            percentages.add(100 - total);
        } else {
            percentages.add(100);
        }
    }

    /**
     * Starts the action at actionIndex and advances the index; once all are started, further calls
     * do nothing.
     */
    public void runNextAction() {
        if (actionIndex <= actions.size() - 1) {
            actions.get(actionIndex).start();
            actionIndex ++;
        }
    }

    /**
     * Sums the shares of started actions, the running one included, because actionIndex advances
     * as soon as an action starts. Example: shares 33, 66 and 1 with two actions started give 99.
     */
    public int getPercentage() {
        int ret = 0;
        for (int i = 0; i < actionIndex; ++ i) {
            ret += percentages.get(i);
        }
        return ret;
    }

    /**
     * True once the last action has been started, not necessarily finished.
     */
    public boolean isLastAction() {
        return actionIndex == actions.size();
    }

    /**
     * Uses the first action with the same type number; false when no action has that type.
     */
    public boolean isEndActionForGroup(ScanActionResult result) {
        int type = result.actionType.getType();

        for (ScanAction action : actions) {
            if (action.actionType.getType() == type) {
                return action.isGroupEndAction();
            }
        }

        return false;
    }

    /**
     * Creates the log only once, even if called again.
     */
    public void logWhenStarted(){

        if(null == securityLog) {
            securityLog = SecurityLogManager.createSecurityLog(category);
        }
    }

    /**
     * Does nothing when no log exists. Each case writes into the specific log of its type, mostly
     * only after checking that the log's type matches, and then saves.
     */
    public void logWhenFinished(ArrayList<ScanActionResult> scanResults){

        if(null != this.securityLog){
            this.securityLog.setTimeConsume();

            switch(this.category){
                case 1:
                case 16:
                    if(this.securityLog.getType() == 1) {
                        // Each result overwrites the scanned-app count, so the last one in the
                        // list wins, while risky package names from all results are added.
                        for (ScanActionResult scanResult : scanResults) {
                            ((SecurityLogManager.AllScanLog) this.securityLog.getSpecificLog()).setCountOfAPPScanned(scanResult.appCount);

                            if(null != scanResult.problems) {
                                for(SecurityProblemInfo securityProblem : scanResult.problems){
                                    ((SecurityLogManager.AllScanLog) this.securityLog.getSpecificLog()).addRiskPkgName(securityProblem.packageName);
                                }
                            }
                        }
                        this.securityLog.saveSafely();
                    }

                    break;
                case 4:
                    if(this.securityLog.getType() == 4) {

                        if(this.securityLog.getType() == 4){
                            ((SecurityLogManager.WifiScanLog)this.securityLog.getSpecificLog())
                                .setSafeStatus(true)
                                .setBSSID(WifiUtils.getBSSID())
                                .setWifiName(WifiUtils.getSSID());
                        }
                        this.securityLog.saveSafely();
                    }

                    break;
                case 8:
                case 72:
                    if(this.securityLog.getType() == 8){

                        for (ScanActionResult scanResult : scanResults) {
                            ((SecurityLogManager.VirusScanLog) this.securityLog.getSpecificLog()).setCountOfAPPScanned(scanResult.appCount);
                            for(SecurityProblemInfo securityProblemInfo : scanResult.problems){
                                ((SecurityLogManager.VirusScanLog)this.securityLog.getSpecificLog()).addRiskPkgName(securityProblemInfo.packageName);
                            }
                        }
                        this.securityLog.saveSafely();
                    }

                    break;

                case 64:
                    if(this.securityLog.getType() == 64){

                        for (ScanActionResult scanResult : scanResults) {
                            ((SecurityLogManager.MalwareScanLog) this.securityLog.getSpecificLog()).setCountOfAPPScanned(scanResult.appCount);
                            for(SecurityProblemInfo securityProblemInfo : scanResult.problems){
                                ((SecurityLogManager.MalwareScanLog)this.securityLog.getSpecificLog()).addRiskPkgName(securityProblemInfo.packageName);
                            }
                        }
                        this.securityLog.saveSafely();
                    }

                    break;

                case 128:
                    if(this.securityLog.getType() == 128){
                        // Count and names come from scannedPkgNames; the log is saved even when
                        // that list is empty.
                        if (scannedPkgNames != null && scannedPkgNames.size() > 0) {

                            ((SecurityLogManager.MultiAppScanLog)this.securityLog.getSpecificLog()).setCountOfAPPScanned(scannedPkgNames.size());
                            for (String pkgName : scannedPkgNames) {
                                ((SecurityLogManager.MultiAppScanLog)this.securityLog.getSpecificLog()).addScannedPkgName(pkgName);
                            }
                        }

                        this.securityLog.saveSafely();
                    }
                    break;

                case 256:
                    if(this.securityLog.getType() == 256) {

                        // Keeps the md5 of the last result; with no results it stays empty.
                        String md5 = "";
                        for (ScanActionResult scanResult : scanResults) {
                            md5 = scanResult.md5;
                        }

                        ((SecurityLogManager.PreScanLog)this.securityLog.getSpecificLog())
                            .setPkgName(this.pkgPath)
                            .setMd5(md5);
                    }

                    this.securityLog.saveSafely();
                    break;
                case 32:
                    // Records only the package name given through setPkgName.
                    if(this.securityLog.getType() == 32){
                        ((SecurityLogManager.SingleAppScanLog)this.securityLog.getSpecificLog()).setPkgName(this.pkgName);
                        this.securityLog.saveSafely();
                    }
                    break;
            }
        }
    }
}
