/*
 * Builds one text from three intent extras: the network name, the IP and a safe or risky word. A
 * missing "extra_is_safe" counts as safe, and a missing name or IP is passed to the format as
 * null.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The Wi-Fi check's result: the network's name, IP and verdict it is handed.
 */
public class WiFiScanResultActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.wifi_result_title);
        boolean safe = getIntent().getBooleanExtra("extra_is_safe", true);
        setContent(getString(R.string.wifi_result_desc, getIntent().getStringExtra("extra_wifi_name"),
                getIntent().getStringExtra("extra_ip"), getString(safe ? R.string.wifi_safe : R.string.wifi_risky)));
    }
}
