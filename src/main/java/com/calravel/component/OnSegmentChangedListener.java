package com.calravel.component;

import com.calravel.rbm.data.Segment;

/** Told when the player's on-demand segment changes. */
public interface OnSegmentChangedListener {
    /**
     * Called with the segment that is now current.
     */
    void onSegmentChanged(Segment segment);
}
