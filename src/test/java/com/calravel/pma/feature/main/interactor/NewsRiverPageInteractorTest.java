/*
 * Tests two static helpers of NewsRiverPageInteractor on a hand-built river of segment short
 * infos, with start and end times relative to now. indexOfCurrent picks the running segment.
 * scheduleNextReload emits once at the first future start found in list order. The reload timing
 * is checked by routing RxJava's computation scheduler to a TestScheduler.
 */
package com.calravel.pma.feature.main.interactor;

import static com.calravel.pma.feature.main.interactor.NewsRiverPageInteractor.*;
import static org.junit.Assert.*;

import com.calravel.rbm.data.Segment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.ZonedDateTime;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.observers.TestObserver;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

@RunWith(RobolectricTestRunner.class)
public class NewsRiverPageInteractorTest {

    /**
     * A missing start or end is written as an empty string for Segment.fromJson to parse.
     */
    private static Segment.ShortInfo info(ZonedDateTime start, ZonedDateTime end) throws Exception {
        return Segment.fromJson(new JSONObject().put("start", start == null ? "" : start.toOffsetDateTime())
                .put("end", end == null ? "" : end.toOffsetDateTime())).shortInfo();
    }

    @Test
    public void runningSegmentAndNextReloadFollowTheTimesInListOrder() throws Exception {
        ZonedDateTime now = ZonedDateTime.now();
        // Entry 0 ended 20 min ago; entry 1 started 1 min ago with no end; entry 2 runs from 1 min
        // ago to 19 min ahead; entries 3 and 4 start 90 s and 30 s ahead.
        List<Segment.ShortInfo> river = Arrays.asList(info(now.minusMinutes(40), now.minusMinutes(20)),
                info(now.minusMinutes(1), null), info(now.minusMinutes(1), now.plusMinutes(19)),
                info(now.plusSeconds(90), null), info(now.plusSeconds(30), null));
        // Index 2 wins over 1, so a past start with no end does not make a segment current;
        // entries 0 and 1 alone give no current segment.
        assertEquals(2, indexOfCurrent(river).getAsInt());
        assertFalse(indexOfCurrent(river.subList(0, 2)).isPresent());

        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        try {
            // Fires at 90 s, entry 3's start, even though entry 4's 30 s start comes earlier.
            TestObserver<?> reload = scheduleNextReload(river).test();
            clock.advanceTimeBy(89, TimeUnit.SECONDS);
            reload.assertNoValues();
            clock.advanceTimeBy(1, TimeUnit.SECONDS);
            reload.assertValueCount(1);
            // With no future start in the list, the result completes without a value.
            scheduleNextReload(river.subList(0, 3)).test().assertComplete().assertNoValues();
        } finally {
            // Done in finally so that later tests get RxJava's normal schedulers back.
            RxJavaPlugins.reset();
        }
    }
}
