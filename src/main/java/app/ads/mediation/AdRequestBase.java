/*
 * Immutable carrier for one mediated ad request's context, URL, two extra bundles, test flag,
 * location, ad count and size settings, each stored exactly as the constructor receives it.
 */
package app.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

/**
 * The settings every mediated ad request carries.
 */
public class AdRequestBase {
    private final Context context;
    private final String url;
    private final Bundle defaultBundle;
    private final Bundle customBundle;
    private final boolean testing;
    private final Location location;
    private final int maxAds;
    private final int preference;
    private final String adHeight;
    private final String adId;

    /**
     * No argument is checked or copied: the bundles and the location are kept by reference, so
     * later changes the caller makes to them show through.
     */
    public AdRequestBase(Context context, String url, Bundle defaultBundle, Bundle customBundle, boolean testing, Location location,
                         int maxAds, int preference, String adHeight, String adId) {
        this.context = context;
        this.url = url;
        this.defaultBundle = defaultBundle;
        this.customBundle = customBundle;
        this.testing = testing;
        this.location = location;
        this.maxAds = maxAds;
        this.preference = preference;
        this.adHeight = adHeight;
        this.adId = adId;
    }
}
