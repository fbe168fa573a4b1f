// Stand-in for com.google.android.gms.ads.admanager.AdManagerAdView (Google Mobile Ads can't be had
// here): the BaseAdView that takes a list of sizes; it shows the first one.
package com.google.android.gms.ads.admanager;

import android.content.Context;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.BaseAdView;

public final class AdManagerAdView extends BaseAdView {
    public AdManagerAdView(Context context) {
        super(context);
    }

    public void setAdSizes(AdSize... adSizes) {
        setAdSize(adSizes[0]);
    }
}
