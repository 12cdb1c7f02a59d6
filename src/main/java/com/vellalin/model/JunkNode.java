package com.vellalin.model;

/**
 * A node of the junk tree with its content and check state.
 */
public abstract class JunkNode<T> {
    private T content;
    private boolean checked;

    public T getContent() {
        return content;
    }

    public void setContent(T content) {
        this.content = content;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setCheckStatus(boolean checked) {
        this.checked = checked;
    }
}
