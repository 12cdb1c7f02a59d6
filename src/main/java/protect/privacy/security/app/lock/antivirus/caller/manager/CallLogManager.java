/*
 * Reads the system call log and the phone contacts through the app's ContentResolver into CallLog
 * and Contact objects. Each number is normalised with CallReminderSettings.getNumberByPattern so
 * it compares with stored numbers. A failed read, for example with a permission missing, gives an
 * empty list or null instead of throwing. It also holds a lock-guarded cache of recent call logs,
 * set and read as copies. Number location and photo id lookups are passed to PhoneCallManager. One
 * instance is made lazily by getInstance.
 */
package protect.privacy.security.app.lock.antivirus.caller.manager;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.dao.Contact;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;

/**
 * The phone's call log and contacts, and the recent calls the caller pages last read.
 */
public class CallLogManager {

    private static CallLogManager instance;

    /**
     * Guarded by its own monitor; readers get a copy, so they can iterate while another thread
     * replaces the content.
     */
    private final List<CallLog> recentCachedCallLogs = new ArrayList<>();

    /**
     * Synchronized so two threads calling at once can't create two instances.
     */
    public static synchronized CallLogManager getInstance() {
        if (instance == null) {
            instance = new CallLogManager();
        }
        return instance;
    }

    private static ContentResolver resolver() {
        return ApplicationEx.getInstance().getContentResolver();
    }

    /**
     * The call log since sinceMillis, newest first; empty when it can't be read.
     */
    public ArrayList<CallLog> getRecentCallLogs(long sinceMillis) {
        ArrayList<CallLog> logs = new ArrayList<>();
        // Rows whose DATE is at or after sinceMillis, newest first. The getX indexes below follow
        // this projection's order, so adding or moving a column means changing them too.
        try (Cursor cursor = resolver().query(Calls.CONTENT_URI,
                new String[]{Calls._ID, Calls.NUMBER, Calls.DATE, Calls.DURATION, Calls.TYPE, Calls.CACHED_NAME, Calls.GEOCODED_LOCATION},
                Calls.DATE + ">=?", new String[]{String.valueOf(sinceMillis)}, Calls.DATE + " DESC")) {
            // The query can return null, which is treated as an empty log.
            while (cursor != null && cursor.moveToNext()) {
                CallLog log = new CallLog();
                log.callId = cursor.getLong(0);
                log.number = cursor.getString(1);
                log.date = cursor.getLong(2);
                log.duration = cursor.getLong(3);
                log.callType = cursor.getInt(4);
                log.contactName = cursor.getString(5);
                // Only a non-empty cached name marks the caller as a contact.
                log.isContact = log.contactName != null && !log.contactName.isEmpty();
                log.location = cursor.getString(6);
                // Stored in international form so it can be matched against contacts and stored
                // numbers.
                log.formattedNumber = CallReminderSettings.getNumberByPattern(log.number);
                logs.add(log);
            }
        } catch (Exception e) {
            // no call log permission or provider
        }
        return logs;
    }

    /**
     * A lower bound of 0 matches every call date, so this is the whole log.
     */
    public List<CallLog> getCallLogs() {
        return getRecentCallLogs(0);
    }

    public List<CallLog> getRecentCachedCallLogs() {
        synchronized (recentCachedCallLogs) {
            return new ArrayList<>(recentCachedCallLogs);
        }
    }

    public void setRecentCachedCallLogs(ArrayList<CallLog> logs) {
        synchronized (recentCachedCallLogs) {
            // Passing null leaves the cache empty.
            recentCachedCallLogs.clear();
            if (logs != null) {
                recentCachedCallLogs.addAll(logs);
            }
        }
    }

    public List<Contact> getContacts() {
        List<Contact> contacts = new ArrayList<>();
        // No selection, so every phone row is read. A contact with two numbers gives two Contact
        // objects with the same contactId.
        try (Cursor cursor = resolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY, ContactsContract.CommonDataKinds.Phone.PHOTO_ID},
                null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                Contact contact = new Contact();
                contact.contactId = cursor.getLong(0);
                contact.number = cursor.getString(1);
                contact.contactName = cursor.getString(2);
                contact.numberType = cursor.getInt(3);
                contact.lookupKey = cursor.getString(4);
                contact.contactPhotoId = cursor.getString(5);
                // A null PHOTO_ID marks the contact as having no photo.
                contact.isHavePhoto = contact.contactPhotoId != null;
                contact.isContact = true;
                contact.normalizedNumber = CallReminderSettings.getNumberByPattern(contact.number);
                contacts.add(contact);
            }
        } catch (Exception e) {
            // no contacts permission or provider
        }
        return contacts;
    }

    /**
     * The dialling prefix of this phone's country, e.g. "+1".
     */
    public String getLocalCountryCode() {
        return CallReminderSettings.getLocalCountryCode();
    }

    public String getNumberLocationByNumber(String number) {
        return PhoneCallManager.getInstance().getNumberLocationByNumber(number);
    }

    public String getContactPhotoId(String number) {
        return PhoneCallManager.getInstance().getContactPhotoId(number);
    }

    /**
     * photoId is used as a Data row id. A non-numeric id throws NumberFormatException, which is
     * caught, and null is returned; a row without a blob also gives null.
     */
    public Bitmap getContactPhoto(String photoId) {
        try {
            Uri uri = ContentUris.withAppendedId(ContactsContract.Data.CONTENT_URI, Long.parseLong(photoId));
            try (Cursor cursor = resolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && cursor.getBlob(0) != null) {
                    byte[] data = cursor.getBlob(0);
                    return BitmapFactory.decodeByteArray(data, 0, data.length);
                }
            }
        } catch (Exception e) {
            // no such photo
        }
        return null;
    }
}
