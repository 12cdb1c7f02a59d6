/*
 * Base entity for the number-bearing records. It keeps the number, contact name, location, country
 * code and photo id as database columns, plus in-memory call and block fields. It also maps the
 * call type to an icon and formats the number lazily, caching the result per object.
 */
package protect.privacy.security.app.lock.antivirus.caller.dao;

import android.provider.CallLog.Calls;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;

import java.io.Serializable;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;

/**
 * 看到这个类，请你小心
 * 
 * Super class of unknown number entities, Mainly including the database attributes, call type
 */
public abstract class PhoneNumber extends Model implements Serializable {
	/**
	 * Filled by getFormattedNumber on its first call and kept afterwards, so set number before
	 * that first call.
	 */
	private String formattedNumberCache;

	public String getFormattedNumber() {
		// If getNumberByPattern returns null, the cache stays null and the lookup runs again on
		// the next call.
		if (null == formattedNumberCache) {
			formattedNumberCache = CallReminderSettings.getNumberByPattern(number);
		}
		return formattedNumberCache;
	}

	/**
	 * callType, userAddName, isContact, date, blockHistoryId and blockReason have no Column
	 * annotation and are not stored.
	 */
	public int callType;
	@Column(name = "number")
	public String number;
	@Column(name = "contactName")
	public String contactName;
	@Column(name = "location")
	public String location;
	@Column(name = "countryCode")
	public String countryCode;
	public String userAddName;
	public boolean isContact;
	@Column(name = "photoId")
	public String photoId;
	public long date;

	public long blockHistoryId;

	public String blockReason;

	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PhoneNumber{");
		sb.append("userAddName='").append(userAddName).append('\'');
		sb.append(", contactName='").append(contactName).append('\'');
		sb.append(", location='").append(location).append('\'');
		sb.append(", countryCode='").append(countryCode).append('\'');
		sb.append(", number='").append(number).append('\'');
		sb.append(", isContact=").append(isContact);
		sb.append(", date=").append(date);
		sb.append(", callType=").append(callType);
		sb.append(", blockHistoryId=").append(blockHistoryId);
		sb.append(", blockReason='").append(blockReason).append('\'');
		sb.append('}');
		return sb.toString();
	}

	/**
	 * According to the call type to get corresponding icon
	 */
	public int getCallIcon() {
		int icon = 0;

		// Outgoing and incoming calls get their own icons; missed calls and every other type,
		// rejected included, share the missed-call icon.
		switch (callType) {
			case Calls.OUTGOING_TYPE:
				icon = R.drawable.ic_call_out;
				break;
			case Calls.INCOMING_TYPE:
				icon = R.drawable.ic_call_in;
				break;
			case Calls.MISSED_TYPE:
				icon = R.drawable.ic_miss_call;
				break;
			default:
				icon = R.drawable.ic_miss_call;
				break;
		}
		return icon;
	}

}
