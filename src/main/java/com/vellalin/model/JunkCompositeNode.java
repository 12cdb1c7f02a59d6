/*
 * Keeps a junk item's children in the order added; getExpandableContent returns the live list, not
 * a copy.
 */
package com.vellalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A junk item that expands into children.
 */
public class JunkCompositeNode extends JunkNode<JunkInfo> {
    private final List<JunkChild> children = new ArrayList<>();

    public void add(JunkChild child) {
        children.add(child);
    }

    public List<JunkChild> getExpandableContent() {
        return children;
    }
}
