/*
 * Keeps the backend's white list of package names and its black list of hash entries, and caches
 * the raw backend data object and its fetch time in preferences. The getters trigger a first load
 * from that cache. updateWhiteBlackList either reads the cache or, when the stored time is more
 * than 8 hours old, queues an HTTP fetch whose reply is saved and then reloaded into the lists.
 * The updating flag blocks overlapping updates until the fetch ends, and the loaded flag stops the
 * getters from retriggering. Each list is cleared and refilled under its own monitor.
 */
package protect.privacy.security.app.lock.antivirus.scan;

import okhttp3.Response;

import com.framework.lite.utils.NetworkUtils;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.event.RefreshEvent;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.task.ThreadUtils;
import com.framework.lite.utils.DateUtils;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.HttpUtils;
import com.framework.lite.utils.JsonUtils;
import com.framework.lite.utils.LocaleUtils;
import com.framework.lite.utils.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

import protect.privacy.security.app.lock.antivirus.app.ApplicationEx;

/**
 * 从后台服务器获取数据（白名单和黑名单）
 */

public class WhiteBlackListManager {

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile WhiteBlackListManager instance;

    private List<String> whiteList = new ArrayList<>();
    private Set<BlackListEntry> blackSet = new HashSet<>();
    /**
     * Set while a load or fetch is in flight. Every exit path of fetchFromServer clears it, so a
     * getter or refresh that arrives meanwhile returns at once.
     */
    private AtomicBoolean updating = new AtomicBoolean(false);
    /**
     * Set once a cache load or a fetch attempt has finished. Getters call updateWhiteBlackList
     * only while it is false.
     */
    private AtomicBoolean loaded = new AtomicBoolean(false);

    private WhiteBlackListManager() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The live list is returned, not a copy, and later loads clear and refill it. When the cache
     * is older than 8 hours, the first call loads the cached lists and starts an async fetch.
     * The load runs before the list lock is taken, so the class lock is never awaited while a
     * list lock is held.
     */
    public List<String> getWhiteList() {

        if (!loaded.get()) {
            updateWhiteBlackList(true);
        }
        synchronized (whiteList) {
            return whiteList;
        }
    }

    /**
     * True for a package the backend says needs no scan.
     */
    public boolean inWhiteList(String packageName) {
        List<String> list = getWhiteList();
        // Searches under the list monitor, so contains never runs while loadWhiteList is clearing
        // and refilling this same list object.
        synchronized (whiteList) {
            return list.contains(packageName);
        }
    }

    /**
     * Has the same first-load behaviour as getWhiteList. The returned set is the live one that
     * loadBlackList clears and refills.
     */
    public Set<BlackListEntry> getBlackSet() {

        if (!loaded.get()) {
            updateWhiteBlackList(true);
        }
        synchronized (blackSet) {
            return blackSet;
        }
    }

    public static WhiteBlackListManager getInstance() {

        if (instance == null) {
            synchronized (WhiteBlackListManager.class) {
                if (instance == null) {
                    instance = new WhiteBlackListManager();
                }
            }
        }

        return instance;
    }

    /**
     * A refresh fetches only when the cache is stale. With fresh data and loadData false, nothing
     * is reloaded.
     */
    public void onEventMainThread(RefreshEvent ev) {
        updateWhiteBlackList(false);
    }

    /**
     * 更新白名单和黑名单数据
     */
    public void updateWhiteBlackList(boolean loadData) {

        // An early exit before taking the class lock. The check is repeated inside because another
        // thread may set the flag between the two checks.
        if (updating.get()) {
            return;
        }

        synchronized (WhiteBlackListManager.class) {
            if (updating.get()) {
                return;
            }

            // A missing timestamp defaults to 0, so the first run on a device treats the cache as
            // stale and fetches.
            long modifyTime = PreferenceUtils.getLong("white_and_black_list_from_backend_time", 0L);
            long currTime = System.currentTimeMillis();

            if (DateUtils.getOffsetByHours(currTime, modifyTime) > 8) {
                updating.getAndSet(true);

                // The cached lists serve until the fetch ends, also when it fails or finds no
                // network.
                if (!loaded.get()) {
                    loadWhiteList();
                    loadBlackList();
                }

                // 8小时从后台服务器获取白名单和黑名单数据
                fetchFromServer();

            } else if (loadData){
                // With fresh data the lists come straight from the cached string. The updating
                // flag is held only for the two loads, and loaded is set even if they fail.
                try {
                    updating.getAndSet(true);

                    // 载入本地数据
                    loadWhiteList();
                    loadBlackList();

                } catch (Exception e) {
                } finally {
                    updating.getAndSet(false);
                    loaded.getAndSet(true);
                }
            }
        }
    }

