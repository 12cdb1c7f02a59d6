/*
 * Lazy singleton that keeps the context of the first call; later calls return that instance and
 * ignore their context.
 */
package com.vellalin.cache;

import android.content.Context;

/**
 * The cleaner's queue, made once when the cleaner starts.
 */
public class CleanQueue {

    private static CleanQueue instance;

    private final Context context;

    private CleanQueue(Context context) {
        this.context = context;
    }

    public static synchronized CleanQueue getInstance(Context context) {
        // Because getInstance is synchronized, concurrent first calls create only one instance.
        if (instance == null) {
            instance = new CleanQueue(context);
        }
        return instance;
    }
}
