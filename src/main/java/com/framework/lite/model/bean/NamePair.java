/*
 * Holds two public strings, set together through the constructor and freely reassignable.
 */
package com.framework.lite.model.bean;

public class NamePair {
    public String first;
    public String second;

    public NamePair(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
