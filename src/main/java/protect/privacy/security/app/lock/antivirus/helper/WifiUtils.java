/*
 * Reads Wi-Fi state through one WifiManager taken from the application context: the current
 * network's SSID, BSSID and encryption class, the saved network list, and whether a network uses a
 * key. getConnectedHistorySync turns saved configurations into WifiHistoryItem entries. Each entry
 * prefers a logged connection record from SecurityLogDao over a live password check.
 * getWifiHistorySync can then pass that list through BrowserHistory.wifiFilterLastTime. Most
 * WifiManager failures are caught and mapped to a fallback value instead of being thrown.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.framework.lite.utils.DateUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.dao.SecurityLogDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;

public final class WifiUtils {
    /**
     * Created in the static initializer, so ApplicationEx must already be set up when WifiUtils is
     * first used.
     */
    public static final WifiManager wifiManager = (WifiManager) ApplicationEx.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

    public static ArrayList<WifiHistoryItem> getWifiHistorySync(boolean needFilterByTime) {
        List<WifiHistoryItem> wifiHistoryList = getConnectedHistorySync();
        if (needFilterByTime) {
            wifiHistoryList = BrowserHistory.wifiFilterLastTime(wifiHistoryList);
        }
        // Without filtering, the cast holds because getConnectedHistorySync builds an ArrayList.
        // With filtering, it depends on the list type wifiFilterLastTime returns.
        return (ArrayList<WifiHistoryItem>) wifiHistoryList;
    }

    /**
     * Copies the saved networks into a new list. If getConfiguredNetworks throws or returns null,
     * addAll fails, the exception is caught here, and the list comes back empty.
     */
    public static List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> configuredNetworkList = new ArrayList<>();
        try {
            configuredNetworkList.addAll(wifiManager.getConfiguredNetworks());
        } catch (Exception e) {
        }
        return configuredNetworkList;
    }

    public static String getBSSID() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // With no connection info this returns the literal text "NULL", not a null reference.
        // getSSID below does the same.
        return null != wifiInfo ? wifiInfo.getBSSID() : "NULL";
    }

    public static String getSSID() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        return null != wifiInfo ? wifiInfo.getSSID() : "NULL";
    }

    public static boolean checkDnsFake() {
        return true;
    }

    public static boolean checkHttpsHookFake() {
        return false;
    }

    public static boolean checkArp() {
        return false;
    }

    /**
     * Returns 3 for WPA2, 2 for WPA, 1 for WEP and 0 for an open network. It returns -1 when there
     * is no connection info, when reading scan results throws or gives null, or when the current
     * BSSID is not found in any of the ten polls.
     */
    public static int getEncryptionType() {
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        if ((null != wifiInfo)) {
            String bssid = wifiInfo.getBSSID();

            // Polls up to ten times, 500 ms apart, so a miss can block the calling thread for
            // about five seconds.
            for (int i = 0; i < 10; i++) {
                List<ScanResult> scanResults;
                try {
                    scanResults = wifiManager.getScanResults();
                } catch (Exception e) {
                    return -1;
                }

                if (null == scanResults) {
                    break;
                }

                String capabilities = null;
                for (int j = 0; j < scanResults.size(); j++) {
                    ScanResult result = scanResults.get(j);
                    if (result.BSSID.equals(bssid)) {
                        capabilities = result.capabilities;
                        break;
                    }
                }

                if (null != capabilities) {
                    // WPA2 is tested before WPA because a WPA2 capability string also contains
                    // "WPA"; for example "[WPA2-PSK-CCMP][ESS]" yields 3, not 2.
                    if (capabilities.contains("WPA2")) {
                        return 3;
                    } else if (capabilities.contains("WPA")) {
                        return 2;
                    } else {
                        return capabilities.contains("WEP") ? 1 : 0;
                    }
                }

                SystemClock.sleep(500);
            }
        }

        return -1;
    }

    // Strips the quotes around an SSID and blanks out placeholder values
    public static String convertValidString(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        // Every quote is removed before the placeholder test, so "\"Home\"" becomes "Home" and
        // "\"<unknown ssid>\"" becomes "".
        String finalName = str.replace("\"", "");
        if (finalName.equals("<unknown ssid>") || finalName.equals("0x") || finalName.equals("0x16")) {
            finalName = "";
        }
        return finalName;
    }

    /**
     * Defaults to true, treating the network as protected, when the SSID is empty or at most two
     * characters, when there are no saved configurations, when nothing matches, or when anything
     * throws. It returns false only for a matching open network.
     */
    public static boolean checkWifiHasPassword(String ssid) {
        try {
            String replaceSSID;
            final WifiManager manager = wifiManager;
            //获取配置过的wifi列表
            List<WifiConfiguration> exsitingConfigs = manager.getConfiguredNetworks();
            if (TextUtils.isEmpty(ssid) || ssid.length() <= 2 || null == exsitingConfigs || exsitingConfigs.size() <= 0) {
                return true;
            }
            if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
                replaceSSID = ssid.substring(1, ssid.length() - 1);
            } else {
                replaceSSID = ssid;
            }
            for (WifiConfiguration wifiConfiguration : exsitingConfigs) {
                // Only the configuration whose status is CURRENT, the network in use, is compared;
                // other saved entries are skipped even if their SSID matches.
                if (null != wifiConfiguration && wifiConfiguration.status == WifiConfiguration.Status.CURRENT) {
                    String existSSID = null;
                    if (!TextUtils.isEmpty(wifiConfiguration.SSID)) {
                        existSSID = wifiConfiguration.SSID;
                        if (wifiConfiguration.SSID.startsWith("\"") && wifiConfiguration.SSID.endsWith("\"")) {
                            existSSID = wifiConfiguration.SSID.substring(1, wifiConfiguration.SSID.length() - 1);
                        }
                    }
                    // Names are compared case-insensitively after surrounding quotes are stripped
                    // on both sides. A key management bit of NONE marks an open network and gives
                    // false.
                    if (TextUtils.isEmpty(replaceSSID) || replaceSSID.equalsIgnoreCase(existSSID)) {
                        if (wifiConfiguration.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)) {
                            return false;
                        }
                        return true;
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Builds one item per saved configuration and skips only the current network when it has a
     * key, so an open current network stays in the list. If anything throws, the items built so
     * far are returned.
     */
    public static List<WifiHistoryItem> getConnectedHistorySync() {
        List<WifiHistoryItem> historyList = new ArrayList<>();
        try {
            List<WifiConfiguration> configuredNetworkList = getConfiguration();
            for (WifiConfiguration item : configuredNetworkList) {
                if (item.status == WifiConfiguration.Status.CURRENT && checkWifiHasPassword(item.SSID)) {
                    continue;
                }
                historyList.add(new WifiHistoryItem(item));
            }
        } catch (Exception e) {
        }
        return historyList;
    }

    public static String formatIntIpToStr(int i) {
        // WifiInfo gives the address with its first byte lowest.
        return (i & 0xff) + "."
                + (i >> 8 & 0xff) + "."
                + (i >> 16 & 0xff) + "."
                + (i >> 24 & 0xff);
    }

    /**
     * The checked flag comes from BrowserHistory.CheckableItem. The natural ordering puts the most
     * recent lastConnectTime first.
     */
    public static class WifiHistoryItem extends BrowserHistory.CheckableItem implements Serializable, Comparable {
        public String ssid;
        public int networkId;
        /**
         * Stays 0 when no logged connection exists for this SSID.
         */
        public long lastConnectTime = 0;
        public boolean hasPassword = false;

        public WifiHistoryItem(WifiConfiguration wifiConfig) {
            ssid = wifiConfig.SSID;
            networkId = wifiConfig.networkId;
            // A logged entry takes precedence: the last element of timeList is taken as the
            // latest connection, and its isSafe value gives hasPassword.
            SecurityLogModel securityLogModel = SecurityLogDao.queryWiFiConnectedBySSIDSync(ssid);
            if (null != securityLogModel && securityLogModel.strToList().timeList.size() > 0) {
                lastConnectTime = securityLogModel.timeList.get(securityLogModel.timeList.size() - 1);
                hasPassword = Boolean.valueOf(securityLogModel.isSafe);
            } else {
                // The live check is given the saved SSID with its quotes still on;
                // checkWifiHasPassword strips them before comparing.
                hasPassword = checkWifiHasPassword(ssid);
                lastConnectTime = 0;
            }
        }

        @Override
        public String toString() {
            return "isChecked " + checked + " hasPwd " + hasPassword + " SSID " + ssid + " lastConnectTime " + DateUtils.formatMsTimeMMddHHmm(lastConnectTime);
        }

        @Override
        public int compareTo(Object o) {
            // Orders by descending time: 2000 against 1000 gives -1, so the newer item sorts
            // first. The cast runs before the identity test and throws ClassCastException for
            // other types.
            long lastConnectTime = ((WifiHistoryItem) o).lastConnectTime;

            if (this == o) {
                return 0;
            }

            return this.lastConnectTime < lastConnectTime ? 1 : this.lastConnectTime > lastConnectTime ? -1 : 0;
        }
    }
}
