/*
 * Builds lists of installed packages and of scan results, leaving out each entry whose package
 * name WhiteBlackListManager reports as whitelisted. Both helpers are static and keep no state of
 * their own. They read the whitelist through the WhiteBlackListManager singleton, and installed
 * packages come from the PackageInfoManager singleton.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.framework.lite.data.PackageInfoManager;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import protect.privacy.security.app.lock.antivirus.scan.WhiteBlackListManager;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityProblemInfo;

public class AppPackages {
    public static List<PackageInfo> getLocalAppsPkgInfo(Context context) {
        int trycount = 0;
        List<PackageInfo> listPackageInfo = null;
        // Makes up to three attempts. A RuntimeException while listing or filtering waits 100 ms
        // and starts over with a fresh list, so a half-filled list from a failed pass is not
        // returned.
        while (trycount < 3) {
            try {
                listPackageInfo = new ArrayList<PackageInfo>();
                List<PackageInfo> listPackageInfoAll = PackageInfoManager.getInstance().getPackageInfoList(false);
                for (PackageInfo packageInfo : listPackageInfoAll) {
                    if (!WhiteBlackListManager.getInstance().inWhiteList(packageInfo.packageName))
                        listPackageInfo.add(packageInfo);
                }
                return listPackageInfo;
            } catch (RuntimeException re) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                }
                trycount++;
            }
        }
        // After three failed attempts the caller gets an empty list rather than null.
        return new ArrayList<PackageInfo>();
    }

    /**
     * Returns a new list in the input's order and leaves the input list untouched.
     */
    public static List<SecurityProblemInfo> filterScanResultByWhiteList(List<SecurityProblemInfo> resultList) {
        List<SecurityProblemInfo> resultListNew = new ArrayList<SecurityProblemInfo>();
        Iterator<SecurityProblemInfo> iter = resultList.iterator();
        while (iter.hasNext()) {
            SecurityProblemInfo scanInfo = iter.next();
            // A result without a package name falls back to the name
            // DeviceIdUtils.getPackageNameOfApk gives for apkPath, so APK-file results can also be
            // whitelisted.
            String strPackageName = StringUtils.isEmpty(scanInfo.packageName) ? DeviceIdUtils.getPackageNameOfApk(scanInfo.apkPath) : scanInfo.packageName;
            // 去除白名单
            if (!WhiteBlackListManager.getInstance().inWhiteList(strPackageName))
                resultListNew.add(scanInfo);
        }
        return resultListNew;
    }

}
