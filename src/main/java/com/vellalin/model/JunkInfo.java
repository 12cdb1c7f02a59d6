package com.vellalin.model;

import java.util.Collection;
import java.util.List;
import java.util.Set;

/**
 * One piece of junk: its data type (1 APK, 2 cache, 4 running apps, 5 residual, 10 custom
 * folder), where it came from, its size and its files.
 */
public class JunkInfo {
    public int type;
    /**
     * 2 external, 1 internal.
     */
    public int mode;
    /**
     * Where the item came from (4 custom folder, 1 and 7 system cache, 41 custom scan).
     */
    public int channel;
    public long size;
    public String name;
    public String secondTitle;
    public String path;
    public String packageName;
    public long versionCode;
    public String category;
    public String rulePath;
    public boolean selected;
    public boolean onTop;
    public boolean fromRegex;
    public List<JunkDetail> details;
    public List<JunkSubItem> subItems;
    public Set<String> filePaths;
    public Collection<String> apkPaths;
    public Collection<String> namedFilePaths;
    public Collection<String> extraPaths;
    public Collection<String> thumbnailPaths;

    public JunkInfo(int type) {
        this.type = type;
    }

    public JunkInfo(int type, Object detail, long versionCode, String packageName, int mode, boolean selected,
                    String category, String name, String path, Object extra) {
        this.type = type;
        this.versionCode = versionCode;
        this.packageName = packageName;
        this.mode = mode;
        this.selected = selected;
        this.category = category;
        this.name = name;
        this.path = path;
    }
}
