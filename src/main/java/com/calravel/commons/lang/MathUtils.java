/*
 * clamp(15, 0, 10) gives 10, and when min exceeds max, min is returned.
 */
package com.calravel.commons.lang;

public final class MathUtils {

    private MathUtils() {
    }

    public static long clamp(long value, long min, long max) {
        return Math.max(min, Math.min(max, value));
    }
}
