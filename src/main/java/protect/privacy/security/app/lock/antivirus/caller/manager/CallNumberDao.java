/*
 * Static database helpers for the blacklist, block history, identified-number and scanned-number
 * tables, built on ActiveAndroid Select queries and Model.save. addBlockCall is the only
 * asynchronous method: it builds and saves the history row on a task scheduled through
 * ThreadUtils, then posts BlockHistoryChangedEvent. All other methods run on the calling thread.
 */
package protect.privacy.security.app.lock.antivirus.caller.manager;

import com.activeandroid.query.Select;
import com.framework.lite.event.EventBus;
import com.framework.lite.task.ThreadUtils;

import java.util.List;

import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlackNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallBlockHistory;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.ScannedNumber;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.model.event.BlockHistoryChangedEvent;

/**
 * Blacklist, block history and identified number dao
 */
public class CallNumberDao {


    public static void addBlockCall(final String number) {
        // The row is built inside the task, scheduled with delay 1000, so blockTime, location and
        // contact name are taken when the task runs, not when this method is called.
        ThreadUtils.schedule(1000, new Runnable() {
            @Override
            public void run() {
                CallBlockHistory history = new CallBlockHistory();
                history.blockTime = System.currentTimeMillis();
                history.number = number;
                history.location = PhoneCallManager.getInstance().getNumberLocationByNumber(number);
                history.contactName = PhoneCallManager.getInstance().getContactNameByNumber(number);
                history.save();
                // The event is posted only after save() returns, so a subscriber that reloads the
                // history finds the new row.
                EventBus.getDefault().post(new BlockHistoryChangedEvent());
            }
        });
    }

    /**
     * Returns null when the number is not blacklisted. The number matches as given or in the form
     * that the blacklist stores (CallReminderSettings.getNumberByPattern).
     */
    public static CallBlackNumber getBlackInfoByNumber(String number) {
        // Both forms of the number are tried in one query; executeSingle yields one row even if
        // several match.
        CallBlackNumber numberEntity = new Select().from(CallBlackNumber.class).where("number=? or number=?", number, CallReminderSettings.getNumberByPattern(number)).executeSingle();
        return numberEntity;
    }

    public static void insertOrUpdateIdentifyNumber(IdentifyNumber number) {
        // Because number is unique with REPLACE on conflict, saving a fresh object for a known
        // number overwrites the stored row instead of failing.
        number.save();
    }

    public static IdentifyNumber getIdentiedNumberInfo(String number) {
        // Matches the number exactly as given, unlike getBlackInfoByNumber; returns null when
        // nothing is cached.
        return new Select().from(IdentifyNumber.class).where("number=?", number).executeSingle();
    }

    /**
     * Whether the number is already in the ScannedNumber table of the database
     */
    public static boolean isNumberRemoteScanned(String number) {
        // Every matching row is loaded only to test for emptiness; the unique number column allows
        // at most one.
        List<ScannedNumber> scannedNumberList = new Select().from(ScannedNumber.class).where("number=?", number).execute();
        return !scannedNumberList.isEmpty();

    }

    public static void insertScannedNumber(ScannedNumber number) {
        number.save();
    }
}
