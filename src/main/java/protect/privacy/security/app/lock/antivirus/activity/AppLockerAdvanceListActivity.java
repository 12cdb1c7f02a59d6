/*
 * Shows a plain page with the fake cover title and description strings.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The apps that show the fake cover.
 */
public class AppLockerAdvanceListActivity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.fake_cover_apps_title);
        setContent(getString(R.string.fake_cover_apps_desc));
    }
}
