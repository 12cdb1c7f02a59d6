package com.framework.lite.utils;

import java.text.NumberFormat;

/**
 * Numbers in the digits of the app's locale.
 */
public class FormatUtils {

    public static String formatLocaleInteger(int value) {
        return NumberFormat.getIntegerInstance(LocaleUtils.get()).format(value);
    }

    public static String formatLocaleLong(long value) {
        return NumberFormat.getIntegerInstance(LocaleUtils.get()).format(value);
    }
}
