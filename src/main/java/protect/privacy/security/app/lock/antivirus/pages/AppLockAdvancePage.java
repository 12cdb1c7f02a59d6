/*
 * Shows the app-lock advanced options page, with two tappable rows and a red-dot badge on the
 * fake-cover row. doInit sets the badge from preferences and then registers this page as the click
 * listener for both rows. Tapping the fake-cover row clears the badge preference and redraws the
 * badge at once, then opens either the advanced list or the first guide step, depending on a
 * second preference. The message-security row hands off to MessageSecurityHelper.
 */
package protect.privacy.security.app.lock.antivirus.pages;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.framework.lite.page.BasePage;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.IntentUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.activity.AppLockerAdvanceListActivity;
import protect.privacy.security.app.lock.antivirus.activity.AppLockerFakeCoverGuideStep1Activity;
import protect.privacy.security.app.lock.antivirus.helper.MessageSecurityHelper;
import protect.privacy.security.app.lock.antivirus.scan.BackDestRouter;

/**
 * 应用上锁高级选项
 */

public class AppLockAdvancePage extends BasePage implements View.OnClickListener {

    public AppLockAdvancePage(Context context, int style, boolean needBack) {
        super(context, style, needBack);
    }

    @Override
    protected void doInit() {
        initRedDot();
        initReserved();
        bindClickListeners();
    }

    @Override
    protected void pageOnResume() {
        super.pageOnResume();
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        super.onVisibleChanged(isVisible);
    }

    private void initRedDot() {
        refreshRedDot();
    }

    private void initReserved() {

    }

    private void bindClickListeners() {
        // Both row ids go to this page's onClick, which tells them apart by view id.
        bindClicks(new int[]{
                R.id.layout_applock_advance_faker_cover,
                R.id.layout_applock_advance_msg_security}, this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_applock_advance_msg_security: {
                // 打开消息安全管理
                MessageSecurityHelper.tryGoToMsgSecurityMgrActivity(context);
                break;
            }
            case R.id.layout_applock_advance_faker_cover: {
                // The flag is cleared before refreshRedDot so that the badge hides right away and
                // stays hidden on later visits.
                PreferenceUtils.setBoolean("lock_advance_red_dot_fake_cover", false);
                refreshRedDot();
                // The flag defaults to false, so guide step 1 opens until something else stores
                // true.
                if (PreferenceUtils.getBoolean("show_fake_cover_guide", false)) {
                    Intent intent = IntentUtils.createActivityStartIntent(context, AppLockerAdvanceListActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = IntentUtils.createActivityStartIntent(context, AppLockerFakeCoverGuideStep1Activity.class);
                    context.startActivity(intent);
                }
                break;
            }
        }
    }

    // New users never see the fake cover red dot
    private void refreshRedDot() {
        // For new users the badge's visibility is never set here, so it keeps whatever the layout
        // gives it. For other users the flag defaults to true, so the badge shows until the row is
        // first tapped.
        if (!BackDestRouter.isNewUser()) {
            if (PreferenceUtils.getBoolean("lock_advance_red_dot_fake_cover", true)) {
                findViewById(TextView.class, R.id.tv_lock_red_dot_fake_cover).setVisibility(View.VISIBLE);
            } else {
                findViewById(TextView.class, R.id.tv_lock_red_dot_fake_cover).setVisibility(View.GONE);
            }
        }
    }
}
