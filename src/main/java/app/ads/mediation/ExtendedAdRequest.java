package app.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.AdSize;

/**
 * Extends the base request with one AdSize settings value. All other arguments go to AdRequestBase
 * in their declared order.
 */
public class ExtendedAdRequest extends AdRequestBase {
    private final AdSize settings;

    public ExtendedAdRequest(Context context, String url, Bundle defaultBundle, Bundle customBundle, boolean testing, Location location,
                             int maxAds, int preference, String adHeight, AdSize settings, String adViewId) {
        super(context, url, defaultBundle, customBundle, testing, location, maxAds, preference, adHeight, adViewId);
        this.settings = settings;
    }
}
