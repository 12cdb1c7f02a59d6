/*
 * For each package in the residual rules that isn't installed, every rule's relative path is tried
 * under every search root. Each folder that exists and isn't ignored is reported as residual junk
 * with its size. Cache rules of uninstalled packages add only their literal paths, in the same
 * way. The setters replace the maps that run reads; run ends by posting a JobDoneEvent of type 4.
 */
package com.vellalin.scan;

import android.content.Context;

import com.framework.lite.event.EventBus;
import com.vellalin.events.JobDoneEvent;
import com.vellalin.model.JunkInfo;
import com.vellalin.util.CacheRule;
import com.vellalin.util.ResidualRule;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reports what uninstalled apps left behind: the folders of their residual rules, and the literal
 * cache folders of their cache rules.
 */
public class ResidualScanJob extends ScanJob {

    private Map<String, List<CacheRule>> cachesMap = new HashMap<>();
    private Map<String, List<ResidualRule>> residualMap = new HashMap<>();

    public ResidualScanJob(Context context) {
        super(context);
        // Type 4 is the value posted in this job's JobDoneEvent.
        this.type = 4;
    }

    public void setCachesMap(Map<String, List<CacheRule>> cachesMap) {
        this.cachesMap = cachesMap;
    }

    public void setResidualMap(Map<String, List<ResidualRule>> residualMap) {
        this.residualMap = residualMap;
    }

    private void addResidual(String packageName, String name, String relativePath) {
        for (String root : searchPaths) {
            // The root and relative path are joined with no separator added, so rule paths must
            // start with one.
            File folder = new File(root + relativePath);
            // The path is posted whether or not the folder exists.
            postScannedPath(folder.getAbsolutePath());
            if (!stopped.get() && folder.exists() && !isIgnorePath(folder.getAbsolutePath())) {
                // Type 5 residual, mode 2 external, reported checked; one item is sent for each
                // root holding the folder.
                JunkInfo junkInfo = new JunkInfo(5, null, 0L, packageName, 2, true, null, name, folder.getAbsolutePath(), null);
                junkInfo.size = getFolderSize(folder);
                sendScanItem(junkInfo);
            }
        }
    }

    @Override
    protected void postScanJobFinish() {
        super.postScanJobFinish();
        EventBus.getDefault().post(new JobDoneEvent(this.type, this.version));
    }

    @Override
    public void run() {
        super.run();
        for (Map.Entry<String, List<ResidualRule>> entry : residualMap.entrySet()) {
            // The map key decides the installed check; the reported package name comes from each
            // rule.
            if (!isAppInstalled(entry.getKey())) {
                for (ResidualRule rule : entry.getValue()) {
                    addResidual(rule.packageName, rule.name, rule.path);
                }
            }
        }
        for (Map.Entry<String, List<CacheRule>> entry : cachesMap.entrySet()) {
            if (!isAppInstalled(entry.getKey())) {
                for (CacheRule rule : entry.getValue()) {
                    // Only patternType 0 paths are literal folders; rules with a regex segment are
                    // skipped here.
                    if (rule.patternType == 0) {
                        addResidual(rule.packageName, rule.appName, rule.path);
                    }
                }
            }
        }
        postScanJobFinish();
    }
}
