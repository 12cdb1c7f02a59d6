package com.vellalin.events;

/**
 * A scan job reached path b; a is the scan version.
 */
public class PathFoundEvent {
    public final int a;
    public final String b;

    public PathFoundEvent(String path, int version) {
        this.b = path;
        this.a = version;
    }
}
