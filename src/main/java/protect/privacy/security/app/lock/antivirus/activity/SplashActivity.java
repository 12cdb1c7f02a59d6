/*
 * Forwards to the intent in "target_intent_extra", or to MainActivity when none is given, and
 * finishes at once. The static isRunning is true from onCreate until onDestroy, for other code to
 * read.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the screen handed to it in "target_intent_extra", else the main screen.
 */
public class SplashActivity extends Activity {

    public static boolean isRunning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        Intent target = getIntent().getParcelableExtra("target_intent_extra");
        if (target == null) {
            target = new Intent(this, MainActivity.class);
        }
        startActivity(target);
        finish();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
