/*
 * Adds native-format settings to AdRequestOptions: two kinds of native ad options, a video flag,
 * extra assets and an ad-details flag.
 */
package app.ads.mediation;

import com.google.android.gms.ads.nativead.NativeAdOptions;

import java.util.Map;

@Deprecated
public interface ExtendedAdOptions extends AdRequestOptions {
    @Deprecated
    com.google.android.gms.ads.formats.NativeAdOptions getImageOptions();

    NativeAdOptions getAdOptions();

    boolean isVideoEnabled();

    Map getExtraAssets();

    boolean hasAdDetails();
}
