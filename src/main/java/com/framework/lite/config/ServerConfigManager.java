/*
 * Resolves one setting by key. getServerConfig parses the dataJson of the last row that
 * ServerConfigDao.getConfiguration returns and converts the key's value to the requested type.
 * When there are no rows, the key is absent or parsing fails, it uses the DEFAULTS entry, or a
 * typed empty value. The JSON is read again on every call, and only the lazily made singleton is
 * kept.
 */
package com.framework.lite.config;

import com.framework.lite.log.Logger;
import com.framework.lite.model.config.ServerConfigDao;
import com.framework.lite.model.domain.ServerConfigInfo;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the server configuration that ServerConfigDao keeps (the newest row's JSON). A key the
 * server didn't send gets its local default; a value is never null.
 */
public class ServerConfigManager {

    private static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("go_through_by_splash", false);
        DEFAULTS.put("trust_look_enable", true);
        DEFAULTS.put("cloud_scan_type", 1);
        DEFAULTS.put("notification_invalid_time", 24);
    }

    private static ServerConfigManager instance;

    public static synchronized ServerConfigManager getInstance() {
        if (instance == null) {
            instance = new ServerConfigManager();
        }
        return instance;
    }

    /**
     * With no rows, cloud_scan_type as Integer gives the default 1, and a key with no default as
     * Integer gives 0 through convert(""). The default's cast runs outside the try, so asking for
     * go_through_by_splash as Integer throws ClassCastException.
     */
    public static <T> T getServerConfig(String key, Class<T> type) {
        try {
            List<ServerConfigInfo> infos = ServerConfigDao.getConfiguration();
            if (infos != null && !infos.isEmpty()) {
                JSONObject json = new JSONObject(infos.get(infos.size() - 1).dataJson);
                if (json.has(key)) {
                    return convert(json.get(key), type);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        Object value = DEFAULTS.get(key);
        return value != null ? type.cast(value) : convert("", type);
    }

    private static <T> T convert(Object value, Class<T> type) {
        String text = String.valueOf(value);
        if (type == Boolean.class) {
            // True for "true" in any letter case or for "1", so a JSON 1 counts as true.
            return type.cast(Boolean.parseBoolean(text) || "1".equals(text));
        }
        if (type == Integer.class) {
            // Non-numeric text throws NumberFormatException; for a server value that is caught
            // above, so "abc" for notification_invalid_time falls back to 24.
            return type.cast(text.isEmpty() ? 0 : Integer.parseInt(text));
        }
        if (type == Long.class) {
            return type.cast(text.isEmpty() ? 0L : Long.parseLong(text));
        }
        return type.cast(text);
    }

    /**
     * Ads are not preloaded or used in any position.
     */
    public boolean isAdxPreloadAndUseEnable(int position) {
        return false;
    }
}
