// Stand-in for com.google.android.gms.ads.AdView (Google Mobile Ads can't be had here): the banner
// view of BaseAdView, created in code or from a layout.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;

public final class AdView extends BaseAdView {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
