package com.calravel.pma.feature.player.view

import androidx.lifecycle.MutableLiveData
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.pma.StationService
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.service.ProgramDataProvider
import java.util.Date
import kotlin.jvm.JvmStatic

object PlayerControlHelper {
    var mForceOnDemandVisibility: MutableLiveData<Boolean?>

    init {
        mForceOnDemandVisibility = MutableLiveData<Boolean?>(false)
    }

    @JvmStatic
    fun updatePlayerState(station: Station) {
        // Playback is left alone only if autoplay on switch is off and a different station, or
        // on-demand audio, is already playing; the new station is held for later and dropped if it
        // is not playable.
        if (!isAutoplayOnSwitch && App.getAudioService().getStation() != null
            && App.getAudioService().isStarted()
            && (station !== App.getAudioService().currentlyPlayingStation || App.getAudioService().isOnDemandMode())
        ) {
            tempStationForQueue = if (StationService.isStationPlayable(station)) station else null
        } else {
            // No audio is running, or autoplay on switch is on, so the live data for the station
            // is set at once.
            App.getAudioService().setLiveData(station, false)
            tempStationForQueue = null
        }

        // Program schedule is requested for the station at the current time on every call,
        // whichever branch ran.
        ProgramDataProvider(App.getStationsService()).getProgramSchedule(station, Date())
    }

    val isAutoplayOnSwitch: Boolean
        get() = Ctx.resBool(R.bool.startLiveAudioWhenSwitchingAutomatically)

    @JvmStatic
    fun playStationForQueue() {
        if (tempStationForQueue != null) {
            val autoplay = isAutoplayOnSwitch
        }
        // Passes the held station even when it is null.
        App.getAudioService().setLiveData(tempStationForQueue, true)
    }

    val isTempStationForQueueSet: Boolean
        get() = tempStationForQueue != null

    @JvmStatic
    fun autoplayIfNeeded() {
        val audioService = App.getAudioService()
        val settings = App.getSettings()
        val station = audioService.getStation()
        if (station == null) return

        val isNotStarted = !audioService.isStarted
        val autoplay = Ctx.resBool(R.bool.startLiveAudioAutomatically)
        val notWasStationPlayed = !audioService.wasStationAudioStarted(station.id)
        val showTutorial = Ctx.resBool(R.bool.showTutorial)
        // Autoplay is skipped only on the first start when the tutorial is shown.
        val skipAutorunAfterInstall = !(settings.isFirstStart && showTutorial)

        if (isNotStarted && autoplay && notWasStationPlayed && skipAutorunAfterInstall) {
            // do not restart audio for the station if already started
            audioService.setStationAudioStarted(station.id)
            audioService.playLive()
        }
    }

    private var tempStationForQueue: Station? = null

    object Enqueuer {
        var enqueuedSegmentUpdates = MutableLiveData<Segment?>()

        @JvmStatic
        var enqueuedSegment: Segment?
            get() = enqueuedSegmentUpdates.value
            set(value) {
                // Setting value requires the main thread.
                enqueuedSegmentUpdates.value = value
            }
    }

    @JvmStatic
    fun forceOnDemandVisibility(force: Boolean) {
        mForceOnDemandVisibility.value = force
    }

    var forceHidePrompt: MutableLiveData<Unit?> = MutableLiveData<Unit?>(null)

    @JvmStatic
    fun hidePrompt() {
        // Unit marks a one-shot event; the initial null means nothing is pending.
        forceHidePrompt.value = Unit
    }
}
