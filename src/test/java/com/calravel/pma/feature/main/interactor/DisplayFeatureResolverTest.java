/*
 * Checks how DisplayFeatureResolver merges layout overlays with feed and segment settings. Each
 * overlay in the relaxed JSON is a type and a value, with an optional forceOverride flag.
 * getFilterCriteria takes the layout's criteria only when the feed lacks FilterPanel or the layout
 * forces it. resolveDisplayFeatures fills a segment that has nothing with all overlay features and
 * criteria, but adds only forced features to a segment that has its own.
 */
package com.calravel.pma.feature.main.interactor;

import static com.calravel.pma.feature.main.interactor.DisplayFeatureResolver.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.StationLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class DisplayFeatureResolverTest {

    /**
     * Wraps the given overlay objects in elementOverlays; an empty string gives a layout with no
     * overlays.
     */
    private static StationLayout layout(String overlays) throws Exception {
        return StationLayout.fromJson(new JSONObject("{elementOverlays:[" + overlays + "]}"));
    }

    @Test
    public void filterCriteriaComeFromTheFeedUnlessTheLayoutFillsInOrForces() throws Exception {
        // panel has the FilterPanel feature with criteria A and B; plain has criteria A but no
        // FilterPanel.
        SegmentFeed panel = new SegmentFeed("t", asList(), asList("FilterPanel"), asList("A", "B"));
        SegmentFeed plain = new SegmentFeed("t", asList(), asList(), asList("A"));
        String criteria = ",{type:MAIN_FILTER_CRITERIA,value:X}";
        StationLayout filling = layout("{type:MAIN_DISPLAY_FEATURE,value:FilterPanel}" + criteria);
        StationLayout forcing = layout("{type:MAIN_DISPLAY_FEATURE,value:FilterPanel,forceOverride:true}" + criteria);
        // Without overlays, a feed's criteria count only if it has FilterPanel. A filling layout
        // supplies X only to the feed lacking FilterPanel. A forcing layout replaces A and B with
        // X.
        assertEquals(asList("A", "B"), getFilterCriteria(layout(""), panel));
        assertEquals(asList(), getFilterCriteria(layout(""), plain));
        assertEquals(asList("A", "B"), getFilterCriteria(filling, panel));
        assertEquals(asList("X"), getFilterCriteria(filling, plain));
        assertEquals(asList("X"), getFilterCriteria(forcing, panel));
    }

    @Test
    public void displayFeaturesFillASegmentWithoutAnyUnlessForced() throws Exception {
        StationLayout l = layout("{type:DISPLAY_FEATURE,value:FilterPanel},{type:FILTER_CRITERIA,value:Y},"
                + "{type:DISPLAY_FEATURE,value:NewsRiverHeader,forceOverride:true}");
        Segment bare = new Segment();
        // The bare segment gains both features and criteria Y.
        resolveDisplayFeatures(bare, l);
        assertEquals(new HashSet<>(asList("FilterPanel", "NewsRiverHeader")), bare.getDisplayFeatures());
        assertEquals(asList("Y"), bare.getFilterCriteria());
        Segment video = new Segment();
        video.setDisplayFeatures(new HashSet<>(asList("Video")));
        video.setFilterCriteria(asList("Z"));
        // The video segment keeps Video and Z and gains only the forced NewsRiverHeader, not
        // FilterPanel.
        resolveDisplayFeatures(video, l);
        assertEquals(new HashSet<>(asList("Video", "NewsRiverHeader")), video.getDisplayFeatures());
        assertEquals(asList("Z"), video.getFilterCriteria());
    }
}
