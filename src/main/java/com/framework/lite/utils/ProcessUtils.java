/*
 * Lists running processes from ActivityManager as ItemRecord objects, making one memory query per
 * process.
 */
package com.framework.lite.utils;

import android.app.ActivityManager;
import android.content.Context;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.model.domain.ItemRecord;

import java.util.ArrayList;
import java.util.List;

public class ProcessUtils {

    /**
     * The running processes: name is the process name, timestamp its memory in bytes.
     */
    public static ArrayList<ItemRecord> getRunningAppList(boolean excludeSelf) {
        ArrayList<ItemRecord> list = new ArrayList<>();
        ActivityManager am = (ActivityManager) ApplicationFramework.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        // When the platform returns null, the list comes back empty.
        if (processes == null) {
            return list;
        }
        String self = ApplicationFramework.getInstance().getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // The package is the text before the first colon, so the app's own sub-processes such
            // as pkg:remote are skipped too.
            if (excludeSelf && process.processName.split(":")[0].equals(self)) {
                continue;
            }
            ItemRecord record = new ItemRecord();
            record.name = process.processName;
            android.os.Debug.MemoryInfo[] info = am.getProcessMemoryInfo(new int[]{process.pid});
            // getTotalPss is in kilobytes, and times 1024 gives bytes: 2048 KB becomes 2,097,152.
            // Missing info gives 0.
            record.timestamp = info != null && info.length > 0 && info[0] != null ? info[0].getTotalPss() * 1024L : 0;
            list.add(record);
        }
        return list;
    }
}
