/*
 * Converts dp to pixels for the given resources without rounding, so 10 dp at density 2.75 gives
 * 27.5.
 */
package com.framework.lite.utils;

import android.content.res.Resources;
import android.util.TypedValue;

public class DisplayUtils {

    public static float dpToPx(int dp, Resources resources) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }
}
