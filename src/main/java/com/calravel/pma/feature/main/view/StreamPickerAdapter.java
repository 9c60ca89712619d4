package com.calravel.pma.feature.main.view;

import com.calravel.App;
import com.calravel.rbm.data.Station;

import java.util.List;

/**
 * The stations a picker (news tabs, on-demand stations) offers, and which one is selected.
 */
public class StreamPickerAdapter {

    /**
     * Two shared instances, so each picker's selection outlives its views; both read the same
     * station list.
     */
    private static final StreamPickerAdapter NEWS = new StreamPickerAdapter();
    private static final StreamPickerAdapter ON_DEMAND = new StreamPickerAdapter();

    /**
     * Not bounded by the station count; get() with an index out of range throws.
     */
    private int selectedIndex = 0;

    public static StreamPickerAdapter getNewsInstance() {
        return NEWS;
    }

    public static StreamPickerAdapter getOnDemandInstance() {
        return ON_DEMAND;
    }

    // The model caches the list after its first load.
    private static List<Station> stations() {
        // Read anew on every call, so counts and indexes follow the model's current list.
        return App.ctx().model().getStations();
    }

    public int getCount() {
        return stations().size();
    }

    public Station get(int index) {
        return stations().get(index);
    }

    public String getTitle(int index) {
        return get(index).getName();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    /** Index of the station with the same id, -1 when absent. */
    public int getStationInfoIndex(Station station) {
        List<Station> stations = stations();
        for (int i = 0; i < stations.size(); i++) {
            // Matches on getId, not on the Station object itself.
            if (stations.get(i).getId() == station.getId()) {
                return i;
            }
        }
        return -1;
    }
}
