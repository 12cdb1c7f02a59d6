package protect.privacy.security.app.lock.antivirus.model.event;

/**
 * Has no fields or methods, so its instances carry no state.
 */
public class BlockHistoryChangedEvent {
}
