// Stand-in for the cloud-scan SDK (outside code): the cloud-scan client. Package facts come from
// the APK file; verdicts come from the cloud (cache look-up, full scan), and the apps the cloud
// doesn't know are kept for upload.
package com.lorlebex.sdk.a;

import com.lorlebex.sdk.b.e;
import com.lorlebex.sdk.core.ClientConfig;
import com.lorlebex.sdk.core.InterestListManager;
import com.lorlebex.sdk.data.AppInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class b_2 {

    private final ClientConfig config;

    private b_2(ClientConfig config) {
        this.config = config;
    }

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        try (InputStream in = new FileInputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest()) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /**
     * The package with its APK's md5 and size; md5 null when the file can't be read.
     */
    public e populatePkgInfo(String packageName, String apkPath) {
        File apk = new File(apkPath == null ? "" : apkPath);
        String md5 = null;
        try {
            md5 = md5(apk);
        } catch (Exception ex) {
            // no readable APK
        }
        return new e(packageName, apkPath, md5, apk.length());
    }

    public f cacheCheck(List<e> list) {
        return lookUp("/sdk/cache", list);
    }

    public f cloudScan(List<e> list) {
        return lookUp("/sdk/scan", list);
    }

    /**
     * One verdict per package, in the given order; all unknown (-1) when the cloud can't be
     * reached.
     */
    private f lookUp(String path, List<e> list) {
        f result = new f();
        List<com.lorlebex.sdk.b.b_2> verdicts = new ArrayList<>();
        for (e info : list) {
            com.lorlebex.sdk.b.b_2 verdict = new com.lorlebex.sdk.b.b_2(info.getPkgName());
            verdict.setMd5(info.getMd5());
            verdict.setApkPath(info.getPkgPath());
            verdict.setSizeInBytes(info.getPkgSize());
            verdicts.add(verdict);
        }
        result.setList(verdicts);
        try {
            JSONArray items = new JSONArray();
            for (e info : list) {
                items.put(new JSONObject().put("pkg", info.getPkgName()).put("md5", info.getMd5()).put("size", info.getPkgSize()));
            }
            JSONObject answer = config.post(path, new JSONObject().put("list", items));
            Map<String, JSONObject> byMd5 = new HashMap<>();
            JSONArray found = answer.optJSONArray("list");
            for (int i = 0; found != null && i < found.length(); i++) {
                byMd5.put(found.getJSONObject(i).optString("md5"), found.getJSONObject(i));
            }
            for (com.lorlebex.sdk.b.b_2 verdict : verdicts) {
                JSONObject item = byMd5.get(verdict.getMd5());
                if (item != null) {
                    verdict.setScore(item.optInt("score", -1));
                    verdict.setVirusNameInCloud(item.optString("virus_name", null));
                    if (item.optBoolean("upload")) {
                        AppInfo app = new AppInfo();
                        app.pkg = verdict.getPackageName();
                        app.md5 = verdict.getMd5();
                        app.path = verdict.getApkPath();
                        app.size = verdict.getSizeInBytes();
                        InterestListManager.add(config.context, app);
                    }
                }
            }
            result.setIsSuccess(answer.optBoolean("success"));
        } catch (Exception ex) {
            result.setIsSuccess(false);
        }
        return result;
    }

    public static class a_2 extends ClientConfig.Builder<a_2> {
        public b_2 build() {
            return new b_2(config.done());
        }
    }
}
