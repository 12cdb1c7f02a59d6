/*
 * Lists the spam numbers passed in by the caller scan, then adds one block button per number below
 * the list text. It builds everything once, in onCreate, from the serialized list.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.dao.IdentifyNumber;
import protect.privacy.security.app.lock.antivirus.caller.manager.CallerManager;

/**
 * The caller scan's spam numbers (extra "caller_scan_result_data"), each with what the library
 * knows of it, and a button to block it.
 */
public class CallerScanResultActivity extends PlainActivity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.caller_scan_result_title);
        // The extra may be missing, which gives null; both null and empty show the "no spams"
        // text.
        ArrayList<IdentifyNumber> spams = (ArrayList<IdentifyNumber>) getIntent().getSerializableExtra("caller_scan_result_data");
        StringBuilder text = new StringBuilder();
        if (spams == null || spams.isEmpty()) {
            text.append(getString(R.string.caller_scan_result_no_spams));
        } else {
            for (IdentifyNumber spam : spams) {
                // One line per number, for example "5551234  Telemarketer  <reports text>", where
                // a missing title leaves an empty gap between the two spaces.
                text.append(spam.number).append("  ").append(TextUtils.isEmpty(spam.title) ? "" : spam.title)
                        .append("  ").append(getString(R.string.caller_scan_reports, spam.tagCount)).append('\n');
            }
        }
        setContent(text);
        // Only null stops here; an empty list goes on, but its loop adds no buttons.
        if (spams == null) {
            return;
        }
        // Each spam number can be blocked from here.
        ViewGroup list = (ViewGroup) findViewById(R.id.tv_plain_content).getParent();
        for (final IdentifyNumber spam : spams) {
            final Button block = new Button(this);
            block.setText(getString(R.string.caller_scan_block, spam.number));
            block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blocks the number with its title; disabling the button after this keeps each
                    // number to one tap.
                    CallerManager.getInstance().addBlackList(spam.number, spam.title);
                    block.setText(getString(R.string.caller_scan_blocked, spam.number));
                    block.setEnabled(false);
                }
            });
            list.addView(block);
        }
    }
}
