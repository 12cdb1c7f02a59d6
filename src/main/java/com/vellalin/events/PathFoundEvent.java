package com.vellalin.events;

/**
 * A scan job reached a path, in the scan of the given version.
 */
public class PathFoundEvent {
    public final int version;
    public final String path;

    public PathFoundEvent(String path, int version) {
        this.path = path;
        this.version = version;
    }
}
