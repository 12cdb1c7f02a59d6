/*
 * Lists running apps for memory boosting and stops them. getCanCleanListWrapper returns a copy of
 * a cached list built by loadRunningAppList. That list turns process names into package names and
 * drops duplicates and filtered packages, and can drop packages without an icon or name. A cache
 * older than ten minutes is refreshed on a worker thread while the old copy is returned.
 * removeLastBoostSaveInfo prunes entries stored in PreferenceUtils.boostSaveInfo, doMemoryClean
 * calls restartPackage per entry with timed UI callbacks, and getPromotionInfo derives a shown
 * number from the list size plus a random bonus kept for two hours.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.app.ActivityManager;
import android.content.Context;

import com.framework.lite.config.core.Configurations;
import com.framework.lite.model.domain.ItemRecord;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ProcessUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

public class MemoryBoostManager {

    private static MemoryBoostManager instance=null;

    /**
     * Guarded by its own monitor; an empty list means nothing is loaded yet and forces a
     * synchronous load.
     */
    private ArrayList<ItemRecord> cachedAppList;
    /**
     * Time of the last load, used for the ten-minute freshness check.
     */
    private long lastScanTime;

    private String tag="MemoryBoostManager";

    private Context context;

    private MemoryBoostManager(){
        cachedAppList=new ArrayList<>();
        context= ApplicationEx.getInstance();
    }

    public static MemoryBoostManager getInstance(){
        if(instance==null){
            synchronized (MemoryBoostManager.class){
                if(instance==null){
                    instance=new MemoryBoostManager();
                }
            }
        }
        return instance;
    }


    /**
     * A package qualifies only with both an icon bitmap and a non-empty display name.
     */
    private boolean hasIconAndName(String pkgName) {
        if(AppIconUtils.getAppIconBitmap(pkgName)==null
                || StringUtils.isEmpty(PackageUtils.getNameByPackage(pkgName, false))){
            return false;
        }
        return true;
    }
    /**
     * Example: size 9 gives 5 + (9 - 5) / 2 = 7 with integer division, and size 10 also gives 7; a
     * new bonus of 5 to 10 comes from rounding 5 + Math.random() * 5.
     */
    public int getPromotionInfo(int size){
        // 1、数量为0时
        // 2、数量小于5时
        // 3、数量大于5时
        int baseNumber = 0;
        if (size == 0) {
            return 0;
        }
        if (size < 5) {
            baseNumber = 5;
        } else {
            baseNumber = 5 + (size - 5) / 2;
        }
        // If fewer than two hours have passed since the last draw, the stored bonus is reused so
        // the shown number stays steady.
        if (DateUtils.getOffsetByHours(PreferenceUtils.getLong("boost_last_get_promotion_time", 0L), System.currentTimeMillis()) < 2) {
            return baseNumber + PreferenceUtils.getInt("boost_last_get_promotion", 0);
        }
        int promotion = Math.round(Math.round(5 + Math.random() * 5));
        PreferenceUtils.setLong("boost_last_get_promotion_time", System.currentTimeMillis());
        PreferenceUtils.setInt("boost_last_get_promotion", promotion);
        return baseNumber + promotion;

    }
    /**
     * Mutates the caller's list: after stale boost info is cleared, it drops each entry whose name
     * is in boostSaveInfo with the same type.
     */
    public void removeLastBoostSaveInfo(List<ItemRecord> cleanList ){
        clearStaleBoostInfo();
        int size = cleanList.size();
        // 倒序删除
        for (int i = size - 1; i >= 0; i--) {
            ItemRecord appInfo = cleanList.get(i);
            // Walking from the end keeps the indices of entries not yet visited valid as entries
            // are removed.
            if (PreferenceUtils.boostSaveInfo.containsKey(appInfo.name)) {
                if ( PreferenceUtils.boostSaveInfo.get(appInfo.name).type == appInfo.type) {
                    cleanList.remove(appInfo);
                }
            }
        }
    }

    /**
     * When allowCache is false and the cache is non-empty, the existing list is returned without
     * reloading; the filter flags only take effect when a load runs.
     */
    private  ArrayList<ItemRecord> getCachedCleanList(final boolean needFilter, final boolean needImageAndName, boolean allowCache) {
        synchronized (cachedAppList) {
            // The first load runs while holding the lock, so concurrent callers wait for it
            // instead of loading twice.
            if (cachedAppList.size() == 0) {
                ArrayList<ItemRecord> tmpList = loadRunningAppList(needFilter, needImageAndName);
                cachedAppList.clear();
                cachedAppList.addAll(tmpList);
                lastScanTime=System.currentTimeMillis();
            } else if (allowCache) {
                // 600000 ms is ten minutes; a fresher cache is returned directly.
                if (System.currentTimeMillis() - lastScanTime < 600000L) {
                    return (ArrayList<ItemRecord>) cachedAppList.clone();
                }
                // A stale cache is refreshed on a worker thread, and this call still returns the
                // old contents.
                ThreadUtils.run(new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<ItemRecord> tmpList = loadRunningAppList(needFilter, needImageAndName);
                        // The lock is taken only for the swap, so readers are not blocked during
                        // the slow load.
                        synchronized (cachedAppList) {
                            cachedAppList.clear();
                            cachedAppList.addAll(tmpList);
                            lastScanTime=System.currentTimeMillis();
                        }
                    }
                });
            }
            // ArrayList.clone is shallow, so the ItemRecord objects are shared with the cache.
            return (ArrayList<ItemRecord>) cachedAppList.clone();
        }
    }

    private ArrayList<ItemRecord> loadRunningAppList(boolean needFilter, boolean needImageAndName) {
        ArrayList<ItemRecord> proList = ProcessUtils.getRunningAppList(true);

        List<String> filterList = needFilter ? Configurations.getBasicFilterList() : new ArrayList<>();
        // Holds the packages already kept, so later duplicates are removed.
        Set<String> removedPackages = new HashSet<>();

        // Example: [a, b:remote, b] keeps b at index 2, renames b:remote to b and removes it as a
        // duplicate, then keeps a; of duplicates, the highest index survives.
        for (int i = proList.size() - 1; i >= 0; i--) {
            String packageName = proList.get(i).name;
            if (packageName.contains(":")) {
                packageName = packageName.split(":")[0];
                // The record's name is rewritten in place to the bare package name.
                proList.get(i).name = packageName;
            }
            if (filterList.contains(packageName) || removedPackages.contains(packageName) || (needImageAndName && !hasIconAndName(packageName))) {
                proList.remove(i);
            } else {
                removedPackages.add(packageName);
            }
        }

        return proList;
    }

    /**
     * Clears boostSaveInfo only when a boost time is stored and more than 3600000 ms (one hour)
     * have passed; the 1800000 test holds whenever that does.
     */
    private void clearStaleBoostInfo(){
        long lastBoostTime =  PreferenceUtils.getLong("last_boost_time", 0L);
        long elapsed = System.currentTimeMillis() - lastBoostTime;
        if (elapsed > 1800000L && lastBoostTime != 0 && elapsed > 3600000L) {
            PreferenceUtils.boostSaveInfo.clear();
        }
    }

    public ArrayList<ItemRecord> getCanCleanListWrapper(boolean needFilter,boolean needImageAndName,boolean showCache){
        return getCachedCleanList(needFilter,needImageAndName, showCache);
    }

    /**
     * The whole job runs on a worker thread, with callbacks posted to the UI thread. Example: 3
     * apps and delay 200 schedule onClean at 0, 200 and 400 ms and onCleanFinish at 600 ms.
     */
    public void doMemoryClean(final MemoryCleanCallback callback, final ArrayList<ItemRecord> cleanList, final long delay){
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                if(callback!=null){
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onCleanStart();

                        }
                    });
                }
                final AtomicInteger finishCount=new AtomicInteger(0);
                final ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
                for (final ItemRecord app : cleanList) {
                    // Exceptions from restartPackage are swallowed, so one failure does not stop
                    // the loop, and onClean is still scheduled for that app.
                    try {
                        am.restartPackage(app.name);
                    } catch (Exception e) {
                    }
                    if(callback!=null){
                        ThreadUtils.scheduleTaskOnUiThread(finishCount.getAndIncrement() * delay, new Runnable() {
                            @Override
                            public void run() {
                                // The record's timestamp field is passed as the memory argument.
                                callback.onClean(app.name,app.timestamp);
                            }
                        });

                    }
                }

                if(callback!=null){
                    ThreadUtils.scheduleTaskOnUiThread(finishCount.getAndIncrement()*delay, new Runnable() {
                        @Override
                        public void run() {
                            callback.onCleanFinish();

                        }
                    });

                }

            }
        });
    }

    /**
     * doMemoryClean calls every method here on the UI thread.
     */
    public interface MemoryCleanCallback{

        void onCleanStart();
        void onClean(String appName , long memory);
        void onCleanFinish();

    }

}
