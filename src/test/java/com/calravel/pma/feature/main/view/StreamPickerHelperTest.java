/*
 * Tests the stream-picker helper functions against the news and on-demand adapter singletons,
 * using the stations from the server that Looping.server() starts. The adapters are shared across
 * tests, so the @After method puts both selections back to index 0 and one test's selection cannot
 * leak into the next.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.rbm.data.Station;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StreamPickerHelperTest {
    /**
     * This is the same singleton the helper functions act on, so any selection made here stays on
     * it after the test.
     */
    private final StreamPickerAdapter news = StreamPickerAdapter.getNewsInstance();

    @After
    public void reset() {
        news.setSelectedIndex(0);
        StreamPickerAdapter.getOnDemandInstance().setSelectedIndex(0);
    }

    @Test
    public void switchingPickersSelectsTheStationInBoth() {
        Looping.server();
        // Switching to index 1 sets the on-demand picker to 1 and moves the news picker to the
        // station at that index, which is expected to be "Riverside Jazz".
        StreamPickerHelperKt.switchNewsOnDemandStreamPickers(1);
        assertEquals(1, StreamPickerAdapter.getOnDemandInstance().getSelectedIndex());
        assertEquals("Riverside Jazz", StreamPickerHelperKt.getSelectedStation(news, news.getSelectedIndex()).getName());
        // An index past the end (2) or a negative one (-1) yields null rather than an exception.
        assertNull(StreamPickerHelperKt.getSelectedStation(news, 2));
        assertNull(StreamPickerHelperKt.getSelectedStation(news, -1));
    }

    @Test
    public void unavailableStationFallsBackDownwardsElseClearsSelection() throws Exception {
        Looping.server();
        List<Station> known = App.ctx().model().getStations();
        Station other = Station.fromJson(new JSONObject("{id:99}"));
        // Station 99 is not among the known stations. With preferred index 1 pointing at it, the
        // helper falls back downward to list index 0 (known station 1), and the adapter reports
        // that station's own index, 1.
        StreamPickerHelperKt.setAnyAvailable(news, Arrays.asList(known.get(1), other), 1);
        assertEquals(1, news.getSelectedIndex());
        // Here nothing lies below the unavailable entry at index 0, so the selection is cleared to
        // -1 even though a known station sits above it.
        StreamPickerHelperKt.setAnyAvailable(news, Arrays.asList(other, known.get(0)), 0);
        assertEquals(-1, news.getSelectedIndex());
    }
}
