package com.vellalin.util;

/**
 * Where an app keeps cache: path under a storage root (patternType 0 literal, otherwise with a
 * "/<<<regex" segment), externalFlag 1 for external storage.
 */
public class CacheRule {
    public String packageName;
    public String appName;
    public String path;
    public String category;
    public int patternType;
    public int externalFlag;
}
