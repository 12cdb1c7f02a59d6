/*
 * Caches two lists of package names awaiting a scan: apps from SecurityLogManager and upgraded
 * apps from SecurityLogDao. Each list loads lazily on the first request under its own lock. Events
 * from the default EventBus set one list or both back to null, so the next getUnScannedApp reloads
 * them.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import java.util.ArrayList;
import java.util.List;

import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LabeledToggle;

import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;

public class UnScannedAppCache {

    /**
     * volatile lets the double-checked locking in getsInstance publish a fully built instance.
     */
    private static volatile UnScannedAppCache instance=null;

    private UnScannedAppCache(){
        // Registered on construction, so reset events arrive as soon as the instance exists.
        EventBus.getDefault().register(this);
    }

    /**
     * Null means not yet loaded or reset by an event.
     */
    private ArrayList<String> unScannedApps;
    private Object unScannedLock=new Object();

    /**
     * Upgraded apps awaiting a scan, with names made unique at load; null means reload on the next
     * request.
     */
    private ArrayList<String> upgradedUnScannedApps;
    private Object upgradedLock=new Object();


    public static UnScannedAppCache getsInstance(){

        if(instance==null){
            synchronized (UnScannedAppCache.class){
               if(instance==null){
                   instance=new UnScannedAppCache();
               }
            }
        }
        return instance;
    }


    /**
     * Returns a fresh list, so callers cannot change the caches; with showUpgraded, upgraded names
     * follow the plain ones, and a name in both lists appears twice.
     */
    public ArrayList<String> getUnScannedApp(boolean showUpgraded) {

        ArrayList<String> result=new ArrayList<>();

        synchronized (unScannedLock){

            if(unScannedApps==null){
                unScannedApps=new ArrayList<>();
                List<String> unscannedAppList = SecurityLogManager.getUnScannedApp(false);
                unScannedApps.addAll(unscannedAppList);

            }
            result.addAll(unScannedApps);

        }


        if(showUpgraded){


            synchronized (upgradedLock){
                if(upgradedUnScannedApps==null){
                    upgradedUnScannedApps=new ArrayList<>();
                    List<SecurityLogModel> securityLogModels = SecurityLogDao.queryUnScanUpgratedAppSync();
                    for(SecurityLogModel logModel:securityLogModels){
                        // Duplicates are removed only within the upgraded list.
                        if(!upgradedUnScannedApps.contains(logModel.pkgName)) {
                            upgradedUnScannedApps.add(logModel.pkgName);
                        }
                    }

                }
                result.addAll(upgradedUnScannedApps);

            }

        }

        return result;
    }

    /**
     * A checked toggle resets the upgraded list, and an unchecked one resets the plain list.
     */
    public void onEventAsync(LabeledToggle toggle){

        if(toggle.checked){



            synchronized (upgradedLock){
                upgradedUnScannedApps=null;

            }
        }else {


            synchronized (unScannedLock) {
                unScannedApps = null;
            }
        }

    }

    /**
     * Any KeyToggle resets both lists.
     */
    public void onEventAsync(KeyToggle keyToggle){

        synchronized (unScannedLock) {
            unScannedApps = null;
        }

        synchronized (upgradedLock){
            upgradedUnScannedApps=null;
        }
    }

}
