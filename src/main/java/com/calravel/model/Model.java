/*
 * Holds the app's station data. The station list is fetched once through StationsService and
 * cached; lookups such as the primary station or a station by id scan that cached list. Programs
 * and segment feeds are fetched on every call without caching. Sign-in state is kept in the "user"
 * shared preferences.
 */
package com.calravel.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.calravel.commons.android.app.BaseApp;
import com.calravel.pma.feature.main.data.LiveFeeds;
import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;
import com.calravel.service.StationsService;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The app's station data: stations (loaded once), their layouts and feeds, and the user's sign-in. */
public class Model {

    private static final String TAG = "Model";

    private final StationsService stationsService;
    /**
     * Null until the first successful load; after that, an unmodifiable list.
     */
    private List<Station> stations;

    public Model(StationsService stationsService) {
        this.stationsService = stationsService;
    }

    /** Loads the stations on the first call (blocking); empty, and retried next time, when that fails. */
    public synchronized List<Station> getStations() {
        // synchronized keeps two threads from fetching at once; a failed load leaves this null, so
        // the next call fetches again.
        if (stations == null) {
            try {
                stations = Collections.unmodifiableList(stationsService.getStations());
            } catch (IOException e) {
                Log.w(TAG, "Cannot load stations", e);
                return Collections.emptyList();
            }
        }
        return stations;
    }

    /** The station marked primary, else the first; null when there are none. */
    public Station getPrimaryStation() {
        List<Station> all = getStations();
        // If several stations are marked primary, the first match in list order wins.
        for (Station station : all) {
            if (station.isPrimary()) {
                return station;
            }
        }
        // The list is empty when loading failed, so null is returned then too.
        return all.isEmpty() ? null : all.get(0);
    }

    /** Null when unknown. */
    public Station getStation(int id) {
        for (Station station : getStations()) {
            if (station.getId() == id) {
                return station;
            }
        }
        return null;
    }

    public List<StationLayout> getLiveStationLayouts(Station station) {
        return station.getLayouts();
    }

    /**
     * Only the layout's feed URL is used; the station argument is not read.
     */
    public SegmentFeed loadSegments(Station station, StationLayout layout) throws IOException {
        return LiveFeeds.load(layout.getFeedUrl());
    }

    public SegmentFeed loadSegments(String url) throws IOException {
        return LiveFeeds.load(url);
    }

    /**
     * Fetched from the service on each call and blocking; OnDemandFragment calls it on an io
     * thread.
     */
    public List<Program> getPrograms(Station station) throws IOException {
        return stationsService.getPrograms(station.getId());
    }

    public boolean isUserAuthorized() {
        // False until setUserAuthorized has been called.
        return user().getBoolean("authorized", false);
    }

    public void setUserAuthorized(String email, String firstName, String lastName) {
        // apply writes to disk in the background, but the new values can be read from these
        // preferences at once.
        user().edit()
                .putBoolean("authorized", true)
                .putString("email", email)
                .putString("firstName", firstName)
                .putString("lastName", lastName)
                .apply();
    }

    private static SharedPreferences user() {
        return BaseApp.getInstance().getSharedPreferences("user", Context.MODE_PRIVATE);
    }
}
