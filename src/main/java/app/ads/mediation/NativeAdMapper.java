/*
 * Holds the assets of one native ad for mediation. A subclass fills the fields through the final
 * setters, and readers get them back through the final getters. trackViews is the only abstract
 * method; trackView, untrackView and cleanUp do nothing unless overridden. getMediaView,
 * getMediaAspectRatio, getDuration and getCurrentTime are not final, so a subclass can supply its
 * own values by overriding them.
 */
package app.ads.mediation;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.NativeAd;

import java.util.List;
import java.util.Map;

public abstract class NativeAdMapper {
    private String headline;
    /**
     * Raw List; setImages takes only NativeAd.Image lists, and getImages hands the same list back
     * unchecked.
     */
    private List images;
    private String body;
    private NativeAd.Image icon;
    private String callToAction;
    private String store;
    /**
     * A boxed Double, so null means no rating was set, as distinct from a 0.0 rating.
     */
    private Double starRating;
    private String price;
    private String advertiser;
    private boolean hasCustomMute;
    private boolean videoContent;
    private View adChoicesView;
    private VideoController videoController;
    private View mediaView;
    private float mediaAspectRatio;
    private Object extraObject;
    private boolean overrideClickHandling;
    /**
     * Created once per instance; getExtras returns this same Bundle, so callers add extras by
     * writing into it.
     */
    private Bundle extras = new Bundle();

    /**
     * The two maps hold the ad's asset views keyed by name, split into clickable and
     * non-clickable.
     */
    public abstract void trackViews(View container, Map<String, View> clickableAvView, Map<String, View> nonClickableAvView);

    public void trackView(View container) {
    }

    public void untrackView(View container) {
    }

    public boolean shouldOverrideClickHandling() {
        return overrideClickHandling;
    }

    public void cleanUp() {
    }

    public final void setHasCustomMute(boolean hasCustomMute) {
        this.hasCustomMute = hasCustomMute;
    }

    public final void setVideoContent(boolean videoContent) {
        this.videoContent = videoContent;
    }

    public final void setAdvertiser(String advertiser) {
        this.advertiser = advertiser;
    }

    public final void setStore(String store) {
        this.store = store;
    }

    public final void setStarRating(Double starRating) {
        this.starRating = starRating;
    }

    public final void setPrice(String price) {
        this.price = price;
    }

    public final void setHeadline(String headline) {
        this.headline = headline;
    }

    public final View getAdChoicesView() {
        return this.adChoicesView;
    }

    /**
     * Returns 0 unless a subclass overrides it with the video's real length; getCurrentTime works
     * the same way.
     */
    public float getDuration() {
        return 0f;
    }

    public float getCurrentTime() {
        return 0f;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    /**
     * Keeps the caller's list itself, so later changes to that list show through getImages.
     */
    public final void setImages(List<NativeAd.Image> images) {
        this.images = images;
    }


    public final void setIcon(NativeAd.Image image) {
        this.icon = image;
    }


    public final void setBody(String body) {
        this.body = body;
    }

    public final void setVideoController(VideoController videoController) {
        this.videoController = videoController;
    }

    public final VideoController getVideoController() {
        return this.videoController;
    }

    public final boolean hasCustomMute() {
        return this.hasCustomMute;
    }

    public final boolean isVideoContent() {
        return this.videoContent;
    }

    public final String getAdvertiser() {
        return advertiser;
    }

    public final String getStore() {
        return this.store;
    }

    public final String getPrice() {
        return price;
    }

    public final Double getStarRating() {
        return starRating;
    }

    public final String getBody() {
        return this.body;
    }

    public final String getCallToAction() {
        return this.callToAction;
    }

    public final String getHeadline() {
        return this.headline;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final List<NativeAd.Image> getImages() {
        return this.images;
    }

    public final NativeAd.Image getIcon() {
        return this.icon;
    }

    public final Object getExtraObject() {
        return extraObject;
    }

    public final void setExtraObject(Object extraMediaExtra) {
        this.extraObject = extraMediaExtra;
    }

    public View getMediaView() {
        return mediaView;
    }

    public float getMediaAspectRatio() {
        return mediaAspectRatio;
    }

}
