/*
 * Carries a native ad request: the first ten arguments pass to AdRequestBase in their declared
 * order, and the NativeAdOptions stay in a final field of this class.
 */
package app.ads.mediation;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.ads.nativead.NativeAdOptions;

public class NativeAdRequest extends AdRequestBase {
    private final NativeAdOptions options;

    public NativeAdRequest(Context context, String url, Bundle defaultBundle, Bundle customEventBundle,
                           boolean testing, Location location,
                           int maxAds, int preferences, String adHeight, String adId, NativeAdOptions nativeAdOptions) {
        super(context, url, defaultBundle, customEventBundle, testing, location, maxAds, preferences, adHeight, adId);
        this.options = nativeAdOptions;
    }

}
