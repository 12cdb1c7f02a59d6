/*
 * Holds shared status colors and rounded backgrounds, loaded through ResourceUtils when the class
 * is first used. It also provides static checks that report which protection permissions and
 * features are on. getAllowCount sums four permission checks, and getSecurityLevel maps that count
 * onto a level value. getPermissionGuideCount returns a fixed 4, equal to the number of checks
 * counted.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.graphics.drawable.Drawable;
import android.os.Build;

import com.framework.lite.utils.ResourceUtils;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.caller.util.CallReminderSettings;
import protect.privacy.security.app.lock.antivirus.scan.InstallQuitScanManager;
import protect.privacy.security.app.lock.antivirus.scan.MonitorSettings;
import protect.privacy.security.app.lock.antivirus.scan.NotificationPermissions;

public class SecurityStatus {
    /**
     * These lookups run in the static initializer, so resources must be available when any member
     * of the class is first touched, including the static methods below.
     */
    public static final int colorWhite = ResourceUtils.getColor(R.color.white);
    public static final int colorTranslucentWhite = ResourceUtils.getColor(R.color.color_52FFFFFF);
    public static final int colorGreen = ResourceUtils.getColor(R.color.color_FF00B973);
    public static final int colorYellow = ResourceUtils.getColor(R.color.color_FFE2C758);
    public static final int colorOrange = ResourceUtils.getColor(R.color.color_FFE99753);
    public static final int colorRed = ResourceUtils.getColor(R.color.color_FFDE5767);
    public static final Drawable greenRoundBackground = ResourceUtils
            .getDrawable(R.drawable.layout_ff00b973_round);
    public static final Drawable yellowRoundBackground = ResourceUtils
            .getDrawable(R.drawable.layout_ffe2c758_round);
    public static final Drawable orangeRoundBackground = ResourceUtils
            .getDrawable(R.drawable.layout_ffe99753_round);
    public static final Drawable redRoundBackground = ResourceUtils
            .getDrawable(R.drawable.layout_ffde5767_round);

    public static int getPermissionGuideCount() {
        return 4;
    }

    /**
     * Maps the allow count to a power of two: 0 or 1 (or a negative) gives 1, 2 gives 2, 3 gives
     * 4, and 4 or more gives 8.
     */
    public static int getSecurityLevel(int avScanAllowCount) {
        return avScanAllowCount < 2 ? 1
                : avScanAllowCount < 3 ? 2 : avScanAllowCount < 4 ? 4 : 8;
    }

    /**
     * Counts how many protections are granted, giving 0 to 4: notification access, stat access,
     * the accessibility service and the call reminder setting.
     */
    public static int getAllowCount() {
        int count = 0;
        if (doesNotificationAllow()) {
            count += 1;
        }
        if (doesAccessAllow()) {
            count += 1;
        }
        if (NotificationPermissions.isAccessibilityEnabled(ApplicationEx.getInstance())) {
            count += 1;
        }
        if (CallReminderSettings.isCallReminderEnabled()) {
            count += 1;
        }
        return count;
    }

    public static boolean doesAccessAllow() {
        boolean access;
        // hasStatPermission is still called on every API level because it sits on the left of the
        // ||. Below API 19 its answer is ignored and access counts as granted.
        access = Build.VERSION.SDK_INT < 19;
        access = NotificationPermissions.hasStatPermission() || access;
        return access;
    }

    public static boolean doesNotificationAllow() {
        boolean notification;
        // As in doesAccessAllow, isNotificationPermissionAllow is always called, but below API 18
        // the result is true regardless.
        notification = Build.VERSION.SDK_INT < 18;
        notification = NotificationPermissions.isNotificationPermissionAllow() || notification;
        return notification;
    }

    public static boolean doesRealTimeEnable() {
        return MonitorSettings.getInstance().isMonitorEnable();
    }

    public static boolean doesNewAppAutoScanEnable() {
        return InstallQuitScanManager.getInstance().isInstallQuitScanEnable();
    }


}
