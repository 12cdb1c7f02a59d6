/*
 * Wraps one data item with a selection flag that starts false and flips on each switchStatus call.
 */
package com.framework.lite.model.selection;

public class SelectableData<T> {
    private boolean selected = false;
    T data;

    public SelectableData(T data) {
        this.data = data;
    }

    public boolean isSelected() {
        return selected;
    }

    public void switchStatus() {
        selected = !selected;
    }

    public T getData() {
        return data;
    }

}
