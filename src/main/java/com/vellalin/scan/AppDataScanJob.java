/*
 * For each search root, run first reports the rule's custom folders that exist and aren't empty.
 * It then reports each Android/data folder whose name isn't an installed package as residual junk
 * with its size, and walks the root for .apk files. The APKs from all roots go to one
 * ApkScanListener at the end; if the job was stopped, a FinishScanRunnable runs instead. run reads
 * the root set and custom folder map, so set them before start. Every loop checks stopped, so a
 * stop skips the remaining reports.
 */
package com.vellalin.scan;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.framework.lite.event.EventBus;
import com.vellalin.events.JobDoneEvent;
import com.vellalin.model.CustomFolderConfig;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.ScannedFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Searches the storage roots for APK files, the custom folders of the rules, and the app data
 * folders (Android/data) of apps that are no longer installed.
 */
public class AppDataScanJob extends ScanJob {

    /**
     * How deep below a root the APK search goes.
     */
    private static final int MAX_DEPTH = 6;

    /**
     * Bit 1: the job's end was posted.
     */
    int finishFlags;
    private Set<String> rootDirs = new HashSet<>();
    private Map<String, CustomFolderConfig> customFolderMap = new HashMap<>();

    public AppDataScanJob(Context context) {
        super(context);
        // Type 1 is the value posted in this job's JobDoneEvent.
        this.type = 1;
    }

    /**
     * Gets the app data folders found under each root.
     */
    public void setRootDirInfo(Set<String> rootDirs) {
        // The set is kept by reference, not copied, so the Android/data folders that run adds show
        // up in the caller's set.
        this.rootDirs = rootDirs;
    }

    public void setCustomFolderMap(Map<String, CustomFolderConfig> customFolderMap) {
        this.customFolderMap = customFolderMap;
    }

    void addApkFile(File apk, boolean checked) {
        // getPackageArchiveInfo gives null for an archive it can't parse; the item is then still
        // reported, with version code 0 and no package name.
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apk.getAbsolutePath(), 0);
        // Type 1 is an APK, mode 2 external storage.
        JunkInfo junkInfo = new JunkInfo(1, null, info == null ? 0L : info.versionCode, info == null ? null : info.packageName,
                2, checked, null, apk.getName(), apk.getAbsolutePath(), null);
        junkInfo.size = apk.length();
        sendScanItem(junkInfo);
    }

    private void findApks(File dir, int depth, List<ScannedFile> apks) {
        // The root is depth 0, so folders down to six levels below it are listed; an ignored
        // folder is pruned with its whole subtree.
        if (stopped.get() || depth > MAX_DEPTH || isIgnorePath(dir.getAbsolutePath())) {
            return;
        }
        // Each folder is posted before it is listed, even when listing then fails.
        postScannedPath(dir.getAbsolutePath());
        File[] files = dir.listFiles();
        // listFiles gives null for a folder that can't be read, which ends this branch.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                findApks(file, depth + 1, apks);
            } else if (file.getName().toLowerCase().endsWith(".apk")) {
                apks.add(new ScannedFile(file.getAbsolutePath()));
            }
        }
    }

    @Override
    protected void postScanJobFinish() {
        // JobDoneEvent carries the scan's version, so a listener can tell an ended job of an
        // earlier scan from the current one.
        super.postScanJobFinish();
        EventBus.getDefault().post(new JobDoneEvent(this.type, this.version));
    }

    @Override
    public void run() {
        // ScanJob's run comes first, before searchPaths is read.
        super.run();
        List<ScannedFile> apks = new ArrayList<>();
        for (String root : searchPaths) {
            for (Map.Entry<String, CustomFolderConfig> entry : customFolderMap.entrySet()) {
                // The key is appended to the root as is, so it needs its own leading separator:
                // "/sdcard" plus "Movies" would give "/sdcardMovies".
                File folder = new File(root + entry.getKey());
                if (!stopped.get() && folder.isDirectory() && !isFolderEmpty(folder.getPath())) {
                    addCustomFolder(Collections.singleton(folder.getAbsolutePath()), folder, entry.getValue());
                }
            }
            // The two-argument File constructor puts the separator between root and "Android/data"
            // itself.
            File appData = new File(root, "Android/data");
            File[] dataDirs = appData.listFiles();
            if (dataDirs != null) {
                // Only a root whose Android/data could be listed is recorded.
                rootDirs.add(appData.getAbsolutePath());
                for (File dataDir : dataDirs) {
                    // The folder name is taken as the package name for the installed check.
                    if (!stopped.get() && dataDir.isDirectory() && !isAppInstalled(dataDir.getName())) {
                        // Type 5 residual, mode 2 external, reported checked.
                        JunkInfo junkInfo = new JunkInfo(5, null, 0L, dataDir.getName(), 2, true, null,
                                dataDir.getName(), dataDir.getAbsolutePath(), null);
                        junkInfo.size = getFolderSize(dataDir);
                        sendScanItem(junkInfo);
                    }
                }
            }
            // The APK walk starts at the root, so it also descends into Android/data.
            findApks(new File(root), 0, apks);
        }
        if (stopped.get()) {
            new FinishScanRunnable(this).run();
        } else {
            new ApkScanListener(this).onScanFinish(apks);
        }
    }
}
