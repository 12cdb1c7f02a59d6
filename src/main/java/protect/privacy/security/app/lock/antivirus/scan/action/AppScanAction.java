package protect.privacy.security.app.lock.antivirus.scan.action;

import android.content.pm.PackageInfo;

import com.framework.lite.task.ThreadUtils;

import java.util.ArrayList;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.model.dao.SecurityProblemDao;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;
import protect.privacy.security.app.lock.antivirus.scan.SecurityCacheManager;

/**
 * The virus scan of installed apps: their APK md5s go to the cloud (cache first, then the full
 * scan for the rest); an app whose score reaches UNSAFE_SCORE is a problem, one the cloud doesn't
 * know (-1) is an unknown. Problems are stored as unhandled.
 */
public abstract class AppScanAction extends ScanAction {

    /**
     * Scores run from 0 (clean) to 10; from this one on an app is unsafe.
     */
    public static final int UNSAFE_SCORE = 6;

    protected int category;
    protected CloudScanClient cloudScanClient;
    protected final List<PackageInfo> packageInfos = new ArrayList<>();
    protected final List<com.lorlebex.sdk.b.e> pkgScanInfos = new ArrayList<>();
    protected final List<String> unknownSecurityInfos = new ArrayList<>();
    protected List<com.lorlebex.sdk.b.b_2> scanResults = new ArrayList<>();
    protected final List<SecurityProblemInfo> securityProblems = new ArrayList<>();
    /**
     * The apps to scan.
     */
    protected List<PackageInfo> appList = packageInfos;
    /**
     * Unsafe apps found, and apps the cloud doesn't know.
     */
    protected int firstCount;
    protected int secondCount;
    private boolean listPending;

    public AppScanAction(ScanActionCallback callback) {
        super(callback);
    }

    public void setCategory(int category) {
        this.category = category;
    }

    protected abstract void init();

    protected void prepareAction() {
        this.actionType = ScanActionType.ACTION_VIRUS;
        this.timeoutMillis = 60 * 1000;
        cloudScanClient = CloudScanClient.createCloudScanClient();
    }

    /**
     * Reads the installed apps and their APK facts on a worker thread, under the list's lock; run
     * reads them first if this hasn't yet.
     */
    protected void prepareAppList() {
        listPending = true;
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                readAppList();
            }
        });
    }

    private void readAppList() {
        synchronized (packageInfos) {
            if (listPending) {
                listPending = false;
                packageInfos.addAll(SecurityCacheManager.getInstance().getPackageListToScan(true));
                pkgScanInfos.addAll(SecurityCacheManager.getInstance().getPkgInfoCache(cloudScanClient, new ArrayList<>(packageInfos)));
            }
        }
    }

    @Override
    public void run() {
        readAppList();
        responseStart();
        synchronized (packageInfos) {
            List<com.lorlebex.sdk.b.e> known = new ArrayList<>();
            for (com.lorlebex.sdk.b.e info : pkgScanInfos) {
                if (info != null && info.getMd5() != null) {
                    known.add(info);
                }
            }
            responseUpdated();
            com.lorlebex.sdk.a.f cached = cloudScanClient.cacheCheck(known);
            List<com.lorlebex.sdk.b.e> missed = new ArrayList<>();
            List<com.lorlebex.sdk.b.b_2> results = new ArrayList<>();
            for (int i = 0; i < cached.getList().size(); i++) {
                if (cached.getList().get(i).getScore() == -1) {
                    missed.add(known.get(i));
                } else {
                    results.add(cached.getList().get(i));
                }
            }
            if (!missed.isEmpty()) {
                results.addAll(cloudScanClient.cloudScan(missed).getList());
            }
            for (com.lorlebex.sdk.b.b_2 result : results) {
                if (result.getScore() >= UNSAFE_SCORE) {
                    SecurityProblemInfo problem = new SecurityProblemInfo();
                    problem.packageName = result.getPackageName();
                    problem.apkPath = result.getApkPath();
                    securityProblems.add(problem);
                    SecurityProblemDao.addProblemInfo(problem, true);
                } else if (result.getScore() == -1) {
                    unknownSecurityInfos.add(result.getMd5());
                }
            }
            scanResults = results;
            firstCount = securityProblems.size();
            secondCount = results.size() - firstCount - countClean(results);
        }
        responseFinish();
    }

    private static int countClean(List<com.lorlebex.sdk.b.b_2> results) {
        int clean = 0;
        for (com.lorlebex.sdk.b.b_2 result : results) {
            if (result.getScore() >= 0 && result.getScore() < UNSAFE_SCORE) {
                clean++;
            }
        }
        return clean;
    }
}
