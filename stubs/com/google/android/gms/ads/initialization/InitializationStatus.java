// Stand-in for com.google.android.gms.ads.initialization.InitializationStatus (Google Mobile Ads
// can't be had here): the status MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

/**
 * Lacks getAdapterStatusMap.
 */
public interface InitializationStatus {
}
