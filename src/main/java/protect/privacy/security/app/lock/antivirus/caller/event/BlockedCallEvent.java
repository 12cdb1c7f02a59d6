package protect.privacy.security.app.lock.antivirus.caller.event;

/**
 * A call from a blocked number was ended. See CallEvent.
 */
public class BlockedCallEvent extends CallEvent {
    public BlockedCallEvent(String number) {
        super(number);
    }
}
