/*
 * Database row for one security-log entry. List data is kept as comma-separated strings: risky
 * package names and permission tags are joined straight into text columns. Wi-Fi access times live
 * in timeList, which has no column. They must be written to wifiAccessTimeListStr with listToStr
 * before saving and read back with strToList after loading.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

import java.util.ArrayList;

/**
 * One entry of the security log: a scan, an install or update, or a Wi-Fi connection (type).
 */
@Table(name = "security_log")
public class SecurityLogModel extends Model {
    @Column(name = "type")
    public int type;
    /**
     * The field BSSID is stored in the column named wifi_SSID.
     */
    @Column(name = "wifi_SSID")
    public String BSSID;
    @Column(name = "wifi_name")
    public String wifi_name;
    @Column(name = "isSafe")
    public String isSafe;
    @Column(name = "hasScanned")
    public String hasScanned;
    @Column(name = "pkgName")
    public String pkgName;
    @Column(name = "appName")
    public String appName;
    @Column(name = "currentVersion")
    public int appVersionCode;
    @Column(name = "versionCodePre")
    public int versionCodePre;
    @Column(name = "appScannedAmount")
    public int appScannedAmount;
    @Column(name = "eventStartedTime")
    public long eventStartedTime;
    @Column(name = "timeConsume")
    public long timeConsume;
    @Column(name = "riskPkgNames")
    public String riskPkgNames;
    @Column(name = "permissionList")
    public String permissionList;
    /**
     * The stored form of timeList, times separated by commas.
     */
    @Column(name = "wifiAccessTimeListStr")
    public String wifiAccessTimeListStr;
    /**
     * The Wi-Fi connection times; listToStr stores it, strToList reads it back.
     */
    public ArrayList<Long> timeList = new ArrayList<>();

    public static SecurityLogModel createLogMode(int type) {
        SecurityLogModel model = new SecurityLogModel();
        model.type = type;
        // The start time is taken when the entry is built, not when it is saved; nothing is stored
        // here.
        model.eventStartedTime = System.currentTimeMillis();
        return model;
    }

    public void addRiskPkgName(String pkgName) {
        // A null or empty value starts the list. Adding "com.a" then "com.b" gives "com.a,com.b".
        riskPkgNames = riskPkgNames == null || riskPkgNames.isEmpty() ? pkgName : riskPkgNames + "," + pkgName;
    }

    public void setPermissionList(ArrayList<Integer> permissions) {
        StringBuilder sb = new StringBuilder();
        for (Integer permission : permissions) {
            // A comma goes before every item except the first, so [1, 4, 7] becomes "1,4,7" and an
            // empty list becomes "".
            sb.append(sb.length() > 0 ? "," : "").append(permission);
        }
        permissionList = sb.toString();
    }

    public void listToStr() {
        StringBuilder sb = new StringBuilder();
        // Both conversions lock timeList, so neither can see a list the other is still building.
        synchronized (timeList) {
            for (Long time : timeList) {
                sb.append(sb.length() > 0 ? "," : "").append(time);
            }
        }
        wifiAccessTimeListStr = sb.toString();
    }

    public SecurityLogModel strToList() {
        synchronized (timeList) {
            // Clearing first makes repeated calls replace the list rather than append to it.
            // "100,250" yields [100, 250], and a non-numeric piece throws NumberFormatException.
            timeList.clear();
            if (wifiAccessTimeListStr != null && !wifiAccessTimeListStr.isEmpty()) {
                for (String time : wifiAccessTimeListStr.split(",")) {
                    timeList.add(Long.parseLong(time));
                }
            }
        }
        // Returns the same object so a loaded row can be converted and used in one expression.
        return this;
    }

    @Override
    public String toString() {
        // Shows the stored times string, not timeList, so times added since the last listToStr do
        // not appear.
        return "SecurityLogModel{type=" + type + ", pkgName=" + pkgName + ", BSSID=" + BSSID + ", wifi_name=" + wifi_name
                + ", isSafe=" + isSafe + ", hasScanned=" + hasScanned + ", times=" + wifiAccessTimeListStr + "}";
    }
}
