// Stand-in for com.google.android.gms.ads.AdListener (Google Mobile Ads can't be had here): the ad
// view's callbacks, empty unless overridden.
package com.google.android.gms.ads;

/**
 * Lacks onAdClicked and onAdClosed.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }

    public void onAdLoaded() {
    }
}
