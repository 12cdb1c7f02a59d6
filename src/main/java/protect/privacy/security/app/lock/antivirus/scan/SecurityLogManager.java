/*
 * Builds and stores security log records for scans, Wi-Fi connections and package installs,
 * removals and replacements. createSecurityLog turns an integer type code into one of the
 * SecurityLog subclasses. Each subclass creates a SecurityLogModel for its own code and fills it
 * through its constructor or setters. saveSafely checks the data, then runs the subclass's
 * doRelatedWorkWidthDB on a background thread; that hook may do its own DB work and decides
 * whether the model is saved. The single manager instance registers on EventBus and turns package
 * events into install, uninstall and replace logs, skipping this app and system apps.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LabeledToggle;
import com.framework.lite.model.bean.TitledCount;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.helper.PermissionUtils;
import protect.privacy.security.app.lock.antivirus.helper.WifiUtils;

/**
 * 管理安全模块的LOG
 */
public class SecurityLogManager {
    private static SecurityLogManager instance;

    private static String SECURITY_LOG_TAG = "-security-log-";

    /**
     * The lock is taken on every call, not only the first, so creation happens once even when
     * threads race.
     */
    public static SecurityLogManager getInstance() {

        synchronized (SecurityLogManager.class) {
            if (instance == null) {
                instance = new SecurityLogManager();
            }
        }
        return instance;
    }


    /**
     * Codes that need extra data (2048, 4096, 8192) fall to DefaultLog here. Codes 1 and 16 both
     * give AllScanLog, and 8 and 72 both give VirusScanLog. Those constructors fix the model type,
     * so createSecurityLog(16).getType() returns 1 and 72 comes back as 8. Any other code gives
     * DefaultLog.
     */
    public static SecurityLog createSecurityLog(int type) {
        SecurityLog securityLog = null;
        switch (type) {
            case 4:
                securityLog = new WifiScanLog();
                break;

            case 32:
                securityLog = new SingleAppScanLog();
                break;

            case 256:
                securityLog = new PreScanLog();
                break;
            case 1:
            case 16:
                securityLog = new AllScanLog();
                break;
            case 128:
                securityLog = new MultiAppScanLog();
                break;

            case 8:
            case 72:
                securityLog = new VirusScanLog();
                break;

            case 64:
                securityLog = new MalwareScanLog();
                break;
            case 1024:
                securityLog = new WifiConnectedLog();
                break;
            default:
                securityLog = new DefaultLog();
                break;

        }

        return securityLog;
    }

    /**
     * Only 2048 and 4096 use data, as the package name. Any other code ignores it and gives
     * DefaultLog.
     */
    public static SecurityLog createSecurityLog(int type, String data) {
        SecurityLog securityLog = null;
        switch (type) {
            case 2048:
                securityLog = new AppInstalledLog(data);
                break;

            case 4096:
                securityLog = new AppUninstalledLog(data);
                break;

            default:
                securityLog = new DefaultLog();
                break;
        }

        return securityLog;
    }

    /**
     * For 8192 the TitledCount title becomes the package name and its count the previous version
     * code. AppReplacedLog's DB hook later overwrites that version code.
     */
    public static SecurityLog createSecurityLog(int type, TitledCount titledCount) {
        SecurityLog securityLog = null;
        switch (type) {
            case 8192:
                securityLog = new AppReplacedLog(titledCount.title, titledCount.count);
                break;

            default:
                securityLog = new DefaultLog();
                break;
        }

        return securityLog;
    }

    /**
     * Private, so instances come only from getInstance. Registering here is what lets the
     * onEventAsync handlers below receive events.
     */
    private SecurityLogManager() {
        EventBus.getDefault().register(this);
    }

    /**
     * 记录WIFI状态发生变化的行为
     */
    public void addWifiStateChangeLog() {
        // WifiConnectedLog reads the current network when it is built. If that gives no BSSID,
        // checkDataValid fails and nothing is written.
        createSecurityLog(1024).saveSafely();


    }


