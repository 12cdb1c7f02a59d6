/*
 * Builds a new, growable list of fixed system package names plus this app's own package.
 */
package com.framework.lite.config.core;

import com.framework.lite.ApplicationFramework;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Configurations {

    /**
     * Packages that scans and boosts leave alone: this app and the system's core.
     */
    public static List<String> getBasicFilterList() {
        List<String> list = new ArrayList<>(Arrays.asList("android", "com.android.systemui",
                "com.android.phone", "com.android.settings", "com.android.launcher", "com.android.launcher3",
                "com.google.android.gms", "com.android.vending", "com.android.packageinstaller"));
        // Needs ApplicationFramework.onCreate to have run first, since getInstance returns null
        // before it does.
        list.add(ApplicationFramework.getInstance().getPackageName());
        return list;
    }
}
