package protect.privacy.security.app.lock.antivirus.model.event.notification;

/**
 * Carries no data; only its type tells it apart.
 */
public class NotificationEvent {
}
