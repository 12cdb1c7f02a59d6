package com.vellalin.model;

/**
 * A section header: its title string id and size.
 */
public class JunkSectionContent {
    public int titleId;
    public long size;
}
