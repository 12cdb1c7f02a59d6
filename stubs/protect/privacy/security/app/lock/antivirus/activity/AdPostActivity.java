// Stand-in for the ad page shown over the lock screen (an ad service): no ad, it closes at once.
package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Activity;
import android.os.Bundle;

public class AdPostActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
