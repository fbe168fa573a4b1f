// Stand-in for com.google.android.gms.ads.AdRequest and its Builder (Google Mobile Ads can't be had
// here): a request with no targeting.
package com.google.android.gms.ads;

public class AdRequest {
    protected AdRequest(Builder builder) {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
