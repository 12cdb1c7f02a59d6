package protect.privacy.security.app.lock.antivirus.caller.event;

/**
 * A ringing call was not answered. See CallEvent.
 */
public class CallMissedEvent extends CallEvent {
    public CallMissedEvent(String number) {
        super(number);
    }
}
