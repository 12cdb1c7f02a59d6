package com.vellalin.util;

/**
 * A folder an app leaves behind under a storage root when it is uninstalled.
 */
public class ResidualRule {
    public String packageName;
    public String name;
    public String path;
}
