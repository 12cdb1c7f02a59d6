package com.vellalin.model;

/**
 * One entry of a junk item's details: its title, size and path.
 */
public class JunkDetail {
    public String title;
    public long size;
    public String path;
}
