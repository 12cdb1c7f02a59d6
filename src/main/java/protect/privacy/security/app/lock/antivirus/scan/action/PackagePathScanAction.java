/*
 * Builds the package facts for one APK through the cloud client, asks the cache for a verdict, and
 * goes to the full cloud scan only when the cache answers -1. The md5, the verdict and any problem
 * found are kept in fields that getResponseResult copies into the result. run is the only writer
 * of those fields, between responseStart and responseFinish. An APK whose md5 can't be taken stays
 * safe, with empty lists and a null md5.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import android.content.pm.PackageInfo;

import com.framework.lite.utils.DeviceIdUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;

/**
 * Scans one APK file by its path (the install scan): its md5 goes to the cloud, cache first; the
 * APK is unsafe when its score reaches AppScanAction.UNSAFE_SCORE.
 */
public class PackagePathScanAction extends ScanAction {

    private final String apkPath;
    private final CloudScanClient cloudScanClient = CloudScanClient.createCloudScanClient();
    private String md5;
    /**
     * Starts true, and only a score of at least 6 clears it; a missing md5, or -1 from both the
     * cache and the cloud, leaves it true.
     */
    private boolean safe = true;
    private final List<com.lorlebex.sdk.b.b_2> scanResults = new ArrayList<>();
    private final List<SecurityProblemInfo> problems = new ArrayList<>();

    public PackagePathScanAction(ScanActionCallback callback, String apkPath) {
        super(callback);
        this.apkPath = apkPath;
        this.actionType = ScanActionType.ACTION_VIRUS;
        this.minRunningTime = 3000;
        this.timeoutMillis = 60 * 1000;
    }

    @Override
    public void run() {
        responseStart();
        com.lorlebex.sdk.b.e info = cloudScanClient.populatePkgInfo(packageNameOf(apkPath), apkPath);
        if (info != null && info.getMd5() != null) {
            md5 = info.getMd5();
            List<com.lorlebex.sdk.b.e> list = Collections.singletonList(info);
            // Each list holds one entry, so get(0) is this APK's verdict.
            com.lorlebex.sdk.b.b_2 verdict = cloudScanClient.cacheCheck(list).getList().get(0);
            if (verdict.getScore() == -1) {
                verdict = cloudScanClient.cloudScan(list).getList().get(0);
            }
            scanResults.add(verdict);
            if (verdict.getScore() >= AppScanAction.UNSAFE_SCORE) {
                safe = false;
                SecurityProblemInfo problem = new SecurityProblemInfo();
                problem.packageName = info.getPkgName();
                problem.apkPath = apkPath;
                problems.add(problem);
            }
        }
        responseFinish();
    }

    /**
     * The package the APK declares, else the installed package it belongs to.
     */
    private String packageNameOf(String path) {
        // A null here falls back to matching the path against each installed app's
        // publicSourceDir; with no match the method returns null.
        String packageName = DeviceIdUtils.getPackageNameOfApk(path);
        if (packageName == null) {
            for (PackageInfo installed : context.getPackageManager().getInstalledPackages(0)) {
                if (installed.applicationInfo != null && path.equals(installed.applicationInfo.publicSourceDir)) {
                    return installed.packageName;
                }
            }
        }
        return packageName;
    }

    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
        // duration reports minRunningTime (3000 ms), not the time the scan took.
        result.duration = minRunningTime;
        result.md5 = md5;
        result.safe = safe;
        result.scanResults = scanResults;
        result.problems = problems;
        return result;
    }
}
