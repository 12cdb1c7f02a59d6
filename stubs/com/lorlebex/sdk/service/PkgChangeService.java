// Stand-in for the cloud-scan SDK (outside code): handles the package broadcasts. A removed app
// leaves the interest list; a new one may be uploaded, so the upload service runs.
package com.lorlebex.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lorlebex.sdk.core.InterestListManager;

public class PkgChangeService extends IntentService {

    public PkgChangeService() {
        super("PkgChangeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        try {
            if (intent.getData() == null) {
                return;
            }
            String packageName = intent.getData().getSchemeSpecificPart();
            if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
                InterestListManager.remove(this, packageName, null);
            } else if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                startService(new Intent(this, ApkUploadService.class));
            }
        } finally {
            // PkgChangeReceiver holds a wake lock until the broadcast has been handled.
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }
    }
}