    /**
     * 从后台服务器获取数据信息
     */
    private void fetchFromServer() {

        // The fetch is handed to ThreadUtils.scheduleInQueue, so updateWhiteBlackList returns
        // without waiting. From then on, only the updating flag keeps a second fetch out.
        ThreadUtils.scheduleInQueue(new Runnable() {
            @Override
            public void run() {

                try {
                    // The payload is the framework's basic parameters for get_no_scan_data plus
                    // the UI language. A failure to add the language is ignored, and the request
                    // still goes out.
                    final JSONObject json = HttpUtils.getBasicParam("get_no_scan_data");
                    try {
                        json.put("lang", LocaleUtils.get().getLanguage());
                    } catch (Exception ex) {
                    }

                    if (NetworkUtils.isConnected(ApplicationEx.getInstance())) {

                        Map<String, Object> params = new HashMap<>();
                        // The JSON is encrypted with DeviceIdUtils and sent as the single data
                        // parameter.
                        String data = DeviceIdUtils.encrypt(json.toString());
                        params.put("data", data);

                        HttpUtils.makeHttpRequest("https://backend.example/entry.php", params, new okhttp3.Callback() {
                            @Override
                            public void onFailure(okhttp3.Call call, IOException e) {
                                updating.getAndSet(false);
                                loaded.getAndSet(true);
                            }

                            @Override
                            public void onResponse(okhttp3.Call call, Response response) throws IOException {

                                // The lists are replaced only when the status is successful and
                                // the body is stored cleanly. Otherwise the lists stay as they
                                // were, and the unchanged timestamp makes the next update try
                                // again.
                                if (response.isSuccessful()) {
                                    try {
                                        String content = response.body().string();
                                        if (saveResponse(content)) {
                                            loadWhiteList();
                                            loadBlackList();
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                response.close();

                                updating.getAndSet(false);
                                loaded.getAndSet(true);
                            }
                        });
                    } else {
                        // Without a connection the flags are reset at once. No timestamp was
                        // saved, so the next update retries.
                        updating.getAndSet(false);
                        loaded.getAndSet(true);
                    }
                } catch (Exception e) {
                    updating.getAndSet(false);
                    loaded.getAndSet(true);
                }
            }
        });
    }

    /**
     * 载入白名单数据
     */
    private void loadWhiteList() {

        // The list is cleared first, so a missing cache, a missing white array or a parse error
        // leaves it empty or partly filled instead of holding old entries. Each array element is
        // kept in its string form.
        synchronized (whiteList) {

            whiteList.clear();
            try {
                final String response = PreferenceUtils.getString("white_and_black_list_from_backend", "");
                if (!StringUtils.isEmpty(response)) {

                    final JSONObject json = new JSONObject(response);
                    final JSONArray jsonArray = JsonUtils.getJSONArray(json, "white", /*defaultValue = */ null);

                    for (int i = 0; i < jsonArray.length(); i++) {
                        String pkg = jsonArray.get(i).toString();
                        whiteList.add(pkg);
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * 载入黑名单数据
     */
    private void loadBlackList() {

        synchronized (blackSet) {

            blackSet.clear();
            try {
                final String response = PreferenceUtils.getString("white_and_black_list_from_backend", "");
                if (!StringUtils.isEmpty(response)) {

                    final JSONObject json = new JSONObject(response);
                    final JSONArray jsonArray = JsonUtils.getJSONArray(json, "black", /*defaultValue = */ null);

                    // Each black element is parsed again from its string form, and missing fields
                    // default to an empty string or a score of 0. Entries compare by hash only, so
                    // when two elements share a hash, the first one added stays.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject obj = new JSONObject(jsonArray.get(i).toString());
                        String md5 = JsonUtils.getString(obj, "hash", "");
                        String virusName = JsonUtils.getString(obj, "virus_name", "");
                        int score = JsonUtils.getInt(obj, "score", 0);
                        String pkgName = JsonUtils.getString(obj, "package_name", "");
                        String behavior = JsonUtils.getString(obj, "behavior", "");
                        blackSet.add(new BlackListEntry(md5, score, virusName, pkgName, behavior));
                    }
                }

            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存响应到本地
     *
     * @param response
     * @return true：保存成功，false：保存失败
     */
    private boolean saveResponse(String response) {

        // The reply must be an object that holds a data object. That inner object is stored as the
        // cache, and the current time is stored as its timestamp, which restarts the 8 hour
        // window. If data is missing or not an object, the method throws before anything is
        // written and returns false.
        boolean result = false;
        try {
            JSONObject json = new JSONObject(response);
            json = json.getJSONObject("data");

            PreferenceUtils.setString("white_and_black_list_from_backend", json.toString());
            PreferenceUtils.setLong("white_and_black_list_from_backend_time", System.currentTimeMillis());

            result = true;
        } catch (Exception e) {
        }

        return result;
    }

    /*
     * @description 黑名单信息
     */
    public static class BlackListEntry {

        public String hash;        // MD5
        public int score;
        public String virusName;
        public String packageName;
        public String behavior;

        public BlackListEntry(String md5, int score, String virusName, String pkgName, String behavior) {

            this.hash = md5;
            this.score = score;
            this.virusName = virusName;
            this.packageName = pkgName;
            this.behavior = behavior;
        }

        @Override
        public String toString() {
            return "md5: " + hash + ", score: " + score + ",virus_name:" + virusName +
                ", pkgName:" + packageName + ", behavior: " + behavior;
        }

        /**
         * Identity rests on hash alone, as in equals, so a HashSet holds one entry per hash
         * whatever the other fields contain.
         */
        @Override
        public int hashCode() {
            return hash.hashCode();
        }

        /**
         * Any object that is not a BlackListEntry, including null, compares unequal.
         */
        @Override
        public boolean equals(Object obj) {

            boolean result = false;
            if (!(obj instanceof BlackListEntry)) {
            }
            else {
                BlackListEntry entry = (BlackListEntry) obj;
                result = hash.equals(entry.hash);
            }

            return result;
        }
    }
}
