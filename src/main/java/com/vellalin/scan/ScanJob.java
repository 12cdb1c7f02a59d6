/*
 * Base for scan jobs that find junk and post it on the EventBus. It holds the stop flag, search
 * roots, ignore set, installed-app map, and a version number stamped on every posted event; the
 * setters fill these before run. Subclasses call run first, which blocks until the CacheConfig
 * database lock is free. They then build JunkInfo items and pass them to sendScanItem, which drops
 * them after stopJob or when the path hits the installed-cache ignore list. stopJob sets the flag
 * and cancels running folder-size walks.
 */
package com.vellalin.scan;

import android.content.Context;
import android.text.TextUtils;

import com.framework.lite.event.EventBus;
import com.vellalin.events.JunkFoundEvent;
import com.vellalin.events.PathFoundEvent;
import com.vellalin.job.core.JobBase;
import com.vellalin.model.CustomFolderConfig;
import com.vellalin.model.JunkInfo;
import com.vellalin.resource.JunkStringIds;
import com.vellalin.system.InstalledAppManager;
import com.vellalin.util.CacheConfig;
import com.vellalin.util.CacheRule;
import com.vellalin.util.FolderSizeCalculator;
import com.vellalin.util.PackageUtils;
import com.vellalin.util.SystemUtils;
import com.vellalin.util.WhiteListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

public abstract class ScanJob extends JobBase {
    /**
     * Atomic so stopJob on another thread is seen by the scan loops, which check it between steps.
     */
    protected AtomicBoolean stopped = new AtomicBoolean(false);
    protected Set<String> ignorePaths = new HashSet<String>();
    /**
     * Copied into each posted event, so receivers can tell which scan run an event belongs to.
     */
    protected int version;
    protected Context context;
    protected Map<String, String> installedApps;
    protected List<String> searchPaths = new ArrayList<String>();
    protected int type;

    public ScanJob(Context context) {
        this.context = context;
        this.type = 0;
        // The installed-app map is taken once at construction. Packages installed later are not
        // seen by this job.
        this.installedApps = InstalledAppManager.getInstance(this.context).getInstalledAppMap();
    }

