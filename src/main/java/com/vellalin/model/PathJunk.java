package com.vellalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A junk item made of one or more paths.
 */
public class PathJunk extends JunkNode<JunkInfo> {
    private final List<String> pathList = new ArrayList<>();

    public List<String> getPathList() {
        return pathList;
    }
}
