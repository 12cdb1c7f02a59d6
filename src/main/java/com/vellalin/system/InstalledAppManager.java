/*
 * Gives the installed packages and a map from package name to lower-cased label, through one
 * instance built with the first caller's context. getPackageInfoList refills a shared list from
 * PackageInfoManager, falls back to PackageManager on error, and returns a copy.
 * getInstalledAppMap walks that copy, reading labels from a static cache or loading them through
 * PackageManager.
 */
package com.vellalin.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.framework.lite.data.PackageInfoManager;
import com.vellalin.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class InstalledAppManager {

    private ArrayList<PackageInfo> packageInfos;
    private static volatile InstalledAppManager instance = null;
    /**
     * Static and set only when the instance is created, so every later call uses the first
     * context.
     */
    private static Context appContext;

    /**
     * Static, so labels survive across calls. Only non-empty labels are stored, already
     * lower-cased.
     */
    private static ConcurrentHashMap<String, String> labelCache = new ConcurrentHashMap<String, String>();

    private InstalledAppManager() {
        packageInfos = new ArrayList<PackageInfo>();
    }

    public static InstalledAppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (InstalledAppManager.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new InstalledAppManager();
                }
            }
        }
        return instance;
    }

    public Map<String, String> getInstalledAppMap() {
        Map<String, String> appsMap = new HashMap<String, String>();
        try {
            PackageManager pm = getPackageManager(appContext);
            for (PackageInfo pinfo : getPackageInfoList()) {
                try {
                    String label = "";
                    if (labelCache.containsKey(pinfo.packageName)) {
                        label = labelCache.get(pinfo.packageName);
                    } else {
                        label = String.valueOf(pinfo.applicationInfo.loadLabel(pm));
                    }
                    // An empty label is not cached but is still put in the map, so the package
                    // still counts as installed in containsKey checks.
                    if (!TextUtils.isEmpty(label)) {
                        label = label.toLowerCase();
                        labelCache.put(pinfo.packageName, label);
                    }
                    // A failure while reading one package skips only that package.
                    appsMap.put(pinfo.packageName, label);
                } catch (Exception e) {

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appsMap;
    }

    public List<PackageInfo> getPackageInfoList() {
        PackageManager pm = getPackageManager(appContext);
        // Locks on the single instance, so concurrent calls do not interleave clear and addAll on
        // the shared list.
        synchronized (this.instance) {
            // The list is read again on each call, from the cache that the package broadcasts
            // keep up to date, so apps installed or removed since the start are seen.
            try {
                packageInfos.clear();
                packageInfos.addAll(PackageInfoManager.getInstance().getPackageInfoList(false));
            } catch (Exception e) {
                Logger.error(e);
                // Fallback listing through PackageManager. If it also fails, the list is left
                // empty.
                try {
                    packageInfos.clear();
                    packageInfos.addAll(pm.getInstalledPackages(PackageManager.GET_ACTIVITIES));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Returns a shallow copy, so callers iterate a list that later refills do not change.
            return (List<PackageInfo>) packageInfos.clone();
        }
    }

    public PackageManager getPackageManager(Context context) {
        return context.getPackageManager();
    }

}
