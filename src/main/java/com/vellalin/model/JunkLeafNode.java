package com.vellalin.model;

/**
 * A junk item without children.
 */
public class JunkLeafNode extends JunkNode<JunkInfo> {
}
