/*
 * Turns each selected live channel emitted by the observe use case into its station through
 * StationService, then into the PlayerControl verdict on whether the player bar can be shown.
 */
package com.calravel.pma.feature.main.interactor

import com.calravel.pma.StationService
import com.calravel.pma.feature.player.view.PlayerControl
import io.reactivex.rxjava3.core.Observable
import javax.inject.Inject

class ShowPlayerControlOnLiveUseCase @Inject constructor(
    private val liveSelectedChannelObserveUseCase: LiveSelectedChannelObserveUseCase,
    private val stationService: StationService
) {

    operator fun invoke(): Observable<Boolean> =
        liveSelectedChannelObserveUseCase.execute()
            .map(stationService::getStation)
            .map(PlayerControl::isPlayerCanBeShown)
}
