/*
 * Turns connectivity broadcasts into NetworkConnectEvent posts on the app EventBus. On every
 * broadcast it reads the active network's type and the current Wi-Fi SSID and BSSID before it
 * checks the action. The network's detailed state then picks the status string and how much detail
 * the event carries.
 */
package com.framework.lite.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.NetworkConnectEvent;
import com.framework.lite.utils.NetworkUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetworkConnectReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        int networkType = NetworkUtils.getNetWorkType(connectivityManager.getActiveNetworkInfo());
        WifiManager wifi = (WifiManager) context.getSystemService (Context.WIFI_SERVICE);
        // Wi-Fi details are read even when Wi-Fi is not the connected network, so ssid and bssid
        // may not describe the network in the broadcast.
        String ssid = wifi.getConnectionInfo().getSSID();
        String ssid_num = extractSSIDString(ssid);
        String bssid = wifi.getConnectionInfo().getBSSID();
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            // The network in this extra is the one the broadcast is about, which may differ from
            // the active network whose type was read above.
            NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
            // CONNECTED and unlisted states carry full details, CONNECTING and SCANNING send only
            // ssid and bssid with a zero type, and OBTAINING_IPADDR posts nothing.
            switch (detailedState) {
                case CONNECTED:
                    EventBus.getDefault().post(new NetworkConnectEvent("connected", ssid_num, networkType, networkInfo, bssid, ssid));
                    break;
                case CONNECTING:
                    EventBus.getDefault().post(new NetworkConnectEvent("connecting", null, 0, null, bssid, ssid));
                    break;
                case OBTAINING_IPADDR:
                    break;
                case SCANNING:
                    EventBus.getDefault().post(new NetworkConnectEvent("scaning", null, 0, null, bssid, ssid));
                    break;
                default:
                    EventBus.getDefault().post(new NetworkConnectEvent("default", ssid_num, networkType, networkInfo, bssid, ssid));
                    break;
            }
        }
    }

    // Strips the surrounding quotes from an SSID; returns it unchanged if it is not quoted.
    public static String extractSSIDString(String ssid) {
        try {
            // The greedy group runs from the first quote to the last, so "\"my\"net\"" yields
            // my"net. With no match, group throws IllegalStateException and the input comes back
            // unchanged. A null ssid also comes back as null, because that exception is caught
            // too.
            Pattern p = Pattern.compile("\"(.*)\"");
            Matcher m = p.matcher(ssid);
            m.find();
            ssid = m.group(1);
        } catch (IllegalStateException ise) {
        } catch (Throwable th) {
        }
        return ssid;
    }
}
