package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;

import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The fake cover guide: explains the cover shown over locked apps.
 */
public class AppLockerFakeCoverGuideStep1Activity extends PlainActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPageTitle(R.string.fake_cover_title);
        setContent(getString(R.string.fake_cover_desc));
        // The guide is shown once; the next visit goes straight to the app list.
        PreferenceUtils.setBoolean("show_fake_cover_guide", true);
    }
}
