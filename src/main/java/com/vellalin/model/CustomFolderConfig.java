package com.vellalin.model;

/**
 * A folder that the scan reports as junk of its own kind, by name.
 */
public class CustomFolderConfig {
    public boolean external;
    public String name;
}
