// Stand-in for the cloud-scan SDK (outside code): the SDK's own settings store.
package com.lorlebex.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorlebex.sdk.b.f;

public class PreferenceHelper {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("lorlebex_sdk", Context.MODE_PRIVATE);
    }

    public static f getRegionValue(Context context, int defValue) {
        return f.values()[prefs(context).getInt("client_region", defValue)];
    }

    public static int getIntValue(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getStringValue(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setIntValue(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void setStringValue(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
