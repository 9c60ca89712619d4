package com.calravel.pma.feature.main.interactor;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.BehaviorSubject;

/**
 * The selected live channel (station id). Updates are emitted on the thread that calls select
 * (the main thread in the app); a new subscriber first gets the current selection.
 */
public class SelectedChannelIdRepo {

    private final BehaviorSubject<Integer> selection = BehaviorSubject.create();

    public Observable<Integer> getUpdates() {
        // hide() keeps callers from pushing values or completing the subject.
        return selection.hide();
    }

    public void select(int stationId) {
        // Selecting the same id again emits again; repeats are not filtered out.
        selection.onNext(stationId);
    }

    /** Null when nothing was selected yet. */
    public Integer current() {
        return selection.getValue();
    }
}
