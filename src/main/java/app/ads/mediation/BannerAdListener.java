/*
 * Callbacks a banner adapter uses to report loading, load failure, clicks, closing, leaving the
 * app and custom events, each passing the reporting adapter first.
 */
package app.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerAdListener {
    void onAdClosed(MediationBannerAdapter adapter);

    void onCustomEvent(MediationBannerAdapter adapter, String string, String value);

    void onAdLoaded(MediationBannerAdapter adapter);

    void onAdFailedToLoad(MediationBannerAdapter adapter, AdError error);

    void onAdLeftApplication(MediationBannerAdapter adapter);

    void onAdClicked(MediationBannerAdapter adapter);
}
