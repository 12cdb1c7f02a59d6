/*
 * Turns an installed app's requested permissions into numeric tags, one per sensitive group.
 * getPermissionWithoutAddition asks the package manager for the app's permission list. For each
 * row of GROUPS, it adds that row's tag when any requested permission contains one of the row's
 * substrings. requestsAny does that substring test.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.model.pojo.PackageInfo2;

/**
 * The sensitive permission groups an app asks for, as tags.
 */
public class PermissionUtils {

    public static final int TAG_SMS = 1;
    public static final int TAG_PHONE = 2;
    public static final int TAG_CONTACTS = 3;
    public static final int TAG_LOCATION = 4;
    public static final int TAG_CAMERA = 5;
    public static final int TAG_MICROPHONE = 6;
    public static final int TAG_STORAGE = 7;

    /**
     * Row i holds the substrings for tag i + 1, so the row order must match the TAG_ constants:
     * TAG_SMS uses row 0 and TAG_STORAGE uses row 6.
     */
    private static final String[][] GROUPS = {
            {"SMS", "MMS"}, {"CALL_PHONE", "READ_PHONE_STATE", "CALL_LOG", "PROCESS_OUTGOING_CALLS"},
            {"CONTACTS"}, {"LOCATION"}, {"CAMERA"}, {"RECORD_AUDIO"}, {"EXTERNAL_STORAGE"}};

    /**
     * The app's tags, each once, from the permissions it requests; none for an unknown app.
     */
    public static PackageInfo2 getPermissionWithoutAddition(String packageName) {
        PackageInfo2 info = new PackageInfo2(packageName);
        try {
            PackageInfo pkg = ApplicationEx.getInstance().getPackageManager().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            // An app that requests no permissions gives a null array here and keeps no tags.
            if (pkg.requestedPermissions != null) {
                // The tag runs from 1 to 7 and reads row tag - 1. For example,
                // android.permission.READ_CONTACTS contains "CONTACTS" and adds tag 3.
                for (int tag = 1; tag <= GROUPS.length; tag++) {
                    if (requestsAny(pkg.requestedPermissions, GROUPS[tag - 1])) {
                        info.addPermissionTag(tag);
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // an app that is gone has no tags
        }
        return info;
    }

    private static boolean requestsAny(String[] permissions, String[] parts) {
        for (String permission : permissions) {
            for (String part : parts) {
                if (permission.contains(part)) {
                    return true;
                }
            }
        }
        return false;
    }
}
