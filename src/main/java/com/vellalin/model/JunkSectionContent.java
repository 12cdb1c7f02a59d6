package com.vellalin.model;

/**
 * A section header: title string id a, size b.
 */
public class JunkSectionContent {
    public int a;
    public long b;
}
