/*
 * Holds one call record with its duration and display extras, and turns the inherited call type
 * and the duration into a short text for the call. None of its own fields carry a Column
 * annotation. getCallDes relies on hasCallDuration to choose between a formatted time and a status
 * string.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import android.provider.CallLog.Calls;

import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.ResourceUtils;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * call record entity
 */
public   class CallLog extends PhoneNumber {
	public long callId;
	public long duration;
	public String normalizedNumber;
	public String countryISO;
	public String formattedNumber;
	public boolean isHavePhoto;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("CallLog{");
		sb.append("countryISO='").append(countryISO).append('\'');
		sb.append(", normalizedNumber='").append(normalizedNumber).append('\'');
		sb.append(", id=").append(callId);
		sb.append(", during=").append(duration);
		sb.append(", formattedNumber='").append(formattedNumber).append('\'');
		sb.append(", photoId='").append(photoId).append('\'');
		sb.append(", isHavePhoto=").append(isHavePhoto);
		sb.append('}');
		return sb.toString();
	}

	/**
	 * A duration of zero or less counts as a call that never connected.
	 */
	public boolean hasCallDuration() {
		return duration > 0;
	}

	/**
	 * Outgoing, incoming and unknown types show the formatted duration when it is positive.
	 * Otherwise outgoing and unknown types show the not-connected text, and incoming shows the
	 * reject text. Missed and rejected calls always show their status text, whatever the duration.
	 */
	public String getCallDes() {
		String des = "";
		switch (callType) {
			case Calls.OUTGOING_TYPE:
				if (hasCallDuration()) {
					des = DateUtils.formatSecondTimeBySend(duration,false);
				} else {
					des = ResourceUtils.getString(R.string.caller_security_call_des_no_connected);
				}
				break;
			case Calls.INCOMING_TYPE:
				if (hasCallDuration()) {
					des = DateUtils.formatSecondTimeBySend(duration,false);
				} else {
					// An incoming call with no duration gets the same text as a rejected call.
					des = ResourceUtils.getString(R.string.caller_security_call_des_reject);
				}
				break;
			case Calls.MISSED_TYPE:
				des = ResourceUtils.getString(R.string.caller_security_call_des_miss);
				break;
			case Calls.REJECTED_TYPE:
				des = ResourceUtils.getString(R.string.caller_security_call_des_reject);
				break;
			default:
				if (hasCallDuration()) {
					des = DateUtils.formatSecondTimeBySend(duration,false);
				} else {
					des = ResourceUtils.getString(R.string.caller_security_call_des_no_connected);
				}
				break;
		}
		return des;
	}
}
