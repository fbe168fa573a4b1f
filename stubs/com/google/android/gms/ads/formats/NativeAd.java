// Stand-in for com.google.android.gms.ads.formats.NativeAd and its Image (Google Mobile Ads can't be
// had here).
package com.google.android.gms.ads.formats;

public abstract class NativeAd {
    public abstract static class Image {
    }
}
