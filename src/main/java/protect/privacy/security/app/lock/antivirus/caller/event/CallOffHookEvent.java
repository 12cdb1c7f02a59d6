package protect.privacy.security.app.lock.antivirus.caller.event;

/**
 * Has no fields or methods, so its instances carry no state.
 */
public class CallOffHookEvent {
}
