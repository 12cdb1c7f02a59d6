/*
 * Null-tolerant readers for org.json objects, each returning the fallback when the object is null
 * or has no usable value for the key.
 */
package com.framework.lite.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON reads that fall back to a default instead of throwing.
 */
public class JsonUtils {

    public static String getString(JSONObject json, String key, String fallback) {
        // The has and isNull checks make a JSON null give the fallback rather than the text
        // "null"; a number comes back as its text.
        return json != null && json.has(key) && !json.isNull(key) ? json.optString(key, fallback) : fallback;
    }

    public static int getInt(JSONObject json, String key, int fallback) {
        // optInt also accepts a numeric string such as "12" and gives the fallback for anything
        // that isn't a number.
        return json != null ? json.optInt(key, fallback) : fallback;
    }

    public static JSONArray getJSONArray(JSONObject json, String key, JSONArray fallback) {
        JSONArray array = json != null ? json.optJSONArray(key) : null;
        return array != null ? array : fallback;
    }
}
