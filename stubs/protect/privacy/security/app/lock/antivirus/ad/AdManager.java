// Stand-in for the ad network (an ad service): no interstitial is loaded.
package protect.privacy.security.app.lock.antivirus.ad;

import android.content.Context;

public class AdManager {

    private static final AdManager instance = new AdManager();

    public static AdManager getInstance() {
        return instance;
    }

    public void loadAd(Context context, String position, String parentType) {
    }
}
