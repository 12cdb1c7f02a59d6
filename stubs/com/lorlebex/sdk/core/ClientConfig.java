// Stand-in for the cloud-scan SDK (outside code): the settings shared by the scan and upload
// clients, kept in the SDK's settings store, and their JSON calls to the cloud. The system
// property "lite.server" points them at the stand-in server.
package com.lorlebex.sdk.core;

import android.content.Context;

import com.lorlebex.sdk.b.f;
import com.lorlebex.sdk.data.PreferenceHelper;

import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ClientConfig {

    public static final String CLOUD = "https://cloud.lorlebex.example";

    public Context context;
    public f region = f.INTL;
    public int connectionTimeout = 3000;
    public int socketTimeout = 5000;
    public String token = "";
    public String deviceId = "";
    public int verbose;
    public int manualUpload;
    OkHttpClient http;

    public static String baseUrl() {
        String server = System.getProperty("lite.server");
        return server == null || server.isEmpty() ? CLOUD : server;
    }

    /**
     * Keeps the settings for the upload service and makes the HTTP client.
     */
    public ClientConfig done() {
        if (context == null) {
            throw new IllegalStateException("no context");
        }
        PreferenceHelper.setIntValue(context, "client_region", region.ordinal());
        PreferenceHelper.setIntValue(context, "client_connection_timeout", connectionTimeout);
        PreferenceHelper.setIntValue(context, "client_socket_timeout", socketTimeout);
        PreferenceHelper.setStringValue(context, "client_token", token);
        PreferenceHelper.setStringValue(context, "client_device_id", deviceId);
        PreferenceHelper.setIntValue(context, "client_verbose", verbose);
        PreferenceHelper.setIntValue(context, "client_manual_upload", manualUpload);
        http = new OkHttpClient.Builder()
                .connectTimeout(connectionTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(socketTimeout, TimeUnit.MILLISECONDS)
                .build();
        return this;
    }

    Request.Builder request(String path) {
        return new Request.Builder().url(baseUrl() + path)
                .header("X-Token", token).header("X-Device", deviceId).header("X-Region", region.name());
    }

    /**
     * POSTs the JSON to the cloud and returns its JSON answer.
     */
    public JSONObject post(String path, JSONObject body) throws Exception {
        Request request = request(path).post(RequestBody.create(MediaType.parse("application/json"), body.toString())).build();
        try (Response response = http.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            return new JSONObject(response.body().string());
        }
    }

    /**
     * Fluent setters shared by the two builders.
     */
    public abstract static class Builder<T extends Builder<T>> {
        protected final ClientConfig config = new ClientConfig();

        @SuppressWarnings("unchecked")
        private T self() {
            return (T) this;
        }

        public T setContext(Context context) {
            config.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
            return self();
        }

        public T setRegion(f region) {
            config.region = region;
            return self();
        }

        public T setConnectionTimeout(int timeout) {
            config.connectionTimeout = timeout;
            return self();
        }

        public T setSocketTimeout(int timeout) {
            config.socketTimeout = timeout;
            return self();
        }

        public T setToken(String token) {
            config.token = token == null ? "" : token;
            return self();
        }

        public T setDeviceId(String deviceId) {
            config.deviceId = deviceId == null ? "" : deviceId;
            return self();
        }

        public T setVerbose(int verbose) {
            config.verbose = verbose;
            return self();
        }

        public T setManualUpload(int manualUpload) {
            config.manualUpload = manualUpload;
            return self();
        }
    }
}
