/*
 * Three static checks of whether the user has granted this app a special access, each read from
 * the system again on every call.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;
import android.provider.Settings;
import android.support.v4.app.NotificationManagerCompat;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.service.PowerAccessibilityService;

/**
 * The special permissions the user grants in the system settings.
 */
public class NotificationPermissions {

    /**
     * True when the app may read notifications.
     */
    public static boolean isNotificationPermissionAllow() {
        ApplicationEx app = ApplicationEx.getInstance();
        // Granted when the system's set of enabled notification listener packages contains this
        // app's package name.
        return NotificationManagerCompat.getEnabledListenerPackages(app).contains(app.getPackageName());
    }

    public static boolean isAccessibilityEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        // The setting holds the enabled services' component names; null means none are enabled,
        // and a match needs this package followed by / and the service's full class name.
        return enabled != null && enabled.contains(context.getPackageName() + "/" + PowerAccessibilityService.class.getName());
    }

    /**
     * True when the app may read app usage statistics.
     */
    public static boolean hasStatPermission() {
        ApplicationEx app = ApplicationEx.getInstance();
        AppOpsManager ops = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // Only MODE_ALLOWED counts; any other mode, or a missing AppOpsManager, reads as not
        // granted.
        return ops != null && ops.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }
}
