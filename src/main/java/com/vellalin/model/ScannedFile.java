package com.vellalin.model;

/**
 * A file found by a scan.
 */
public class ScannedFile {
    private final String path;

    public ScannedFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