    public void onEventAsync(KeyToggle toggle) {
        // A KeyToggle with enabled false becomes an uninstall log (4096) for the package in key.
        // This app and system apps are not logged.
        if(!toggle.enabled && !toggle.key.equals(ApplicationEx.getInstance().getPackageName()) && !PackageUtils.isSystemApp(toggle.key))
            createSecurityLog(4096, toggle.key).saveSafely();
    }

    public void onEventAsync(LabeledToggle toggle) {
        // A LabeledToggle with checked false becomes an install log (2048) for the package in
        // label, with the same exclusions as the uninstall case.
        if (!toggle.checked && !toggle.label.equals(ApplicationEx.getInstance().getPackageName()) && !PackageUtils.isSystemApp(toggle.label))
            createSecurityLog(2048, toggle.label).saveSafely();

    }

    public void onEventAsync(TitledCount replaced)
    {
        // Every replace event is logged unless the package is this app or a system app. The title
        // is the package and the count is the earlier version.
        if (!replaced.title.equals(ApplicationEx.getInstance().getPackageName()) && !PackageUtils.isSystemApp(replaced.title)) {
            createSecurityLog(8192, replaced).saveSafely();
        }
    }

    /**
     * Log对象，记录相关log数据。<BR>
     * 1/避免LOG的重复记录 <BR>
     * 2/流程中 LOG数据的保存，中断，更新<BR>
     *
     */
    public static abstract class SecurityLog {
        /**
         * Set by each subclass constructor. The base methods check it for null before use.
         */
        protected SecurityLogModel model;


        /**
         * Unchecked cast: the caller's target type picks T, and a mismatch shows up as
         * ClassCastException where the result is assigned.
         */
        public <T extends SecurityLog> T getSpecificLog() {
            return (T) this;
        }

        /**
         * A true result only means the data passed checkDataValid. The write happens later on
         * another thread, and doRelatedWorkWidthDB can still stop it.
         */
        public boolean saveSafely() {
            boolean valid = checkDataValid();
            if (valid) {
                saveInBackground();
            }
            return valid;
        }



        /**
         * check the log data for DB operation
         *
         * @return true, if the log is valid
         */
        protected boolean checkDataValid() {
            // The default accepts any data. WifiScanLog and WifiConnectedLog require a BSSID.
            return true;
        }

        /**
         * 相关的后续处理有机会去加入内置的处理流程
         *
         * @return：true 如果有后续处理
         */
        protected boolean doRelatedWorkWidthDB() {
            // Runs on the background thread before the save. A false return means the override
            // handled the DB itself, and the model is not saved.
            return true;
        }


        private void saveInBackground() {
            ThreadUtils.run(new Runnable() {
                @Override
                public void run() {
                    if (model != null) {
                        boolean doNext = doRelatedWorkWidthDB();
                        if (doNext) {
                            // listToStr runs right before save, after the hook has had its chance
                            // to change the model.
                            model.listToStr();
                            model.save();
                        }
                    }

                }
            });
        }


        public SecurityLog setTimeConsume() {
            if (model != null) {
                // Example: eventStartedTime 1000 and a current time of 4500 give a timeConsume of
                // 3500 ms. With no model nothing is set, and the chain still continues.
                model.timeConsume = System.currentTimeMillis() - model.eventStartedTime;
            }

            return this;
        }


        public int getType() {
            // Returns -1 when no model exists.
            return model != null ? model.type : -1;
        }

        @Override
        public String toString() {
            return model != null ? model.toString() : "null";
        }

    }

    /**
     * 存储 WIFI的扫描日志，并且对于包含的应用需要同步记录
     */
    public static class WifiScanLog extends SecurityLog {
        public WifiScanLog() {
            super();
            model = SecurityLogModel.createLogMode(4);
        }

        @Override
        protected boolean checkDataValid() {
            // saveSafely rejects a Wi-Fi scan record that has no BSSID.
            return !StringUtils.isEmpty(model.BSSID);
        }

