/*
 * Builds the list of running apps that may be cleaned, through one lazily created instance.
 * getCanCleanList takes the running list from SystemUtils and folds process names such as
 * "pkg:remote" into their package. It then removes duplicates, whitelisted packages and, if asked,
 * apps lacking an icon or a label.
 */
package com.vellalin.system;

import android.content.Context;

import com.vellalin.cache.CleanerManager;
import com.vellalin.model.JunkSubItem;
import com.vellalin.util.PackageUtils;
import com.vellalin.util.SystemUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class CleanableAppManager {

    private static volatile CleanableAppManager instance = null;
    private Context context;


    private CleanableAppManager(Context context) {
        this.context = context;
        register();
    }


    private boolean hasIconAndName(String pkgName) {
        // Both an icon bitmap and a non-empty label are required.
        return CleanerManager.getInstance(context).getIconBitmap(pkgName) != null &&
                !SystemUtils.isEmpty(PackageUtils.getNameByPackage(context, pkgName, false));
    }

    /**
     * Double-checked creation on a volatile field. The first caller's context is kept and later
     * contexts are ignored.
     */
    public static CleanableAppManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CleanableAppManager.class) {
                if (instance == null) {
                    instance = new CleanableAppManager(context);
                }
            }
        }
        return instance;
    }

    public void register() {
    }

    public ArrayList<JunkSubItem> getCanCleanList(boolean withAppNameOrIcon, boolean withSystemApp) {
        ArrayList<JunkSubItem> runningApps = SystemUtils.getRunningAppList(context, withSystemApp);
        Set<String> whiteList = CleanerManager.getInstance(context).getWhiteList();
        Set<String> pkgset = new HashSet<String>();
        // Walks backwards so remove(i) keeps the unvisited indexes valid. For a duplicated
        // package, the copy nearest the end of the list is kept.
        for (int i = runningApps.size() - 1; i >= 0; i--) {
            JunkSubItem item = runningApps.get(i);

            String pkgName = item.packageName;

            // "com.x:push" becomes "com.x", and the item is rewritten with that name.
            if (pkgName.contains(":")) {
                pkgName = pkgName.split(":")[0];
                item.packageName = pkgName;
            }
            // A package is added to pkgset only when kept, so later duplicates are removed.
            if (pkgset.contains(pkgName) || whiteList.contains(
                    pkgName) || (withAppNameOrIcon && !hasIconAndName(pkgName))) {
                runningApps.remove(i);
                continue;
            }
            pkgset.add(pkgName);
        }
        return runningApps;
    }

}
