package com.lorlebex.sdk.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.lorlebex.sdk.Utility;
import com.lorlebex.sdk.core.InterestListManager;
import com.lorlebex.sdk.core.UploadClient;
import com.lorlebex.sdk.core.UploadResultParser;
import com.lorlebex.sdk.data.AppInfo;
import com.lorlebex.sdk.data.PreferenceHelper;

import java.util.List;

/**
 * Handles each intent on the IntentService worker thread, one at a time, so uploads never overlap.
 */
public class ApkUploadService extends IntentService {

    UploadClient uploader;

    public ApkUploadService() {
        super("ServiceApkUpload");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Built once per service instance from stored preferences. Unset keys fall back to a 3000
        // ms connect timeout, a 5000 ms socket timeout, an empty token and device id, and 0 for
        // verbose and manual upload.
        uploader = new UploadClient.Builder()
                .setContext(this)
                .setRegion(PreferenceHelper.getRegionValue(this, 0))
                .setConnectionTimeout(PreferenceHelper.getIntValue(this, "client_connection_timeout", 3000))
                .setSocketTimeout(PreferenceHelper.getIntValue(this, "client_socket_timeout", 5 * 1000))
                .setToken(PreferenceHelper.getStringValue(this, "client_token", ""))
                .setDeviceId(PreferenceHelper.getStringValue(this, "client_device_id", ""))
                .setVerbose(PreferenceHelper.getIntValue(this, "client_verbose", 0))
                .setManualUpload(PreferenceHelper.getIntValue(this, "client_manual_upload", 0))
                .build();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // Both conditions must hold. Otherwise this intent is dropped and not retried.
            if (Utility.isWifiConntected(this) && Utility.isCharging(this)) {
                List<AppInfo> interestList = InterestListManager.loadSortedInterestList(this);
                if (interestList != null && interestList.size() > 0) {
                    String result = uploader.uploadApk(interestList);
                    // A null, empty or literal "null" response is never parsed.
                    if (result != null && !result.isEmpty() && !result.equals("null"))
                        UploadResultParser.parseUploadResult(this, result);
                }
            } else {
                Log.w("TL", "Upload cancel due to WIFI is disconnected or not charging.");
            }
        } catch (Exception e) {
            // Any failure is only printed, so the intent still completes.
            e.printStackTrace();
        }
    }

}
