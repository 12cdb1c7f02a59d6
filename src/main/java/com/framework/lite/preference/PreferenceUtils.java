/*
 * Reads and writes typed values in one private SharedPreferences file named "lite_prefs", and
 * keeps boostSaveInfo as a map that never reaches disk. Every setter writes with apply(), so later
 * reads see the value at once while the disk write happens in the background. getAndIncrease
 * builds a counter from the int getter and setter.
 */
package com.framework.lite.preference;

import android.content.Context;
import android.content.SharedPreferences;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.model.domain.ItemRecord;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The app's one preference store.
 */
public class PreferenceUtils {

    /**
     * Apps cleaned by the last boost, by name; kept in memory only.
     */
    public static Map<String, ItemRecord> boostSaveInfo = new ConcurrentHashMap<>();

    /**
     * Nothing is cached: each call asks the application instance for the file by name, so that
     * instance must exist before any method here runs.
     */
    private static SharedPreferences prefs() {
        return ApplicationFramework.getInstance().getSharedPreferences("lite_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return prefs().getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int defValue) {
        return prefs().getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void setLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static void setFloat(String key, float value) {
        prefs().edit().putFloat(key, value).apply();
    }

    /**
     * Returns the stored int (0 when unset) and stores it plus one.
     */
    public static synchronized int getAndIncrease(String key) {
        // Because the method is synchronized, the read and write act as one step against other
        // getAndIncrease calls. For example, two callers on a stored 4 get 4 and 5, and 6 is
        // stored. Plain setInt calls are not locked out.
        int value = getInt(key, 0);
        setInt(key, value + 1);
        return value;
    }
}
