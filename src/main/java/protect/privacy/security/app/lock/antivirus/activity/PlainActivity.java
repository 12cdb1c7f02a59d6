/*
 * Base for text-only screens: it sets a layout with a back button and a single content TextView.
 * Subclasses must call super.onCreate before setContent, because that view exists only once this
 * layout is set.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.framework.lite.activity.BaseActivity;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Base of the app's simple screens: a title and a text, and the back button.
 */
public abstract class PlainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plain);
        findViewById(R.id.ll_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the header goes through onFinish(false), not the system back handling.
                onFinish(false);
            }
        });
    }

    protected void setContent(CharSequence text) {
        findViewById(TextView.class, R.id.tv_plain_content).setText(text);
    }
}
