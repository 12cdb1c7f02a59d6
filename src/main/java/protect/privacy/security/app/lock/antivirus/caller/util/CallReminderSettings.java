package protect.privacy.security.app.lock.antivirus.caller.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.framework.lite.preference.PreferenceUtils;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.Locale;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

/**
 * Caller settings and the number forms the caller feature stores and shows.
 */
public class CallReminderSettings {

    /**
     * The region of the SIM, else of the locale, upper case.
     */
    static String getLocalRegion() {
        TelephonyManager tm = (TelephonyManager) ApplicationEx.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
        String iso = tm != null ? tm.getSimCountryIso() : null;
        if (TextUtils.isEmpty(iso)) {
            iso = Locale.getDefault().getCountry();
        }
        return iso.toUpperCase(Locale.US);
    }

    /**
     * The number in international form (+ country code, digits only), the form numbers are
     * stored and compared in. A number that can't be read keeps its own digits; null gives "".
     */
    public static String getNumberByPattern(String number) {
        if (TextUtils.isEmpty(number)) {
            return "";
        }
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            return util.format(util.parse(number, getLocalRegion()), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {
            String digits = number.replaceAll("[^0-9+]", "");
            return digits.isEmpty() ? number : digits;
        }
    }

    /**
     * Whether the caller ID shows for calls (off until the user turns it on).
     */
    public static boolean isCallReminderEnabled() {
        return PreferenceUtils.getBoolean("caller_reminder_enable", false);
    }

    /**
     * The dialling prefix of this phone's country, e.g. "+1".
     */
    public static String getLocalCountryCode() {
        return "+" + PhoneNumberUtil.getInstance().getCountryCodeForRegion(getLocalRegion());
    }

    /**
     * The dialling prefix of the number's country, the local one for a national number.
     */
    public static String getCountryCodeByNumber(String number) {
        try {
            return "+" + PhoneNumberUtil.getInstance().parse(number, getLocalRegion()).getCountryCode();
        } catch (NumberParseException e) {
            return getLocalCountryCode();
        }
    }

    /**
     * The number in international form, read as a number of the country with that prefix.
     */
    public static String formatNumber(String number, String countryCode) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = util.getRegionCodeForCountryCode(Integer.parseInt(countryCode.replace("+", "")));
            return util.format(util.parse(number, region), PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (Exception e) {
            return getNumberByPattern(number);
        }
    }

    /**
     * The name of the number's country, in the phone's language; null when it can't be told.
     */
    public static String getLocationByNumberLocal(Context context, String number) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        try {
            String region = util.getRegionCodeForNumber(util.parse(number, getLocalRegion()));
            return region == null || "ZZ".equals(region) ? null : new Locale("", region).getDisplayCountry(Locale.getDefault());
        } catch (NumberParseException e) {
            return null;
        }
    }
}
