/*
 * Maps each display style name found in station layout JSON to a StationLayout.DisplayStyle.
 * StationLayout.fromJson looks names up with fromValue and keeps null for names it does not know.
 */
package com.calravel.rbm.data;

import com.calravel.rbm.data.StationLayout.DisplayStyle;

/** The display style names a station layout's JSON uses. */
public enum SlDisplayStyle {
    LARGE_BOX("largeBox", DisplayStyle.LARGE_BOX),
    LARGE_RECT("largeRect", DisplayStyle.LARGE_RECT),
    /**
     * The JSON names use "med" where DisplayStyle uses MEDIUM.
     */
    MED_RECT("medRect", DisplayStyle.MEDIUM_RECT),
    MED_BOX("medBox", DisplayStyle.MEDIUM_BOX),
    SMALL_BOX("smallBox", DisplayStyle.SMALL_BOX),
    LARGE_16X9("large16x9", DisplayStyle.LARGE_16X9),
    LARGE_4X3("large4x3", DisplayStyle.LARGE_4X3),
    MED_16X9("med16x9", DisplayStyle.MEDIUM_16X9),
    MED_4X3("med4x3", DisplayStyle.MEDIUM_4X3),
    SMALL_16X9("small16x9", DisplayStyle.SMALL_16X9),
    SMALL_4X3("small4x3", DisplayStyle.SMALL_4X3),
    SMALL_RECT("smallRect", DisplayStyle.SMALL_RECT),
    LARGE_FIT_WIDTH("largeFitWidth", DisplayStyle.LARGE_FIT_WIDTH),
    MED_FIT_WIDTH("medFitWidth", DisplayStyle.MEDIUM_FIT_WIDTH),
    SMALL_FIT_WIDTH("smallFitWidth", DisplayStyle.SMALL_FIT_WIDTH);

    private final String value;
    private final DisplayStyle displayStyle;

    SlDisplayStyle(String value, DisplayStyle displayStyle) {
        this.value = value;
        this.displayStyle = displayStyle;
    }

    /** The style with that name, or null when none has it. */
    public static SlDisplayStyle fromValue(String value) {
        for (SlDisplayStyle style : values()) {
            // This is an exact, case-sensitive match over all constants. A null or empty name
            // matches none, so the "" that a missing key yields gives null.
            if (style.value.equals(value)) {
                return style;
            }
        }
        return null;
    }

    public String getValue() {
        return value;
    }

    public boolean isFitWidth() {
        // True only for the three names ending in "FitWidth"; the check rests on the name text, so
        // a new fit-width constant needs a name with that ending.
        return value.endsWith("FitWidth");
    }

    public DisplayStyle getDisplayStyle() {
        return displayStyle;
    }
}
