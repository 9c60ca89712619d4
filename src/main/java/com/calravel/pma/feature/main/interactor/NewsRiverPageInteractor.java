/*
 * Works out timing for the news river list by comparing segment start and end dates with the
 * current clock: when the next reload is due and which segment is on air.
 */
package com.calravel.pma.feature.main.interactor;

import com.annimon.stream.IntPair;
import com.annimon.stream.Objects;
import com.annimon.stream.OptionalInt;
import com.annimon.stream.Stream;
import com.calravel.rbm.data.Segment;

import io.reactivex.Maybe;

import java.time.Duration;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class NewsRiverPageInteractor {

    public static Maybe<?> scheduleNextReload(List<Segment.ShortInfo> segments) {
        ZonedDateTime now = ZonedDateTime.now();
        // Takes the first segment in list order whose start is after now, not the earliest start.
        // With now at 10:00 and starts [null, 09:00, 10:30, 10:15], the delay is 30 minutes. If
        // there is none, an empty Maybe completes without emitting.
        return Stream.of(segments)
                .map(Segment.ShortInfo::getStartDate)
                .filter(Objects::nonNull)
                .filter(now::isBefore)
                .findFirst()
                .mapToLong(it -> Duration.between(now, it).toNanos())
                .mapToObj(it -> Maybe.timer(it, TimeUnit.NANOSECONDS))
                .orElse(Maybe.empty());
    }

    public static OptionalInt indexOfCurrent(List<Segment.ShortInfo> segments) {
        ZonedDateTime now = ZonedDateTime.now();
        // Gives the index of the first segment on air now, or an empty result if there is none.
        return Stream.of(segments)
                .findIndexed((index, value) -> isEnabledForTime(value, now))
                .mapToInt(IntPair::getFirst);
    }

    private static boolean isEnabledForTime(Segment.ShortInfo segment, ZonedDateTime current) {
        ZonedDateTime startDate = segment.getStartDate();
        ZonedDateTime endDate = segment.getEndDate();
        return startDate != null && endDate != null && isInInterval(startDate, endDate, current);
    }

    private static boolean isInInterval(ZonedDateTime start, ZonedDateTime end, ZonedDateTime x) {
        // Both bounds are exclusive, so a segment running from 10:00 to 11:00 is not current at
        // exactly 10:00 or 11:00.
        return x.isAfter(start) && x.isBefore(end);
    }

}
