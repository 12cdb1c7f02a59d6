// Stand-in for the cloud-scan SDK (outside code): the apps whose APK the cloud asked for, kept in
// the SDK's settings store as JSON.
package com.lorlebex.sdk.core;

import android.content.Context;

import com.lorlebex.sdk.data.AppInfo;
import com.lorlebex.sdk.data.PreferenceHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class InterestListManager {

    private static final String KEY = "interest_list";

    public static synchronized List<AppInfo> loadInterestList(Context context) {
        List<AppInfo> list = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(PreferenceHelper.getStringValue(context, KEY, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                AppInfo info = new AppInfo();
                info.pkg = item.optString("pkg");
                info.md5 = item.optString("md5");
                info.path = item.optString("path");
                info.size = item.optLong("size");
                list.add(info);
            }
        } catch (Exception e) {
            // a broken list starts again empty
        }
        return list;
    }

    static synchronized void save(Context context, List<AppInfo> list) {
        JSONArray array = new JSONArray();
        try {
            for (AppInfo info : list) {
                array.put(new JSONObject().put("pkg", info.pkg).put("md5", info.md5).put("path", info.path).put("size", info.size));
            }
        } catch (Exception e) {
            return;
        }
        PreferenceHelper.setStringValue(context, KEY, array.toString());
    }

    /**
     * The interest list, smallest APK first.
     */
    public static List<AppInfo> loadSortedInterestList(Context context) {
        List<AppInfo> list = loadInterestList(context);
        Collections.sort(list, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo a, AppInfo b) {
                return Long.compare(a.size, b.size);
            }
        });
        return list;
    }

    public static synchronized void add(Context context, AppInfo app) {
        List<AppInfo> list = loadInterestList(context);
        for (AppInfo info : list) {
            if (info.md5.equals(app.md5)) {
                return;
            }
        }
        list.add(app);
        save(context, list);
    }

    /**
     * Drops the entries of a package (packageName) or of an md5 (md5), whichever is given.
     */
    public static synchronized void remove(Context context, String packageName, String md5) {
        List<AppInfo> list = loadInterestList(context);
        List<AppInfo> kept = new ArrayList<>();
        for (AppInfo info : list) {
            if (!(info.pkg.equals(packageName) || info.md5.equals(md5))) {
                kept.add(info);
            }
        }
        save(context, kept);
    }
}
