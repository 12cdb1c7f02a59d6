/*
 * ActiveAndroid model: each saved instance becomes one row of wifi_info holding a network's BSSID
 * and SSID.
 */
package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A Wi-Fi network that has been checked.
 */
@Table(name = "wifi_info")
public class WifiInfo extends Model {
    @Column(name = "bssid")
    public String bssid;
    @Column(name = "ssid")
    public String ssid;
}
