package protect.privacy.security.app.lock.antivirus.caller.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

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
}
