package app.ads.mediation;

import java.util.Map;

@Deprecated
public interface ExtendedAdOptions extends AdRequestOptions {
    @Deprecated
    c1.e_2 getImageOptions();

    q1.d_2 getAdOptions();

    boolean isVideoEnabled();

    /**
     * Raw Map, so keys and values are not type-checked at compile time.
     */
    Map getExtraAssets();

    boolean hasAdDetails();
}
