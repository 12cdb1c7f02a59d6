// Stand-in for the ad network's banner view (an ad service): it never shows an ad.
package protect.privacy.security.app.lock.antivirus.ad;

public class BannerAdView {

    private final BannerAdAdapter adapter;

    public BannerAdView(BannerAdAdapter adapter) {
        this.adapter = adapter;
    }

    public void setRefreshWhenClicked(boolean refresh) {
    }

    public void setRefreshInterval(long intervalMs) {
    }

    public void refreshAD(boolean force) {
    }

    public BannerAdAdapter getAdapter() {
        return adapter;
    }

    public boolean isAdmobAd() {
        return false;
    }

    public void close() {
    }
}
