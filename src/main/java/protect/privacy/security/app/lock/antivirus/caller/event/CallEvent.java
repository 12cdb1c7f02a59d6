package protect.privacy.security.app.lock.antivirus.caller.event;

import android.text.TextUtils;

import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;

/**
 * A phone call's event: the number, what is known of the caller, and whether the number is
 * hidden (empty).
 */
public class CallEvent {
    public String number;
    public IncomingCallInfo callInfo;
    public boolean isOutgoing;
    public boolean isPrivateNumber;

    public CallEvent(String number) {
        this.number = number;
        this.isPrivateNumber = TextUtils.isEmpty(number);
    }
}
