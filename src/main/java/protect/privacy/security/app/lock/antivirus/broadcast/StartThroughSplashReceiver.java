/*
 * Launches an in-app activity carried in target_intent_extra, either directly or by way of
 * SplashActivity, which receives the same target intent. The target is accepted only when it
 * resolves to an activity of this package. It goes through the splash when at least 10 minutes
 * have passed since the last splash, MainActivity is not running, and both server config switches
 * allow it. Separately, whenever the screen is locked, AdPostActivity is started in a new task,
 * even if no target was accepted.
 */
package protect.privacy.security.app.lock.antivirus.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.config.ServerConfigManager;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.IntentUtils;

import protect.privacy.security.app.lock.antivirus.activity.AdPostActivity;
import protect.privacy.security.app.lock.antivirus.activity.MainActivity;
import protect.privacy.security.app.lock.antivirus.activity.SplashActivity;
import protect.privacy.security.app.lock.antivirus.ad.SplashAdManager;
import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;
import protect.privacy.security.app.lock.antivirus.helper.SplashIntents;

public class StartThroughSplashReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent targetIntent = intent.getParcelableExtra("target_intent_extra");
        // isOwnActivity also pins the resolved component and strips URI grant flags on
        // targetIntent, so both launches below use the adjusted intent.
        if (SplashIntents.hasTargetIntent(intent) && isOwnActivity(context, targetIntent)) {
            long lastShowTime = PreferenceUtils.getLong("last_time_show_splash", 0L);
            int entry = intent.getIntExtra("entry_of_splash", 0);
            // 600000 ms is 10 minutes: a splash shown 5 minutes ago (300000 ms) sends the target
            // straight to its activity.
            if (System.currentTimeMillis() - lastShowTime >= 600000 && !MainActivity.isRunning && ServerConfigManager.getServerConfig("go_through_by_splash", Boolean.class).booleanValue() && SplashIntents.isEnableByServerConfig(entry)) {
                Intent splashIntent = IntentUtils.createActivityStartIntentWithFrom(context, SplashActivity.class, intent.getStringExtra("parent_type"));
                splashIntent.putExtra("target_intent_extra", targetIntent);
                context.startActivity(splashIntent);
                DeviceIdUtils.dismissSystemBar();
            } else {
                // Starting an activity from a non-Activity context, as a receiver's context
                // normally is, needs FLAG_ACTIVITY_NEW_TASK.
                if (!Activity.class.isAssignableFrom(context.getClass())) {
                    targetIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(targetIntent);
                DeviceIdUtils.dismissSystemBar();
            }

            // Only queries the splash ad state; the result is not acted on
            if (!MainActivity.isRunning && ServerConfigManager.getInstance().isAdxPreloadAndUseEnable(64)
                    && SplashAdManager.getInstance().getUnShownSplashFbAd() == null) {
            }
        }

        if (DeviceIdUtils.isScreenLocked()) {
            Intent adPostIntent = new Intent(ApplicationEx.getInstance(), AdPostActivity.class);
            adPostIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ApplicationEx.getInstance().startActivity(adPostIntent);
        }
    }

    private static boolean isOwnActivity(Context context, Intent target) {
        if (target == null) return false;
        ComponentName component = target.resolveActivity(context.getPackageManager());
        if (component == null || !context.getPackageName().equals(component.getPackageName())) {
            return false;
        }
        // An explicit component keeps the launch on the activity that was checked.
        target.setComponent(component);
        // Clears the four URI permission grant flags so the launch passes on no URI access.
        target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return true;
    }

}
