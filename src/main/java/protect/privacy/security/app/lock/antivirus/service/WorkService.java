/*
 * A long-running app service. When created, it starts the app's singletons and delayed jobs,
 * subscribes to EventBus, and makes the system rebind the notification listener if the user has
 * granted it access. The work is spread over threads: manager singletons are built in the
 * background, a junk pre-scan starts on the UI thread, and locker setup and usage reports run two
 * seconds later. When destroyed, it unsubscribes and asks to be started again. On a configuration
 * change, it caps the font scale at 1.3 and applies the resulting metrics to its own resources.
 */
package protect.privacy.security.app.lock.antivirus.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.IBinder;
import android.support.v4.app.NotificationManagerCompat;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.framework.lite.config.SettingsManager;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.LongPressOption;
import com.framework.lite.model.bean.UiEvent;
import com.framework.lite.model.event.RefreshEvent;
import com.framework.lite.model.bean.BackgroundEvent;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.FontScaleUtils;

import protect.privacy.security.app.lock.antivirus.scan.CoreManager;
import com.framework.lite.config.ServerConfigManager;
import protect.privacy.security.app.lock.antivirus.scan.JunkScanMonitor;
import protect.privacy.security.app.lock.antivirus.scan.WhiteBlackListManager;
import protect.privacy.security.app.lock.antivirus.locker.manager.LockerInitializer;
import protect.privacy.security.app.lock.antivirus.report.ReportManager;

public class WorkService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
        initComponents();
        EventBus.getDefault().register(this);

        toggleNotificationService();
    }

    // Disable and re-enable the listener component so the system rebinds it
    private void toggleNotificationService() {
        Context context = getApplicationContext();
        if (!isNotificationListenerEnabled(context)) {
            return;
        }

        PackageManager pm = context.getPackageManager();
        // DONT_KILL_APP keeps the process running across both state changes; the disable has to
        // come first so the component ends up enabled.
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
            PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
        pm.setComponentEnabledSetting(new ComponentName(context, NotificationService.class),
            PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
    
    /**
     * Asks the support library for the packages that have notification access and checks for this
     * app's own package name.
     */
    private static boolean isNotificationListenerEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context)
                .contains(context.getPackageName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The base Service implementation returns START_STICKY for apps that do not target very
        // old API levels, so the system may recreate the service after killing it.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs when started.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Asks the system to start a new instance right after this one is destroyed, so stopping
        // the service brings it back.
        startService(new Intent(this, WorkService.class));
    }

    private void initComponents() {
        initBackgroundTasks();
        initViews();
    }

    private void initBackgroundTasks() {
        ThreadUtils.run(new Runnable() {
            @Override
            public void run() {
                // Calling getInstance here only creates each singleton, so their setup happens off
                // the main thread.
                CoreManager.getInstance();
                ServerConfigManager.getInstance();
                SettingsManager.getInstance();
                WhiteBlackListManager.getInstance();
            }
        });
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The junk pre-scan is started from the UI thread rather than the background
                // thread.
                JunkScanMonitor.getInstance().tryPreScanJunk();
            }
        });
        // Locker setup waits 2000 ms after the service is created.
        ThreadUtils.schedule(2000L, new Runnable() {
            @Override
            public void run() {
                LockerInitializer.getInstance();
            }
        });
        ThreadUtils.schedule(2000L, new Runnable() {
            @Override
            public void run() {
                // Each report is sent only when its stored flag is true; both flags default to
                // false.
                if (PreferenceUtils.getBoolean("retention_posting", false)) {
                    ReportManager.reportRetention();
                }
                if (PreferenceUtils.getBoolean("active_posting", false)) {
                    ReportManager.reportActivity();
                }
            }
        });
    }

    private void initViews() {

    }

    public void onEventMainThread(RefreshEvent event) {
        refreshState();
    }

    public void onEventMainThread(UiEvent event) {

    }

    public void onEventAsync(BackgroundEvent event) {

    }

    public void onEventMainThread(LongPressOption item) {

    }

    private void refreshState() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // This configuration object is changed in place inside the callback and then pushed back
        // through updateConfiguration.
        final Configuration configuration = getResources().getConfiguration(); // 获得设置对象
        FontScaleUtils.getSysFitFontScale(new FontScaleUtils.FontScaleCallback() {
            @Override
            public void onFontScaleGot(float fontScale) {
                // The system scale is capped: 1.5 becomes 1.3, while 1.1 stays 1.1.
                configuration.fontScale = Math.min(fontScale, 1.3f);
                // The capped value is stored under the key font_sacle, so any reader must use
                // exactly that key.
                PreferenceUtils.setFloat("font_sacle", configuration.fontScale);
                DisplayMetrics metrics = new DisplayMetrics();
                WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
                wm.getDefaultDisplay().getMetrics(metrics);
                // Scaled density is recomputed from the capped scale; for example, density 2.0 and
                // scale 1.3 give 2.6, so text sizes follow the cap.
                metrics.scaledDensity = configuration.fontScale * metrics.density;
                getBaseContext().getResources().updateConfiguration(configuration, metrics);
            }
        });
    }
}
