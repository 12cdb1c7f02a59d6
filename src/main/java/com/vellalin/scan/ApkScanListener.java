/*
 * Takes the result list of an APK file scan and hands each file that still exists to the owning
 * AppDataScanJob, with a flag chosen by two whitelist checks, then posts the job's finish once.
 */
package com.vellalin.scan;

import com.vellalin.model.ScannedFile;
import com.vellalin.util.ScanListener;
import com.vellalin.util.WhiteListUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

class ApkScanListener implements ScanListener {

    final AppDataScanJob job;

    ApkScanListener(AppDataScanJob appDataScanJob) {
        this.job = appDataScanJob;
    }

    @Override
    public void onScanFinish(List<ScannedFile> resultList) {
        if (resultList != null) {
            ArrayList<String> scannedApks = new ArrayList<String>();
            for (ScannedFile scanResultItem : resultList) {
                File apkFile = new File(scanResultItem.getPath());
                if (apkFile.exists()) {
                    // Files in a default-whitelisted folder are added with false. Other files go
                    // through the full whitelist check, which also receives scannedApks, and are
                    // added with the negated result.
                    if (WhiteListUtils.isDefaultWhilteListforApk(apkFile.getParentFile().getAbsolutePath())) {
                        this.job.addApkFile(apkFile, false);
                    } else {
                        boolean isWhiteApk = WhiteListUtils.isWhiteListforApk(this.job.context, apkFile.getParentFile().getAbsolutePath(), scannedApks, true);
                        this.job.addApkFile(apkFile, !isWhiteApk);
                    }
                }
            }
        }
        // FinishScanRunnable checks and sets this same bit 1, so whichever of the two runs first
        // posts the finish and the other skips it.
        if ((this.job.finishFlags & 1) == 0) {
            this.job.finishFlags=job.finishFlags|1;
            this.job.postScanJobFinish();
        }
    }
}
