// Stand-in for com.google.android.gms.ads.nativead.NativeCustomFormatAd (Google Mobile Ads can't be
// had here).
package com.google.android.gms.ads.nativead;

public interface NativeCustomFormatAd {
}
