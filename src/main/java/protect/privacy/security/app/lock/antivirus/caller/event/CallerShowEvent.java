package protect.privacy.security.app.lock.antivirus.caller.event;

/**
 * A call is ringing or was dialled: show the caller. See CallEvent.
 */
public class CallerShowEvent extends CallEvent {
    public CallerShowEvent(String number) {
        super(number);
    }
}
