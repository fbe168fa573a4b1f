// Stand-in for com.google.android.gms.ads.mediation.MediationInterstitialAdapter (Google Mobile Ads can't be
// had here).
package com.google.android.gms.ads.mediation;

public interface MediationInterstitialAdapter {
}
