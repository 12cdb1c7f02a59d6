package protect.privacy.security.app.lock.antivirus.model.event;

/**
 * Carries no data; only its type tells it apart.
 */
public class NetworkChangeEvent {
}
