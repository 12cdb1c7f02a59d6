/*
 * Looks up an icon bitmap for the given package name.
 */
package com.vellalin.cache;

import android.graphics.Bitmap;

public interface IconProvider {

    Bitmap getIconBitmap(String packageName);

}
