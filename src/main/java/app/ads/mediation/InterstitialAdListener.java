/*
 * Callbacks an interstitial adapter uses to report clicks, closing, leaving the app and load
 * failures, given as an AdError or, in the deprecated variant, an int code.
 */
package app.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationInterstitialAdapter;

@Deprecated
public interface InterstitialAdListener {
    void onAdClosed(MediationInterstitialAdapter adapter);

    void onAdClicked(MediationInterstitialAdapter adapter);

    @Deprecated
    void onAdFailedToLoadWithCode(MediationInterstitialAdapter adapter, int resultCode);

    void onAdFailedToLoad(MediationInterstitialAdapter adapter, AdError error);

    void onAdLeftApplication(MediationInterstitialAdapter adapter);

}
