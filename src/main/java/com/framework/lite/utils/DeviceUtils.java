/*
 * Screen sizes and dp/pixel conversions, using the application's display metrics read fresh on
 * each call.
 */
package com.framework.lite.utils;

import android.util.DisplayMetrics;

import com.framework.lite.ApplicationFramework;

public class DeviceUtils {

    private static DisplayMetrics metrics() {
        return ApplicationFramework.getInstance().getResources().getDisplayMetrics();
    }

    public static int dp2Px(int dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5, which becomes 28.
        return Math.round(dp * metrics().density);
    }

    public static int px2Dp(int px) {
        return Math.round(px / metrics().density);
    }

    public static int getScreenHeight() {
        return metrics().heightPixels;
    }

    public static int getScreenWidth() {
        return metrics().widthPixels;
    }

    public static int getStatusBarHeight() {
        int id = ApplicationFramework.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // Uses 24 dp when the system defines no status_bar_height dimension.
        return id > 0 ? ApplicationFramework.getInstance().getResources().getDimensionPixelSize(id) : dp2Px(24);
    }
}
