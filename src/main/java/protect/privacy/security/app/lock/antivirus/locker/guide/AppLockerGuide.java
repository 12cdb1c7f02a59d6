package protect.privacy.security.app.lock.antivirus.locker.guide;

import android.content.Context;

import com.framework.lite.utils.AdLayoutHelper;
import com.framework.lite.utils.PackageUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.locker.password.PasswordChecker;

/**
 * Whether to suggest the app lock: while it has no password (owner 1) and private apps are
 * installed, the suggestion names how many.
 */
public class AppLockerGuide {

    public static final int APP_LOCK_OWNER = 1;

    /**
     * The suggestion (HTML), or "" when there is nothing to suggest.
     */
    public static String shouldGuideAppLocker(Context context) {
        if (!new PasswordChecker(context, APP_LOCK_OWNER).isCurrentPasswordEmpty()) {
            return "";
        }
        int count = 0;
        for (String pkg : AdLayoutHelper.SOCIAL_PACKAGES) {
            if (PackageUtils.isAppInstalled(pkg)) {
                count++;
            }
        }
        return count == 0 ? "" : context.getString(R.string.app_lock_guide_desc, count);
    }
}
