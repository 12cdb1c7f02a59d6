// Stand-in for the analytics service (an outside service): events are only logged.
package com.framework.lite.stats;

import android.util.Log;

public class StatisticsUtils {

    public static void logParamsEventForce(String category, String action, String label) {
        Log.i("stats", category + " / " + action + " / " + label);
    }

    /**
     * kind: 1 shown, 2 clicked.
     */
    public static void logNotificationEvent(String name, int kind) {
        Log.i("stats", "notification " + name + " " + kind);
    }
}
