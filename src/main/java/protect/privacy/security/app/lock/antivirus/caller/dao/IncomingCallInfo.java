/*
 * Carries one call's number, spam and blacklist flags, location, contact and start and end times.
 * CallSecurityReceiver fills it and attaches it to the events it posts; it is not a database
 * entity.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import java.io.Serializable;

/**
 * Information needed to complete creation of incoming calls
 */
public class IncomingCallInfo implements Serializable {

    public String number;
    public boolean isSpam;
    public String location;
    public String contactName;
    public boolean isBlackNumber;
    public String photoId;
    public long startTime;
    public long endTime;

    /**
     * The receiver stamps both times with System.currentTimeMillis, so the result is in
     * milliseconds. If endTime is still zero the result is negative, e.g. 0 - 1000 gives -1000.
     */
    public long getCallDuration() {
        return endTime - startTime;
    }

    public IncomingCallInfo() {
    }

    /**
     * toString leaves out startTime and endTime.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("IncomingCallInfo{");
        sb.append("number='").append(number).append('\'');
        sb.append(", isSpam=").append(isSpam);
        sb.append(", location='").append(location).append('\'');
        sb.append(", contactName='").append(contactName).append('\'');
        sb.append(", isBlackNumber=").append(isBlackNumber);
        sb.append(", photoId='").append(photoId).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
