/*
 * Drives the caller-security features end to end under Robolectric: blocking a number, the overlay
 * and notifications that follow incoming, missed and outgoing calls, server identification of
 * numbers, and the call-log scan. Calls are simulated by setting the shadow TelephonyManager's
 * state, sending the phone broadcasts straight to CallSecurityReceiver and then idling the main
 * looper. State lives in the CallerManager singleton and its stores, and server answers come from
 * the server run by StandInServerRule. Results that are not ready at once are polled with await,
 * and the two nested providers supply the call log and contacts the features read.
 */
package protect.privacy.security.app.lock.antivirus.caller;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.view.WindowManager;
import android.provider.CallLog.Calls;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;

import com.framework.lite.event.EventBus;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.ResultCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.Serializable;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.CallerScanActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerScanResultActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerCommunicationDetailActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityBlockMgrActivity;
import protect.privacy.security.app.lock.antivirus.activity.CallerSecurityDetailActivity;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;
import protect.privacy.security.app.lock.antivirus.broadcast.CallerSecurityReceiver;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallNumberDao;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallSecurityReceiver;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.StandInServerRule;

import static protect.privacy.security.app.lock.antivirus.Waits.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CallerSecurityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The rule's server answers the identification and top-spam lookups made in these tests; the
     * last test stops it to see how the pages behave without a server.
     */
    @Rule
    public final StandInServerRule stand = new StandInServerRule();


    @Test
    public void aCallFromABlockedNumberIsEndedLoggedAndReported() throws Exception {
        // The controller is kept so the screen can be destroyed at the end, while the activity
        // stays live to show the block history later.
        ActivityController<CallerSecurityActivity> screen = Robolectric.buildActivity(CallerSecurityActivity.class).setup();
        CallerSecurityActivity security = screen.get();
        // The block icon starts CallerSecurityBlockMgrActivity, and that started intent is reused
        // so the screen is built as the app would open it.
        security.findViewById(R.id.iv_block).performClick();
        Intent blackListIntent = shadowOf(security).getNextStartedActivity();
        CallerSecurityBlockMgrActivity blackList = Robolectric.buildActivity(CallerSecurityBlockMgrActivity.class, blackListIntent).setup().get();
        ((EditText) blackList.findViewById(R.id.et_block_number)).setText("6465550171");
        blackList.findViewById(R.id.btn_block_add).performClick();
        // Adding the typed number puts it on CallerManager's black list at once, before any call
        // arrives.
        assertTrue(CallerManager.getInstance().isBlack("6465550171"));

        // Registering ContactsProvider makes every contact lookup return the one display name,
        // which the block history row shows later.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Ringing from a black-listed number is expected to end in one block-history entry and a
        // notification; both are awaited rather than checked at once.
        ring(telephony, "6465550171");
        await(() -> CallerManager.getInstance().getBlockHistory().size() == 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the hash code of the number after
        // CallReminderSettings.getNumberByPattern, so the test derives it the same way instead of
        // fixing a value.
        int id = CallReminderSettings.getNumberByPattern("6465550171").hashCode();
        await(() -> shadowOf(notifications).getNotification(id) != null);
        // Its tap opens the call's detail, which tells that the number is blocked.
        shadowOf(notifications).getNotification(id).contentIntent.send();
        // Idling lets whatever the content intent triggers run before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((IncomingCallInfo) shadowOf(app).getNextStartedActivity().getSerializableExtra(CallerCommunicationDetailActivity.EXTRA_CALL_INFO)).isBlackNumber);
        // Returning the phone to idle ends the call before the history is checked.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);

        ListView history = (ListView) security.findViewById(R.id.lv_block_history);
        await(() -> history.getAdapter().getCount() == 1);
        // getView builds the first row off screen, so its text views can be read without a layout
        // pass.
        View row = history.getAdapter().getView(0, null, history);
        // The name comes from ContactsProvider and the number is the one typed into the block
        // manager.
        assertEquals("Alice", ((TextView) row.findViewById(R.id.tv_caller_name)).getText().toString());
        assertEquals("6465550171", ((TextView) row.findViewById(R.id.tv_caller_number)).getText().toString());
        // The delete control clears both the list on screen and CallerManager's stored history,
        // after which the empty tips are shown again.
        security.findViewById(R.id.layout_delete).performClick();
        assertEquals(0, history.getAdapter().getCount());
        assertTrue(CallerManager.getInstance().getBlockHistory().isEmpty());
        assertEquals(View.VISIBLE, security.findViewById(R.id.layout_empty_tips).getVisibility());

        // The block manager built at the start is still alive; clicking its first row, the number
        // the test added, takes that number off the black list.
        ListView numbers = (ListView) blackList.findViewById(R.id.lv_black_list);
        shadowOf(numbers).performItemClick(0);
        assertFalse(CallerManager.getInstance().isBlack("6465550171"));
        screen.destroy();
    }

    /**
     * Simulates an incoming call. The shadow state is set to ringing first, so code that reads
     * TelephonyManager during the broadcast sees the same number. PHONE_STATE_CHANGED is then sent
     * explicitly to CallSecurityReceiver, and the main looper is idled so the receiver runs.
     * Callers end the call by setting CALL_STATE_IDLE afterwards.
     */
    private void ring(TelephonyManager telephony, String number) {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number)
                .setComponent(new ComponentName(app, CallSecurityReceiver.class)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aMissedCallShowsTheCallerThenNotifiesAndItsTapOpensTheDetailNextTime() throws Exception {
        ActivityController<CallerSecurityActivity> security = Robolectric.buildActivity(CallerSecurityActivity.class).setup();
        // The reminder switch is clicked on the settings screen, which is then destroyed; the
        // overlay and notification below depend on that switch.
        security.get().findViewById(R.id.switch_caller_reminder).performClick();
        security.destroy();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        ring(telephony, "+15550144");
        // The shadow window manager lists every view added as an overlay; with no contacts
        // provider registered in this test, the overlay's name field is expected to show the raw
        // number.
        await(() -> windows.getViews().size() == 1);
        TextView name = (TextView) windows.getViews().get(0).findViewById(R.id.tv_caller_name);
        assertEquals("+15550144", name.getText().toString());
        // Hanging up is expected to remove the overlay and then post notification 8 with the
        // missed-call text.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows.getViews().isEmpty());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        await(() -> shadowOf(notifications).getNotification(8) != null);
        assertEquals("Call from +15550144", shadowOf(notifications).getNotification(8).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The first tap opens CallerCommunicationDetailActivity. After that, a second ring and
        // hang-up from the same number opens the detail directly, and the last assertion sees it
        // as a new start because the earlier one was already popped.
        shadowOf(notifications).getNotification(8).contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallerCommunicationDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        ring(telephony, "+15550144");
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CallerCommunicationDetailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anOutgoingCallShowsTheDialledNumberAndItsDetailsAfterwards() throws Exception {
        ActivityController<CallerSecurityActivity> security = Robolectric.buildActivity(CallerSecurityActivity.class).setup();
        security.get().findViewById(R.id.switch_caller_reminder).performClick();
        security.destroy();
        // The broadcast carrying call_action_type 1 goes to CallerSecurityReceiver before the
        // call. Any activity it starts is cleared, so the detail start read below is the first one
        // in the queue.
        app.sendBroadcast(new Intent(app, CallerSecurityReceiver.class).putExtra("call_action_type", 1));
        shadowOf(app).clearNextStartedActivities();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

        // The phone is already off hook when NEW_OUTGOING_CALL delivers the dialled number to
        // CallSecurityReceiver.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "+15550177")
                .setComponent(new ComponentName(app, CallSecurityReceiver.class)));
        await(() -> windows.getViews().size() == 1);
        assertEquals("+15550177", ((TextView) windows.getViews().get(0).findViewById(R.id.tv_caller_name)).getText().toString());
        // Hanging up removes the overlay and opens the detail, whose IncomingCallInfo carries the
        // dialled number.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(windows.getViews().isEmpty());
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(CallerCommunicationDetailActivity.class.getName(), detail.getComponent().getClassName());
        IncomingCallInfo call = (IncomingCallInfo) detail.getSerializableExtra(CallerCommunicationDetailActivity.EXTRA_CALL_INFO);
        assertEquals("+15550177", call.number);
    }

    @Test
    public void numbersAreIdentifiedByTheServerAndKept() throws Exception {
        // Holds the callback's result so the await below can poll for it; the failure callback
        // turns any error into an AssertionError instead of leaving the reference empty.
        final AtomicReference<List<IdentifyNumber>> answer = new AtomicReference<>();
        CallerManager.getInstance().identifyNumber(Arrays.asList("+15550133", "+15550999"), new ResultCallback<List<IdentifyNumber>>() {
            @Override
            public void callback(List<IdentifyNumber> numbers) {
                answer.set(numbers);
            }

            @Override
            public void failure(Exception e) {
                throw new AssertionError(e);
            }
        });
        await(() -> answer.get() != null);
        // The server names only the first number, so the answer holds one entry, yet both numbers
        // are stored: the named one as spam and the other as not spam.
        assertEquals(1, answer.get().size());
        assertEquals("Fraud", answer.get().get(0).title);
        assertNotNull(CallerManager.getInstance().getIdentifyNumberInfo("+15550133"));
        assertTrue(CallerManager.getInstance().getIdentifyNumberInfo("+15550133").isSpam);
        assertFalse(CallerManager.getInstance().getIdentifyNumberInfo("+15550999").isSpam);
    }

    @Test
    public void aFreshStartDownloadsTheTopSpams() throws Exception {
        // Constructing a fresh CallerManager starts its top-spam download; the test treats the
        // local_top_spam_updated flag as the sign that it has finished.
        CallerManager started = new CallerManager();
        await(() -> PreferenceUtils.getBoolean("local_top_spam_updated", false));
        // The extra instance is taken off the EventBus so it does not keep receiving events after
        // the test.
        EventBus.getDefault().unregister(started);
        assertTrue(CallNumberDao.getIdentiedNumberInfo("+15550111").isTopSpam);
    }

    /**
     * The phone's call log: two calls from a fraud number the server knows, one from a number it doesn't.
     */
    public static class CallLogProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Returns the same three rows for any uri, selection or sort order. MatrixCursor.addRow
         * throws unless a row has exactly as many values as the projection has columns, so this
         * depends on the app asking for seven columns in this order. The times are one, two and
         * three minutes before now, newest first.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            long now = System.currentTimeMillis();
            // The fraud number is stored without the +1 prefix that the server and the scan result
            // use.
            cursor.addRow(new Object[]{1, "5550133", now - 60000, 0, Calls.MISSED_TYPE, null, "Springfield"});
            cursor.addRow(new Object[]{2, "5550133", now - 120000, 0, Calls.MISSED_TYPE, null, "Springfield"});
            // The third row is INCOMING_TYPE rather than MISSED_TYPE and leaves the last column
            // null where the missed rows carry the region text.
            cursor.addRow(new Object[]{3, "5550999", now - 180000, 42, Calls.INCOMING_TYPE, null, null});
            return cursor;
        }

        /**
         * ContactsProvider inherits these no-op methods, so only query differs between the two
         * providers.
         */
        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The phone's contacts: every number looked up is saved as "Alice".
     */
    public static class ContactsProvider extends CallLogProvider {
        /**
         * Adds the single name only when the first projected column is DISPLAY_NAME; that
         * one-value row also needs the projection to have exactly one column. Any other query gets
         * an empty cursor with the requested columns.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (ContactsContract.PhoneLookup.DISPLAY_NAME.equals(projection[0])) {
                cursor.addRow(new Object[]{"Alice"});
            }
            return cursor;
        }
    }

    @Test
    public void theCallerScanFindsTheFraudNumberInTheCallLog() throws Exception {
        // The call log provider is registered under the platform's call log authority before any
        // screen reads it.
        Robolectric.setupContentProvider(CallLogProvider.class, Calls.CONTENT_URI.getAuthority());
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        mainScreen.get().findViewById(R.id.btn_caller_security).performClick();
        Intent open = shadowOf(mainScreen.get()).getNextStartedActivity();
        assertEquals(CallerSecurityActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<CallerSecurityActivity> securityScreen = Robolectric.buildActivity(CallerSecurityActivity.class, open).setup();
        CallerSecurityActivity security = securityScreen.get();
        security.findViewById(R.id.tv_caller_scan).performClick();
        // Advancing the main looper by 200 ms runs delayed work from the click before the started
        // activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent scanIntent = shadowOf(security).getNextStartedActivity();
        assertEquals(CallerScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        ActivityController<CallerScanActivity> scanScreen = Robolectric.buildActivity(CallerScanActivity.class, scanIntent).setup();
        CallerScanActivity scan = scanScreen.get();
        AtomicReference<Intent> result = new AtomicReference<>();
        // getNextStartedActivity pops the intent it returns, so each poll stores it; a bare
        // condition would lose the intent that made it true.
        await(() -> {
            result.set(shadowOf(scan).getNextStartedActivity());
            return result.get() != null;
        });
        assertEquals(CallerScanResultActivity.class.getName(), result.get().getComponent().getClassName());
        Serializable spams = result.get().getSerializableExtra("caller_scan_result_data");
        // The scan reports only the fraud number as spam, in its +1 form, although the log holds
        // 5550133.
        assertEquals(1, ((List<?>) spams).size());
        assertEquals("+15550133", ((IdentifyNumber) ((List<?>) spams).get(0)).number);
        // Three calls were read, and the server named one of the two numbers sent.
        assertEquals("3", ((TextView) scan.findViewById(R.id.tv_call_count)).getText().toString());
        assertEquals("1", ((TextView) scan.findViewById(R.id.tv_identifieds_count)).getText().toString());
        // The number the server did not name is still recorded as remotely scanned, in the form
        // the log stores.
        assertTrue(CallerManager.getInstance().isNumberRemoteScanned("5550999"));
        CallerScanResultActivity spamList = Robolectric.buildActivity(CallerScanResultActivity.class, result.get()).setup().get();
        // The result rows share tv_plain_content's parent, and clicking its last child blocks the
        // found number.
        ViewGroup rows = (ViewGroup) spamList.findViewById(R.id.tv_plain_content).getParent();
        rows.getChildAt(rows.getChildCount() - 1).performClick();
        assertTrue(CallerManager.getInstance().isBlack("+15550133"));
        // The pages leave the bus, so no late main-thread event waits on a looper that the next test resets.
        scanScreen.destroy();
        securityScreen.destroy();
        mainScreen.destroy();
    }

    @Test
    public void theHistoryPageListsTheCallLogAndCallsBack() throws Exception {
        Robolectric.setupContentProvider(CallLogProvider.class, Calls.CONTENT_URI.getAuthority());
        ActivityController<CallerSecurityActivity> screen = Robolectric.buildActivity(CallerSecurityActivity.class).setup();
        CallerSecurityActivity security = screen.get();
        security.findViewById(R.id.btn_tab_second).performClick();
        ListView history = (ListView) security.findViewById(R.id.lv_caller_history);
        // The history tab loads all three log rows; row 0 is one of the fraud number's calls, with
        // its region shown.
        await(() -> history.getAdapter().getCount() == 3);
        View row = history.getAdapter().getView(0, null, history);
        assertEquals("Springfield", ((TextView) row.findViewById(R.id.tv_caller_regine)).getText().toString().trim());

        // The call-back control opens the dialer with ACTION_DIAL for the number as the log stores
        // it, while the row body opens CallerSecurityDetailActivity.
        row.findViewById(R.id.layout_callback).performClick();
        Intent call = shadowOf(security).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:5550133", call.getData().toString());
        row.findViewById(R.id.layout_item_content).performClick();
        assertEquals(CallerSecurityDetailActivity.class.getName(), shadowOf(security).getNextStartedActivity().getComponent().getClassName());
        screen.destroy();
    }

    @Test
    public void withNoCallLogAndNoServerThePagesAreEmptyAndTheScanEnds() throws Exception {
        // Stopping the server before any screen exists makes every lookup in this test go
        // unanswered; no call log provider is registered either.
        stand.server.stop();
        ActivityController<CallerSecurityActivity> screen = Robolectric.buildActivity(CallerSecurityActivity.class).setup();
        CallerSecurityActivity security = screen.get();
        assertEquals(View.VISIBLE, security.findViewById(R.id.layout_empty_tips).getVisibility());
        security.findViewById(R.id.tv_caller_scan).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent scanIntent = shadowOf(security).getNextStartedActivity();
        ActivityController<CallerScanActivity> scanScreen = Robolectric.buildActivity(CallerScanActivity.class, scanIntent).setup();
        // With nothing to scan and no server, the scan screen still finishes and hands
        // CallerScanResultActivity an empty list.
        await(() -> scanScreen.get().isFinishing());
        Intent result = shadowOf(scanScreen.get()).getNextStartedActivity();
        assertEquals(CallerScanResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(((List<?>) result.getSerializableExtra("caller_scan_result_data")).isEmpty());

        security.findViewById(R.id.btn_tab_second).performClick();
        ListView history = (ListView) security.findViewById(R.id.lv_caller_history);
        // The history tab is polled until its loading view is gone, and must then show no rows.
        await(() -> security.findViewById(R.id.layout_loading).getVisibility() == View.GONE);
        assertEquals(0, history.getAdapter().getCount());
        scanScreen.destroy();
        screen.destroy();
    }
}
