/*
 * Answers questions about a number through the contacts' PhoneLookup filter, one column per query,
 * and ends calls through TelecomManager. Lookup failures turn into null, and a failed
 * interruptCall does nothing. getNumberLocationByNumber works offline through
 * CallReminderSettings. One instance is made lazily.
 */
package protect.privacy.security.app.lock.antivirus.caller.manager;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;

/**
 * Facts about a phone number from the contacts, and the end of a ringing call.
 */
public class PhoneCallManager {

    private static PhoneCallManager instance;

    public static synchronized PhoneCallManager getInstance() {
        if (instance == null) {
            instance = new PhoneCallManager();
        }
        return instance;
    }

    /**
     * Gives the first matching contact's value in column. A null or empty number skips the query.
     * The number is URI-encoded so characters such as + or # stay in the path.
     */
    private String lookUp(String number, String column) {
        if (number == null || number.isEmpty()) {
            return null;
        }
        ContentResolver resolver = ApplicationEx.getInstance().getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null)) {
            // When several contacts share the number, only the first row's value is used.
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        } catch (Exception e) {
            return null;
        }
    }

    public String getContactNameByNumber(String number) {
        return lookUp(number, ContactsContract.PhoneLookup.DISPLAY_NAME);
    }

    public String getContactPhotoId(String number) {
        return lookUp(number, ContactsContract.PhoneLookup.PHOTO_ID);
    }

    /**
     * The number's region, from its country code.
     */
    public String getNumberLocationByNumber(String number) {
        return CallReminderSettings.getLocationByNumberLocal(ApplicationEx.getInstance(), number);
    }

    /**
     * Ends the ringing or running call.
     */
    @SuppressWarnings("MissingPermission")
    public void interruptCall() {
        try {
            // endCall needs the permission to answer phone calls; a SecurityException from a
            // denied permission is caught and the call is left as it is.
            TelecomManager telecom = (TelecomManager) ApplicationEx.getInstance().getSystemService(Context.TELECOM_SERVICE);
            telecom.endCall();
        } catch (Exception e) {
            // the platform refused: the call goes on
        }
    }
}
