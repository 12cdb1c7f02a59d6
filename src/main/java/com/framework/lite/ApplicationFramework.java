package com.framework.lite;

import android.app.Application;

/**
 * Base application of the framework: keeps the running instance and its start time.
 */
public class ApplicationFramework extends Application {

    private static ApplicationFramework instance;

    private long initialTime;

    public static ApplicationFramework getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        initialTime = System.currentTimeMillis();
    }

    /**
     * Start time of the application, in ms.
     */
    public long getInitialTime() {
        return initialTime;
    }
}
