package com.framework.lite.model.bean;

/**
 * @Description 标签标识
 * <p/>
 */
public class LabeledToggle {
    /**
     * Plain holder; label starts null and checked starts false.
     */
    public String label;
    public boolean checked;
}
