/*
 * Keeps in-memory copies of the checked and ignored Wi-Fi tables, the installed-package list and
 * per-package scan entries, behind one lazily created instance. The constructor registers the
 * instance on EventBus and loads both Wi-Fi tables on a background thread, and the notify methods
 * repeat those loads after the DB changes. The package list and the scan entries are filled on
 * demand by getPackageListToScan and getPkgInfoCache. The EventBus handlers for package events
 * drop them again. Each map is guarded by its own monitor, while the package list shares the class
 * lock that getInstance also uses.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.content.pm.PackageInfo;

import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LabeledToggle;
import com.framework.lite.model.bean.TitledCount;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.scan.action.CloudScanClient;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiInfoDao;
import protect.privacy.security.app.lock.antivirus.model.dao.WifiNoCheckDao;
import protect.privacy.security.app.lock.antivirus.model.event.CheckedWifiReloadedEvent;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfo;
import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfoNoCheck;
import protect.privacy.security.app.lock.antivirus.helper.AppPackages;

public class SecurityCacheManager {
    /**
     * Created once by getInstance and never reset here.
     */
    private static SecurityCacheManager instance = null;
    // 缓存wifi,和其忽略次数
    private Map<String, WifiInfo> wifiInfoCache = new HashMap<>();
    /**
     * BSSID to the number of times the network was left unchecked, mirrored from WifiNoCheckDao by
     * reloadNoCheckedWifi.
     */
    private Map<String, Integer> noCheckedWifiCounts = new HashMap<>();

    /**
     * Package name to the entry returned by CloudScanClient.populatePkgInfo. Callers lock on the
     * map itself, even though it is a ConcurrentHashMap, so the lookup and the insert in
     * getPkgInfoCache happen as one step.
     */
    private Map<String, com.lorlebex.sdk.b.e> pkgInfoCache = new ConcurrentHashMap<>();
    /**
     * The last list read by getPackageListToScan and the time it was read, in epoch milliseconds.
     * A null list with a time of 0 means nothing is cached.
     */
    private ArrayList<PackageInfo> packageInfoCache;
    private long cacheTime;

    /**
     * The isRegistered check prevents a second register call. The DB loads run off the calling
     * thread, so until they finish isCheckedWifi answers false for any non-empty BSSID.
     */
    private SecurityCacheManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        // 从DB中加载数据
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                reloadCheckedWifi();
                reloadNoCheckedWifi();
            }
        });
    }

    public static SecurityCacheManager getInstance() {
        if (instance == null) {
            synchronized (SecurityCacheManager.class) {
                // The second null check inside the lock stops two threads that both passed the
                // first check from each building an instance.
                if (instance == null) {
                    instance = new SecurityCacheManager();
                }
            }
        }

        return instance;
    }

    // 通知WIFI信息发生变更，重新加载
    public void notifyWifiInfoChanged() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                reloadCheckedWifi();
            }
        });
    }

    // 查询一个WIFI是否被检测过
    public boolean isCheckedWifi(String bssid) {
        // 如果BSSID为空，算作已经检测过
        if (StringUtils.isEmpty(bssid)) {
            return true;
        }

        synchronized (wifiInfoCache) {
            return wifiInfoCache.containsKey(bssid);
        }
    }

    // 通知未检测WIFI信息发生变更，重新加载
    public void notifyWifiInfoNoCheckChanged() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                reloadNoCheckedWifi();
            }
        });
    }

    public void removeNoCheckedWifi(final String bssid) {
        // Deletes from the DB only when the BSSID is in the loaded map. The map entry itself stays
        // until the next reloadNoCheckedWifi.
        if (noCheckedWifiCounts.containsKey(bssid)) {
            WifiNoCheckDao.removeNoCheckedWifiInfo(bssid);
        }
    }

    public void saveNoCheckedWifi(final String bssid) {
        synchronized (noCheckedWifiCounts) {
            // Example: a stored count of 2 gives count 3, which a background update writes. The
            // map is not changed here, so a second call before a reload computes 3 again. A new
            // BSSID is inserted with 1 on the calling thread.
            if (noCheckedWifiCounts.containsKey(bssid)) {
                final int count = noCheckedWifiCounts.get(bssid) + 1;
                ThreadUtils.run(new Runnable() {
                    @Override
                    public void run() {
                        WifiNoCheckDao.updateNoCheckedWifiInfo(bssid, count);
                    }
                });
            } else {
                WifiNoCheckDao.addNoCheckedWifiInfo(bssid, 1);
            }
        }
    }


    private void reloadNoCheckedWifi() {
        // The DB read happens before the lock is taken, so readers of the map are blocked only
        // during the clear-and-fill. Duplicate BSSIDs in the list keep the last count.
        List<WifiInfoNoCheck> list = WifiNoCheckDao.getNoCheckedWifiList();
        synchronized (noCheckedWifiCounts) {
            noCheckedWifiCounts.clear();
            for (WifiInfoNoCheck wifiInfoNoCheck : list) {
                noCheckedWifiCounts.put(wifiInfoNoCheck.bssid, wifiInfoNoCheck.noCheckTimes);
            }
        }
    }

    /**
     * 这里是缓存PackageInfo的基本信息，为了提高效率
     *
     * @param packageList 需要获取扫描信息的应用列表
     * @return 对应的扫描信息列表
     */
    public ArrayList<com.lorlebex.sdk.b.e> getPkgInfoCache(CloudScanClient cloudScanClient, ArrayList<PackageInfo> packageList) {
        // A package whose scan info cannot be read is skipped and the loop goes on, so the list
        // can be shorter than packageList.
        ArrayList<com.lorlebex.sdk.b.e> pkgs = new ArrayList<>();
        // The lock is held across the populatePkgInfo calls, so concurrent callers run one after
        // another.
        synchronized (pkgInfoCache) {
            for (PackageInfo info : packageList) {
                try {
                    com.lorlebex.sdk.b.e pkgScanInfo = pkgInfoCache.get(info.packageName);
                    if(pkgScanInfo == null){
                        pkgScanInfo = cloudScanClient.populatePkgInfo( info.packageName, info.applicationInfo.publicSourceDir );
                        // The entry is stored under its own getPkgName(), while the lookup above
                        // uses info.packageName, so a later call finds it only when the two names
                        // match.
                        pkgInfoCache.put(pkgScanInfo.getPkgName(), pkgScanInfo);
                    }
                    pkgs.add(pkgScanInfo);
                } catch (Exception e) {
                }
            }
        }
        return pkgs;
    }

    /**
     * With isCheckChanged true, a cached list younger than 30*60*1000 = 1,800,000 ms (30 minutes)
     * is reused. With false, the installed packages are always read again and the timer restarts.
     * Example: a list cached 10 minutes ago is returned as a copy, while one cached 31 minutes ago
     * is read again.
     */
    public ArrayList<PackageInfo> getPackageListToScan(boolean isCheckChanged) {
        synchronized (SecurityCacheManager.class) {
            //非安全扫描，则不用使用CACHE，保持和app完全一致
            if (packageInfoCache != null && isCheckChanged && System.currentTimeMillis()-cacheTime<30*60*1000){
                // clone is a shallow copy: callers can add or remove items without touching the
                // cache, but the PackageInfo objects are shared.
                return (ArrayList<PackageInfo>)packageInfoCache.clone();
            }
            packageInfoCache = (ArrayList<PackageInfo>) AppPackages.getLocalAppsPkgInfo(ApplicationEx.getInstance());
            cacheTime = System.currentTimeMillis();
            return (ArrayList<PackageInfo>)packageInfoCache.clone();
        }
    }

    private void clearPackageCache(){
        synchronized (SecurityCacheManager.class) {
            // A null list plus a zero time makes the next getPackageListToScan call read the
            // packages again, whatever its argument.
            this.packageInfoCache = null;
            this.cacheTime = 0;
        }
    }

    private void removeProblemInfoByPackage(String packageName){
        // The DAO receives a SecurityProblemInfo with only packageName filled, and false as its
        // second argument.
        SecurityProblemInfo si = new SecurityProblemInfo();
        si.packageName = packageName;
        SecurityProblemDao.removeProblemInfo(si, false);
    }

    private void reloadCheckedWifi() {
        List<WifiInfo> list = WifiInfoDao.getCheckedWifiList();
        synchronized (wifiInfoCache) {
            wifiInfoCache.clear();
            for (WifiInfo wifiInfo : list) {
                wifiInfoCache.put(wifiInfo.bssid, wifiInfo);
            }
        }
        // Posted after the lock is released, on every reload including the one started by the
        // constructor.
        EventBus.getDefault().post(new CheckedWifiReloadedEvent());
    }

    /**
     * Reached through the EventBus registration made in the constructor. SecurityLogManager turns
     * this same event type into AppInstalledLog records. Only the package list is dropped here;
     * the scan entries stay.
     */
    public void onEventAsync(LabeledToggle event) {
        clearPackageCache();
    }

    /**
     * For the package named by event.key, drops the package list, that package's stored security
     * problems and its cached scan entry. SecurityLogManager logs the same event type as an
     * uninstall.
     */
    public void onEventAsync(KeyToggle event) {
        clearPackageCache();
        removeProblemInfoByPackage(event.key);
        removeSecurityPkgInfoMapByPkgName(event.key);
    }

    public void onEventAsync(TitledCount event){
        // Only the scan entry for event.title is dropped. The package list keeps its cached copy
        // until the 30 minutes pass.
        removeSecurityPkgInfoMapByPkgName(event.title);
    }

    public void prepareUploadPkgInfoList(){
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Fills the scan cache only when it is empty. The list returned by getPkgInfoCache
                // is discarded; what matters is the entries left in pkgInfoCache.
                // getPackageListToScan(true) may reuse a list up to 30 minutes old.
                if(pkgInfoCache.size() <=0){
                    ArrayList<PackageInfo> pkgs = new ArrayList<>();
                    CloudScanClient cloudScanClient = CloudScanClient.createCloudScanClient();
                    pkgs.addAll(SecurityCacheManager.this.getPackageListToScan(true));
                    SecurityCacheManager.this.getPkgInfoCache(cloudScanClient, pkgs);
                }
            }
        });
    }

    public void removeSecurityPkgInfoMapByPkgName( String pkgName ){
        synchronized (pkgInfoCache) {
            try{
                // ConcurrentHashMap rejects a null key with NullPointerException. The empty catch
                // swallows it, so a null name is ignored.
                pkgInfoCache.remove(pkgName);
            }catch (Exception e){
            }
        }
    }
}
