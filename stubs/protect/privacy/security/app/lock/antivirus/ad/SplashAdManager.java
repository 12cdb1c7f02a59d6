// Stand-in for the ad network's splash ads (an ad service): there is never a splash ad.
package protect.privacy.security.app.lock.antivirus.ad;

public class SplashAdManager {

    private static final SplashAdManager instance = new SplashAdManager();

    public static SplashAdManager getInstance() {
        return instance;
    }

    public Object getUnShownSplashFbAd() {
        return null;
    }
}
