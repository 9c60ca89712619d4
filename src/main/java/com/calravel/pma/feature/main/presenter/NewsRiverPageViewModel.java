/*
 * Loads the news river for a station and publishes what its page shows as LiveData: the load state
 * with its segments, the layouts placed before the river, the scroll position of the segment on
 * air now, and the filter criteria. loadScreen starts a background load. Each successful load
 * posts its results and arms a timer that reloads at the next upcoming segment start, so loads
 * keep chaining until another loadScreen or onCleared clears the requests.
 */
package com.calravel.pma.feature.main.presenter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.annimon.stream.Stream;
import com.calravel.App;
import com.calravel.commons.func.Computation;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.pma.feature.main.interactor.DisplayFeatureResolver;
import com.calravel.pma.feature.main.interactor.NewsRiverPageInteractor;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Collections;
import java.util.List;

public class NewsRiverPageViewModel extends ViewModel {

    /**
     * Carries one of three states: running, success with a Segments value, or failure with a
     * message.
     */
    private final MutableLiveData<Computation<Void, Segments, String>> segments;
    private final MutableLiveData<Integer> scrollPos;
    private final MutableLiveData<Tuple2<Station, List<StationLayout>>> layouts;
    private final MutableLiveData<List<String>> filter;
    /**
     * Holds the load in progress and the pending reload timer, which clear() disposes together.
     */
    private final CompositeDisposable requests;

    public NewsRiverPageViewModel() {
        segments = new MutableLiveData<>();
        scrollPos = new MutableLiveData<>();
        layouts = new MutableLiveData<>();
        filter = new MutableLiveData<>();
        requests = new CompositeDisposable();
    }

    public LiveData<Computation<Void, Segments, String>> getSegments() {
        return segments;
    }

    public LiveData<Integer> getScrollPos() {
        return scrollPos;
    }

    public LiveData<Tuple2<Station, List<StationLayout>>> getLayouts() {
        return layouts;
    }

    public LiveData<List<String>> getFilter() {
        return filter;
    }

    public void loadScreen(Station station) {
        // Clearing first stops any load or reload timer still pending for a previously shown
        // station, so their callbacks stop.
        requests.clear();
        List<StationLayout> stationLayouts = App.ctx().model().getLiveStationLayouts(station);
        // Posted before the river load begins, so the layouts that come before the river appear
        // even if the load fails.
        layouts.postValue(Tuple.of(station, getLayoutsPriorStationLayout(stationLayouts)));
        StationLayout stationLayout = station.findNewsRiver();
        if (stationLayout != null) {
            segments.postValue(Computation.running());
            loadingRiverStationLayout(station, stationLayout);
        } else {
            segments.postValue(Computation.failure("No data available."));
        }
    }

    @Override
    protected void onCleared() {
        requests.clear();
    }

    @Override
    public String toString() {
        return "NewsRiverPageViewModel{" +
                "segments=" + segments.getValue() +
                ", layouts=" + layouts.getValue() +
                ", requests=" + requests +
                '}';
    }

    private void loadingRiverStationLayout(Station station, StationLayout stationLayout) {
        // loadSegments runs on the io scheduler and the callbacks run there too, which is why
        // every update uses postValue.
        requests.add(Single
                .fromCallable(() -> App.ctx().model().loadSegments(station, stationLayout))
                .subscribeOn(Schedulers.io())
                .subscribe(
                        segments -> onSegmentLoaded(station, stationLayout, segments),
                        this::onLoadingError));
    }

    private void onSegmentLoaded(Station station, StationLayout stationLayout, SegmentFeed data) {
        // The timer is armed before the results are posted. When it fires, the same layout is
        // loaded again and that load arms the next timer; if no segment starts later, the Maybe
        // completes without reloading.
        requests.add(NewsRiverPageInteractor
                .scheduleNextReload(data.getSegmentShortInfos())
                .subscribe(
                        next -> loadingRiverStationLayout(station, stationLayout),
                        this::onLoadingError
                ));
        segments.postValue(Computation.success(Segments.create(stationLayout, data.getSegmentShortInfos())));
        // The scroll position is posted only when a segment is on air, so otherwise the previous
        // value remains.
        NewsRiverPageInteractor
                .indexOfCurrent(data.getSegmentShortInfos())
                .ifPresent(new ScrollPositionConsumer(scrollPos));
        List<String> filterCriteria = DisplayFeatureResolver.getFilterCriteria(stationLayout, data);
        // An empty list is not posted, so earlier criteria stay in place.
        if (!filterCriteria.isEmpty()) {
            this.filter.postValue(filterCriteria);
        }
    }

    /**
     * Handles both load failures and timer errors; the throwable's details are not shown to the
     * user.
     */
    private void onLoadingError(Throwable throwable) {
        segments.postValue(Computation.failure("News are unavailable now. Please try later or check your connection"));
    }

    private static List<StationLayout> getLayoutsPriorStationLayout(List<StationLayout> stationLayouts) {
        // Keeps the layouts that come before the first news river layout: [A, B, River, C] gives
        // [A, B], and a list with no river is returned whole.
        return Stream
                .of(stationLayouts)
                .takeWhile(StationLayout.IS_NEWS_RIVER.negate())
                .toList();
    }

    public final static class Segments {

        private final StationLayout stationLayout;
        private final List<Segment.ShortInfo> shortInfos;

        private Segments(StationLayout stationLayout, List<Segment.ShortInfo> shortInfos) {
            this.stationLayout = stationLayout;
            this.shortInfos = shortInfos;
        }

        static Segments create(StationLayout stationLayout, List<Segment.ShortInfo> shortInfos) {
            return new Segments(stationLayout, shortInfos);
        }

        public StationLayout getStationLayout() {
            return stationLayout;
        }

        public List<Segment.ShortInfo> getShortInfos() {
            // Returns a read-only view over the stored list, so callers cannot modify it through
            // this getter.
            return Collections.unmodifiableList(shortInfos);
        }

    }
}
