package com.vellalin.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.vellalin.system.StorageDirectories;

import java.util.ArrayList;
import java.util.List;

/**
 * App names and the storage roots the scans search.
 */
public class PackageUtils {

    /**
     * The app's label, or null when it isn't installed.
     */
    public static String getNameByPackage(Context context, String packageName) {
        return getNameByPackage(context, packageName, false);
    }

    /**
     * The app's label; when it isn't installed, the package name with orPackage, else null.
     */
    public static String getNameByPackage(Context context, String packageName, boolean orPackage) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo info = pm.getApplicationInfo(packageName, 0);
            return info.loadLabel(pm).toString();
        } catch (Exception e) {
            return orPackage ? packageName : null;
        }
    }

    public static List<String> getSearchPathList(Context context) {
        return new ArrayList<>(StorageDirectories.getInstance().getScanDirs());
    }

    /**
     * The path below the root it starts with, e.g. "/tencent/1" for "/sdcard/tencent/1" and the
     * root "/sdcard"; the full path when no root matches.
     */
    public static String getAppRootDirFromFullPath(List<String> roots, String fullPath) {
        for (String root : roots) {
            if (fullPath.startsWith(root + "/")) {
                return fullPath.substring(root.length());
            }
        }
        return fullPath;
    }
}
