/*
 * Debug lines print only when DebugFlags.DEBUG is set; errors always go out as warnings under the
 * tag "framework".
 */
package com.framework.lite.log;

import android.util.Log;

import com.framework.lite.utils.DebugFlags;

/**
 * 日志输出
 */
public class Logger {

    public static void d(String tag, String msg) {
        if (DebugFlags.DEBUG) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void error(Throwable e) {
        Log.w("framework", e);
    }
}
