package com.vellalin.util;

/**
 * The cleaner's preference files.
 */
public class PreferenceNames {
    /**
     * Holds the cleaner's settings, among them the folders whose APKs are kept.
     */
    public static final String GLOBAL_SETTING = "cleaner_global_setting";
}
