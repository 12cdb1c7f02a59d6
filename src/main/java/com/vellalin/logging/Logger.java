/*
 * Passes debug text and caught errors to the Android log, errors as warnings.
 */
package com.vellalin.logging;

import android.util.Log;

/**
 * The junk cleaner's log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void error(Throwable e) {
        Log.w("vellalin", e);
    }
}
