/*
 * Tests ColorUtils against the Material Components theme, where colorSurface resolves to
 * 0xFF121212 and elevationOverlayAccentColor is unset. Each lookup can therefore be checked both
 * for a resolved value and for its fallback: a default int, null, or a given ColorStateList. The
 * tests also cover blending, alpha scaling, the light test and the error raised by the named
 * lookup.
 */
package app.color;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.ContextThemeWrapper;
import android.view.View;

import com.google.android.material.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The library code needs no app start, so the plain Application runs.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ColorUtilsTest {
    /**
     * All tests share this themed context, and a View built on it resolves attributes from the
     * same theme.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.Theme_MaterialComponents);

    @Test
    public void resolvesThemeColorsAndBlends() {
        assertEquals(0xFF121212, ColorUtils.getColorByName(context, R.attr.colorSurface, "test"));
        // The attribute is unset, so the given default 7 comes back unchanged.
        assertEquals(7, ColorUtils.getThemeColor(context, R.attr.elevationOverlayAccentColor, 7));
        // White at 0.4 of its alpha over black: 255 * 0.4 = 102 = 0x66.
        assertEquals(0xFF666666, ColorUtils.blendColors(0xFF000000, 0xFFFFFFFF, 0.4f));
        // 0xC8 is 200, and 200 scaled by 128/255 is about 100.4, which is kept as 100 = 0x64; the
        // RGB part is left as it is.
        assertEquals(0x64FF0000, ColorUtils.multiplyAlpha(0xC8FF0000, 128));
        assertFalse(ColorUtils.isLightColor(0xFF121212));
    }

    @Test
    public void resolvesViewColorsAndStateLists() {
        View view = new View(context);
        assertEquals(0xFF121212, ColorUtils.getViewColor(view, R.attr.colorSurface));
        assertEquals(7, ColorUtils.getViewColorOrDefault(view, R.attr.elevationOverlayAccentColor, 7));
        // An unset attribute gives null here, not a default or an exception.
        assertNull(ColorUtils.resolveColorOrNull(context, R.attr.elevationOverlayAccentColor));
        // White colorOnSurface at 0.4 over 0x12: 102 + 18 * 153 / 255 = 112 = 0x70.
        assertEquals(0xFF707070, ColorUtils.blendViewColors(view, R.attr.colorSurface, R.attr.colorOnSurface, 0.4f));
        assertEquals(0xFF121212, ColorUtils.resolveColorStateListOrNull(context, R.attr.colorSurface).getDefaultColor());
        assertNull(ColorUtils.resolveColorStateListOrNull(context, R.attr.elevationOverlayAccentColor));
        ColorStateList fallback = ColorStateList.valueOf(7);
        // With the attribute unset, the very fallback object is returned, hence assertSame.
        assertSame(fallback, ColorUtils.resolveColorStateList(context, R.attr.elevationOverlayAccentColor, fallback));
        assertEquals(0xFF121212, ColorUtils.resolveColorStateList(context, R.attr.colorSurface, fallback).getDefaultColor());
    }

    @Test
    public void unsetAttributeThrowsWithName() {
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class,
                () -> ColorUtils.getColorByName(context, R.attr.elevationOverlayAccentColor, "Probe"));
        // The message starts with the name passed as the third argument, so the caller's label
        // appears in the error.
        assertEquals(true, e.getMessage().startsWith("Probe requires"));
    }
}
