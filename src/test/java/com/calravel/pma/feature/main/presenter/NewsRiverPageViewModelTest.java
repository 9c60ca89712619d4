/*
 * Loads a NewsRiverPageViewModel from an in-memory station JSON, waits until its segments LiveData
 * holds a failure, then checks which layouts are kept and the error text.
 */
package com.calravel.pma.feature.main.presenter;

import static org.junit.Assert.*;

import com.calravel.Looping;
import com.calravel.rbm.data.Station;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsRiverPageViewModelTest {

    /**
     * Returns only once the segments value is a failure, so every station passed here must fail to
     * load its segments.
     */
    private static NewsRiverPageViewModel loaded(String layouts) throws Exception {
        NewsRiverPageViewModel vm = new NewsRiverPageViewModel();
        vm.loadScreen(Station.fromJson(new JSONObject("{id:9,layouts:[" + layouts + "]}")));
        Looping.until(() -> vm.getSegments().getValue() != null && vm.getSegments().getValue().isFailure());
        return vm;
    }

    @Test
    public void pageKeepsTheLayoutsBeforeTheRiverAndReportsFailures() throws Exception {
        String base = Looping.server().baseUrl();
        NewsRiverPageViewModel vm = loaded("{id:1},{id:2,newsRiver:true,feedUrl:'" + base + "feeds/none.rss'},{id:3}");
        // Only layout 1, which comes before news river layout 2, is kept, and the river's feed
        // load fails with the unavailable-news message.
        assertEquals(1, vm.getLayouts().getValue().getSecond().size());
        assertEquals("News are unavailable now. Please try later or check your connection",
                vm.getSegments().getValue().getError());
        // Without a news river, both layouts are kept and the failure text is No data available.
        vm = loaded("{id:1},{id:3}");
        assertEquals(2, vm.getLayouts().getValue().getSecond().size());
        assertEquals("No data available.", vm.getSegments().getValue().getError());
    }
}
