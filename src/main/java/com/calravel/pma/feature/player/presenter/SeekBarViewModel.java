/*
 * Turns the player's playback callbacks and timeline ticks into LiveData for the seek bar.
 * startListen first pushes the current state, then registers a callback and a timeline listener on
 * the shared player. stopListen removes both, so the two calls must be paired. Playback callbacks
 * only recompute the bar state. Timeline ticks fill the positions and both texts, unless a drag
 * has paused them.
 */
package com.calravel.pma.feature.player.presenter;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calravel.R;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.player.SbtPlayer;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import javax.inject.Inject;

import dagger.hilt.android.lifecycle.HiltViewModel;

/**
 * State of the seek bar, from the player's timeline. Times are in ms.
 */
@HiltViewModel
public class SeekBarViewModel extends ViewModel {

    private static final int STATE_DISABLED = 0;
    private static final int STATE_NOT_TOUCHABLE = 1;
    private static final int STATE_TOUCHABLE = 2;

    /** STATE_DISABLED when not started, STATE_NOT_TOUCHABLE for live, STATE_TOUCHABLE on demand. */
    public final MutableLiveData<Integer> seekBarState = new MutableLiveData<>(STATE_DISABLED);
    public final MutableLiveData<Long> seekCurrentPos = new MutableLiveData<>();
    /** -1 when unknown. */
    public final MutableLiveData<Long> seekMaxPos = new MutableLiveData<>();
    public final MutableLiveData<Long> seekAvailablePos = new MutableLiveData<>();
    /** Live: position minus the live edge (zero or negative); on demand: the duration. */
    public final MutableLiveData<Long> rightText = new MutableLiveData<>();
    /** The position; -1 (hidden) in live mode. */
    public final MutableLiveData<Long> leftText = new MutableLiveData<>();
    public final MutableLiveData<Integer> seekTextColor = new MutableLiveData<>();

    private final Player player;
    /**
     * While this is false, ticks are dropped, not queued. The values stay at the last tick before
     * the pause until the first tick after it is turned back on.
     */
    private boolean listenToTimelineChange = true;

    /**
     * The three changed flags are ignored, so every tick re-sets all values, even unchanged ones.
     * LiveData.setValue is only allowed on the main thread, so these listeners must be called
     * there.
     */
    private final Player.OnTimelineChangeListener timelineListener =
            (position, positionChanged, duration, durationChanged, buffered, bufferedChanged) -> {
                if (listenToTimelineChange) {
                    onTimeline(position, duration, buffered);
                }
            };

    /**
     * A switch to live or on demand and any playback state change all re-derive only the bar
     * state. Positions come only from timeline ticks.
     */
    private final Player.Callback playerCallback = new Player.Callback() {
        @Override
        public void onSwitchToLive(Station station) {
            updateState();
        }

        @Override
        public void onSwitchToOnDemand(Segment segment) {
            updateState();
        }

        @Override
        public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
            updateState();
        }
    };

    @Inject
    public SeekBarViewModel(Player player) {
        this.player = player;
        // The text color is set once from resources and never changes afterwards.
        seekTextColor.setValue(Res.color(R.color.player_seek_text_color));
    }

    public void startListen() {
        // The state is set before registering, so the bar is correct even if no callback fires for
        // a while.
        updateState();
        player.addCallback(playerCallback);
        player.registerOnTimelineChangeListener(timelineListener);
    }

    public void stopListen() {
        player.removeCallback(playerCallback);
        player.unregisterOnTimelineChangeListener(timelineListener);
    }

    /** Off while the user drags the bar. */
    public void setListenToTimelineChange(boolean listen) {
        listenToTimelineChange = listen;
    }

    /**
     * "Not started" is checked first, so a live player that has not started still shows as
     * disabled.
     */
    private void updateState() {
        seekBarState.setValue(!player.isStarted() ? STATE_DISABLED
                : player.isLiveMode() ? STATE_NOT_TOUCHABLE : STATE_TOUCHABLE);
    }

    private void onTimeline(long position, long duration, long buffered) {
        seekCurrentPos.setValue(position);
        seekMaxPos.setValue(duration);
        seekAvailablePos.setValue(buffered);
        // Live mode is read again on every tick rather than taken from the last callback.
        if (player.isLiveMode()) {
            leftText.setValue(-1L);
            // getTimeToLive is negated: a player 30000 ms behind the live edge gives rightText =
            // -30000.
            rightText.setValue(-player.getTimeToLive());
        } else {
            leftText.setValue(position);
            rightText.setValue(duration);
        }
    }
}
