// Stand-in for com.google.android.gms.ads.nativead.NativeAdOptions (Google Mobile Ads can't be had
// here).
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
}
