package app.ads.mediation;

import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.internal.ads.vh;

@Deprecated
public interface NativeAdListener {


    void onAdFailedToLoad(MediationNativeAdapter adapter, Z0.b_2 error);


    /**
     * Takes a vh object and a string, unlike the banner variant, which takes two strings.
     */
    void onCustomEvent(MediationNativeAdapter adapter, vh nativeAd, String string);


    void onAdOpened(MediationNativeAdapter adapter);


    void onAdClicked(MediationNativeAdapter adapter);


    void onAdLoaded(MediationNativeAdapter adapter, vh nativeAd);


    /**
     * Hands over a NativeAdMapper, where onAdLoaded hands over a vh object.
     */
    void onUnifiedNativeAdLoaded(MediationNativeAdapter adapter, NativeAdMapper nativeAdMapper);


    void onAdLeftApplication(MediationNativeAdapter adapter);


    void onAdClosed(MediationNativeAdapter adapter);
}
