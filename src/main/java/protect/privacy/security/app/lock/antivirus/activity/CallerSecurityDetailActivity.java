/*
 * Shows one call passed in as the "call_info" extra: the name and number, the location, a smart
 * date string and the call's description, one per line.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.CallLog;
import protect.privacy.security.app.lock.antivirus.caller.util.CallerUtils;
import protect.privacy.security.app.lock.antivirus.helper.PhoneNumberHelper;

/**
 * One call of the history (extra "call_info"): the caller, where from, when and what happened.
 */
public class CallerSecurityDetailActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.caller_detail_title);
        CallLog call = (CallLog) getIntent().getSerializableExtra("call_info");
        // With no extra the content is left unset.
        if (call != null) {
            // With a contact name the text starts with the name, then the number on a new line;
            // without one it starts with the number alone.
            setContent((TextUtils.isEmpty(call.contactName) ? call.number : call.contactName + "\n" + call.number)
                    + "\n" + PhoneNumberHelper.getLocation(call) + "\n" + CallerUtils.getSmartDateString(call.date) + "\n" + call.getCallDes());
        }
    }
}
