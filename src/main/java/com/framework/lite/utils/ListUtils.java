/*
 * Copies a list shallowly through ArrayList.clone, sharing element references; null yields a new
 * empty list, and a List that is not an ArrayList fails the cast.
 */
package com.framework.lite.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static <T> List<T> deepClone(List<T> list) {
        List<T> clone;
        if (list == null) {
            clone = new ArrayList<>();
        } else {
            clone = (List<T>) ((ArrayList<T>) list).clone();
        }
        return clone;
    }
}
