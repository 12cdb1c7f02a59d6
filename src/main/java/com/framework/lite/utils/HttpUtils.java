/*
 * Builds form POST requests and sends them with one shared OkHttp client, either queued with a
 * callback or blocking. buildPost may move each request's URL to the lite.server host and turns
 * the parameter map into form fields. getBasicParam builds the common fields as a JSONObject.
 */
package com.framework.lite.utils;

import android.os.Build;
import android.provider.Settings;

import com.framework.lite.ApplicationFramework;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form posts to the app's servers. The system property "lite.server" (e.g. http://127.0.0.1:8089)
 * sends every request to that server instead, with the same path.
 */
public class HttpUtils {

    /**
     * One client serves all requests, so connections and threads are shared: 15 s to connect and
     * 30 s between reads.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    /**
     * The fields every request carries: action, package, version, device and language.
     */
    public static JSONObject getBasicParam(String action) {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("pkg", ApplicationFramework.getInstance().getPackageName());
            json.put("ver", PackageUtils.getAppVersionCode(ApplicationFramework.getInstance(), ApplicationFramework.getInstance().getPackageName()));
            // "did" is the ANDROID_ID secure setting and "os" the SDK level.
            json.put("did", Settings.Secure.getString(ApplicationFramework.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID));
            json.put("os", Build.VERSION.SDK_INT);
            json.put("lang", LocaleUtils.get().getLanguage());
        } catch (JSONException e) {
            // keys are plain strings
        }
        return json;
    }

    private static Request buildPost(String url, Map<String, Object> params) {
        // The property is read on every request, so setting it takes effect at once. Only scheme,
        // host and port come from it; the path and query of url stay as they are.
        String server = System.getProperty("lite.server");
        HttpUrl httpUrl = HttpUrl.get(url);
        if (server != null && !server.isEmpty()) {
            HttpUrl base = HttpUrl.get(server);
            httpUrl = httpUrl.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build();
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Each value goes through String.valueOf, so a null value is sent as the text "null"
            // and numbers as their decimal text.
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return new Request.Builder().url(httpUrl).post(form.build()).build();
    }

    public static void makeHttpRequest(String url, Map<String, Object> params, Callback callback) {
        // The call runs on OkHttp's own threads, and the callback is invoked there, not on the UI
        // thread.
        client.newCall(buildPost(url, params)).enqueue(callback);
    }

    public static Response postHttpRequest(String url, Map<String, Object> params) throws IOException {
        // Blocks the calling thread; the caller has to close the returned response.
        return client.newCall(buildPost(url, params)).execute();
    }
}
