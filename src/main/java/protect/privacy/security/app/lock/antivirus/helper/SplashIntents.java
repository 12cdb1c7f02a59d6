/*
 * Wraps a target activity intent inside a broadcast intent for the start-through-splash action,
 * and checks whether an incoming intent carries such a wrapped target.
 */
package protect.privacy.security.app.lock.antivirus.helper;

import android.content.Intent;

public class SplashIntents {

    /**
     * Ignores its argument and returns false.
     */
    public static boolean isEnableByServerConfig(int buildVersionCode) {
        return false;
    }

    public static Intent getBroadCastIntentForGoThroughSplash(String parentType, int mEntryOfSplash, Intent targetIntent) {
        Intent intent = new Intent("protect.privacy.security.app.lock.antivirus.action.startthroughsplash");
        intent.putExtra("parent_type", parentType);
        intent.putExtra("entry_of_splash", mEntryOfSplash);
        intent.putExtra("isBroadCast", true);
        // The flag is written onto the caller's own target intent. hasTargetIntent checks for this
        // flag when it unwraps the intent.
        targetIntent.putExtra("is_target_activity_intent", true);
        intent.putExtra("target_intent_extra", targetIntent);
        return intent;
    }

    /**
     * False when the extra is missing or the wrapped intent lacks the flag.
     */
    public static boolean hasTargetIntent(Intent intent) {
        Intent targetIntent = intent.getParcelableExtra("target_intent_extra");
        return (null != targetIntent && targetIntent.getBooleanExtra("is_target_activity_intent", false));

    }

}
