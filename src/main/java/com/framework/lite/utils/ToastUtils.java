/*
 * Shows toasts with the application context from any thread. On the main thread a toast shows at
 * once; otherwise it is posted through ThreadUtils.runOnUiThread. The int overload resolves the
 * string resource inside whichever branch runs.
 */
package com.framework.lite.utils;

import android.content.Context;
import android.view.WindowManager;
import android.widget.Toast;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.task.ThreadUtils;

/**
 * 快捷吐司弹出的类
 * <p/>
 */
public class ToastUtils {

    /**
     * Fetched once when the class loads, so ApplicationFramework.getInstance() must already return
     * the application by then.
     */
    private static WindowManager windowManager = (WindowManager) ApplicationFramework.getInstance().getSystemService(Context.WINDOW_SERVICE);
    private static WindowManager.LayoutParams layoutParams = null;

    public static void showToast(final int resId, final int duration) {
        // Toast needs a thread with a Looper, so calls from other threads are routed to the UI
        // thread instead of building the toast here.
        if (ThreadUtils.isMainThread()) {
            String content = ResourceUtils.getString(resId);
            Toast.makeText(ApplicationFramework.getInstance(), content, duration).show();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String content = ResourceUtils.getString(resId);
                    Toast.makeText(ApplicationFramework.getInstance(), content, duration).show();
                }
            });
        }

    }

    public static void showToast(final String content, final int duration) {
        if (ThreadUtils.isMainThread()) {
            Toast.makeText(ApplicationFramework.getInstance(), content, duration).show();
        } else {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ApplicationFramework.getInstance(), content, duration).show();
                }
            });
        }

    }
}
