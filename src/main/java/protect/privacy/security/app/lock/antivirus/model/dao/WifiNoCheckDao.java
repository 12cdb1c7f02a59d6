/*
 * Tracks per-BSSID no-check counts in WifiInfoNoCheck rows. Every successful add, remove or update
 * is followed by SecurityCacheManager.notifyWifiInfoNoCheckChanged. Adds run as a Runnable given
 * to ThreadUtils.run; removes and updates run on the calling thread.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.activeandroid.query.Update;
import com.framework.lite.log.Logger;
import com.framework.lite.task.ThreadUtils;

import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfoNoCheck;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;

/**
 * Database dao of WiFi no-check info.
 */

public class WifiNoCheckDao {
    public static List<WifiInfoNoCheck> getNoCheckedWifiList() {
        return new Select().
                from(WifiInfoNoCheck.class).
                execute();
    }

    /**
     * Inserts a new row without first removing an existing one for the same bssid; use
     * updateNoCheckedWifiInfo to change the count on existing rows.
     */
    public static void addNoCheckedWifiInfo(final String bssid, final int numOfNoCheckTimes) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                WifiInfoNoCheck info = new WifiInfoNoCheck();
                info.bssid = bssid;
                info.noCheckTimes = numOfNoCheckTimes;
                info.save();
                SecurityCacheManager.getInstance().notifyWifiInfoNoCheckChanged();
            }
        });
    }

    public static void removeNoCheckedWifiInfo(String bssid) {
        try {
            new Delete().from(WifiInfoNoCheck.class).
                    where("bssid=?", bssid).
                    execute();
            // Reached only when the delete did not throw; on failure the error is logged and no
            // notice is sent.
            SecurityCacheManager.getInstance().notifyWifiInfoNoCheckChanged();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Sets noCheckTimes on every row with this bssid. Exceptions are not caught, so a failed
     * update reaches the caller and skips the notice.
     */
    public static void updateNoCheckedWifiInfo(String bssid, int numOfNoCheckTimes) {
        new Update(WifiInfoNoCheck.class).set("noCheckTimes=?", numOfNoCheckTimes).
                where("bssid=?", bssid).
                execute();
        SecurityCacheManager.getInstance().notifyWifiInfoNoCheckChanged();
    }
}
