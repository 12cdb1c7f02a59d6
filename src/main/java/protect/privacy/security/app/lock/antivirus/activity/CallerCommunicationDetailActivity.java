/*
 * Builds one block of text from the IncomingCallInfo extra and shows it under a title picked by
 * EXTRA_TYPE. isShowing is true from onCreate until onDestroy, so other code can tell the screen
 * is up.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.IncomingCallInfo;

/**
 * After a call: who called (name or number, where from, spam or blocked) and how long it took.
 * The call's details come in EXTRA_CALL_INFO (the same key as EXTRA_CALLER_DETAIL and
 * EXTRA_COMMUNICATION_INFO); EXTRA_TYPE 1 is an ended call, 2 a missed one.
 */
public class CallerCommunicationDetailActivity extends PlainActivity {

    public static final String EXTRA_CALL_INFO = "extra_call_info";
    /**
     * Both names share EXTRA_CALL_INFO's value, so all three keys read the same extra.
     */
    public static final String EXTRA_CALLER_DETAIL = EXTRA_CALL_INFO;
    public static final String EXTRA_COMMUNICATION_INFO = EXTRA_CALL_INFO;
    public static final String EXTRA_TYPE = "extra_type";
    public static final String EXTRA_ENTRY_TYPE = "extra_entry_type";
    public static final String EXTRA_FROM_CALL = "extra_from_call";
    public static final String EXTRA_RELAUNCH = "extra_relaunch";

    public static boolean isShowing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isShowing = true;
        // A missing EXTRA_TYPE counts as 1, and any value other than 2 gets the plain title.
        setPageTitle(getIntent().getIntExtra(EXTRA_TYPE, 1) == 2 ? R.string.caller_detail_missed : R.string.caller_detail_title);
        IncomingCallInfo info = (IncomingCallInfo) getIntent().getSerializableExtra(EXTRA_CALL_INFO);
        if (info != null) {
            // Without a contact name, only the number starts the text; with one, the text starts
            // with the name, then the number on the next line.
            StringBuilder text = new StringBuilder(TextUtils.isEmpty(info.contactName) ? info.number : info.contactName + "\n" + info.number);
            if (!TextUtils.isEmpty(info.location)) {
                text.append('\n').append(info.location);
            }
            // Blocked outranks spam, so at most one of the two lines is added.
            if (info.isBlackNumber) {
                text.append('\n').append(getString(R.string.caller_detail_blocked));
            } else if (info.isSpam) {
                text.append('\n').append(getString(R.string.caller_detail_spam));
            }
            // The duration line needs an end after the start; getCallDuration is divided by 1000,
            // e.g. 65000 gives 65.
            if (info.endTime > info.startTime) {
                text.append('\n').append(getString(R.string.caller_detail_duration, info.getCallDuration() / 1000));
            }
            // With no call info, no content is set.
            setContent(text);
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared before super.onDestroy.
        isShowing = false;
        super.onDestroy();
    }
}
