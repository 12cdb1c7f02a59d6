package com.framework.lite.model.selection;

public class SelectableData<ClassName> {
    private boolean selected = false;
    ClassName data;

    public SelectableData(ClassName data) {
        this.data = data;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Items start unselected, so an odd number of calls leaves them selected.
     */
    public void switchStatus() {
        selected = !selected;
    }

    public ClassName getData() {
        return data;
    }

}