    /**
     * The name falls back from appName, to the package label, to "Application", with whitespace
     * removed. Directories are posted only if they list at least one entry. Files are posted only
     * if their size is above zero.
     */
    protected void addCacheJunkFile(File file, String appName, String packageName, String category, boolean hasExtraCacheDirPattern, boolean isExternalApp, long appVersionCode) {
        if (TextUtils.isEmpty(appName)) {
            appName = PackageUtils.getNameByPackage(this.context, packageName);

            if (TextUtils.isEmpty(appName)) {
                appName = "Application";

            }
        }
        appName = String.format(this.context.getString(JunkStringIds.junk_junk_suffix), SystemUtils.filter(appName).replaceAll("\\s*", ""));
        JunkInfo junkInfo = new JunkInfo(2, null, appVersionCode, packageName, isExternalApp?2:1, isExternalApp, category, appName, file.getAbsolutePath(), null);
        junkInfo.channel = 0;
        long fileSize = getFolderSize(file);
        junkInfo.size = fileSize;
        if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    sendScanItem(junkInfo);
                }
            } catch (OutOfMemoryError e) {
            }
        } else if (fileSize > 0) {
            sendScanItem(junkInfo);
        }
    }

    protected void addCustomFolder(Set<String> setpath, File file, CustomFolderConfig customFolderConfig) {
        // Custom folders are posted as kind 10 with channel 4 and mode 2, carrying the given path
        // set, whatever their size.
        JunkInfo junkInfo = new JunkInfo(10, null, 0L, null, customFolderConfig.external?2:1, true, null, customFolderConfig.name, file.getAbsolutePath(), null);
        junkInfo.channel = 4;
        junkInfo.filePaths = setpath;
        junkInfo.size = getFolderSize(file);
        junkInfo.mode = 2;
        sendScanItem(junkInfo);
    }

    protected long getFolderSize(File folderToScan) {
        long totalFolderSize = 0;
        // A null file gives 0.
        if (folderToScan != null) {
            // A plain file uses its length. A folder is sized by FolderSizeCalculator, and any
            // failure gives 0.
            if (folderToScan.isFile()) {
                return folderToScan.length();
            }
            try {
                totalFolderSize = FolderSizeCalculator.getInstance().getPathSize(folderToScan.getPath());
            } catch (Throwable e) {

            }
        }
        return totalFolderSize;
    }

    public int getVersion() {
        return this.version;
    }

    protected boolean isAppInstalled(String appName) {
        // A name joined with "+", such as "com.a+com.b", counts as installed if any trimmed part
        // is an installed package. A single name is checked untrimmed.
        if (!TextUtils.isEmpty(appName) && appName.indexOf("+") != -1) {
            String[] paths = appName.split("\\+");
            if (paths == null) {
                return false;
            }
            for (String alternative : paths) {
                if (!TextUtils.isEmpty(alternative) && this.installedApps.containsKey(alternative.trim())) {
                    return true;
                }
            }
            return false;
        } else if (TextUtils.isEmpty(appName) || !this.installedApps.containsKey(appName)) {
            return false;
        } else {
            return true;
        }
    }

    protected boolean isCommonRulePattern(String str) {
        // Passes a fixed pattern and the given string to WhiteListUtils.isCommonPattern.
        return WhiteListUtils.isCommonPattern("com.[0-9a-f]{32}", str);
    }

    protected boolean isFolderEmpty(String folderPath) {
        boolean isEmpty = true;
        try {
            File[] files = new File(folderPath).listFiles();
            // A null listing, from a missing or unreadable path, counts as empty, and so does an
            // OutOfMemoryError.
            if (files == null || files.length == 0) {
                return true;
            }
            return false;
        } catch (OutOfMemoryError e) {
            return isEmpty;
        }
    }

    protected boolean isIgnoreCache(String path) {
        if (path != null) {
            for (String str_ingore : CacheConfig.getInstalledCacheIgnoreList()) {
                // Case-insensitive substring match against CacheConfig's installed-cache ignore
                // list. A null path is never ignored.
                if (path.toLowerCase().contains(str_ingore.toLowerCase())) {
                    return true;
                }
            }
        }
        return false;
    }

    protected boolean isIgnorePath(String path) {
        return isIgnorePath(path, null);
    }

    protected boolean isIgnorePath(String filePath, List<CacheRule> cacheRules) {
        try {
            // Without rules this is exact membership in ignorePaths. A null set, which
            // setIgnorePathInfo allows, gives false.
            if (cacheRules == null) {
                if (this.ignorePaths != null && this.ignorePaths.contains(filePath)) {
                    return true;
                }
            } else if (!TextUtils.isEmpty(filePath)) {
                // With rules, the path is reduced relative to its search root, as in
                // scanForCacheByReg.
                String startPathRemovePkgRoot = PackageUtils.getAppRootDirFromFullPath(this.searchPaths, filePath);
                for (CacheRule rule : cacheRules) {
                    // only rules with a "<<<" pattern segment are matched here
                    if (!TextUtils.isEmpty(rule.path) && !rule.path.contains("<<<")) {
                        continue;
                    }
                    Pattern cacheRulePattern = Pattern.compile(rule.path.replace("<<<", ""));
                    // A rule counts only when its regex, with "<<<" removed, matches both this
                    // path and at least one ignore entry. Any exception gives false.
                    if (cacheRulePattern.matcher(startPathRemovePkgRoot).find()) {
                        for (String ignorePath : this.ignorePaths) {
                            if (cacheRulePattern.matcher(ignorePath).find()) {
                                return true;
                            }
                        }
                        continue;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public int jobType() {
        return this.type;
    }

    /**
     * Empty hook. Subclasses override it to post their completion event.
     */
    protected void postScanJobFinish() {
    }
    ;

    protected void postScannedPath(String str) {
        // Paths found after stopJob are not announced.
        if (!this.stopped.get()) {
            EventBus.getDefault().post(new PathFoundEvent(str, this.version));
        }
    }

    @Override
    public void run() {
        // waits until the database lock is free
        synchronized (CacheConfig.getInstance().getmDbLock()) {
            return;
        }
    }

    protected void sendScanItem(JunkInfo junkInfo) {
        // Items are dropped once stopped, or when their path hits the installed-cache ignore list.
        if (!this.stopped.get()&& !ScanJob.this.isIgnoreCache(junkInfo.path)) {
            EventBus.getDefault().post(new JunkFoundEvent( junkInfo, this.version));
        }
    }

    public void setIgnorePathInfo(Set<String> _ignorepath) {
        // Stored as given, not copied. Null makes the exact-match ignore check always false.
        this.ignorePaths = _ignorepath;
    }

    public void setSearchPathList(List<String> pathList) {
        // Stored as given. Paths are joined to rule paths by plain string concatenation.
        this.searchPaths = pathList;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Errors from cancelling the folder-size walks are swallowed, so stopJob always returns.
     */
    protected void stopAndRelease() {
        try {
            FolderSizeCalculator.getInstance().cancelRunningWalks();
        } catch (Throwable e) {

        }
    }

    public void stopJob() {
        this.stopped.set(true);
        stopAndRelease();
    }
}
