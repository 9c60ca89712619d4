package com.calravel.service;

import android.util.Log;

import com.calravel.rbm.data.ProgramSegments;

import java.io.IOException;
import java.util.Date;

/** On-demand segments of programs, fetched from the station's server. */
public class StationCacheService {

    private static final String TAG = "StationCacheService";

    private final StationsService stationsService;

    public StationCacheService(StationsService stationsService) {
        this.stationsService = stationsService;
    }

    /** The program's segments aired in [from, to), newest first; null when they can't be had. */
    public ProgramSegments getOnDemandProgramSegments(int programId, Date from, Date to) {
        try {
            // Server errors, HttpException included, and unparsable bodies arrive as IOException
            // and give null. A malformed date inside a segment throws instead.
            return new ProgramSegments(stationsService.getProgramSegments(programId, from, to));
        } catch (IOException e) {
            Log.w(TAG, "Cannot load segments of program " + programId, e);
            return null;
        }
    }
}
