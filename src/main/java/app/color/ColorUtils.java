/*
 * Resolves theme attributes to colors or ColorStateLists and does simple alpha math on ARGB ints.
 * Resolution goes through MaterialAttributes.resolve: a TypedValue that references a resource is
 * looked up with ContextCompat, otherwise its inline data is taken as the color. The variants
 * differ in what they do when the attribute is missing: throw, return null or return a given
 * default. The blend helpers scale an overlay's alpha and composite it over a background.
 */
package app.color;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import com.google.android.material.resources.MaterialAttributes;

/**
 * All color related functions.
 */
public class ColorUtils {
    public static int multiplyAlpha(int color, int alpha) {
        // Scales the existing alpha by alpha/255 with integer division. For example, alpha 128 on
        // an opaque color gives 255 * 128 / 255 = 128, and a half-transparent color gets about
        // half of that.
        return androidx.core.graphics.ColorUtils.setAlphaComponent(color, Color.alpha(color) * alpha / 255);
    }

    public static int getThemeColor(Context context, int attr, int defaultValue) {
        Integer resolveColorOrNull = resolveColorOrNull(context, attr);
        return resolveColorOrNull != null ? resolveColorOrNull.intValue() : defaultValue;
    }

    public static int getColorByName(Context context, int attr, String name) {
        // resolveOrThrow throws with name in its message when attr is not defined, so the resolve
        // after it is not null.
        MaterialAttributes.resolveOrThrow(context, attr, name);
        return resolveColorValue(context, MaterialAttributes.resolve(context, attr));
    }

    public static int getViewColor(View view, int attr) {
        MaterialAttributes.resolveOrThrow(view, attr);
        // Same throw-if-missing check as getColorByName, but resolved against the view's context.
        return resolveColorValue(view.getContext(), MaterialAttributes.resolve(view.getContext(), attr));
    }

    public static int getViewColorOrDefault(View view, int attr, int defaultValue) {
        return getThemeColor(view.getContext(), attr, defaultValue);
    }

    public static Integer resolveColorOrNull(Context context, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        if (typedValue == null) {
            return null;
        }
        return Integer.valueOf(resolveColorValue(context, typedValue));
    }

    public static ColorStateList resolveColorStateList(Context context, int attr, ColorStateList colorStateList) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        // colorStateList is returned only when attr is not defined in the theme.
        ColorStateList resolved = typedValue != null ? resolveColorStateListValue(context, typedValue) : null;
        return resolved != null ? resolved : colorStateList;
    }

    public static ColorStateList resolveColorStateListOrNull(Context context, int attr) {
        TypedValue typedValue = MaterialAttributes.resolve(context, attr);
        if (typedValue == null) {
            return null;
        }
        // A resource reference wins. Inline data of 0 counts as no color, so a theme color of
        // transparent black yields null here.
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        if (typedValue.data != 0) {
            return ColorStateList.valueOf(typedValue.data);
        }
        return null;
    }

    public static boolean isLightColor(int color) {
        // 0 (transparent black) is never light. Otherwise relative luminance above 0.5 counts as
        // light: white at 1.0 is light, while mid-grey 0xFF808080, at about 0.22, is not.
        return color != 0 && androidx.core.graphics.ColorUtils.calculateLuminance(color) > 0.5d;
    }

    public static int compositeOver(int background, int overlay) {
        // compositeColors takes the foreground first, so overlay is drawn on top of background.
        return androidx.core.graphics.ColorUtils.compositeColors(overlay, background);
    }

    public static int blendColors(int background, int overlay, float alpha) {
        // alpha scales the overlay's own alpha before compositing; for example, an opaque overlay
        // with 0.5 gets round(127.5) = 128.
        return compositeOver(background, androidx.core.graphics.ColorUtils.setAlphaComponent(overlay, Math.round(Color.alpha(overlay) * alpha)));
    }

    public static int blendViewColors(View view, int backgroundAttr, int overlayAttr, float alpha) {
        return blendColors(getViewColor(view, backgroundAttr), getViewColor(view, overlayAttr), alpha);
    }

    private static int resolveColorValue(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
        }
        return typedValue.data;
    }

    private static ColorStateList resolveColorStateListValue(Context context, TypedValue typedValue) {
        if (typedValue.resourceId != 0) {
            return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
        }
        // Unlike resolveColorStateListOrNull, inline data of 0 still produces a transparent
        // ColorStateList here.
        return ColorStateList.valueOf(typedValue.data);
    }
}
