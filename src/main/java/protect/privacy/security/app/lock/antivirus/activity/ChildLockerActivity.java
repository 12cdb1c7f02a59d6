/*
 * Hosts the advanced app-lock page alone, in the shared page-host layout with its tab bar hidden.
 * It passes resume, back and destroy on to that page.
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.framework.lite.activity.BaseActivity;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.pages.AppLockAdvancePage;

/**
 * App lock: hosts the advanced page (message security and the fake cover).
 */
public class ChildLockerActivity extends BaseActivity {

    private AppLockAdvancePage page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_host);
        setPageTitle(R.string.drawer_locker);
        // This screen has one page, so the tabs of the shared layout are not used.
        findViewById(R.id.layout_tabs).setVisibility(android.view.View.GONE);
        page = new AppLockAdvancePage(this, R.layout.layout_app_lock_advance_page, true);
        findViewById(FrameLayout.class, R.id.layout_page_container).addView(page.getView());
        page.setVisible(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        page.onHostResume();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the page first, and the screen closes only when the page returns false.
        if (!page.onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        page.pageOnDestroy();
        super.onDestroy();
    }
}
