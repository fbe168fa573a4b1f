// Stand-in for com.google.android.gms.ads.formats.NativeAdOptions (Google Mobile Ads can't be had
// here).
package com.google.android.gms.ads.formats;

public final class NativeAdOptions {
}
