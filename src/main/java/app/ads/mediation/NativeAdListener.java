package app.ads.mediation;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.mediation.MediationNativeAdapter;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

@Deprecated
public interface NativeAdListener {


    void onAdFailedToLoad(MediationNativeAdapter adapter, AdError error);


    /**
     * Takes a NativeCustomFormatAd and a string, unlike the banner variant, which takes two strings.
     */
    void onCustomEvent(MediationNativeAdapter adapter, NativeCustomFormatAd nativeAd, String string);


    void onAdOpened(MediationNativeAdapter adapter);


    void onAdClicked(MediationNativeAdapter adapter);


    void onAdLoaded(MediationNativeAdapter adapter, NativeCustomFormatAd nativeAd);


    /**
     * Hands over a NativeAdMapper, where onAdLoaded hands over a NativeCustomFormatAd.
     */
    void onUnifiedNativeAdLoaded(MediationNativeAdapter adapter, NativeAdMapper nativeAdMapper);


    void onAdLeftApplication(MediationNativeAdapter adapter);


    void onAdClosed(MediationNativeAdapter adapter);
}
