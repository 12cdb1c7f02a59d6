/*
 * Records WiFi networks that have been checked, as bssid and ssid rows, and lists them. Each
 * insert runs as a Runnable given to ThreadUtils.run, which saves the row and then calls
 * SecurityCacheManager.notifyWifiInfoChanged.
 */
package protect.privacy.security.app.lock.antivirus.model.dao;

import com.activeandroid.query.Select;
import com.framework.lite.task.ThreadUtils;

import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.WifiInfo;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;

/**
 * Database dao of WiFi info.
 */

public class WifiInfoDao {
    /**
     * Returns all checked-network rows; query exceptions are not caught.
     */
    public static List<WifiInfo> getCheckedWifiList() {
        return new Select().
                from(WifiInfo.class).
                execute();
    }

    public static void addCheckedWifiInfo(final String bssid, final String ssid) {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                WifiInfo info = new WifiInfo();
                info.bssid = bssid;
                info.ssid = ssid;
                info.save();
                // Called after save, so anything reacting to the notice can read the new row from
                // the database.
                SecurityCacheManager.getInstance().notifyWifiInfoChanged();
            }
        });
    }
}
