/*
 * Device and package queries through the application context, plus a payload codec. encrypt and
 * decrypt share one AES key that key() derives from PAYLOAD_KEY. Both return an empty string on
 * any exception instead of throwing. For decrypt, an empty result can mean a rejected payload or
 * an empty plain text.
 */
package com.framework.lite.utils;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.util.Base64;

import com.framework.lite.ApplicationFramework;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class DeviceIdUtils {

    /**
     * Key of the payload scheme shared with the server: AES-GCM, a 12-byte IV before the cipher
     * text, Base64 without wrapping.
     */
    private static final String PAYLOAD_KEY = "lite-payload-v1";

    /**
     * Closes the notification shade, where the platform still allows it.
     */
    public static void dismissSystemBar() {
        try {
            // When the platform refuses this broadcast, the exception is swallowed and the call
            // does nothing.
            ApplicationFramework.getInstance().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        } catch (Exception e) {
            // not allowed for newer targets
        }
    }

    public static boolean isScreenLocked() {
        KeyguardManager km = (KeyguardManager) ApplicationFramework.getInstance().getSystemService(Context.KEYGUARD_SERVICE);
        // A missing keyguard service counts as unlocked.
        return km != null && km.isKeyguardLocked();
    }

    public static boolean isPad() {
        // Keeps only the size bits of screenLayout; large and xlarge screens both count as a pad.
        return (ApplicationFramework.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * The package name an APK file declares, or null when it can't be read.
     */
    public static String getPackageNameOfApk(String apkPath) {
        PackageInfo info = ApplicationFramework.getInstance().getPackageManager().getPackageArchiveInfo(apkPath, 0);
        return info == null ? null : info.packageName;
    }

    /**
     * Package names of the installed apps that open web pages.
     */
    public static List<String> getBrowsers() {
        List<String> browsers = new ArrayList<>();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        for (ResolveInfo info : ApplicationFramework.getInstance().getPackageManager().queryIntentActivities(intent, 0)) {
            if (!browsers.contains(info.activityInfo.packageName)) {
                browsers.add(info.activityInfo.packageName);
            }
        }
        return browsers;
    }

    private static SecretKeySpec key() throws Exception {
        // The key is the first 16 bytes of the SHA-256 digest of the UTF-8 constant, so AES-128.
        // It is recomputed on every call.
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(PAYLOAD_KEY.getBytes(StandardCharsets.UTF_8));
        return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
    }

    public static String encrypt(String plain) {
        try {
            // A fresh random IV on each call makes the same text encrypt to different output each
            // time.
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, key(), new GCMParameterSpec(128, iv));
            byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // The output is the IV followed by the cipher text with its 16-byte tag. For example,
            // a 5-byte text gives 12 + 5 + 16 = 33 bytes before Base64.
            byte[] out = new byte[iv.length + body.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(body, 0, out, iv.length, body.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * The plain text of a payload made by encrypt; an empty string for anything else.
     */
    public static String decrypt(String encoded) {
        try {
            byte[] in = Base64.decode(encoded, Base64.NO_WRAP);
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // The first 12 bytes are read back as the IV and the rest as cipher text plus tag. Bad
            // Base64, input shorter than 12 bytes or a failed tag check throws, and the catch
            // returns "".
            cipher.init(Cipher.DECRYPT_MODE, key(), new GCMParameterSpec(128, in, 0, 12));
            return new String(cipher.doFinal(in, 12, in.length - 12), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }
}
