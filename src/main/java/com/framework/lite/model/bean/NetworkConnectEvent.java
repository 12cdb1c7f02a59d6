/*
 * Bundles one connectivity change into public mutable fields.
 */
package com.framework.lite.model.bean;

import android.net.NetworkInfo;

/**
 * A connectivity change: state is "connected", "connecting", "scaning" or "default".
 */
public class NetworkConnectEvent {
    public String state;
    public String ssid;
    public int netType;
    public NetworkInfo networkInfo;
    public String bssid;
    public String rawSsid;

    /**
     * Stores each argument as given, nulls included, with no checks.
     */
    public NetworkConnectEvent(String state, String ssid, int netType, NetworkInfo networkInfo, String bssid, String rawSsid) {
        this.state = state;
        this.ssid = ssid;
        this.netType = netType;
        this.networkInfo = networkInfo;
        this.bssid = bssid;
        this.rawSsid = rawSsid;
    }
}
