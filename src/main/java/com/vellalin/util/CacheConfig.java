/*
 * Keeps the rules in one lazily made instance. loadrulestring parses a JSON object with the arrays
 * "cache", "residual", "custom" and "ignore" into new collections under dbLock. It swaps all four
 * in together at the end, so a getter's map is either the old set or the new one. Scans can hold
 * getmDbLock to wait out a reload.
 */
package com.vellalin.util;

import android.content.Context;

import com.vellalin.cache.CleanerManager;
import com.vellalin.logging.Logger;
import com.vellalin.model.CustomFolderConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The junk rules: cache folders per package, leftovers per package, custom folders and paths never
 * reported. Read from files/cleaner/rule when that file exists, else from the app's asset of the
 * same path.
 */
public class CacheConfig {

    private static CacheConfig instance;
    /**
     * Static, so every caller shares one ignore list, which a reload replaces.
     */
    private static List<String> ignoreList = new ArrayList<>();

    /**
     * Handed out through getmDbLock, so readers can hold the same lock while loadrulestring runs.
     */
    private final Object dbLock = new Object();
    private Map<String, List<CacheRule>> cachesMap = new HashMap<>();
    private Map<String, List<ResidualRule>> residualMap = new HashMap<>();
    private Map<String, CustomFolderConfig> customFolder = new HashMap<>();

    public static synchronized CacheConfig getInstance() {
        if (instance == null) {
            instance = new CacheConfig();
        }
        return instance;
    }

    public Object getmDbLock() {
        return dbLock;
    }

    public static List<String> getInstalledCacheIgnoreList() {
        return ignoreList;
    }

    /**
     * Returns the map itself; a reload swaps in a new map, so a reference kept from earlier keeps
     * the old rules.
     */
    public Map<String, List<CacheRule>> getCachesMap() {
        return cachesMap;
    }

    public Map<String, List<ResidualRule>> getResidualMap() {
        return residualMap;
    }

    public Map<String, CustomFolderConfig> getCustomFolder() {
        return customFolder;
    }

    private static String read(Context context) throws Exception {
        CleanerManager manager = CleanerManager.getInstance(context);
        // The same relative name is looked up first under the app's files dir, then among its
        // assets.
        String name = manager.getClouddbDir() + "/" + manager.getClouddbFile();
        File file = new File(context.getFilesDir(), name);
        // When neither file nor asset exists, opening the asset throws; loadrulestring logs it and
        // installs empty rules.
        InputStream in = file.exists() ? new FileInputStream(file) : context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads in 4 KB blocks until read returns -1 at the end of the stream.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The text is decoded as UTF-8 only once all bytes are in.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * Reads the rules again; scans wait for the lock while this runs.
     */
    public void loadrulestring(Context context) {
        synchronized (dbLock) {
            // New collections are filled so old rules stay in use until the swap. After a failure,
            // only the items parsed before it remain, and they still replace the old rules.
            Map<String, List<CacheRule>> caches = new HashMap<>();
            Map<String, List<ResidualRule>> residuals = new HashMap<>();
            Map<String, CustomFolderConfig> custom = new HashMap<>();
            List<String> ignore = new ArrayList<>();
            try {
                JSONObject json = new JSONObject(read(context));
                JSONArray array = json.optJSONArray("cache");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CacheRule rule = new CacheRule();
                    // A missing "pkg" or "path" throws and ends parsing, so all later items and
                    // arrays are lost.
                    rule.packageName = item.getString("pkg");
                    // appName stays null when "app" is absent.
                    rule.appName = item.optString("app", null);
                    rule.path = item.getString("path");
                    // Defaults: category "cache", pattern 0 (literal path) and external 1. E.g.
                    // {"pkg":"a.b","path":"/a/cache"} gives a literal external cache rule under
                    // key "a.b".
                    rule.category = item.optString("category", "cache");
                    rule.patternType = item.optInt("pattern", 0);
                    rule.externalFlag = item.optInt("external", 1);
                    // Rules are grouped by package, keeping their order in the file.
                    if (!caches.containsKey(rule.packageName)) {
                        caches.put(rule.packageName, new ArrayList<CacheRule>());
                    }
                    caches.get(rule.packageName).add(rule);
                }
                array = json.optJSONArray("residual");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    ResidualRule rule = new ResidualRule();
                    rule.packageName = item.getString("pkg");
                    // Without "name", the package name is used as the display name.
                    rule.name = item.optString("name", rule.packageName);
                    rule.path = item.getString("path");
                    if (!residuals.containsKey(rule.packageName)) {
                        residuals.put(rule.packageName, new ArrayList<ResidualRule>());
                    }
                    residuals.get(rule.packageName).add(rule);
                }
                array = json.optJSONArray("custom");
                for (int i = 0; array != null && i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    CustomFolderConfig config = new CustomFolderConfig();
                    config.name = item.getString("name");
                    // A custom folder is external unless the item says false.
                    config.external = item.optBoolean("external", true);
                    // Keyed by path, so a later item with the same path replaces the earlier one.
                    custom.put(item.getString("path"), config);
                }
                array = json.optJSONArray("ignore");
                for (int i = 0; array != null && i < array.length(); i++) {
                    ignore.add(array.getString(i));
                }
            } catch (Exception e) {
                Logger.error(e);
            }
            // The assignments follow the try, so they run after a failure too.
            cachesMap = caches;
            residualMap = residuals;
            customFolder = custom;
            ignoreList = ignore;
        }
    }
}
