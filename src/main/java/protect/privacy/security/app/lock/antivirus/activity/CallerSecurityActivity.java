/*
 * Hosts two caller pages as tabs in one container, plus a switch for the call reminder. The index
 * of the shown page is kept in current, and every lifecycle call is sent to that page. Visiting
 * the screen also sets "has_visit_caller".
 */
package protect.privacy.security.app.lock.antivirus.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;

import com.framework.lite.activity.BaseActivity;
import com.framework.lite.page.ActivityPage;
import com.framework.lite.preference.PreferenceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.pages.CallHistoryPage;
import protect.privacy.security.app.lock.antivirus.pages.CallerBlockPage;

/**
 * Caller security: the block page (status, library, blocked calls) and the call history page, as
 * two tabs.
 */
public class CallerSecurityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Index 0 is the block page and index 1 is the history page, matching the first and second tab
     * buttons.
     */
    private ActivityPage[] pages;
    /**
     * -1 means no page has been shown yet; showPage(0) in onCreate sets it before onResume or back
     * can read it.
     */
    private int current = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_host);
        setPageTitle(R.string.caller_security_title);
        // Set on every creation, not only the first.
        PreferenceUtils.setBoolean("has_visit_caller", true);
        Switch reminder = findViewById(Switch.class, R.id.switch_caller_reminder);
        reminder.setVisibility(View.VISIBLE);
        reminder.setChecked(CallReminderSettings.isCallReminderEnabled());
        reminder.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The switch writes the preference directly; its first state comes from
                // CallReminderSettings.
                PreferenceUtils.setBoolean("caller_reminder_enable", isChecked);
            }
        });
        findViewById(Button.class, R.id.btn_tab_first).setText(R.string.caller_tab_block);
        findViewById(Button.class, R.id.btn_tab_second).setText(R.string.caller_tab_history);
        bindClicks(new int[]{R.id.btn_tab_first, R.id.btn_tab_second}, this);
        pages = new ActivityPage[]{new CallerBlockPage(this, R.layout.layout_caller_block_page, false),
                new CallHistoryPage(this, R.layout.layout_caller_history_page, false)};
        showPage(0);
    }

    /**
     * Tapping the tab already shown does nothing. Otherwise the container holds only the new
     * page's view, the old page is told it is hidden, and the new one is shown and resumed.
     */
    private void showPage(int index) {
        if (index == current) {
            return;
        }
        FrameLayout container = findViewById(FrameLayout.class, R.id.layout_page_container);
        container.removeAllViews();
        container.addView(pages[index].getView());
        // Skipped on the first call, when current is still -1 and there is no old page.
        if (current >= 0) {
            pages[current].setVisible(false);
        }
        current = index;
        pages[index].setVisible(true);
        pages[index].onHostResume();
    }

    @Override
    public void onClick(View v) {
        // Any click other than the first tab selects page 1.
        showPage(v.getId() == R.id.btn_tab_first ? 0 : 1);
    }

    @Override
    protected void onResume() {
        super.onResume();
        pages[current].onHostResume();
    }

    @Override
    public void onBackPressed() {
        // The shown page may consume back, for example to close its own state; only when it
        // returns false does the screen close.
        if (!pages[current].onBackPressed()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Both pages are destroyed, including the one never shown.
        for (ActivityPage page : pages) {
            page.pageOnDestroy();
        }
        super.onDestroy();
    }
}
