// Stand-in for com.google.android.gms.ads.LoadAdError (Google Mobile Ads can't be had here).
package com.google.android.gms.ads;

public final class LoadAdError extends AdError {
}
