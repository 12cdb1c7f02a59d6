// Stand-in for the cloud-scan SDK (outside code): uploads the APK files the cloud asked for.
package com.lorlebex.sdk.core;

import com.lorlebex.sdk.data.AppInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadClient {

    private final ClientConfig config;

    private UploadClient(ClientConfig config) {
        this.config = config;
    }

    /**
     * Sends the APKs that still exist in one multipart request; the cloud's answer names the md5s
     * it kept.
     */
    public String uploadApk(List<AppInfo> apps) throws IOException {
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        int parts = 0;
        for (AppInfo app : apps) {
            File apk = new File(app.path);
            if (apk.isFile()) {
                body.addFormDataPart(app.md5, apk.getName(), RequestBody.create(MediaType.parse("application/vnd.android.package-archive"), apk));
                parts++;
            }
        }
        if (parts == 0) {
            return null;
        }
        try (Response response = config.http.newCall(config.request("/sdk/upload").post(body.build()).build()).execute()) {
            return response.isSuccessful() ? response.body().string() : null;
        }
    }

    public static class Builder extends ClientConfig.Builder<Builder> {
        public UploadClient build() {
            return new UploadClient(config.done());
        }
    }
}