        public WifiScanLog setBSSID(String BSSID) {
            model.BSSID = BSSID;
            return this;
        }

        public WifiScanLog setWifiName(String wifName) {
            model.wifi_name = wifName;
            return this;
        }

        public WifiScanLog setSafeStatus(Boolean isSafe) {
            // Stored as the text true or false.
            model.isSafe = isSafe.toString();
            return this;
        }

    }


    /**
     * MD5 检查的安全日志记录
     */
    public static class PreScanLog extends SecurityLog {
        public PreScanLog() {
            super();
            model = SecurityLogModel.createLogMode(256);
        }

        public PreScanLog setPkgName(String pkgName) {
            model.pkgName = pkgName;
            model.appName = PackageUtils.getNameByPackage(model.pkgName);
            model.appVersionCode = PackageUtils.getAppVersionCode(ApplicationEx.getInstance(), model.pkgName);
            // Marks the app as scanned and fills its display name and version code from the
            // installed package at call time.
            model.hasScanned = Boolean.valueOf(true).toString();
            return this;
        }

        public void setMd5(String md5) {
            // The digest is kept in model.wifi_name. Unlike setPkgName, this setter returns
            // nothing, so it cannot be chained.
            model.wifi_name = md5;
        }


    }


    /**
     * 全盘扫描的SECURITY_LOG
     */
    public static class AllScanLog extends SecurityLog {
        public AllScanLog() {
            super();
            model = SecurityLogModel.createLogMode(1);
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            // Updates the app scan status in the DB before this record is saved. Returning true
            // lets the record itself be written.
            SecurityLogDao.setAppScanStatusSync();
            return true;
        }

        public AllScanLog setCountOfAPPScanned(int appCount) {
            model.appScannedAmount = appCount;
            return this;
        }


        public AllScanLog addRiskPkgName(String pkgName) {
            model.addRiskPkgName(pkgName);
            return this;
        }

    }

    /**
     * VirusScanLog
     */
    public static class VirusScanLog extends SecurityLog {
        public VirusScanLog() {
            super();
            model = SecurityLogModel.createLogMode(8);
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            // The same DB step as AllScanLog, taken before this record is saved.
            SecurityLogDao.setAppScanStatusSync();
            return true;
        }

        public VirusScanLog setCountOfAPPScanned(int appCount) {
            model.appScannedAmount = appCount;
            return this;
        }


        /**
         * Each call adds the package and sets isSafe to false. Nothing in this class sets it back.
         */
        public void addRiskPkgName(String pkgName) {
            model.addRiskPkgName(pkgName);
            //此种情况下(有风险应用)，安全状态一次基本就定了
            model.isSafe = Boolean.toString(false);
        }
    }

    /**
     * MalwareScanLog
     */
    public static class MalwareScanLog extends SecurityLog {
        public MalwareScanLog() {
            super();
            model = SecurityLogModel.createLogMode(64);
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            // The same DB step as AllScanLog and VirusScanLog.
            SecurityLogDao.setAppScanStatusSync();
            return true;
        }

        public MalwareScanLog setCountOfAPPScanned(int appCount) {
            model.appScannedAmount = appCount;
            return this;
        }


        /**
         * As in VirusScanLog, adding any package marks the record unsafe.
         */
        public void addRiskPkgName(String pkgName) {
            model.addRiskPkgName(pkgName);
            //此种情况下(有风险应用)，安全状态一次基本就定了
            model.isSafe = Boolean.toString(false);
        }
    }

    /**
     * 批量扫描应用
     */
    public static class MultiAppScanLog extends SecurityLog {
        public MultiAppScanLog() {
            super();
            model = SecurityLogModel.createLogMode(128);
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            // 确保管理器实例已创建并注册事件
            SecurityLogManager.getInstance();
            // Sets the scan status one by one for each package the DAO reports as unscanned, with
            // validOnly true.
            ArrayList<String> pkgList = SecurityLogManager.getUnScannedApp(true);
            for (final String pkgName : pkgList) {
                SecurityLogDao.setAppScanStatusSync(pkgName);
            }
            // False: the batch scan record itself is never stored, only the per-app status changes
            // above.
            return false;
        }

