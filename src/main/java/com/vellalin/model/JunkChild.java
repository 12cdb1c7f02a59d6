package com.vellalin.model;

/**
 * A child of a composite junk item: one path, or a list of paths.
 */
public class JunkChild {
    /**
     * Checked.
     */
    public boolean e;
    public String path;
    /**
     * The detail's title and size.
     */
    public String b;
    public long f;
    public boolean hasPathList;
    public Iterable<String> pathList;
}
