/*
 * Tests ElevationOverlay in two setups. Built from the Material Components theme, it is enabled
 * and lightens only the surface color, by an amount that grows with elevation. Built from explicit
 * values, it adds the accent tint and keeps the input's alpha.
 */
package app.color2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.ContextThemeWrapper;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The library code needs no app start, so the plain Application runs.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ElevationOverlayTest {
    @Test
    public void darkThemeSurfaceGetsOverlay() {
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);
        ElevationOverlay overlay = new ElevationOverlay(context);
        assertTrue(overlay.isEnabled());
        // Elevation is passed in pixels, so 4 dp is scaled by the display density.
        float density = context.getResources().getDisplayMetrics().density;
        // 4 dp: alpha 4.5 * ln(5) + 2 = 9.24% -> 24/255 of white over 0x12 gives 0x28.
        assertEquals(0xFF282828, overlay.applyElevationOverlay(0xFF121212, 4 * density));
        // Only the surface color is overlaid.
        assertEquals(0xFF202020, overlay.applyElevationOverlay(0xFF202020, 4 * density));
    }

    @Test
    public void accentTintIsAddedAndAlphaKept() {
        ElevationOverlay overlay = new ElevationOverlay(true, 0xFFFFFFFF, 0xFFFF0000, 0xFF000000, 1f);
        // 24/255 white over black gives 0x18; 5/255 red over that gives 0x1C1717; alpha 0x80 stays.
        assertEquals(0x801C1717, overlay.compositeOverlay(0x80000000, 4f));
    }
}
