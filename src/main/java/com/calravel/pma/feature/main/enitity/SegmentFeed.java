/*
 * Result of parsing a feed: the title, the segments in feed order, and the channel's display
 * features and filter criteria. The lists are kept as passed, not copied.
 */
package com.calravel.pma.feature.main.enitity;

import com.calravel.rbm.data.Segment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** An RSS feed's segments with the channel's display features and filter criteria. */
public class SegmentFeed {

    /**
     * Null when the feed had no title element outside items.
     */
    private final String title;
    private final List<Segment> segments;
    private final Collection<String> displayFeatures;
    private final List<String> filterCriteria;

    public SegmentFeed(String title, List<Segment> segments, Collection<String> displayFeatures, List<String> filterCriteria) {
        this.title = title;
        this.segments = segments;
        this.displayFeatures = displayFeatures;
        this.filterCriteria = filterCriteria;
    }

    public String getTitle() {
        return title;
    }

    public List<Segment> getSegments() {
        return segments;
    }

    public List<Segment.ShortInfo> getSegmentShortInfos() {
        // Builds a new list on each call, with one short info per segment in the same order.
        List<Segment.ShortInfo> infos = new ArrayList<>(segments.size());
        for (Segment segment : segments) {
            infos.add(segment.shortInfo());
        }
        return infos;
    }

    public Collection<String> getDisplayFeatures() {
        return displayFeatures;
    }

    public List<String> getFilterCriteria() {
        return filterCriteria;
    }
}
