/*
 * Exposes the selected channel id updates held by SelectedChannelIdRepo as an Observable, without
 * transforming them.
 */
package com.calravel.pma.feature.main.interactor;

import io.reactivex.rxjava3.core.Observable;

import javax.inject.Inject;

public class LiveSelectedChannelObserveUseCase {

    private final SelectedChannelIdRepo selectedChannelIdRepo;

    @Inject
    public LiveSelectedChannelObserveUseCase(SelectedChannelIdRepo selectedChannelIdRepo) {
        this.selectedChannelIdRepo = selectedChannelIdRepo;
    }

    public Observable<Integer> execute() {
        return selectedChannelIdRepo.getUpdates();
    }

}
