package com.vellalin.model;

/**
 * A running app inside the memory junk item.
 */
public class JunkSubItem {
    public String packageName;
    public boolean checked = true;
    /**
     * The process id.
     */
    public int id;
    /**
     * Memory in bytes.
     */
    public long size;
    /**
     * Set once the item was taken into a restored section.
     */
    public boolean restored;
}
