/*
 * Formats packed ARGB colours as CSS text; Locale.US keeps the decimal separator of the alpha a
 * dot.
 */
package com.calravel.commons.visual;

import androidx.annotation.ColorInt;

import java.util.Locale;

public final class Colors {

    private Colors() {
    }

    /** e.g. 0x80FF0000 -> "rgba(255,0,0,0.502)". */
    public static String toCssRgbaExpression(@ColorInt int color) {
        return String.format(Locale.US, "rgba(%d,%d,%d,%.3f)",
                (color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF, ((color >>> 24) & 0xFF) / 255f);
    }

    /** e.g. 0xFF1565C0 -> "#1565C0" (alpha dropped). */
    public static String toHex(@ColorInt int color) {
        // The mask keeps all six hex digits even when red is 0, e.g. 0xFF0000FF gives "#0000FF".
        return String.format(Locale.US, "#%06X", color & 0xFFFFFF);
    }
}
