package protect.privacy.security.app.lock.antivirus.scan;

import android.content.Intent;

import com.lorlebex.sdk.service.ApkUploadService;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

/**
 * Sends the APKs the cloud asked for, through the SDK's upload service (which waits for Wi-Fi and
 * charging).
 */
public class ScanUploadManager {

    private static final ScanUploadManager instance = new ScanUploadManager();

    public static ScanUploadManager getInstance() {
        return instance;
    }

    public void newUploadTask(int reason) {
        ApplicationEx.getInstance().startService(new Intent(ApplicationEx.getInstance(), ApkUploadService.class).putExtra("reason", reason));
    }
}
