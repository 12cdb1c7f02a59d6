/*
 * Null-tolerant string checks and a locale-aware percent label.
 */
package com.framework.lite.utils;

import android.text.TextUtils;

public class StringUtils {

    public static boolean isEmpty(String s) {
        // Whitespace-only text also counts as empty, so "  " gives true.
        return TextUtils.isEmpty(s) || s.trim().length() == 0;
    }

    public static String ifNull(String s, String fallback) {
        return s == null ? fallback : s;
    }

    /**
     * True only when both are non-null and equal.
     */
    public static boolean equalsWithoutNull(String a, String b) {
        return a != null && a.equals(b);
    }

    public static String formatPercent(int percent) {
        // Digits follow the app locale: 42 becomes "42%".
        return FormatUtils.formatLocaleInteger(percent) + "%";
    }
}
