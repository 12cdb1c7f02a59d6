/*
 * Uses ConnectivityManager's active network to tell whether the device is online and whether that
 * link is Wi-Fi.
 */
package com.framework.lite.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {

    /**
     * The ConnectivityManager type of the network (1 for Wi-Fi), -1 when there is none.
     */
    public static int getNetWorkType(NetworkInfo info) {
        return info == null ? -1 : info.getType();
    }

    private static NetworkInfo active(Context context) {
        // Returns null when no network is active; both checks below treat that as not connected.
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = active(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = active(context);
        // Only a connected Wi-Fi network counts; one still connecting, or mobile data, gives
        // false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
