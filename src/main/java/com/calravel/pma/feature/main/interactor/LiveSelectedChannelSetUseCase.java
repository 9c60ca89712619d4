/*
 * Writes the chosen station id into the shared selection repository, whose subscribers then
 * receive it as the current live channel.
 */
package com.calravel.pma.feature.main.interactor;

import javax.inject.Inject;

/** Selects the live channel. */
public class LiveSelectedChannelSetUseCase {

    private final SelectedChannelIdRepo selectedChannelIdRepo;

    @Inject
    public LiveSelectedChannelSetUseCase(SelectedChannelIdRepo selectedChannelIdRepo) {
        this.selectedChannelIdRepo = selectedChannelIdRepo;
    }

    public void execute(int stationId) {
        selectedChannelIdRepo.select(stationId);
    }
}
