/*
 * String checks, a shell command runner and a list of running processes. getRunningAppList asks
 * ActivityManager for the running processes and drops this app's own and, unless asked, the system
 * apps'. It judges each process by the package part of its name and sizes it by its total PSS.
 */
package com.vellalin.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Debug;

import com.vellalin.logging.Logger;
import com.vellalin.model.JunkSubItem;

import java.util.ArrayList;
import java.util.List;

public class SystemUtils {

    /**
     * Never null: a trimmed copy, or "".
     */
    public static String filter(String s) {
        return s == null ? "" : s.trim();
    }

    public static boolean isEmpty(String s) {
        // No trimming here, so " " is not empty.
        return s == null || s.length() == 0;
    }

    /**
     * Runs a shell command and waits for it.
     */
    public static void execDeleteJunkWithProcess(String shellCmd) {
        try {
            // Passing the command to "sh -c" lets it use shell syntax; waitFor blocks the calling
            // thread until the command exits.
            Runtime.getRuntime().exec(new String[]{"sh", "-c", shellCmd}).waitFor();
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * The running processes other than this app's, system apps only when asked, each with its
     * memory in bytes (0 when unknown).
     */
    public static ArrayList<JunkSubItem> getRunningAppList(Context context, boolean withSystemApp) {
        ArrayList<JunkSubItem> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes == null) {
            // With no process list, the result is empty, not null.
            return list;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The part before ':' is the package, so "com.x:remote" is checked as "com.x".
            String pkg = process.processName.split(":")[0];
            if (pkg.equals(context.getPackageName()) || (!withSystemApp && isSystemApp(context, pkg))) {
                continue;
            }
            JunkSubItem item = new JunkSubItem();
            // The full process name is kept, so one app with several processes gives several
            // items.
            item.packageName = process.processName;
            item.id = process.pid;
            try {
                Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[]{process.pid});
                // getTotalPss is in kilobytes; e.g. 2048 gives 2,097,152 bytes.
                item.size = info[0].getTotalPss() * 1024L;
            } catch (Exception e) {
                item.size = 0;
            }
            list.add(item);
        }
        return list;
    }

    private static boolean isSystemApp(Context context, String pkg) {
        try {
            // A package that can't be looked up counts as not a system app, so its process stays
            // in the list.
            return (context.getPackageManager().getApplicationInfo(pkg, 0).flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (Exception e) {
            return false;
        }
    }
}
