package com.framework.lite.utils;

/**
 * Debug switches, off in the app.
 */
public class DebugFlags {
    public static boolean DEBUG = false;
    public static boolean enabled = false;
}
