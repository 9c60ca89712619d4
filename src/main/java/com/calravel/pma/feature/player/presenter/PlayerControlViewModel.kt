/*
 * Turns player events, timeline updates, channel selections and shared PlayerControlHelper
 * LiveData into LiveData flags that drive a collapsed and an expanded player control panel.
 * Player.Callback events go to goStart, goPlay, goPause and goStop, which set play/pause, stop and
 * seek button states, while the timeline listener enables or disables the seek buttons from
 * position and buffer. The view must pair onViewLifecycleStart with onViewLifecycleStop; the
 * callback and the timeline listener are attached only in between, and mListenToTimelineChange
 * records that window. Observers on the helper's LiveData are registered forever at construction
 * and removed in onCleared.
 */
package com.calravel.pma.feature.player.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import com.calravel.R
import com.calravel.commons.extension.android.content.res.Res
import com.calravel.player.SbtPlayer.PlaybackState
import com.calravel.player.SbtPlayerException
import com.calravel.pma.StationService
import com.calravel.pma.feature.main.enitity.Configuration
import com.calravel.pma.feature.main.interactor.ConfigurationRepo
import com.calravel.pma.feature.main.interactor.SelectedChannelIdRepo
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase
import com.calravel.pma.feature.player.view.PlayerControl
import com.calravel.pma.feature.player.view.PlayerControlHelper
import com.calravel.pra.player.Player
import com.calravel.rbm.data.Segment
import com.calravel.rbm.data.Station
import com.calravel.rbm.data.Stations
import io.reactivex.rxjava3.disposables.Disposable
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject

/**
 * Hilt builds this ViewModel with the player, the channel-selection stream, the station lookup and
 * the per-station configuration.
 */
