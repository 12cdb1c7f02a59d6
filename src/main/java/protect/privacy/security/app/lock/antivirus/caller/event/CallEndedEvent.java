package protect.privacy.security.app.lock.antivirus.caller.event;

/**
 * A call ended. See CallEvent.
 */
public class CallEndedEvent extends CallEvent {
    public CallEndedEvent(String number) {
        super(number);
    }
}
