package protect.privacy.security.app.lock.antivirus.scan;

import android.content.Context;
import android.content.Intent;

import com.framework.lite.utils.IntentUtils;
import com.framework.lite.utils.PackageUtils;

import protect.privacy.security.app.lock.antivirus.activity.MainActivity;

/**
 * Where a screen opened from outside the app returns to: the main screen.
 */
public class BackDestRouter {

    public static Intent getBackDestIntent(Context context) {
        return IntentUtils.createActivityStartIntent(context, MainActivity.class);
    }

    /**
     * True during the first day after the app was installed.
     */
    public static boolean isNewUser() {
        return System.currentTimeMillis() - PackageUtils.getFirstInstallTime() < 24 * 3600 * 1000L;
    }
}
