// Stand-in for com.google.android.gms.ads.AdError (Google Mobile Ads can't be had here).
package com.google.android.gms.ads;

/**
 * Has no getCode or getMessage.
 */
public class AdError {
}
