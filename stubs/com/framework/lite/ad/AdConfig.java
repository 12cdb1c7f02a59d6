// Stand-in for the ad network's configuration (an outside service): no ad is enabled.
package com.framework.lite.ad;

public class AdConfig {

    private static final AdConfig instance = new AdConfig();

    public static AdConfig getInstance() {
        return instance;
    }

    public boolean isInterstitialAdEnable(int position) {
        return false;
    }
}
