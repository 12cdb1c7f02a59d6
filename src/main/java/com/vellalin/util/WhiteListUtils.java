package com.vellalin.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The pattern test of the rules and the folders whose APKs are kept.
 */
public class WhiteListUtils {

    /**
     * App backup folders: their APKs are reported unchecked.
     */
    private static final List<String> DEFAULT_APK_FOLDERS = Arrays.asList("/backups/apps", "/AppBackup", "/TitaniumBackup");

    public static boolean isCommonPattern(String regex, String s) {
        return s != null && Pattern.compile(regex).matcher(s).find();
    }

    public static boolean isDefaultWhilteListforApk(String dir) {
        for (String folder : DEFAULT_APK_FOLDERS) {
            if (dir.endsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the user keeps the APKs of dir (the string set "apk_white_list" of the cleaner's
     * settings). With record, dir is added to scannedApks.
     */
    public static boolean isWhiteListforApk(Context context, String dir, ArrayList<String> scannedApks, boolean record) {
        if (record && !scannedApks.contains(dir)) {
            scannedApks.add(dir);
        }
        Set<String> kept = context.getSharedPreferences(PreferenceNames.GLOBAL_SETTING, Context.MODE_PRIVATE)
                .getStringSet("apk_white_list", Collections.<String>emptySet());
        return kept.contains(dir);
    }
}
