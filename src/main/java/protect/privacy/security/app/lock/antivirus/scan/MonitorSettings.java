/*
 * Reads and writes one preference key on every call and holds no state of its own, so the shared
 * instance only gives callers a single access point.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import com.framework.lite.preference.PreferenceUtils;

/**
 * The real-time protection switch (on unless the user turns it off).
 */
public class MonitorSettings {

    private static final MonitorSettings instance = new MonitorSettings();

    public static MonitorSettings getInstance() {
        return instance;
    }

    public boolean isMonitorEnable() {
        return PreferenceUtils.getBoolean("real_time_protect_enable", true);
    }

    public void setMonitorEnable(boolean enable) {
        PreferenceUtils.setBoolean("real_time_protect_enable", enable);
    }
}
