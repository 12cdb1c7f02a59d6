package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;

/**
 * The caller scan's spam numbers (extra "caller_scan_result_data"), each with what the library
 * knows of it.
 */
public class CallerScanResultActivity extends PlainActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.caller_scan_result_title);
        ArrayList<IdentifyNumber> spams = (ArrayList<IdentifyNumber>) getIntent().getSerializableExtra("caller_scan_result_data");
        StringBuilder text = new StringBuilder();
        if (spams == null || spams.isEmpty()) {
            text.append(getString(R.string.caller_scan_result_no_spams));
        } else {
            for (IdentifyNumber spam : spams) {
                text.append(spam.number).append("  ").append(TextUtils.isEmpty(spam.title) ? "" : spam.title)
                        .append("  ").append(getString(R.string.caller_scan_reports, spam.tagCount)).append('\n');
            }
        }
        setContent(text);
    }
}
