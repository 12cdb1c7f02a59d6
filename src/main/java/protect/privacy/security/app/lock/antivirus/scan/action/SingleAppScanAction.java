/*
 * Scans one installed app, named at construction, as a virus-type step. Construction sets category
 * 72 and the package name, then runs prepareAction and prepareAppList; the latter looks the
 * package up, builds a cloud scan entry for it and loads stored unknown-security records, all
 * while holding the packageInfos lock. getResponseResult words each report with the app's label
 * and attaches the scan results and problems once finished or failed.
 */
package protect.privacy.security.app.lock.antivirus.scan.action;

import android.content.pm.PackageInfo;

import com.framework.lite.log.Logger;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.PackageUtils;
import com.framework.lite.utils.ResourceUtils;

import java.util.Iterator;

import protect.privacy.security.app.lock.antivirus.R;
import protect.privacy.security.app.lock.antivirus.model.dao.UnknownSecurityDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.ScanActionResult;

public class SingleAppScanAction extends AppScanAction {

    private String pkgName;

    public SingleAppScanAction(ScanActionCallback callback, String pkgName) {
        super(callback);
        this.setCategory(72);
        // Assigned before init because prepareAppList reads it.
        this.pkgName = pkgName;
        init();
    }

    @Override
    protected void init() {
        prepareAction();
        prepareAppList();
    }

    @Override
    protected void prepareAction() {
        // Whole seconds from 5 to 9, in ms, because the cast comes before the multiply.
        this.minRunningTime = (long) (Math.random() * 5 + 5) * 1000 ;
        this.actionType = ScanActionType.ACTION_VIRUS;
        // Replaces the 10-second default; the start report schedules the timeout with this value.
        this.timeoutMillis = 60 * 1000;
        cloudScanClient = CloudScanClient.createCloudScanClient();
    }

    @Override
    protected void prepareAppList() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Code that locks the same list waits until the whole rebuild is done.
                synchronized (packageInfos) {
                    try {
                        // An app that is not installed makes getPackageInfo throw; the error is
                        // logged and no entry is added for it.
                        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
                        packageInfos.add(packageInfo);
                    } catch (Exception e) {
                        Logger.error(e);
                    }
                    // Scan entries are rebuilt from scratch; entries without application info are
                    // skipped, and one that fails to build is dropped without logging.
                    pkgScanInfos.clear();
                    Iterator<PackageInfo> iterator = packageInfos.iterator();
                    while(iterator.hasNext()) {
                        PackageInfo info = iterator.next();
                        if (info == null || info.applicationInfo == null) {
                            continue;
                        }
                        try {
                            com.lorlebex.sdk.b.e scanInfo = cloudScanClient
                                    .populatePkgInfo(info.packageName, info.applicationInfo.publicSourceDir);
                            pkgScanInfos.add(scanInfo);
                        } catch (Exception e) {}
                    }

                    unknownSecurityInfos.addAll(UnknownSecurityDao.getUnknownSecurityInfoListForMd5());
                }
            }
        });
    }

    @Override
    protected ScanActionResult getResponseResult() {
        ScanActionResult result = new ScanActionResult();
        // States 1 and 2 share the start text, 3 and 4 carry the results, and any other state
        // gives a result with no description.
        switch (state) {
            case 1:
                result.description = String.format(ResourceUtils.getString(R.string.single_app_scan_start),
                        PackageUtils.getNameByPackage(pkgName));
                break;
            case 2:
                result.description = String.format(ResourceUtils.getString(R.string.single_app_scan_start),
                        PackageUtils.getNameByPackage(pkgName));
                break;
            case 3:
            case 4:
                result.description = String.format(ResourceUtils.getString(R.string.single_app_scan_finish),
                        PackageUtils.getNameByPackage(pkgName));
                result.scanResults = scanResults;
                result.problems = securityProblems;
                break;
        }

        return result;
    }
}
