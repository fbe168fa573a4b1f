// Stand-in for com.google.android.gms.ads.BaseAdView (Google Mobile Ads can't be had here): an empty
// view that keeps its listener, size and unit id. loadAd reports onAdLoaded on the main thread; a
// paused view reports it on resume, a destroyed one never.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable loaded = this::deliverLoaded;
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private boolean loadPending;
    private boolean paused;
    private boolean destroyed;

    protected BaseAdView(Context context) {
        super(context);
    }

    protected BaseAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Nothing is fetched and onAdFailedToLoad never comes; Google Mobile Ads throws
     * IllegalStateException when the ad size or unit id is unset, unchecked here.
     */
    public void loadAd(AdRequest adRequest) {
        if (destroyed) {
            return;
        }
        loadPending = true;
        if (!paused) {
            handler.post(loaded);
        }
    }

    public void pause() {
        paused = true;
        handler.removeCallbacks(loaded);
    }

    public void resume() {
        paused = false;
        if (loadPending && !destroyed) {
            handler.post(loaded);
        }
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacks(loaded);
    }

    private void deliverLoaded() {
        loadPending = false;
        if (adListener != null) {
            adListener.onAdLoaded();
        }
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    /**
     * A second size replaces the first here; Google Mobile Ads throws IllegalStateException
     * instead.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    /** Without an ad inside, the view takes its ad size, or nothing when none is set. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = adSize == null ? 0 : adSize.getWidthInPixels(getContext());
        int height = adSize == null ? 0 : adSize.getHeightInPixels(getContext());
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    }
}
