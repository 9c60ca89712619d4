package com.calravel.pma.feature.share.presenter;

import androidx.annotation.Nullable;

import com.calravel.pma.app.navigation.NavigationRequest;
import com.calravel.rbm.data.Segment;

/** Asks the navigator to open the share dialog for a segment (null: what is playing). */
public class ShareSegmentNavigationRequest extends NavigationRequest {
    @Nullable
    private final Segment segment;

    /**
     * Immutable, and the navigator reads the segment back through getSegment.
     */
    public ShareSegmentNavigationRequest(@Nullable Segment segment) {
        this.segment = segment;
    }

    @Nullable
    public Segment getSegment() {
        return segment;
    }
}
