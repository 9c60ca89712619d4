package com.calravel.model;

import android.content.Context;
import android.content.res.Configuration;

public enum ScreenSize {
    SMALL, MEDIUM, LARGE, XLARGE;

    /** The device's screen size class; undefined counts as SMALL. */
    public static ScreenSize getSystemValue(Context context) {
        // The mask keeps only the size bits; screenLayout also holds other layout flags.
        switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                return MEDIUM;
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                return LARGE;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                return XLARGE;
            default:
                // SMALL and undefined sizes both end up here.
                return SMALL;
        }
    }

    /** By name, ignoring case; unknown names give SMALL, the same fallback RssItem uses. */
    public static ScreenSize parse(String value) {
        for (ScreenSize size : values()) {
            // equalsIgnoreCase is false for null, so a null value also gives SMALL.
            if (size.name().equalsIgnoreCase(value)) {
                return size;
            }
        }
        return SMALL;
    }
}
