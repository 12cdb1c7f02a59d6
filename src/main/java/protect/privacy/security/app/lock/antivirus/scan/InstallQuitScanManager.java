/*
 * Reacts to package events from the default EventBus while the install-quit scan setting is on. An
 * unchecked toggle for a package that is not pre-scanned and not in the basic filter list becomes
 * a MonitoredApp, which handleAppRemoved handles at once. If the package is gone, the entry is
 * dropped; otherwise SecurityInstallQuitScanActivity opens with it and the entry is dropped. When
 * the setting is off, the same unchecked event sends an enable prompt while the stored show count
 * is below 3. The map and lock are shared by both steps.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.content.Intent;

import com.framework.lite.config.core.Configurations;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.LabeledToggle;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.stats.StatisticsUtils;
import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.PackageUtils;

import java.util.concurrent.ConcurrentHashMap;

import protect.privacy.security.app.lock.antivirus.activity.SecurityInstallQuitScanActivity;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.pojo.MonitoredApp;
import protect.privacy.security.app.lock.antivirus.notification.NotificationSender;

/**
 * 应用安装卸载扫描，展示扫描结果
 */

public class InstallQuitScanManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static InstallQuitScanManager instance = null;

    /**
     * Package name to MonitoredApp; onEventAsync puts an entry and handleAppRemoved removes it
     * again when the setting is still on.
     */
    private ConcurrentHashMap<String, MonitoredApp> monitoredApps;
    private String lastPackage;
    private String reportTag ="";
    /**
     * Guards the put-then-handle sequence in onEventAsync and the removal after the result screen
     * starts.
     */
    public Object lock = new Object();

    private InstallQuitScanManager() {
        monitoredApps = new ConcurrentHashMap<>();
        lastPackage = "";
        // The isRegistered check keeps this instance from being registered twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    public static InstallQuitScanManager getInstance() {
        if (instance == null) {
            synchronized (InstallQuitScanManager.class) {
                if (instance == null) {
                    instance = new InstallQuitScanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Same preference key the handlers read; the default false means the scan is off until the
     * setting is stored as true.
     */
    public boolean isInstallQuitScanEnable(){
        return PreferenceUtils.getBoolean("install_quit_scan_setting_enable",false);
    }

    /**
     * The parameter shadows the field of the same name, so only the argument is used here.
     */
    private void handleAppRemoved(String lastPackage) {
        MonitoredApp app = monitoredApps.get(lastPackage);
        // The setting is read again here; if it is now off, nothing happens and the map entry
        // stays.
        boolean enable = PreferenceUtils.getBoolean("install_quit_scan_setting_enable",false);
        if (enable) {
            // A package that is no longer installed gets no result screen; its entry is removed
            // and logged with the reason "uninstalled".
            if (!PackageUtils.isAppInstalled(lastPackage)) {
                this.monitoredApps.remove(lastPackage);
                StatisticsUtils.logParamsEventForce("\u5c55\u793a\u65b0\u88c5app\u9000\u51fa\u626b\u63cf\u754c\u9762", "remove monitor app reason","uninstalled");
                return;
            }
            startResultActivity(app);
            // Java monitors are reentrant, so this block does not wait when reached from
            // onEventAsync, which already holds lock.
            synchronized (lock) {
                this.monitoredApps.remove(lastPackage);
                StatisticsUtils.logParamsEventForce("\u5c55\u793a\u65b0\u88c5app\u9000\u51fa\u626b\u63cf\u754c\u9762", "remove monitor app reason","show result success");
            }
        }
    }

    private void startResultActivity(MonitoredApp app) {
        // Started from the application context with the MonitoredApp in the "intent_data" extra,
        // so MonitoredApp must be Serializable or Parcelable for putExtra to accept it.
        Intent intent = IntentUtils.createActivityStartIntent(ApplicationEx.getInstance(),
                SecurityInstallQuitScanActivity.class);
        intent.putExtra("intent_data",app);
        ApplicationEx.getInstance().startActivity(intent);
    }

    /**
     * The toggle label is the package name; toggles that are checked, for pre-scanned packages or
     * for filtered packages return early, so only unchecked toggles are recorded.
     */
    public void onEventAsync(LabeledToggle toggle) {
        boolean enable = PreferenceUtils.getBoolean("install_quit_scan_setting_enable",false);
        if (enable) {
            String pkgName = toggle.label;
            if (ApplicationEx.getInstance().hasPreScannnedForAppInfo(pkgName)) {
                return;
            }
            if (Configurations.getBasicFilterList().contains(pkgName)) {
                return;
            }

            if (toggle.checked) {
                return;
            }

            // Holding lock across the put and handleAppRemoved keeps the record and its removal
            // together for each event.
            synchronized (lock) {
                MonitoredApp info = new MonitoredApp();
                info.checked = toggle.checked;
                info.packageName = pkgName;
                info.addedTime = System.currentTimeMillis();
                this.monitoredApps.put(pkgName, info);
                handleAppRemoved(pkgName);
            }
        } else if (!toggle.checked && PreferenceUtils.getInt("install_quit_scan_notification_show_times", 0) < 3) {
            // While the scan is off, a new app brings the prompt that turns it on.
            NotificationSender.getInstance().sendEnableInstallQuitScan();
        }
    }

}
