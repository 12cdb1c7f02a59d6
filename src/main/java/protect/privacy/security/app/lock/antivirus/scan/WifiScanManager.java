/*
 * Runs a background Wi-Fi safety check for one network and reports the outcome in a notification.
 * startBackgroundScan cancels any running check, stores the network's ssid, display name and tag,
 * and then drives a ScanActionGroup. The group's callback runs one action after another and folds
 * each result's safe flag into notifyEnabled. When the chain ends, the stored values and that
 * verdict go to NotificationSender, and a StringMatcher carrying the ssid is posted on the
 * EventBus. Leaving Wi-Fi removes the check notification.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import android.widget.Toast;

import com.framework.lite.event.EventBus;
import com.framework.lite.utils.NetworkUtils;
import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.StringUtils;
import com.framework.lite.utils.ToastUtils;
import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;
import protect.privacy.security.app.lock.antivirus.model.event.NetworkChangeEvent;
import protect.privacy.security.app.lock.antivirus.model.bean.StringMatcher;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanAction;
import protect.privacy.security.app.lock.antivirus.scan.action.ScanActionGroup;

/**
 * @description  wifi扫描管理类
 */

public class WifiScanManager {

    private static WifiScanManager instance = null;

    private ArrayList<SecurityProblemInfo> problems = new ArrayList<>();
    private ScanActionGroup scanner;
    private AtomicBoolean scanning = new AtomicBoolean(false);

    /**
     * Values of the latest started scan, which notifyScanResult reads when the chain ends.
     */
    private String ssid = "";
    private String wifiName = "";
    private String wifiTag;
    /**
     * The combined safe verdict of all finished actions, reset to true at each scan start.
     */
    private boolean notifyEnabled = true;

    /**
     * Registration is paired with the unregister call in finalize.
     */
    public WifiScanManager() {
        EventBus.getDefault().register(this);
    }

    public static WifiScanManager getInstance() {
        if (instance == null) {
            synchronized (ManagerLock.class) {
                if (instance == null) {
                    instance = new WifiScanManager();
                }
            }
        }

        return instance;
    }

    @Override
    protected void finalize() throws Throwable {
        EventBus.getDefault().unregister(this);
        super.finalize();
    }

    public void onEventMainThread(NetworkChangeEvent ev) {
        if (!NetworkUtils.isConnectedWifi(ApplicationEx.getInstance())) {
            NotificationSender.getInstance().removeWifiCheckNotification();
        }
    }

    public void startBackgroundScan(String wifiSsid, String name, String tag) {

        // A scan needs an ssid. With an empty one, nothing is cancelled, reset or shown.
        if (StringUtils.isEmpty(wifiSsid)) {
            return;
        }

        // A check still in progress is cancelled before the shared fields are overwritten for the
        // new network.
        if (scanning.get() && scanner != null) {
            scanner.cancel();
        }

        // wifi ssid
        ssid = wifiSsid;

        // wifi name
        String wifiNameTxt = name;
        // Without a name, the resource text for the current network is used, both in the toast and
        // in the result notification.
        if (StringUtils.isEmpty(name)) {
            wifiNameTxt = ResourceUtils.getString(R.string.wifi_current);
        }
        wifiName = wifiNameTxt;

        wifiTag = tag;

        // 开始自动检测wifi安全状态
        ToastUtils.showToast(String.format(ResourceUtils.getString(R.string.wifi_start_auto_check), wifiNameTxt), Toast.LENGTH_LONG);

        problems.clear();
        notifyEnabled = true;
        scanner = new ScanActionGroup(new ScanAction.ScanActionCallback() {
            // 扫描进行中
            @Override
            public void onScanActionUpdated(ScanActionResult result) {
            }

            // 扫描开始
            @Override
            public void onScanActionStart(ScanActionResult result) {
            }

            // 扫描结束
            @Override
            public void onScanActionFinish(ScanActionResult result) {

                ArrayList<ScanActionResult> results = new ArrayList<>();
                results.add(result);
                scanner.logWhenFinished(results);
                // The network is safe only when every check passes.
                notifyEnabled &= result.safe;

                // A finished action that reports no success ends the chain early, even when more
                // actions remain. Its safe flag has already been applied.
                if (!scanner.isLastAction() && result.success) {
                    // 执行下一个扫描
                    scanner.runNextAction();

                } else {
                    // 扫描结束
                    scanning.set(false);
                    onScanFinished();
                }
            }

            @Override
            public void onError(ScanActionResult result) {

                ArrayList<ScanActionResult> results = new ArrayList<>();
                results.add(result);
                scanner.logWhenFinished(results);

                // An error does not change the verdict and does not stop the chain. Only an error
                // from the last action ends it.
                if (scanner.isLastAction()) {
                    scanning.set(false);
                    onScanFinished();

                } else {
                    // 执行下一个扫描
                    scanner.runNextAction();
                }
            }
        }, 4);

        scanner.init();
        scanner.start();
        scanning.set(true);
    }

    private void onScanFinished() {

        // 显示检测结果
        notifyScanResult();

        // The ssid is posted wrapped in a StringMatcher event after the notification is sent.
        EventBus.getDefault().post(new StringMatcher(ssid));
    }

    /** 显示检测结果 */
    private void notifyScanResult() {
        // notifyEnabled is passed as the final flag. It is true only when no finished action
        // reported the network as unsafe.
        NotificationSender.getInstance().sendWifiScannedResultNotification(wifiName, ssid, wifiTag, notifyEnabled);
    }
}
