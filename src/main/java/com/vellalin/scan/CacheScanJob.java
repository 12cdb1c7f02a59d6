/*
 * Scans for cache junk of installed apps using per-package cache rules. run first passes through
 * ScanJob.run, which waits for the database lock. It then walks installedApps and, for each
 * package with rules in cachesMap, drops any rule whose path under a search path is in the ignore
 * set. Plain rules (patternType 0) announce their path and report the file under each search path.
 * Other rules expand their "<<<" segment against real directory names. Each hit is posted as a
 * JunkInfo, and a JobDoneEvent carrying the type and version closes the run.
 */
package com.vellalin.scan;

import android.content.Context;
import android.text.TextUtils;

import com.framework.lite.event.EventBus;
import com.vellalin.events.JobDoneEvent;
import com.vellalin.logging.Logger;
import com.vellalin.model.JunkInfo;
import com.vellalin.resource.JunkStringIds;
import com.vellalin.util.CacheRule;
import com.vellalin.util.PackageUtils;
import com.vellalin.util.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class CacheScanJob extends ScanJob {

    /**
     * Keyed by trimmed package name. It stays empty unless setCachesMap is called before run, and
     * then nothing is found.
     */
    private Map<String, List<CacheRule>> cachesMap = new HashMap();

    public CacheScanJob(Context c) {
        super(c);
        // Type 2 is reported by jobType() and sent in JobDoneEvent.
        this.type = 2;
    }

    /**
     * Works like ScanJob.addCacheJunkFile, but also records the rule path and marks the item as
     * coming from a pattern rule.
     */
    private void addJunkFile(File file, String appName, String pkgName, String category, String path, boolean isExternal, long versionCode) {
        // The name falls back from the rule's appName, to the package label, to "Application".
        // Whitespace is then stripped and the result is formatted into the junk suffix string.
        if (TextUtils.isEmpty(appName)) {
            appName = PackageUtils.getNameByPackage(this.context, pkgName);
            if (TextUtils.isEmpty(appName)) {
                appName = "Application";
            }
        }
        appName = String.format(this.context.getString(JunkStringIds.junk_junk_suffix), SystemUtils.filter(appName).replaceAll("\\s*", ""));
        JunkInfo junkInfo = new JunkInfo(2, null, versionCode, pkgName,  isExternal ? 2 : 1, isExternal, category, appName, file.getAbsolutePath(), null);
        junkInfo.channel = 0;
        junkInfo.rulePath = path;
        junkInfo.fromRegex = true;
        long fileLen = getFolderSize(file);
        junkInfo.size = fileLen;
        // A directory is reported only if listing it gives at least one entry. A plain file is
        // reported only if its length is above zero. An OutOfMemoryError while listing drops the
        // item.
        if (file.isDirectory()) {
            try {
                File[] files = file.listFiles();
                if (files != null && files.length > 0) {
                    sendScanItem(junkInfo);
                }
            } catch (OutOfMemoryError e) {
            }
        } else if (fileLen > 0) {
            sendScanItem(junkInfo);
        }
    }

    /**
     * run calls this once at the end, even after stopJob, so listeners always get the
     * JobDoneEvent.
     */
    @Override
    protected void postScanJobFinish() {
        super.postScanJobFinish();
        EventBus.getDefault().post(new JobDoneEvent( this.type, this.version));
    }

    @Override
    public void run() {
        super.run();
        Logger.d("junk_clean", "CacheScannerJob run:" + Thread.currentThread().getId());
        scanForCacheJunk();
        postScanJobFinish();
    }

    protected void scanForCacheByReg(CacheRule cacheConfig) {
        // the "<<<" segment of the rule path is replaced by each matching directory name
        if (this.stopped.get() || cacheConfig.path.indexOf("/<<<") == -1) {
            return;
        }
        String startPath = cacheConfig.path.substring(0, cacheConfig.path.indexOf("/<<<"));
        // A leading "/" yields an empty first segment. The isEmpty checks below skip it when paths
        // are rebuilt.
        String[] paths = cacheConfig.path.split("/");
        if (paths != null) {
            for (String path : this.searchPaths) {
                if (this.stopped.get()) {
                    return;
                }
                String appDir = startPath;
                // Each child of searchPath + startPath is a candidate for the "<<<" segment.
                File pathDir = new File(path + appDir);
                if (pathDir == null || !pathDir.exists()) {
                    continue;
                }
                File[] files;
                try {
                    files = pathDir.listFiles();
                } catch (OutOfMemoryError e) {
                    continue;
                }
                // An empty start directory skips to the next search path.
                if (files == null || files.length == 0) {
                    continue;
                }
                for (File file : files) {
                    if (this.stopped.get()) {
                        return;
                    }
                    if (file != null && file.exists()) {
                        // The candidate's path relative to its root is what the rule's regex is
                        // tested against.
                        String startPathRemovePkgRoot = PackageUtils.getAppRootDirFromFullPath(this.searchPaths, file.getAbsolutePath());
                        StringBuilder pkgDecisionStr = new StringBuilder();
                        // Collects the segments up to and including the first "<<<" segment. The
                        // example gives "/Android/data/<<<com\.foo.*".
                        for (String str : paths) {
                            if (this.stopped.get()) {
                                return;
                            }
                            if (!TextUtils.isEmpty(str)) {
                                pkgDecisionStr.append("/" + str);
                            }
                            if (str.startsWith("<<<")) {
                                break;
                            }
                        }
                        // replace is literal, so only the marker is removed and the rest stays a
                        // regex: "/Android/data/com\.foo.*".
                        Pattern decisionPattern = Pattern.compile(pkgDecisionStr.toString().replace("<<<", ""));
                        // find() matches anywhere in the string, not only over the whole path.
                        if (decisionPattern.matcher(startPathRemovePkgRoot).find()) {
                            StringBuilder fullPathSB = new StringBuilder();
                            String[] actualPaths = new String[paths.length];
                            // Every segment starting with "<<<" is replaced by the candidate's
                            // name. A match on "com.foo.bar" builds
                            // "/Android/data/com.foo.bar/cache".
                            for (int i = 0; i < paths.length; i++) {
                                if (this.stopped.get()) {
                                    return;
                                }
                                if (TextUtils.isEmpty(paths[i]) || !paths[i].startsWith("<<<")) {
                                    actualPaths[i] = paths[i];
                                } else {
                                    actualPaths[i] = file.getName();
                                }
                            }
                            for (String segment : actualPaths) {
                                if (!TextUtils.isEmpty(segment)) {
                                    fullPathSB.append("/" + segment);
                                }
                            }
                            // The rebuilt path is reported only if it exists under the same search
                            // path.
                            File wholePathFile = new File(path + fullPathSB.toString());
                            if (wholePathFile != null && wholePathFile.exists()) {
                                // externalFlag 1 means external. A version code of 0 is passed.
                                addJunkFile(wholePathFile, cacheConfig.appName, cacheConfig.packageName, cacheConfig.category, cacheConfig.path, 1 == cacheConfig.externalFlag, 0L);
                            }
                        }
                    }
                }
            }
        }
    }

    protected void scanForCacheJunk() {
        for (String pkgName : this.installedApps.keySet()) {
            if (this.stopped.get()) {
                break;
            } else if (!TextUtils.isEmpty(pkgName) && this.installedApps.get(pkgName.trim()) != null) {
                String trimmedPkgName = pkgName.trim();
                if (this.cachesMap.containsKey(trimmedPkgName)) {

                    for (CacheRule cacheConfig : this.cachesMap.get(trimmedPkgName)) {
                        boolean ignored = false;
                        // A rule is dropped if searchPath + rule path exactly equals an entry of
                        // ignorePaths under any search path.
                        Iterator<String> ite_searchPath = this.searchPaths.iterator();
                        while (ite_searchPath.hasNext()) {
                            if (isIgnorePath(ite_searchPath.next() + cacheConfig.path)) {
                                ignored = true;
                                break;
                            }
                        }
                        if (!ignored) {
                            if (cacheConfig.patternType == 0) {
                                // The literal rule path is announced even when no file exists for
                                // it.
                                postScannedPath(cacheConfig.path);
                                for (String searchPath : this.searchPaths) {
                                    File file = new File(searchPath + cacheConfig.path);
                                    if (file.exists()) {
                                        // The label is read from the package name, so the rule's
                                        // appName is not used here. hasExtraCacheDirPattern is
                                        // always false in this branch.
                                        addCacheJunkFile(file, PackageUtils.getNameByPackage(this.context, cacheConfig.packageName), cacheConfig.packageName, cacheConfig.category, 1 == cacheConfig.patternType, 1 == cacheConfig.externalFlag, 0L);
                                    }
                                }
                            } else {
                                boolean needScannedJunk = false;
                                Iterator<String> iterator = this.searchPaths.iterator();
                                while (iterator.hasNext()) {
                                    // The two-argument check skips the rule when any "<<<" rule of
                                    // this package matches both this path and some ignore entry.
                                    if (isIgnorePath(iterator.next() + cacheConfig.path, this.cachesMap.get(trimmedPkgName))) {

                                        needScannedJunk = true;
                                        break;
                                    }
                                }
                                if (!needScannedJunk) {
                                    // Exceptions such as a bad regex in a rule are caught per
                                    // rule, so the remaining rules still run.
                                    try {
                                        scanForCacheByReg(cacheConfig);
                                    } catch (Exception e) {

                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                    }

                }
            }
        }
    }

    /**
     * The map is stored as given, not copied, and must be set before run.
     */
    public void setCachesMap(Map<String, List<CacheRule>> _cachesMap) {
        this.cachesMap = _cachesMap;
    }
}
