package com.vellalin.model;

/**
 * One entry of a junk item's details: title a, size b, path l.
 */
public class JunkDetail {
    public String a;
    public long b;
    public String l;
}
