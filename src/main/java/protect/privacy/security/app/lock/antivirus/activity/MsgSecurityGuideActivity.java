package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Explains message security and how notification access turns it on.
 */
public class MsgSecurityGuideActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.msg_security_mgr_page_title);
        setContent(getString(R.string.msg_security_guide_desc));
    }
}
