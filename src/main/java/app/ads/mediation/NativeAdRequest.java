package app.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.internal.ads.Qg;

public class NativeAdRequest extends AdRequestBase {
    private final Qg options;

    /**
     * The first ten arguments go to AdRequestBase in their declared order. Only the native options
     * are kept here.
     */
    public NativeAdRequest(Context context, String url, Bundle defaultBundle, Bundle customEventBundle,
                           boolean testing, Location location,
                           int maxAds, int preferences, String adHeight, String adId, Qg nativeAdOptions) {
        super(context, url, defaultBundle, customEventBundle, testing, location, maxAds, preferences, adHeight, adId);
        this.options = nativeAdOptions;
    }

}