        public MultiAppScanLog setCountOfAPPScanned(int appCount) {
            model.appScannedAmount = appCount;
            return this;
        }

        public MultiAppScanLog addScannedPkgName(String pkgName) {
            // Scanned packages go into the model's risk-package list, the same list the other scan
            // logs use for risky apps.
            model.addRiskPkgName(pkgName);
            return this;
        }

    }


    /**
     * 扫描单个应用
     */
    public static class SingleAppScanLog extends SecurityLog {
        public SingleAppScanLog() {
            super();
            model = SecurityLogModel.createLogMode(32);
        }


        /**
         * @param pkgName,扫描应用的包名
         */
        public void setPkgName(String pkgName) {
            // Fills the same fields as PreScanLog.setPkgName, but returns nothing, so it ends a
            // chain.
            model.pkgName = pkgName;
            model.appName = PackageUtils.getNameByPackage(model.pkgName);
            model.appVersionCode = PackageUtils.getAppVersionCode(ApplicationEx.getInstance(), model.pkgName);
            model.hasScanned = Boolean.valueOf(true).toString();
        }

    }


    /**
     * 更新应用替换的安全日志
     */
    public static class AppReplacedLog extends SecurityLog {
        /**
         * versionCodePre starts as the event's count but is replaced in doRelatedWorkWidthDB.
         * hasScanned and isSafe both start as false.
         */
        public AppReplacedLog(String pkgName, int versionCodePre) {
            model = SecurityLogModel.createLogMode(8192);
            model.pkgName = pkgName;
            model.appName = PackageUtils.getNameByPackage(pkgName);
            model.hasScanned = Boolean.toString(false);
            model.isSafe = Boolean.toString(false);
            model.appVersionCode = PackageUtils.getAppVersionCode(ApplicationEx.getInstance(), pkgName);
            model.versionCodePre = versionCodePre;
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            // The highest version the log table holds for this package replaces the constructor
            // value. Permission tags are read here, at save time, not at construction.
            model.versionCodePre = SecurityLogDao.queryHighestAppVersion(model.pkgName);
            ArrayList<Integer> permissionList = PermissionUtils.getPermissionWithoutAddition(model.pkgName).getPermissionTagList();
            model.setPermissionList(permissionList);
            return true;
        }


    }


    /**
     * 删除应用卸载的安全日志
     */
    public static class AppUninstalledLog extends SecurityLog {
        public AppUninstalledLog(String data) {
            model = SecurityLogModel.createLogMode(4096);
            // The name and version code are looked up through PackageUtils when the event is
            // handled.
            model.pkgName = data;
            model.appName = PackageUtils.getNameByPackage(data);
            model.hasScanned = Boolean.toString(false);
            model.isSafe = Boolean.toString(false);
            model.appVersionCode = PackageUtils.getAppVersionCode(ApplicationEx.getInstance(), data);
        }

        @Override
        protected boolean doRelatedWorkWidthDB() {
            //处理应用卸载的情况
            SecurityLogDao.deleteByPkgNameSync(model.pkgName, model.appVersionCode, 4096);
            // Returning false means no uninstall record is written. The rows for this package,
            // version and type 4096 are deleted instead.
            return false;
        }

    }

    /**
     * 添加应用安装的安全日志
     */
    public static class AppInstalledLog extends SecurityLog {
        /**
         * No hook override, so the default true lets the install record be saved. Permission tags
         * are read when the event is handled.
         */
        public AppInstalledLog(String data) {
            model = SecurityLogModel.createLogMode(2048);
            model.pkgName = data;
            model.appName = PackageUtils.getNameByPackage(data);
            model.hasScanned = Boolean.toString(false);
            model.appVersionCode = PackageUtils.getAppVersionCode(ApplicationEx.getInstance(), data);
            ArrayList<Integer> permissionList = PermissionUtils.getPermissionWithoutAddition(data).getPermissionTagList();
            model.setPermissionList(permissionList);

        }
    }


