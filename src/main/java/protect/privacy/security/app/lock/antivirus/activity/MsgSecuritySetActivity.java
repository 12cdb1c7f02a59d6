package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Message security settings.
 */
public class MsgSecuritySetActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.msg_security_settings_title);
        setContent(getString(R.string.msg_security_settings_desc));
    }
}
