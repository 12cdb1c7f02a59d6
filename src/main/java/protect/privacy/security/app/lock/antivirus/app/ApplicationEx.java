package protect.privacy.security.app.lock.antivirus.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.framework.lite.ApplicationFramework;
import com.framework.lite.broadcast.NetworkConnectReceiver;
import com.framework.lite.broadcast.ScreenStatusChangeReceiver;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.PackageUtils;
import com.vellalin.cache.CleanerManager;
import com.vellalin.cache.IconProvider;

import protect.privacy.security.app.lock.antivirus.helper.DatabaseConfig;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.scan.CoreManager;
import protect.privacy.security.app.lock.antivirus.scan.action.CloudScanClient;

/**
 * The application class of the app: opens the database, registers the receivers that the
 * platform delivers only to a running app, and starts the junk cleaner and the security core.
 */
public class ApplicationEx extends ApplicationFramework {

    /**
     * Raise it when a model's columns change.
     */
    private static final int DATABASE_VERSION = 1;

    public static ApplicationEx getInstance() {
        return (ApplicationEx) ApplicationFramework.getInstance();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ActiveAndroid.initialize(new DatabaseConfig().initConfiguration(DATABASE_VERSION));

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStatusChangeReceiver(), screenFilter);
        registerReceiver(new NetworkConnectReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        CleanerManager cleaner = CleanerManager.getInstance(this);
        cleaner.setFunctionInterface(new IconProvider() {
            @Override
            public Bitmap getIconBitmap(String packageName) {
                return AppIconUtils.getAppIconBitmap(packageName);
            }
        });
        cleaner.doInitWork();

        CoreManager.getInstance();
    }

    /**
     * True when this build of the app (its APK md5) was scanned before, by an install scan.
     */
    public boolean hasPreScannnedForAppInfo(String packageName) {
        com.lorlebex.sdk.b.e info = CloudScanClient.createCloudScanClient().populatePkgInfo(packageName, PackageUtils.getPublicSourceDir(packageName));
        return info != null && info.getMd5() != null && !new Select().from(SecurityLogModel.class)
                .where("type == ? and wifi_name == ?", 256, info.getMd5()).execute().isEmpty();
    }
}
