/*
 * Process-wide singleton that holds player state shared between screens and decides what happens
 * when a station is chosen or the app starts. updatePlayerState either switches live data to the
 * station at once or, while other audio is running, parks it in tempStationForQueue so
 * playStationForQueue can start it later; in both cases it then requests the program schedule.
 * LiveData fields let non-UI code push forced on-demand visibility, an enqueued segment or a
 * hide-prompt signal to observers. Extension functions toggle the player's container and a sibling
 * strut, and subscribeToViewModel binds a PlayerControl's LiveData observers and click listeners.
 */
package com.calravel.pma.feature.player.view

import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import com.calravel.App
import com.calravel.R
import com.calravel.commons.android.app.Ctx
import com.calravel.commons.android.util.Ui
import com.calravel.pma.StationService
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.service.ProgramDataProvider
import java.util.Date
import kotlin.jvm.JvmStatic

object PlayerControlHelper {
    /**
     * Starts false; the prompt's cancel button sets it back to false.
     */
    var mForceOnDemandVisibility = MutableLiveData<Boolean?>(false)

    @JvmStatic
    fun updatePlayerState(station: Station) {
        // Example: autoplay-on-switch off, audio started on station A, user picks B; B is kept for
        // playStationForQueue if playable (else null) and setLiveData is not called. Picking A
        // again while not in on-demand mode takes the else branch instead.
        if (!isAutoplayOnSwitch && App.getAudioService().getStation() != null
            && App.getAudioService().isStarted()
            && (station !== App.getAudioService().currentlyPlayingStation || App.getAudioService().isOnDemandMode())
        ) {
            tempStationForQueue = if (StationService.isStationPlayable(station)) station else null
        } else {
            App.getAudioService().setLiveData(station, false)
            tempStationForQueue = null
        }

        // Runs in both branches with the current date; the result is not used here.
        ProgramDataProvider(App.getStationsService()).getProgramSchedule(station, Date())
    }

    val isAutoplayOnSwitch: Boolean
        get() = Ctx.resBool(R.bool.startLiveAudioWhenSwitchingAutomatically)

    @JvmStatic
    fun playStationForQueue() {
        // tempStationForQueue is not cleared here, so repeated calls pass the same station until
        // the next updatePlayerState.
        App.getAudioService().setLiveData(tempStationForQueue, true)
    }

    val isTempStationForQueueSet: Boolean
        get() = tempStationForQueue != null

    @JvmStatic
    fun autoplayIfNeeded() {
        val audioService = App.getAudioService()
        val settings = App.getSettings()
        val station = audioService.getStation()
        // Without a selected station there is nothing to autoplay.
        if (station == null) return

        val isNotStarted = !audioService.isStarted
        val autoplay = Ctx.resBool(R.bool.startLiveAudioAutomatically)
        val notWasStationPlayed = !audioService.wasStationAudioStarted(station.id)
        val showTutorial = Ctx.resBool(R.bool.showTutorial)
        // False only on a first start while the tutorial resource is on.
        val skipAutorunAfterInstall = !(settings.isFirstStart && showTutorial)

        // All four must hold. Example: first start with the tutorial shown blocks autoplay even
        // when audio is stopped and the station was never played.
        if (isNotStarted && autoplay && notWasStationPlayed && skipAutorunAfterInstall) {
            // do not restart audio for the station if already started
            audioService.setStationAudioStarted(station.id)
            audioService.playLive()
        }
    }

    private var tempStationForQueue: Station? = null

    object Enqueuer {
        /**
         * No initial value, so enqueuedSegment reads null until first set.
         */
        var enqueuedSegmentUpdates = MutableLiveData<Segment?>()

        @JvmStatic
        var enqueuedSegment: Segment?
            get() = enqueuedSegmentUpdates.value
            set(value) {
                // LiveData.setValue must be called on the main thread, so this setter must be too.
                enqueuedSegmentUpdates.value = value
            }
    }

    @JvmStatic
    fun forceOnDemandVisibility(force: Boolean) {
        mForceOnDemandVisibility.value = force
    }

    /**
     * Each hidePrompt sets Unit again; setValue notifies observers even when the value is equal,
     * so every call acts as a fresh signal.
     */
    var forceHidePrompt: MutableLiveData<Unit?> = MutableLiveData<Unit?>(null)

    @JvmStatic
    fun hidePrompt() {
        forceHidePrompt.value = Unit
    }
}

/**
 * Both the parent FragmentContainerView and the strut get the same visibility; each is skipped
 * when not found.
 */
fun PlayerControl.updatePlayerControlStrutVisibility(show: Boolean) {
    val visibility = if (show) View.VISIBLE else View.GONE
    dedicatedFragmentContainerView()?.visibility = visibility
    val strut = findPlayerControlStrut()
    strut?.visibility = visibility
}

/**
 * Null when the view is detached or its parent is another kind of view.
 */
