package com.calravel.service;

import androidx.annotation.Nullable;

import com.calravel.model.Model;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Underwriting;

/** Sponsor banners: a stand-in that takes them from the station data. */
public class UnderwritingManager {
    private final Model model;

    public UnderwritingManager(Model model) {
        this.model = model;
    }

    /** The primary station's sponsor banner, or null. */
    @Nullable
    public Underwriting getSegmentBannerUnderwriting() {
        // Looks up the primary station on every call, so nothing is cached here. Null when there
        // is no primary station or it has no underwriting.
        Station primary = model.getPrimaryStation();
        return primary == null ? null : primary.getUnderwriting();
    }
}
