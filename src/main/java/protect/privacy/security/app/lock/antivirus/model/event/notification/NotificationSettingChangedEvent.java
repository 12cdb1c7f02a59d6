package protect.privacy.security.app.lock.antivirus.model.event.notification;

import java.util.List;

/**
 * Notifications of these packages were blocked (enabled) or seen again (not enabled).
 */
public class NotificationSettingChangedEvent {
    public List<String> packages;
    public boolean enabled;

    public NotificationSettingChangedEvent(List<String> packages, boolean enabled) {
        this.packages = packages;
        this.enabled = enabled;
    }
}
