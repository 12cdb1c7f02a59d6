/*
 * Reads the system font scale and passes it to the callback at once, on the caller's thread,
 * before getSysFitFontScale returns.
 */
package com.framework.lite.utils;

import android.provider.Settings;

import com.framework.lite.ApplicationFramework;

public class FontScaleUtils {

    public interface FontScaleCallback {
        void onFontScaleGot(float fontScale);
    }

    /**
     * Hands the system's font scale (Settings.System.FONT_SCALE, 1 when unset) to the callback.
     */
    public static void getSysFitFontScale(FontScaleCallback callback) {
        float scale = Settings.System.getFloat(ApplicationFramework.getInstance().getContentResolver(), Settings.System.FONT_SCALE, 1f);
        callback.onFontScaleGot(scale);
    }
}
