// Stand-in for the ad network's banner (an ad service): describes where a banner would go; no ad
// is ever loaded.
package protect.privacy.security.app.lock.antivirus.ad;

import android.view.View;

public class BannerAdAdapter {

    protected final View container;
    private final String tag;

    public BannerAdAdapter(View container, String fbId, String adMobId, int type, String a, String b, String c,
                           int d, String e, String layoutName, boolean useLargeIcon, String tag) {
        this.container = container;
        this.tag = tag;
    }

    public boolean shouldShowActionButton() {
        return false;
    }

    public void onAdLoaded() {
    }

    public void onAdClicked(String adViewClassName) {
    }

    public int getAdmobWidth() {
        return container == null ? 0 : container.getWidth();
    }

    public boolean didForceLoadAdFromCache() {
        return false;
    }

    public int getAdContainerSpaceX() {
        return 0;
    }

    public int getFbViewRes() {
        return 0;
    }

    public int getAdmobViewRes(int admobType, boolean isAppInstall) {
        return 0;
    }

    public void close() {
    }
}
