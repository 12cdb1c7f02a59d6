package com.framework.lite.activity;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.framework.lite.stats.StatisticsUtils;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * Base of the app's screens: typed view lookups, click binding, the page title and the exit path.
 */
public abstract class BaseActivity extends Activity {

    @Override
    protected void onResume() {
        super.onResume();
        logActivity();
    }

    /**
     * Reports that the screen was shown.
     */
    protected void logActivity() {
        StatisticsUtils.logParamsEventForce("page", getClass().getSimpleName(), "show");
    }

    public <T extends View> T findViewById(Class<T> type, int id) {
        return type.cast(findViewById(id));
    }

    public void bindClicks(int[] ids, View.OnClickListener listener) {
        for (int id : ids) {
            View view = findViewById(id);
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }

    public void setPageTitle(int resId) {
        TextView title = (TextView) findViewById(R.id.tv_page_title);
        if (title != null) {
            title.setText(resId);
        }
    }

    /**
     * Leaves the screen; screens override it to clean up or open where the user goes next.
     */
    protected void onFinish(boolean flag) {
        finish();
    }

    /**
     * True when the screen was opened with "back_to_main", from outside the app's own screens.
     */
    public boolean shouldBackToMain() {
        return getIntent() != null && getIntent().getBooleanExtra("back_to_main", false);
    }
}
