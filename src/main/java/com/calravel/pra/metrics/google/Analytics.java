// Stand-in analytics backend: the analytics service can't be had, so every event goes to android.util.Log (tag "Metrics").
package com.calravel.pra.metrics.google;

import android.util.Log;

import com.calravel.pra.metrics.Metrics;

/**
 * Each event is logged at info level under Metrics.TAG, using the params' toString.
 */
public class Analytics {

    public void openSectionItem(OpenSectionItemParams params) {
        Log.i(Metrics.TAG, "openSectionItem " + params);
    }

    public void openOnDemandItem(OpenOnDemandItemParams params) {
        Log.i(Metrics.TAG, "openOnDemandItem " + params);
    }
}
