package com.vellalin.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A section of the junk list: its header and its items.
 */
public class JunkSectionGroup extends JunkNode<JunkSectionContent> {
    public final List<JunkNode<JunkInfo>> items = new ArrayList<>();
    private boolean opened;

    public void open() {
        opened = true;
    }

    public void close() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public void add(JunkNode<JunkInfo> node) {
        items.add(node);
    }

    public void add(JunkCompositeNode node) {
        items.add(node);
    }

    /**
     * Inserts the node at position index (0 puts it on top).
     */
    public void add(JunkNode<JunkInfo> node, int index) {
        items.add(Math.min(index, items.size()), node);
    }

    public List<JunkNode<JunkInfo>> getItems() {
        return items;
    }
}
