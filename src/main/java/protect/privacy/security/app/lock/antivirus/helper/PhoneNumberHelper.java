/*
 * Turns PhoneNumber, CallBlockHistory and IncomingCallInfo records into display values, returning
 * an empty string for a null record or an empty field. Location and photo id fall back to lookups
 * through CallLogManager or CallReminderSettings when the record lacks them. The location result
 * never comes back null.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.text.TextUtils;

import com.framework.lite.utils.ResourceUtils;
import com.framework.lite.utils.StringUtils;

import java.util.Locale;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlockHistory;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;
import protect.privacy.security.app.lock.antivirus.caller.dao.PhoneNumber;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallLogManager;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;

public class PhoneNumberHelper {
	/**
	 * The user-added name wins over the contact name; a null phone or two empty names give "".
	 */
	public static String getName(PhoneNumber phone) {
		String name = "";
		if(phone != null) {
			if (!StringUtils.isEmpty(phone.userAddName)) {
				name = phone.userAddName;
			} else if (!StringUtils.isEmpty(phone.contactName)) {
				name = phone.contactName;
			}
		}
		return name;
	}



	public static String getContactName(PhoneNumber phone) {
		return phone != null && !TextUtils.isEmpty(phone.contactName) ? phone.contactName : "";
	}

	public static String getUserAddName(PhoneNumber phone) {
		return phone != null && !TextUtils.isEmpty(phone.userAddName) ? phone.userAddName : "";
	}

	public static String getNumber(PhoneNumber phone) {
		return phone != null && !TextUtils.isEmpty(phone.number) ? phone.number : "";
	}

	/**
	 * Uses the stored location if there is one. Otherwise it looks up the number, through
	 * CallLogManager for Chinese-language locales and the local lookup for all others. A null
	 * result becomes the "unknown" string.
	 */
	public static String getLocation(PhoneNumber phone) {
		String location;
		if(phone != null && !TextUtils.isEmpty(phone.location)) {
			location = phone.location;
		} else {
			Locale locale = ApplicationEx.getInstance().getResources().getConfiguration().locale;
			location = Locale.CHINA.getLanguage().equals(locale.getLanguage()) ?
					CallLogManager.getInstance().getNumberLocationByNumber(getNumber(phone)) :
					CallReminderSettings.getLocationByNumberLocal(ApplicationEx.getInstance(), getNumber(phone));
		}
		return StringUtils.ifNull(location, ResourceUtils.getString(R.string.unknown));
	}

	public static String getCountryCode(PhoneNumber phone) {
		return phone != null && !TextUtils.isEmpty(phone.countryCode) ? phone.countryCode : "";
	}

    /**
     * Overload for block-history entries, with the same empty-string fallback.
     */
    public static String getNumber(CallBlockHistory phone) {
        return phone != null && !TextUtils.isEmpty(phone.number) ? phone.number : "";
    }
	/**
	 * Unlike the getters above, phone must not be null. A photoId that parses to a non-negative
	 * int is returned; a negative one gives null with no lookup; an empty or non-numeric one falls
	 * through to a lookup by number. Example: "12" returns "12", "-1" returns null, "abc" triggers
	 * the lookup.
	 */
	public static String getPhotoId(PhoneNumber phone) {
		if(!StringUtils.isEmpty(phone.photoId)) {
			try {
				return Integer.parseInt(phone.photoId) >= 0 ? phone.photoId : null;
			}catch (Exception ignored) {}
		}
		return CallLogManager.getInstance().getContactPhotoId(phone.number);
	}

	/**
	 * Same rules as for PhoneNumber, applied to an incoming call; in must not be null.
	 */
	public static String getPhotoId(IncomingCallInfo in) {
		if(!StringUtils.isEmpty(in.photoId)) {
			try {
				return Integer.parseInt(in.photoId) >= 0 ? in.photoId : null;
			}catch (Exception ignored) {}
		}
		return CallLogManager.getInstance().getContactPhotoId(in.number);
	}
}
