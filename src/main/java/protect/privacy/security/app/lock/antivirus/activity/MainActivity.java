package protect.privacy.security.app.lock.antivirus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The home screen.
 */
public class MainActivity extends Activity implements View.OnClickListener {

    public static boolean isRunning;
    public static boolean isResumed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isRunning = true;
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_junk_clean).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_junk_clean) {
            startActivity(new Intent(this, JunkCleanActivity.class));
        }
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
