/*
 * Caches installed PackageInfo by package name, in insertion order. getPackageInfoList fills or
 * refills the map from the package manager and hands out a copy. remove, add and replace patch
 * single entries, but only once the map exists. Every instance method is synchronized on the
 * instance, so a reload and a patch never overlap.
 */
package com.framework.lite.data;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.log.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Cache of the installed packages, kept up to date by the package broadcasts.
 */
public class PackageInfoManager {

    private static PackageInfoManager instance;

    private Map<String, PackageInfo> packages;

    public static synchronized PackageInfoManager getInstance() {
        if (instance == null) {
            instance = new PackageInfoManager();
        }
        return instance;
    }

    /**
     * The installed packages, read again from the package manager when reload is true.
     */
    public synchronized List<PackageInfo> getPackageInfoList(boolean reload) {
        if (packages == null || reload) {
            // A new map replaces the old one, so entries patched in earlier give way to the
            // package manager's current list.
            packages = new LinkedHashMap<>();
            for (PackageInfo info : ApplicationFramework.getInstance().getPackageManager().getInstalledPackages(0)) {
                packages.put(info.packageName, info);
            }
        }
        // A copy, so callers can change the list without touching the cache.
        return new ArrayList<>(packages.values());
    }

    public synchronized void removePackageInfo(String packageName) {
        if (packages != null) {
            packages.remove(packageName);
        }
    }

    public synchronized void addPackageInfo(Context context, String packageName) {
        replacePackageInfo(packageName, context);
    }

    /**
     * Reads the package again and caches it; null when it isn't installed.
     */
    public synchronized PackageInfo replacePackageInfo(String packageName, Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            // Before the first list load, the info is returned but not cached.
            if (packages != null) {
                packages.put(packageName, info);
            }
            return info;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
            return null;
        }
    }
}