@HiltViewModel
class PlayerControlViewModel @Inject constructor(
    private val player: Player,
    private val selectedChannelIdRepo: SelectedChannelIdRepo,
    private val stationService: StationService,
    private val configurationRepo: ConfigurationRepo
) : ViewModel() {

    /**
     * Several paths write this flag (the force observer, enqueued segments, updatePanelVisibility,
     * goOnDemand), and the last write wins.
     */
    private val _displaying = MutableLiveData<Boolean?>()
    private val _showBufferProgressAnimated = MutableLiveData<Boolean?>()
    private val _showLoadingIndicator = MutableLiveData<Boolean?>()

    private val _collapsedPlayPauseBtnDisplaying = MutableLiveData<Boolean?>()
    /**
     * Each write replaces the whole object, so fields not passed stay null; colors set in
     * onChannelSelected are not carried into the states from goPlay, goPause or goStop.
     */
    private val _collapsedPlayPauseBtnState = MutableLiveData<PlayPauseBtnState>()
    private val _collapsedSwitchToLiveVisible = MutableLiveData<Boolean?>()

    private val _promptPanel = MutableLiveData<PromptType>()
    private val _promptPlayBtnColor = MutableLiveData<Int?>()

    private val _expandedPlaybackCtrlDisplaying = MutableLiveData<Boolean?>()
    private val _expandedSeekBackwardBtnEnabled = MutableLiveData<Boolean?>()
    private val _expandedStopBtnEnabled = MutableLiveData<Boolean?>()
    private val _expandedPlayPauseBtnState = MutableLiveData<PlayPauseBtnState>()
    private val _expandedSeekForwardBtnEnabled = MutableLiveData<Boolean?>()
    private val _seekBarPanelDisplaying = MutableLiveData<Boolean?>()
    private val _expandedSwitchToLiveDisplaying = MutableLiveData<Boolean?>()

    private var mListenToTimelineChange = false // true only while the view is started; timeline updates are needed only then
    /**
     * Only reacts to true; a false value leaves the panel's visibility unchanged.
     */
    private val mForceOnDemandVisibilityObserver: Observer<Boolean?> = Observer{
        if (it == true) {
            _displaying.value = true
        }
    }
    /**
     * The prompt uses postValue, so it is delivered later, while the hide below uses setValue and
     * applies at once.
     */
    private val enqueuedSegmentObserver: Observer<Segment?> = Observer { segment ->
        if (segment != null) {
            _promptPanel.postValue(PromptType.ON_DEMAND)
            if (segment.isHidePlayer()) {
                _displaying.value = false
            }
        } else {
            _promptPanel.postValue(PromptType.NONE)
        }
    }
    /**
     * Writing null back to the helper fires this observer again with null; the early return ends
     * that second pass, so each signal is handled once.
     */
    private val forceHidePromptObserver: Observer<Unit?> = Observer {
        if (it == null) return@Observer
        PlayerControlHelper.forceHidePrompt.value = null
        _promptPanel.postValue(PromptType.NONE)
    }
    /**
     * Subscribes as soon as the ViewModel is built, and onCleared disposes it; onChannelSelected
     * writes with postValue, so its updates do not depend on the calling thread.
     */
    private val listeningToChannelSelections: Disposable = selectedChannelIdRepo.updates.subscribe(this::onChannelSelected)

    /**
     * observeForever is not bound to any lifecycle, so these observers stay until onCleared
     * removes them.
     */
    init {
        PlayerControlHelper.mForceOnDemandVisibility.observeForever(mForceOnDemandVisibilityObserver)
        PlayerControlHelper.Enqueuer.enqueuedSegmentUpdates.observeForever(enqueuedSegmentObserver)
        PlayerControlHelper.forceHidePrompt.observeForever(forceHidePromptObserver)
    }

    /**
     * Added in onViewLifecycleStart and removed in onViewLifecycleStop, so it only fires while the
     * view is started.
     */
    private val playerCallback: Player.Callback = object : Player.Callback {
        override fun onSwitchToLive(station: Station?) {
            // The station argument is ignored; the live station comes from NowPlayingService.
            goLive(NowPlayingService.identifyLiveStation())
        }

        override fun onSwitchToOnDemand(segment: Segment?) {
            goOnDemand()
        }

        override fun onPrerollStarted() {
            showDisabledPause()
        }

        override fun onPlayerStateChanged(state: PlaybackState, playWhenReady: Boolean) {
            // PREPARING shows a disabled pause plus the loading indicator, READY hides the
            // indicator, IDLE and ENDED reset the controls, and other states change nothing.
            when (state) {
                PlaybackState.PREPARING -> {
                    goStart()
                    showLoadingIndicator(true)
                }
                PlaybackState.READY -> {
                    showLoadingIndicator(false)
                    if (playWhenReady) {
                        goPlay()
                        // Registering only while the view is started keeps listeners from piling
                        // up after onViewLifecycleStop.
                        if (mListenToTimelineChange) player.registerOnTimelineChangeListener(timelineChangeListener) // (re)register
                    } else {
                        goPause()
                    }
                }
                PlaybackState.IDLE, PlaybackState.ENDED -> {
                    if (mListenToTimelineChange) player.unregisterOnTimelineChangeListener(timelineChangeListener)
                    goStop()
                }
                else -> {}
            }
        }

        override fun onError(error: SbtPlayerException?) {
            goStop()
        }
    }

    /**
     * Registered only while the view is started and the player has started, and removed on stop,
     * IDLE or ENDED.
     */
    private val timelineChangeListener =
        Player.OnTimelineChangeListener { position, positionChanged, duration, durationChanged, buffered, bufferedChanged ->
            // Seek buttons are not driven by timeline updates during HLS playback
            if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) return@OnTimelineChangeListener
            // Example: position 15000, buffered 50000 gives backward enabled (15000 > 10000) and
            // forward enabled (35000 > 30000); at position 5000 backward is disabled.
            if (bufferedChanged || positionChanged) {
                // Matches the seek steps of doBackward() and doForward()
                setSeekBkwdButtonEnabled(position > 10000L)
                setSeekFrwdButtonEnabled(buffered - position > 30000L)
            }
        }

    fun getDisplaying(): LiveData<Boolean?> = _displaying
    fun getShowBufferProgressAnimated(): LiveData<Boolean?> = _showBufferProgressAnimated
    fun getShowLoadingIndicator(): LiveData<Boolean?> = _showLoadingIndicator
    fun getCollapsedPlayPauseBtnDisplaying(): LiveData<Boolean?> = _collapsedPlayPauseBtnDisplaying
    fun getCollapsedPlayPauseBtnState(): LiveData<PlayPauseBtnState> = _collapsedPlayPauseBtnState
    fun getCollapsedSwitchToLiveVisible(): LiveData<Boolean?> = _collapsedSwitchToLiveVisible
    fun getPromptPanel(): LiveData<PromptType> = _promptPanel
    fun getPromptPlayBtnColor(): LiveData<Int?> = _promptPlayBtnColor
    fun getExpandedPlaybackCtrlDisplaying(): LiveData<Boolean?> = _expandedPlaybackCtrlDisplaying
    fun getExpandedSeekBackwardBtnEnabled(): LiveData<Boolean?> = _expandedSeekBackwardBtnEnabled
    fun getExpandedStopBtnEnabled(): LiveData<Boolean?> = _expandedStopBtnEnabled
    fun getExpandedPlayPauseBtnState(): LiveData<PlayPauseBtnState> = _expandedPlayPauseBtnState
    fun getExpandedSeekForwardBtnEnabled(): LiveData<Boolean?> = _expandedSeekForwardBtnEnabled
    fun getSeekBarPanelDisplaying(): LiveData<Boolean?> = _seekBarPanelDisplaying
    fun getExpandedSwitchToLiveDisplaying(): LiveData<Boolean?> = _expandedSwitchToLiveDisplaying



    override
    /**
     * Undoes every subscription made at construction; leaving any in place would keep this
     * ViewModel reachable from the shared helper.
     */
    fun onCleared() {
        listeningToChannelSelections.dispose()
        PlayerControlHelper.mForceOnDemandVisibility.removeObserver(mForceOnDemandVisibilityObserver)
        PlayerControlHelper.Enqueuer.enqueuedSegmentUpdates.removeObserver(enqueuedSegmentObserver)
        PlayerControlHelper.forceHidePrompt.removeObserver(forceHidePromptObserver)
    }

    private
    /**
     * Applies the station's configured colors to the collapsed button and the prompt, picks the
     * LIVE or NONE prompt, and then updates the shared helper state.
     */
    fun onChannelSelected(channelId: Int) {
        val configuration: Configuration = configurationRepo.getConfigurationForStation(channelId)
        val playBtnFgColor = configuration.getPlayerCompressedPlayBtnFgColor()
        val playBtnBgColor = configuration.getPlayerCompressedPlayBtnBgColor()
        _collapsedPlayPauseBtnState.postValue(PlayPauseBtnState(fgColor = playBtnFgColor, bgColor = playBtnBgColor))
        _promptPlayBtnColor.postValue(playBtnFgColor)
        if (shouldShowPromptToPlayLiveOnChannelSelect(channelId)) {
            _promptPanel.postValue(PromptType.LIVE)
        } else {
            _promptPanel.postValue(PromptType.NONE)
        }
        // The !! throws if the station is not in memory, so this must run only for channels
        // StationService already holds.
        val channel = stationService.getStationFromMemOrNull(channelId)!!
        PlayerControlHelper.updatePlayerState(channel)
        // Panel visibility is recomputed here only for a channel already playing live; in other
        // cases the callbacks and refreshViewState handle it.
        if (player.isLiveMode() && player.isPlaying()) { // already playing LIVE
            updatePanelVisibility(channel)
        }
    }

    // Approximation: not in on-demand mode while a temporary station is set for the queue
    private
    fun playingDifferentChannel(player: Player, channelId: Int): Boolean {
        return (! player.isOnDemandMode) && PlayerControlHelper.isTempStationForQueueSet
    }

    private
    fun shouldShowPromptToPlayLiveOnChannelSelect(channelId: Int): Boolean {
        // True only when the resource turns off automatic live start and a temporary queue station
        // is set; the channel id is not read.
        return isStartLiveWhenSwitchDisabled() && PlayerControlHelper.isTempStationForQueueSet
    }

    private
    fun isStartLiveWhenSwitchDisabled(): Boolean =
        Res.get().getBoolean(R.bool.startLiveAudioWhenSwitchingAutomatically).not()

    private
    /**
     * True only in on-demand mode with a non-null station that StationService reports as playable.
     */
    fun playingOnDemand(player: Player): Boolean {
        return player.isOnDemandMode && player.station != null &&
            StationService.isStationPlayable(player.station)
    }

    fun goStart() {
        // Shows pause while the stream prepares, but disabled so it cannot be pressed before
        // READY.
        _collapsedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = false)
        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = false)
    }

    /**
     * On READY with playWhenReady in live mode, showLoadingIndicator(false) runs first and then
     * this sets the indicator back to true, so live playback ends with it shown.
     */
    fun goPlay() {
        _collapsedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = true)
        if (player.isLiveMode()) {
            _showLoadingIndicator.value = true
        } else {
            goOnDemand()
            _collapsedSwitchToLiveVisible.value = false
        }

        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = true, enabled = true)
        _expandedStopBtnEnabled.value = true
    }

    /**
     * In on-demand mode a paused player also offers the switch-to-live button in the collapsed
     * panel.
     */
    fun goPause() {
        _collapsedPlayPauseBtnState.value = PlayPauseBtnState(playing = false, enabled = true)
        if (player.isOnDemandMode()) {
            // collapsed case
            _collapsedSwitchToLiveVisible.value = true
        }
        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = false, enabled = true)
        _expandedStopBtnEnabled.value = true
    }

    /**
     * Resets both panels to a stopped state with seek and stop disabled; in live mode it also
     * recomputes panel visibility from the current station.
     */
    fun goStop() {
        if (Res.bool(R.bool.showBufferProgressBarDecreasing)) {
            _showBufferProgressAnimated.value = true
        }

        if (player.isLiveMode()) {
            val station = player.getStation()
            if (station != null)
                updatePanelVisibility(station)
        } else {
            // collapsed case
            _collapsedSwitchToLiveVisible.value = true
        }
        _showLoadingIndicator.value = false
        _collapsedPlayPauseBtnState.value = PlayPauseBtnState(playing = false, enabled = true)
        _expandedSeekBackwardBtnEnabled.value = false
        _expandedStopBtnEnabled.value = false
        _expandedPlayPauseBtnState.value = PlayPauseBtnState(playing = false, enabled = true)
        _expandedSeekForwardBtnEnabled.value = false
    }

    /**
     * Used while a preroll plays: pause is shown but cannot be pressed.
     */
    fun showDisabledPause() {
        _collapsedPlayPauseBtnState.value = (PlayPauseBtnState(playing = true, enabled = false))
        _expandedPlayPauseBtnState.value = (PlayPauseBtnState(playing = true, enabled = false))
    }

    fun showLoadingIndicator(loading: Boolean) {
        _showLoadingIndicator.value = loading
    }

    fun setSeekBkwdButtonEnabled(enabled: Boolean) {
        _expandedSeekBackwardBtnEnabled.value = enabled
    }

    fun setSeekFrwdButtonEnabled(enabled: Boolean) {
        _expandedSeekForwardBtnEnabled.value = enabled
    }

    /**
     * Live mode hides both switch-to-live controls, since the player is already live.
     */
    fun goLive(station: Station?) {
        updatePanelVisibility(station)
        _collapsedSwitchToLiveVisible.value = false
        _expandedSwitchToLiveDisplaying.value = false
    }


    /**
     * On demand forces the panel and all its controls visible and offers switch-to-live in both
     * panels.
     */
    fun goOnDemand() {
        _displaying.value = true
        displayPlayerControls(true)

        _collapsedPlayPauseBtnDisplaying.value = true
        _collapsedSwitchToLiveVisible.value = true
        _expandedSwitchToLiveDisplaying.value = true
    }

    /**
     * Hide the play button when station doesn't support live streaming.
     */
    private
    /**
     * The force-visibility flag takes priority and skips the station checks; when the panel is
     * hidden, the control flags keep their old values.
     */
    fun updatePanelVisibility(station: Station?) {
        if (PlayerControlHelper.mForceOnDemandVisibility.value == true) {
            _displaying.value = true
            return
        }
        val panelShouldDisplay: Boolean = PlayerControl.isPlayerCanBeShown(station)
        _displaying.value = panelShouldDisplay
        if (panelShouldDisplay) {
            // The panel may show while the controls are hidden, for a station that has no stream.
            val displayPlayer = station != null && Stations.hasStream(station)
            displayPlayerControls(displayPlayer)
        }
    }

    /**
     * Shows or hides the collapsed play/pause button, the expanded playback controls and the seek bar panel.
     */
    private fun displayPlayerControls(display: Boolean) {
        _collapsedPlayPauseBtnDisplaying.value =display
        _expandedPlaybackCtrlDisplaying.value =display
        _seekBarPanelDisplaying.value =display
    }

    /**
     * State is refreshed before the callback is added, so the panel reflects the player even if no
     * event follows.
     */
    fun onViewLifecycleStart() {
        refreshViewState()
        player.addCallback(playerCallback)
        mListenToTimelineChange = true
        // Registers only if the player has started; otherwise the READY callback or
        // doTogglePlayPause registers later.
        if (player.isStarted()) player.registerOnTimelineChangeListener(timelineChangeListener)
    }

    fun onViewLifecycleStop() {
        player.removeCallback(playerCallback)
        mListenToTimelineChange = false
        // Unregistered here as well because the callback, now removed, can no longer unregister it
        // on IDLE or ENDED.
        player.unregisterOnTimelineChangeListener(timelineChangeListener)
    }

    /**
     * Toggle play /pause button
     */
    fun doTogglePlayPause() {
        // Playing pauses and paused resumes; any other state starts fresh playback.
        if (player.isPlaying()) {
            player.pause()
        } else if (player.isPaused()) {
            player.resume()
        } else {
            player.play()
            // A fresh start has no listener yet, so it is registered here when the view is
            // started.
            if (mListenToTimelineChange) player.registerOnTimelineChangeListener(timelineChangeListener)
        }
    }

    /**
     * Invoked when user presses on switch-to-live button.
     */
    fun doSwitchToLive() {
        // Restarts live data for the player's current station; the resulting onSwitchToLive
        // callback updates the panels.
        player.setLiveData(player.getStation(), true)
    }

    /** Invoked by user action. */
    fun doStop() {
        player.stop()
    }

    /** Invoked by user action. */
    fun doForward() {
        // A 30000 ms step, which matches the forward-enable threshold in the timeline listener.
        player.seekRelative(30000L)
    }

    /** Invoked by user action. */
    fun doBackward() {
        // A 10000 ms step, which matches the backward-enable threshold in the timeline listener.
        player.seekRelative(-10000L)
    }

    /**
     * Applies the mode (live or on demand) first and then the play state; in on-demand mode goPlay
     * calls goOnDemand a second time.
     */
    fun refreshViewState() {
        if (player.isLiveMode()) {
            val station: Station? = NowPlayingService.identifyLiveStation()
            goLive(station)
        } else {
            goOnDemand()
        }
        val playing = player.isPlaying()
        val started = player.isStarted()
        if (playing) {
            goPlay()
        } else if (started) {
            goPause()
        } else {
            goStop()
        }
    }


    /**
     * Selects which prompt panel shows: none, one to start live audio, or one for an enqueued
     * on-demand segment.
     */
    enum class PromptType {
        NONE, LIVE, ON_DEMAND
    }

    /**
     * All fields are nullable, so each write sets only the aspects it passes and leaves the others
     * null.
     */
    data class PlayPauseBtnState(
        val playing: Boolean? = null,
        val enabled: Boolean? = null,
        val fgColor: Int? = null,
        val bgColor: Int? = null
    )
}
