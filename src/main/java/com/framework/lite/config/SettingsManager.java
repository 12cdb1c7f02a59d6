package com.framework.lite.config;

/**
 * Holder of the app's settings; the background service warms it at start.
 */
public class SettingsManager {

    private static SettingsManager instance;

    public static synchronized SettingsManager getInstance() {
        if (instance == null) {
            instance = new SettingsManager();
        }
        return instance;
    }
}
