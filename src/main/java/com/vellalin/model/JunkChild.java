package com.vellalin.model;

/**
 * A child of a composite junk item: one path, or a list of paths.
 */
public class JunkChild {
    public boolean checked;
    public String path;
    /**
     * The detail's title and size.
     */
    public String title;
    public long size;
    public boolean hasPathList;
    public Iterable<String> pathList;
}
