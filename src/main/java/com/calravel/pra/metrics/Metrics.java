// Stand-in analytics backend: the analytics service can't be had, so every event goes to android.util.Log (tag "Metrics").
package com.calravel.pra.metrics;

import android.util.Log;

import com.calravel.pra.metrics.google.Analytics;
import com.calravel.rbm.data.Segment;

/**
 * Events go to logcat at info level under TAG.
 */
public class Metrics {
    public static final String TAG = "Metrics";

    private final Analytics analytics = new Analytics();

    public Analytics analytics() {
        return analytics;
    }

    public void openSegment(Segment segment, String parentName) {
        // A null segment logs "null" for id and title instead of throwing.
        Log.i(TAG, "openSegment id=" + (segment == null ? null : segment.getId())
                + " title=" + (segment == null ? null : segment.getTitle())
                + " parent=" + parentName);
    }
}
