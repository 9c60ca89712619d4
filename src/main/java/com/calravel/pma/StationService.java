package com.calravel.pma;

import com.calravel.App;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stations;

import java.util.NoSuchElementException;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Injectable access to the model's stations. */
@Singleton
public class StationService {

    /**
     * Holds no state; the model is read through App on every call.
     */
    @Inject
    public StationService() {
    }

    /** Throws NoSuchElementException when the station is unknown. */
    public Station getStation(int id) {
        Station station = getStationFromMemOrNull(id);
        if (station == null) {
            throw new NoSuchElementException("No station " + id);
        }
        return station;
    }

    /**
     * Null when the model has no station with this id. Nothing is cached here.
     */
    public Station getStationFromMemOrNull(int id) {
        return App.ctx().model().getStation(id);
    }

    /** A station can be played when it has a stream. */
    public static boolean isStationPlayable(Station station) {
        // A null station counts as not playable rather than as an error.
        return station != null && Stations.hasStream(station);
    }
}
