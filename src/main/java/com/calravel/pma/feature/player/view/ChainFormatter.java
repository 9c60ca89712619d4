package com.calravel.pma.feature.player.view;

import java.util.Locale;

/** Formats a time in seconds as "m:ss" or "h:mm:ss", with a leading "-" when negative. */
public final class ChainFormatter {

    private ChainFormatter() {
    }

    public static CharSequence format(int seconds) {
        String sign = seconds < 0 ? "-" : "";
        // Widened to long before abs, so Integer.MIN_VALUE does not stay negative.
        long s = Math.abs((long) seconds);
        long h = s / 3600;
        long m = s / 60 % 60;
        // Example: -3725 gives "-1:02:05" (1 h, 2 min, 5 s), and 65 gives "1:05".
        return h > 0
                ? String.format(Locale.US, "%s%d:%02d:%02d", sign, h, m, s % 60)
                : String.format(Locale.US, "%s%d:%02d", sign, m, s % 60);
    }
}
