package com.calravel.service;

import android.util.Log;

import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Fetches program schedules in the background and keeps the latest one of each station. */
public class ProgramDataProvider {

    private static final String TAG = "ProgramDataProvider";
    /**
     * Static, so all providers share it: one schedule per station, from whichever load finished
     * last, for whatever day.
     */
    private static final Map<Integer, List<Program>> SCHEDULES = new ConcurrentHashMap<>();

    private final StationsService stationsService;

    public ProgramDataProvider(StationsService stationsService) {
        this.stationsService = stationsService;
    }

    /** Requests the station's schedule of that day off the calling thread; see cachedSchedule. */
    public void getProgramSchedule(Station station, Date day) {
        int stationId = station.getId();
        // Runs on the io scheduler. A failed load, or a null list the map rejects, is only logged
        // and keeps the previous schedule.
        Completable.fromAction(() -> SCHEDULES.put(stationId, stationsService.getSchedule(stationId, day)))
                .subscribeOn(Schedulers.io())
                .subscribe(() -> { }, e -> Log.w(TAG, "Cannot load schedule of station " + stationId, e));
    }

    /** The last schedule loaded for the station, empty when none. */
    public static List<Program> cachedSchedule(int stationId) {
        List<Program> schedule = SCHEDULES.get(stationId);
        // Returns the stored list itself, not a copy.
        return schedule == null ? Collections.emptyList() : schedule;
    }
}
