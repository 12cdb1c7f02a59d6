/*
 * Sets up process-wide pieces in onCreate, in order. The ActiveAndroid database comes first. Then
 * the screen and connectivity receivers, the cleaner with an icon provider, the core and Wi-Fi
 * singletons and a Home-key receiver. Last come the repeating alarms and two started services.
 * Other code reaches the application through the static getInstance. hasPreScannnedForAppInfo
 * looks in the security log table for an earlier record with the package file's md5.
 */
package protect.privacy.security.app.lock.antivirus.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.query.Select;
import com.framework.lite.ApplicationFramework;
import com.framework.lite.broadcast.NetworkConnectReceiver;
import com.framework.lite.broadcast.ScreenStatusChangeReceiver;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.LongPressOption;
import com.framework.lite.utils.AppIconUtils;
import com.framework.lite.utils.PackageUtils;
import com.vellalin.cache.CleanerManager;
import com.vellalin.cache.IconProvider;

import protect.privacy.security.app.lock.antivirus.broadcast.AlarmReceiver;
import protect.privacy.security.app.lock.antivirus.broadcast.WifiReceiverRegistrar;
import protect.privacy.security.app.lock.antivirus.helper.DatabaseConfig;
import protect.privacy.security.app.lock.antivirus.model.pojo.SecurityLogModel;
import protect.privacy.security.app.lock.antivirus.scan.CoreManager;
import protect.privacy.security.app.lock.antivirus.scan.action.CloudScanClient;
import protect.privacy.security.app.lock.antivirus.service.ForegroundToolBarService;
import protect.privacy.security.app.lock.antivirus.service.WorkService;

/**
 * The application class of the app: opens the database, registers the receivers that the
 * platform delivers only to a running app, starts the junk cleaner, the security core and the
 * background service, and schedules the daily alarms.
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
        // Comes first so the ActiveAndroid models can be used by every step after it;
        // DATABASE_VERSION goes into the configuration.
        ActiveAndroid.initialize(new DatabaseConfig().initConfiguration(DATABASE_VERSION));

        // Screen on and off go to one receiver through a single filter.
        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new ScreenStatusChangeReceiver(), screenFilter);
        registerReceiver(new NetworkConnectReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        // The icon provider is set before doInitWork, so the work it starts can already resolve
        // app icons by package name.
        CleanerManager cleaner = CleanerManager.getInstance(this);
        cleaner.setFunctionInterface(new IconProvider() {
            @Override
            public Bitmap getIconBitmap(String packageName) {
                return AppIconUtils.getAppIconBitmap(packageName);
            }
        });
        cleaner.doInitWork();

        // Called only so the singletons get created; the returned instances are not kept.
        CoreManager.getInstance();
        WifiReceiverRegistrar.getInstance();
        // Only a close with the reason "homekey" posts a LongPressOption with long press off on
        // the default EventBus; other reasons are ignored.
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The Home key closes the system dialogs with this reason.
                if ("homekey".equals(intent.getStringExtra("reason"))) {
                    EventBus.getDefault().post(new LongPressOption().setLongPress(false));
                }
            }
        }, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        scheduleAlarms();
        startService(new Intent(this, WorkService.class));
        startService(new Intent(this, ForegroundToolBarService.class));
    }

    /**
     * The daily alarms: the APK upload (2), the virus scan reminder (8), the app lock reminder (16).
     */
    private void scheduleAlarms() {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The type is both the request code and the first delay in hours. Type 2 first fires about
        // 2 hours after start, 8 after 8 hours and 16 after 16 hours, then each repeats daily.
        // Distinct request codes keep the three PendingIntents apart. FLAG_UPDATE_CURRENT reuses
        // the same PendingIntent on each app start, so AlarmManager replaces the earlier alarm
        // rather than adding another.
        for (int type : new int[]{2, 8, 16}) {
            Intent alarm = new Intent("protect.privacy.security.app.lock.antivirus.action.alarm")
                    .setClass(this, AlarmReceiver.class).putExtra("alarm_type", type);
            PendingIntent operation = PendingIntent.getBroadcast(this, type, alarm, PendingIntent.FLAG_UPDATE_CURRENT);
            // RTC does not wake the device, and inexact repeating lets the system shift and batch
            // the firings.
            alarms.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + type * AlarmManager.INTERVAL_HOUR,
                    AlarmManager.INTERVAL_DAY, operation);
        }
    }

    /**
     * True when this build of the app (its APK md5) was scanned before, by an install scan.
     */
    public boolean hasPreScannnedForAppInfo(String packageName) {
        // Built from the package's public source dir; a null result or a null md5 means "not
        // scanned".
        com.lorlebex.sdk.b.e info = CloudScanClient.createCloudScanClient().populatePkgInfo(packageName, PackageUtils.getPublicSourceDir(packageName));
        // A SecurityLogModel row of type 256 whose wifi_name column holds the md5 marks the file
        // as scanned; the column is used under that name as it stands.
        return info != null && info.getMd5() != null && !new Select().from(SecurityLogModel.class)
                .where("type == ? and wifi_name == ?", 256, info.getMd5()).execute().isEmpty();
    }
}
