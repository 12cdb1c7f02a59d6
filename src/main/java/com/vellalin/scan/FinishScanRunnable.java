/*
 * Posts the owning AppDataScanJob's finish if bit 1 of finishFlags is unset, and sets it.
 * ApkScanListener does the same check, so the finish is posted only once.
 */
package com.vellalin.scan;

class FinishScanRunnable implements Runnable {

    final AppDataScanJob job;

    FinishScanRunnable(AppDataScanJob appDataScanJob) {

        this.job = appDataScanJob;
    }

    @Override
    public void run() {
        if ((this.job.finishFlags & 1)== 0) {
            this.job.finishFlags=job.finishFlags|1;
            this.job.postScanJobFinish();
        }
    }
}
