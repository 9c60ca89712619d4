/*
 * Decides which display features a news river feed or a single segment shows, by combining
 * server-provided data with overlays attached to a station layout. getFilterCriteria picks the
 * filter criteria for a feed, letting a MAIN_DISPLAY_FEATURE overlay whose value is FilterPanel
 * mediate between remote criteria and criteria defined in the layout. resolveDisplayFeatures
 * changes the given segment in place, adding the NewsRiverHeader and FilterPanel features and the
 * filter criteria taken from DISPLAY_FEATURE and FILTER_CRITERIA overlays.
 */
package com.calravel.pma.feature.main.interactor;

import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.rbm.data.ElementOverlay;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class DisplayFeatureResolver {

    public static List<String> getFilterCriteria(
            StationLayout stationLayout, SegmentFeed data) {
        Optional<ElementOverlay> filterPanel = stationLayout.getElementOverlays()
                .stream()
                .filter(ov -> ov.type == ElementOverlay.Type.MAIN_DISPLAY_FEATURE)
                .filter(ov -> ov.value != null && "FilterPanel".contentEquals(ov.value))
                .findAny();
        // Remote criteria are used only if the feed exists and itself lists FilterPanel among its
        // display features; otherwise the overlay receives an empty list.
        final List<String> remoteCriteria = data != null && data.getDisplayFeatures().contains(
                "FilterPanel") ? data.getFilterCriteria() : Collections.emptyList();
        // Without a FilterPanel overlay the remote criteria are returned as they are; with one,
        // the overlay's resolve receives them, an emptiness test, and a function that gathers the
        // MAIN_FILTER_CRITERIA overlay values in layout order.
        return filterPanel
                .map(overlay -> overlay.resolve(
                        remoteCriteria,
                        List::isEmpty,
                        s -> stationLayout
                                .getElementOverlays()
                                .stream()
                                .filter(ov -> ov.type == ElementOverlay.Type.MAIN_FILTER_CRITERIA)
                                .map(elO -> elO.value)
                                .collect(Collectors.toList())
                ))
                .orElse(remoteCriteria);
    }

    public static void resolveDisplayFeatures(
            Segment segment,
            StationLayout stationLayout
    ) {
        Optional<ElementOverlay> filterPanel = stationLayout
                .getElementOverlays()
                .stream()
                .filter(ov -> ov.type == ElementOverlay.Type.DISPLAY_FEATURE)
                .filter(ov -> ov.value != null && ov.value.contentEquals("FilterPanel"))
                .findFirst();
        Optional<ElementOverlay> newsRiverHeader = stationLayout
                .getElementOverlays()
                .stream()
                .filter(ov -> ov.type == ElementOverlay.Type.DISPLAY_FEATURE)
                .filter(ov -> ov.value != null && ov.value.contentEquals("NewsRiverHeader"))
                .findFirst();
        Set<String> displayFeatures = segment.getDisplayFeatures();
        // Features are gathered in a copy, so the segment's own set stays untouched until it is
        // replaced at the end.
        HashSet<String> features = new HashSet<>(displayFeatures);
        // Parses as (no features and overlay present) or forceOverride. A segment that already has
        // {X} gets the header only when the overlay forces it, while a segment with no features
        // gets it from any matching overlay.
        if (displayFeatures.isEmpty() && newsRiverHeader.isPresent() || newsRiverHeader
                .map(ov -> ov.forceOverride)
                .orElse(false)) {
            features.add("NewsRiverHeader");
        }
        if (displayFeatures.isEmpty() && filterPanel.isPresent() || filterPanel
                .map(ov -> ov.forceOverride)
                .orElse(false)) {
            features.add("FilterPanel");
            // Adding the panel also replaces the segment's criteria with the FILTER_CRITERIA
            // overlay values, which may be an empty list.
            segment.setFilterCriteria(stationLayout
                    .getElementOverlays()
                    .stream()
                    .filter(ov -> ov.type == ElementOverlay.Type.FILTER_CRITERIA)
                    .map(el -> el.value)
                    .collect(Collectors.toList()));
        }
        segment.setDisplayFeatures(features);
    }

}
