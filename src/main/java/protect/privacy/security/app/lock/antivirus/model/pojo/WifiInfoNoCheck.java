package protect.privacy.security.app.lock.antivirus.model.pojo;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A Wi-Fi network connected to without a check, and how many times.
 */
@Table(name = "wifi_info_no_check")
public class WifiInfoNoCheck extends Model {
    @Column(name = "bssid")
    public String bssid;
    @Column(name = "noCheckTimes")
    public int noCheckTimes;
}
