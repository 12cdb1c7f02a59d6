/*
 * Plain holder pairing a string key with a public on/off flag.
 */
package com.framework.lite.model.bean;

public class KeyToggle {
    public String key;
    public boolean enabled;
}
