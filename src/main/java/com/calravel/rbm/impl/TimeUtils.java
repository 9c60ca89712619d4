/*
 * Converts whole minutes or seconds to milliseconds as a long, e.g. minutes(5) gives 300000; no
 * int input can overflow the long result.
 */
package com.calravel.rbm.impl;

import java.util.concurrent.TimeUnit;

public final class TimeUtils {

    private TimeUtils() {
    }

    public static long minutes(int minutes) {
        return TimeUnit.MINUTES.toMillis(minutes);
    }

    public static long seconds(int seconds) {
        return TimeUnit.SECONDS.toMillis(seconds);
    }
}
