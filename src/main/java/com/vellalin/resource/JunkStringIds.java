/*
 * Gives the junk cleaner's section titles and labels their app string resource ids in one class,
 * so scan and list code need not import the app's R class. Each constant equals the R.string id of
 * the same name and can go wherever a string resource id is taken.
 */
package com.vellalin.resource;

import protect.privacy.security.app.lock.antivirus.R;

/**
 * The app's strings that the junk cleaner shows.
 */
public class JunkStringIds {
    public static final int junk_thumbnails_folder = R.string.junk_thumbnails_folder;
    public static final int junk_obsolete_apks = R.string.junk_obsolete_apks;
    public static final int junk_cache_junk = R.string.junk_cache_junk;
    public static final int junk_redisual_junk_files = R.string.junk_redisual_junk_files;
    public static final int junk_ad_cache = R.string.junk_ad_cache;
    public static final int junk_memory_boost = R.string.junk_memory_boost;
    public static final int junk_customscan_title = R.string.junk_customscan_title;
    public static final int junk_system_cache = R.string.junk_system_cache;
    public static final int junk_junk_suffix = R.string.junk_junk_suffix;
}
