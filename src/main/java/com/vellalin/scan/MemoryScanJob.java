/*
 * Reports the cleanable running apps as one JunkInfo of kind 4. run waits for the database lock
 * and fetches the list from CleanableAppManager. It drops apps still matching JunkCleaner's last
 * cleaned entries, sums their sizes, posts the item, then posts a JobDoneEvent.
 */
package com.vellalin.scan;

import android.content.Context;

import com.vellalin.cache.JunkCleaner;
import com.framework.lite.event.EventBus;
import com.vellalin.events.JobDoneEvent;
import com.vellalin.logging.Logger;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkSubItem;
import com.vellalin.system.CleanableAppManager;

import java.util.List;
import java.util.Map;

public class MemoryScanJob extends ScanJob {

    List<JunkSubItem> runningApps;

    public MemoryScanJob(Context c) {
        super(c);
        // Type 3 is reported by jobType() and sent in JobDoneEvent.
        this.type = 3;
    }

    private void filterCleanedApps() {
        Map<String, JunkSubItem> cleanedMap = JunkCleaner.getInstance(this.context).getLastCleanRunningAppMap();
        // Walks backwards so remove(i) never shifts an item that has not been visited yet.
        for (int i = this.runningApps.size() - 1; i >= 0; i--) {
            JunkSubItem item = this.runningApps.get(i);
            // An app is dropped only when both its package and its id match the last cleaned
            // entry. The same package with a different id stays.
            if (cleanedMap.containsKey(item.packageName) && item.id == cleanedMap.get(item.packageName).id) {
                this.runningApps.remove(i);
            }
        }
    }

    @Override
    protected void postScanJobFinish() {
        super.postScanJobFinish();
        EventBus.getDefault().post(new JobDoneEvent( this.type, this.version));
    }

    @Override
    public void run() {
        super.run();
        Logger.d("junk_clean", "MemoryScannerJob run:" + Thread.currentThread().getId());
        this.runningApps = CleanableAppManager.getInstance(this.context).getCanCleanList(true, true);
        filterCleanedApps();
        JunkInfo listInfo = new JunkInfo(4);
        listInfo.subItems = this.runningApps;
        // Size starts at zero and becomes the sum of the remaining apps' sizes. An empty list is
        // still posted, with size 0.
        listInfo.size = 0;
        listInfo.selected = true;
        if (this.runningApps.size() > 0) {
            // The item is tagged with the first app's package. An empty list leaves packageName
            // unset.
            listInfo.packageName = this.runningApps.get(0).packageName;
        }
        for (JunkSubItem runningApp : this.runningApps) {
            listInfo.size += runningApp.size;
        }
        sendScanItem(listInfo);
        postScanJobFinish();
    }
}
