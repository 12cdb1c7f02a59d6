/*
 * Looks up strings, colors and drawables by id through the application's resources, so results
 * follow the app configuration and not an activity theme.
 */
package com.framework.lite.utils;

import android.graphics.drawable.Drawable;

import com.framework.lite.ApplicationFramework;

public class ResourceUtils {

    public static String getString(int resId) {
        return ApplicationFramework.getInstance().getString(resId);
    }

    public static int getColor(int resId) {
        return ApplicationFramework.getInstance().getResources().getColor(resId);
    }

    public static Drawable getDrawable(int resId) {
        return ApplicationFramework.getInstance().getResources().getDrawable(resId);
    }
}
