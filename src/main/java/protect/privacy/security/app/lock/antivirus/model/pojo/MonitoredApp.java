package protect.privacy.security.app.lock.antivirus.model.pojo;

/**
 * A newly installed app waiting for its install scan.
 */
public class MonitoredApp extends AppItemInfo {
    public boolean checked;
    public long addedTime;
}
