package protect.privacy.security.app.lock.antivirus.model.pojo;

import java.io.Serializable;

/**
 * What a result page shows (title, description, summary) and the ad places it may fill.
 */
public class AdResultInfo implements Serializable {
    public String title;
    public String description;
    public String summary;
    public String resultPageName;
    public String admobUnitId;
    public String facebookPlacementId;
    public String fbUnitId;
    public String nativeAdPosition;
    public String interstitialAdPosition;
    public String interstitialName;
    public String adPosition;
    public String interstitialKey;
}
