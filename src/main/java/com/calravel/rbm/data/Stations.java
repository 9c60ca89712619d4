/*
 * Static checks on a station: whether it has a schedule, and whether it has at least one live
 * stream.
 */
package com.calravel.rbm.data;

public final class Stations {

    private Stations() {
    }

    public static boolean hasSchedule(Station station) {
        return station.hasSchedule();
    }

    public static boolean hasStream(Station station) {
        return !station.getStreams().isEmpty();
    }
}