    public static class DefaultLog extends SecurityLog {
        /**
         * Catch-all for unmatched codes. Validation and the hook keep their defaults, so it goes
         * through saveSafely like any other record.
         */
        public DefaultLog() {
            model = SecurityLogModel.createLogMode(-1);
        }
    }

    public static class WifiConnectedLog extends SecurityLog {
        public WifiConnectedLog() {
            super();
            model = SecurityLogModel.createLogMode(1024);
            // BSSID, SSID and the password check come from the connection current at construction,
            // not at save time.
            model.BSSID = WifiUtils.getBSSID();
            model.wifi_name = WifiUtils.getSSID();
            model.hasScanned = Boolean.toString(false);
            //Synchronized with multithread
            synchronized (model.timeList) {
                model.timeList.add(System.currentTimeMillis());
            }

            // isSafe is true when WifiUtils reports a password for the SSID.
            model.isSafe = Boolean.valueOf(WifiUtils.checkWifiHasPassword(model.wifi_name)).toString();
        }

        @Override
        protected boolean checkDataValid() {
            return !StringUtils.isEmpty(model.BSSID);
        }

        /**
         * 处理重复LOG记录问题，更新已有的SAFELOG
         */

        @Override
        protected boolean doRelatedWorkWidthDB() {

            // Rows with an empty BSSID are deleted as they are met. The first row whose BSSID
            // matches is updated in place and the loop stops, so rows after it are not cleaned. A
            // new row is appended when no row matches or the update of the matching one fails.
            List<SecurityLogModel> list = SecurityLogDao.queryWiFiConnectedByBSSIDSync();
            boolean toAppend = true;
            for (SecurityLogModel logModel : list) {
                if (StringUtils.isEmpty(logModel.BSSID)) {
                    logModel.delete();
                } else if (logModel.BSSID.equals(model.BSSID)) {
                    toAppend = !SecurityLogDao.updateWiFiConnectedLog(model, logModel);
                    break;
                }
            }

            return toAppend;
        }


    }


    /**
     * Text label for each code. Code 72, which createSecurityLog maps to VirusScanLog, is not
     * listed here and gives default. The install and uninstall labels end in a colon and a space.
     */
    public static String getLogTypeDes(int logType) {
        String des = "default";
        switch (logType) {
            case 4:
                des = "WIFIScanLog";
                break;

            case 32:
                des = "SingleAPPScanLog";
                break;

            case 256:
                des = "PreScanLog";
                break;
            case 1:
            case 16:
                des = "ALLScanLog";
                break;
            case 128:
                des = "MultiAppScanLog";
                break;
            case 8:
                des = "VirusScanLog";
                break;
            case 64:
                des = "MalwareScanLog";
                break;
            case 1024:
                des = "WiFiConnectedLog";
                break;
            case 2048:
                des = "app installed: ";
                break;
            case 4096:
                des = "app uninstalled: ";
                break;
            case 8192:
                des = "app replaceAp";
                break;

            default:
                break;
        }

        return des;

    }


    /**
     * 获取没有扫描过的应用列表
     */
    public static ArrayList<String> getUnScannedApp(final boolean validOnly)
    {
        // Keeps the DB row order, and a package listed in several rows appears that many times.
        ArrayList<String> pkgList = new ArrayList<String>();
        List<SecurityLogModel> list = SecurityLogDao.queryUnScanAppSync(validOnly);
        for(SecurityLogModel log : list)
        {
            pkgList.add(log.pkgName);
        }


        return pkgList;

    }

    @Override
    protected void finalize() {
        // Unregisters only while still registered, so a repeated call does nothing.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

}
