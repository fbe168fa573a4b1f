package app.color2;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.google.android.material.R;
import com.google.android.material.resources.MaterialAttributes;

/**
 * ElevationOverlay computes elevation overlays for surface colors.
 *
 * <p>Components can use {@link #applyElevationOverlay(int,float)} to obtain the composited color
 * with the overlay applied. Overlays may be turned off through a boolean theme attribute; in that
 * case applyElevationOverlay returns the original color provided.
 */
public class ElevationOverlay {

    /**
     * round(255 * 0.02) = round(5.1) = 5 out of 255, the alpha given to the accent tint.
     */
    private static final int ELEVATION_THRESHOLD = (int) Math.round(255 * 0.02);

    private final boolean enabled;
    private final int overlayColor;
    private final int accentColor;
    private final int surfaceColor;
    private final float density;

    /**
     * Missing theme attributes fall back to disabled and to colors of 0. A 0 accent color skips
     * the accent tint.
     */
    public ElevationOverlay(Context context) {
        this(
                MaterialAttributes.resolveBoolean(context, R.attr.elevationOverlayEnabled, false),
                app.color.ColorUtils.getThemeColor(context, R.attr.elevationOverlayColor, 0),
                app.color.ColorUtils.getThemeColor(context, R.attr.elevationOverlayAccentColor, 0),
                app.color.ColorUtils.getThemeColor(context, R.attr.colorSurface, 0),
                context.getResources().getDisplayMetrics().density);
    }

    public ElevationOverlay(
            boolean enabled,
            final int overlayColor,
            final int accentColor,
            final int surfaceColor,
            float density) {
        this.enabled = enabled;
        this.overlayColor = overlayColor;
        this.accentColor = accentColor;
        this.surfaceColor = surfaceColor;
        this.density = density;
    }

    public boolean isEnabled() {
        return enabled;
    }

    // True when the opaque form of the color is the theme's surface color.
    private boolean isSurfaceColor(int backgroundColor) {
        return ColorUtils.setAlphaComponent(backgroundColor, 255) == surfaceColor;
    }

    /**
     * Returns the color unchanged when overlays are off or the color is not the theme surface.
     */
    public int applyElevationOverlay(int backgroundColor, float backgroundElevation) {
        if ( enabled
                && isSurfaceColor(backgroundColor)) {
            return compositeOverlay(backgroundColor, backgroundElevation);
        }
        return backgroundColor;
    }

    public int compositeOverlay(int backgroundColor, float backgroundElevation) {
        float elevationOverlayAlpha = calculateOverlayAlpha(backgroundElevation);
        // The caller's alpha is read here, before the color is changed. The same alpha is applied
        // again on return.
        int backgroundAlpha = Color.alpha(backgroundColor);
        backgroundColor = ColorUtils.setAlphaComponent(backgroundColor, 255);
        int elevatedSurface =
                app.color.ColorUtils.blendColors(backgroundColor, overlayColor,  elevationOverlayAlpha);

        // With zero elevation, or no accent color, only the overlay blend applies.
        if ((elevationOverlayAlpha > 0) && (accentColor != 0)) {
            int colorWithAlphaLimit = ColorUtils.setAlphaComponent(accentColor, ELEVATION_THRESHOLD);
            elevatedSurface = app.color.ColorUtils.compositeOver(elevatedSurface, colorWithAlphaLimit);
        }

        return ColorUtils.setAlphaComponent(elevatedSurface, backgroundAlpha);
    }

    public float calculateOverlayAlpha(float elevation) {
        // Zero or negative density or elevation means no overlay. This also avoids dividing by
        // zero.
        if ( this.density <= 0 || elevation <= 0) {
            return 0;
        }

        // Overlay alpha in percent as a function of the elevation x in dp:
        //
        // f(x)=4.5ln(x + 1)+2
        float elevationDp = elevation / this.density;
        // Example: 8 px at density 2 is 4 dp. 4.5 * ln(5) + 2 ≈ 9.24, so the alpha is about 0.092.
        float y = 4.5f * (float) Math.log1p(elevationDp) + 2;
        // Caps the alpha at 1. That would need roughly 3e9 dp, so in practice the cap never binds.
        return Math.min(y / 100, 1);
    }
}
