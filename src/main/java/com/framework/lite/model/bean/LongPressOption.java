/*
 * Holds one long-press flag, off by default; the setter returns this for chaining.
 */
package com.framework.lite.model.bean;

public class LongPressOption {
    public boolean longPress = false;

    public LongPressOption setLongPress(boolean longPress) {
        this.longPress = longPress;
        return this;
    }
}
