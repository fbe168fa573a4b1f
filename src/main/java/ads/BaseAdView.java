/*
 * Hosts an AdManagerAdView delegate inside a view group: the ad listener, size and unit ID calls
 * pass straight through to the delegate, and setAdSize only wraps its argument first. Measuring
 * and layout look only at child 0. When that child is missing or GONE, the measured size falls
 * back to the delegate's ad size in pixels; otherwise layout centres the child in this view.
 */
package ads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.ads.AdErrorLog;

public final class BaseAdView extends ViewGroup
{
    /**
     * Built in the constructor and final, so every ad getter and setter reads or changes this one
     * delegate and the ad state lives there, not in this view.
     */
    private final AdManagerAdView delegate;

    public AdListener getAdListener()
    {
        return this.delegate.getAdListener();
    }

    public AdSize getAdSize()
    {
        return this.delegate.getAdSize();
    }

    public String getAdUnitId()
    {
        return this.delegate.getAdUnitId();
    }

    @Override
    protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom)
    {
        // Only the first child is laid out, centred in this view. Example: a 320-wide view with a
        // 300-wide child gives l = 10. A child larger than the view gets a negative offset.
        final View view = this.getChildAt(0);
        if (view != null && view.getVisibility() != GONE)
        {
            final int width = view.getMeasuredWidth();
            final int height = view.getMeasuredHeight();
            final int l = (right - left - width) / 2;
            final int t = (bottom - top - height) / 2;
            view.layout(l, t, l + width, t + height);
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        int width = 0;
        int height = 0;
        final View view = this.getChildAt(0);
        if (view != null && view.getVisibility() != GONE)
        {
            // measureChild takes this view's padding off the specs before measuring, so the
            // child's measured size is what remains for it.
            this.measureChild(view, widthMeasureSpec, heightMeasureSpec);
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
        }
        else
        {
            // With no visible child the size comes from the ad size. A NullPointerException while
            // reading it is logged and leaves both sizes at zero.
            AdSize adSize = null;
            try
            {
                adSize = this.getAdSize();
            }
            catch (final NullPointerException e)
            {
                AdErrorLog.e("Unable to retrieve ad size.", e);
            }
            if (adSize != null)
            {
                final Context context = this.getContext();
                // The conversion uses the context's screen density, so a size 320 dp wide gives
                // 640 pixels at density 2.
                width = adSize.getWidthInPixels(context);
                height = adSize.getHeightInPixels(context);
            }
        }
        // The size is raised to the suggested minimum, then fitted to the parent's measure spec.
        this.setMeasuredDimension(View.resolveSize(Math.max(width, this.getSuggestedMinimumWidth()), widthMeasureSpec), View.resolveSize(Math.max(height, this.getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    public void setAdListener(final AdListener adListener)
    {
        this.delegate.setAdListener(adListener);
    }

    public void setAdSize(final AdSize adSize)
    {
        // A single size is passed as a one-element array.
        this.delegate.setAdSizes(new AdSize[] {adSize});
    }

    public void setAdUnitId(final String adUnitId)
    {
        this.delegate.setAdUnitId(adUnitId);
    }

    protected BaseAdView(final Context context)
    {
        super(context);
        // The delegate gets the same context as this view.
        this.delegate = new AdManagerAdView(context);
    }
}
