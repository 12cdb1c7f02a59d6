/*
 * Loads app icons from PackageManager, scales bitmap icons to 40dp squares and keeps them in one
 * shared LruCache keyed by package name. getAppIconBitmap returns the cached or freshly scaled
 * bitmap. setAppIcon puts the icon straight into an ImageView and can fall back to the system
 * default icon. Only BitmapDrawable icons are cached. drawableToBitmap stands apart and converts
 * any Drawable to a Bitmap without touching the cache.
 */
package com.framework.lite.utils;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.framework.lite.ApplicationFramework;

/**
 * 应用图标工具类
 * <p>
 */
public class AppIconUtils {

    /**
     * Capacity is one sixteenth of the heap limit in bytes, and sizeOf charges each bitmap its
     * byte count, so a 120 by 120 ARGB_8888 icon costs 57,600 bytes.
     */
    private static LruCache<String, Bitmap> iconCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 16)) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            return value.getByteCount();
        }
    };

    /**
     * 线程安全的
     */
    public static Bitmap getAppIconBitmap(String pkg) {
        Bitmap bitmap = null;

        if (!StringUtils.isEmpty(pkg)) {
            bitmap = iconCache.get(pkg);
            if (bitmap == null) {
                try {
                    PackageManager packageManager = ApplicationFramework.getInstance().getPackageManager();
                    // Any failure, such as a package that is not installed, is swallowed and
                    // leaves the result null.
                    Drawable drawable = packageManager.getApplicationInfo(pkg, PackageManager.GET_ACTIVITIES).loadIcon(packageManager);
                    // Non-bitmap icons, such as adaptive or vector icons, give null here and are
                    // not cached, so each call repeats the lookup.
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = ((BitmapDrawable) drawable).getBitmap();
                        // Scaled with filtering off; the cache holds this scaled copy, not the
                        // original.
                        bitmap = Bitmap.createScaledBitmap(bitmap, DeviceUtils.dp2Px(40), DeviceUtils.dp2Px(40), false);
                        iconCache.put(pkg, bitmap);
                    }
                } catch (Exception e) {
                }
            }
        }
        return bitmap;
    }


    public static void setAppIcon(String pkg, final ImageView iconView) {
        setAppIcon(pkg, iconView, true);
    }

    /**
     * defaultIcon matters only when the lookup throws; an empty package always shows the default
     * icon.
     */
    public static void setAppIcon(String pkg, final ImageView iconView, boolean defaultIcon) {
        if (iconView == null) {
            return;
        }
        if (!TextUtils.isEmpty(pkg)) {

            // This cache is shared with getAppIconBitmap, so an icon scaled by either method
            // serves both.
            Bitmap bitmap = iconCache.get(pkg);
            if (bitmap != null) {
                iconView.setImageBitmap(bitmap);
            } else {
                try {
                    PackageManager packageManager = ApplicationFramework.getInstance().getPackageManager();
                    Drawable drawable = packageManager.getApplicationInfo(pkg, 0).loadIcon(packageManager);
                    if (drawable instanceof BitmapDrawable) {
                        bitmap = Bitmap.createScaledBitmap(((BitmapDrawable) drawable).getBitmap(), DeviceUtils.dp2Px(40), DeviceUtils.dp2Px(40), false);
                        iconView.setImageBitmap(bitmap);
                        iconCache.put(pkg, bitmap);
                    } else {
                        // Non-bitmap icons are shown as they are and not cached, so later calls
                        // repeat the PackageManager lookup.
                        iconView.setImageDrawable(drawable);
                    }
                } catch (Exception e) {
                    // With defaultIcon false, the view keeps whatever image it already had.
                    if (defaultIcon) {
                        iconView.setImageResource(android.R.drawable.sym_def_app_icon);
                    }
                }
            }
            return;
        }
        iconView.setImageResource(android.R.drawable.sym_def_app_icon);
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        // A BitmapDrawable's own bitmap is returned directly, not copied, so changes to it also
        // affect the drawable.
        if(drawable instanceof BitmapDrawable){
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                return bitmap;
            }
        }

        Bitmap bitmap;
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1, are drawn into a
        // 1x1 bitmap instead.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // setBounds changes the drawable's own bounds, which stay set after this returns.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