private fun PlayerControl.dedicatedFragmentContainerView(): FragmentContainerView? {
    return parent?.let {
        if (it is FragmentContainerView) {
            it
        } else {
            null
        }
    }
}

/**
 * Searched in the container's parent, so the strut is found as a sibling of the container or a
 * deeper descendant of that parent.
 */
private fun PlayerControl.findPlayerControlStrut(): View? {
    return dedicatedFragmentContainerView()?.parent?.let {
        if (it is ViewGroup) {
            it.findViewById(R.id.player_control_strut)
        } else {
            null
        }
    }
}

/**
 * Observers bind to owner, while click listeners go straight on the view and replace earlier ones;
 * nullable booleans map to false through it == true.
 */
fun subscribeToViewModel(owner: LifecycleOwner, vm: PlayerControlViewModel, view: PlayerControl) {
    vm.getDisplaying().observe(owner) { view.setDisplaying(it == true) }
    vm.getShowBufferProgressAnimated().observe(owner) { view.showBufferProgressAnimated(it == true) }
    vm.getShowLoadingIndicator().observe(owner) { view.showLoadingIndicator(it == true) }

    vm.getCollapsedPlayPauseBtnDisplaying().observe(owner) { view.displayCollapsedPlaybackControls(it == true) }
    // Each state field is nullable; a null field leaves that part of the button unchanged.
    vm.getCollapsedPlayPauseBtnState().observe(owner) {
        with(it) {
            enabled?.let { enabled -> view.setCollapsedPlayPauseButtonEnabled(enabled) }
            playing?.let { playing -> view.setCollapsedPlayPauseButtonPlaying(playing) }
            fgColor?.let { view.collapsed.playPause.setColorFilter(it) }
            bgColor?.let { view.collapsed.playPauseContainer.setBackgroundColor(it) }
        }
    }
    vm.getCollapsedSwitchToLiveVisible().observe(owner) { view.setCollapsedSwitchToLiveVisible(it == true) }

    view.collapsed.playPause.setOnClickListener {
        vm.doTogglePlayPause()
        // Read after the toggle: if the service is not playing, the buffer bar is shown as
        // indeterminate, and the check avoids setting that flag again when it is already on.
        if (!App.getAudioService().isPlaying) {
            if (!view.collapsed.progressBarBufferProgress.isIndeterminate) {
                view.collapsed.progressBarBufferProgress.isIndeterminate = true
            }
            Ui.setVisibility(view.collapsed.progressBarBufferProgress, true)
        }
    }
    view.collapsed.playPause.setOnLongClickListener {
        vm.doStop()
        // Returning true consumes the long press, so the click does not also fire and play again.
        true
    }
    view.collapsed.switchToLive.setOnClickListener {
        vm.doSwitchToLive()
    }

    vm.getPromptPanel().observe(owner) { view.setPromptType(it) }
    // A null color leaves the button's filter unchanged.
    vm.getPromptPlayBtnColor().observe(owner) { it?.let(view.promptBinding.promptPlayButton::setColorFilter) }
    // Hides the panel at once, clears the forced on-demand flag, then asks the view model to
    // recompute so the other observers follow.
    view.promptBinding.cancel.setOnClickListener {
        view.promptBinding.promptPanel.visibility = View.GONE
        PlayerControlHelper.mForceOnDemandVisibility.value = false
        vm.refreshViewState()
    }

    vm.getExpandedPlaybackCtrlDisplaying().observe(owner) { view.displayExpandedPlaybackControls(it == true) }
    vm.getExpandedSeekBackwardBtnEnabled().observe(owner) { view.setSeekBackwardButtonEnabled(it == true) }
    vm.getExpandedStopBtnEnabled().observe(owner) { view.setExpandedStopButtonEnabled(it == true) }
    // Same handling as the collapsed button, but without colors.
    vm.getExpandedPlayPauseBtnState().observe(owner) {
        with(it) {
            enabled?.let { enabled -> view.setExpandedPlayPauseButtonEnabled(enabled) }
            playing?.let { playing -> view.setExpandedPlayPauseButtonPlaying(playing) }
        }
    }
    vm.getExpandedSeekForwardBtnEnabled().observe(owner) { view.setSeekForwardButtonEnabled(it == true) }
    vm.getExpandedSwitchToLiveDisplaying().observe(owner) { view.setExpandedSwitchToLiveDisplaying(it == true) }

    view.expanded.playPause.setOnClickListener { vm.doTogglePlayPause() }
    view.expanded.stop.setOnClickListener { vm.doStop() }
    view.expanded.next.setOnClickListener { vm.doForward() }
    view.expanded.prev.setOnClickListener { vm.doBackward() }
    view.expanded.switchToLive.setOnClickListener { vm.doSwitchToLive() }

    vm.getSeekBarPanelDisplaying().observe(owner) { view.displaySeekBarPanel(it == true) }
}
