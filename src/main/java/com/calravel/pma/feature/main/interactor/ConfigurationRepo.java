package com.calravel.pma.feature.main.interactor;

import com.calravel.model.Model;
import com.calravel.pma.feature.main.enitity.Configuration;
import com.calravel.rbm.data.Station;

/** Player bar configuration of each station, from the station's player colours. */
public class ConfigurationRepo {

    private final Model model;

    public ConfigurationRepo(Model model) {
        this.model = model;
    }

    /** Never null: an unknown station gets an empty configuration. */
    public Configuration getConfigurationForStation(int id) {
        // The model is read on each call, so a changed station shows on the next call.
        Station station = model.getStation(id);
        return station == null
                ? new Configuration(null, null)
                : new Configuration(station.getPlayerFgColor(), station.getPlayerBgColor());
    }
}
