package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Activity;
import android.os.Bundle;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The home screen.
 */
public class MainActivity extends Activity {

    public static boolean isRunning;
    public static boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.activity_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }
}
