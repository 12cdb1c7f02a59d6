package com.framework.lite.utils;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

public class LocaleUtils {

    public static Locale get() {
        return Locale.getDefault();
    }

    /**
     * Puts the current default locale into the context's resources when they hold another one.
     */
    public static void updateLocaleIfNeed(Context context) {
        Configuration config = context.getResources().getConfiguration();
        if (!get().equals(config.locale)) {
            config.locale = get();
            context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
        }
    }
}
