/*
 * Drives notification player controls: user actions (play/pause, stop, go live, skip) go to the
 * audio service player fetched at construction, and player events come back as view updates. State
 * changes, errors, live/on-demand switches and timeline updates are all routed through the inner
 * AllViewControls facade. The facade skips whichever optional view parts were passed as null.
 * Timeline listening follows the view lifecycle: onViewLifecycleStart sets the flag and registers
 * callbacks, onViewLifecycleStop undoes both, and the play and READY paths register the timeline
 * listener only while the flag is set.
 */
package com.calravel.pma.feature.player.presenter;

import com.calravel.App;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.pma.feature.nowplaying.entity.NowPlayingService;
import com.calravel.pma.feature.player.interactor.CanSeekCurrentLiveContentUseCase;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

public class PlayerControlPresenterForNotification implements Player.Presenter, Player.OnTimelineChangeListener, Player.Callback {
	private static final String TAG = PlayerControlPresenterForNotification.class.getSimpleName();
    /**
     * Both intervals are in milliseconds and also serve as the thresholds for enabling the seek
     * buttons in onTimelineChange.
     */
    private static final long SKIP_FORWARD_IN_MILLIS = 30000L;
    private static final long SKIP_BACKWARD_IN_MILLIS = 10000L;

	private final AllViewControls mView = new AllViewControls();
    private final Player.View.StandardControls vStandardControls;
	private final Player.View.PlayerBufferView vPlayerBufferView;
	private final Player.View.FfRwControls vFfRwControls;
	/**
	 * True only between onViewLifecycleStart and onViewLifecycleStop; every timeline listener
	 * registration triggered by playback events checks it.
	 */
	private boolean mListenToTimelineChange = false;
	private final Player.View.LiveOnDemandSwitch vLiveOnDemandSwitch;
	private final Player player;

	public PlayerControlPresenterForNotification(Player.View.StandardControls aStandardControls,
                                                 Player.View.PlayerBufferView aPlayerBufferView, 
                                                 Player.View.FfRwControls aFfRwControls,
                                                 Player.View.LiveOnDemandSwitch aLiveOnDemandSwitch) {
        vStandardControls = aStandardControls;
		vPlayerBufferView = aPlayerBufferView;
		vFfRwControls = aFfRwControls;
		vLiveOnDemandSwitch = aLiveOnDemandSwitch;
        // The player comes from the application's static audio service, not from the constructor
        // arguments.
        player = App.getAudioService();
	}

	@Override
	public void doTogglePlayPause() {
		// A playing player pauses and a paused one resumes. Anything else is started fresh, and
		// only that branch registers the timeline listener, and only while the view is active.
		if (player.isPlaying()) {
			player.pause();
		} else if (player.isPaused()) {
			player.resume();
		} else {
            player.play();
			if (mListenToTimelineChange) {
                player.registerOnTimelineChangeListener(this);
			}
		}
	}

	@Override
	public void doStop() {
        player.stop();
	}

	@Override
	public void doSwitchToLive() {
        // Reuses the player's current station, so going live stays on the station already
        // selected.
        player.setLiveData(player.getStation(), true);
	}

	@Override
	public void doForward() {
        player.seekRelative(SKIP_FORWARD_IN_MILLIS);
	}

	@Override
	public void doBackward() {
        // Negated so seekRelative moves back by 10 000 ms.
        player.seekRelative(-SKIP_BACKWARD_IN_MILLIS);
	}

	@Override
	public void onViewLifecycleStart() {
		// The view is synced from the player's current state before callbacks are attached, so it
		// is correct even if no event arrives.
		refreshViewState();
        player.addCallback(this);
		mListenToTimelineChange = true;
		// Registers now when playback is already under way; otherwise only a later play or READY
		// event would register it.
		if (player.isStarted()) {
            player.registerOnTimelineChangeListener(this);
		}
	}

	@Override
	public void onViewLifecycleStop() {
        player.removeCallback(this);
		mListenToTimelineChange = false;
        // Unregisters unconditionally, even if the listener was never registered in this cycle.
        player.unregisterOnTimelineChangeListener(this);
	}

	@Override
	public void onTimelineChange(long position, boolean positionChanged,
			long duration, boolean durationChanged, long buffered,
			boolean bufferedChanged) {
        // For HLS playback the seek buttons are left as they are.
        if (CanSeekCurrentLiveContentUseCase.isPlayingHls(player)) return;

        // Forward seek is enabled only while more than the skip interval is buffered ahead.
        boolean bufferOrPositionChanged = (bufferedChanged || positionChanged);
		if (bufferOrPositionChanged) {
			// Example: at position 12 000 ms with 50 000 ms buffered, back is enabled (12 000 > 10
			// 000) and forward is enabled (38 000 > 30 000); at 40 000 ms buffered the gap is 28
			// 000, so forward is disabled.
			mView.setSeekBkwdButtonEnabled(position > SKIP_BACKWARD_IN_MILLIS);
			mView.setSeekFrwdButtonEnabled(buffered - position > SKIP_FORWARD_IN_MILLIS);
		}
	}

	@Override
	public void onSwitchToLive(Station aStation) {
		// The station argument is ignored; the live station is looked up from NowPlayingService
		// instead.
		mView.goLive(NowPlayingService.identifyLiveStation());
	}

	@Override
	public void onSwitchToOnDemand(Segment aSegment) {
		mView.goOnDemand();
	}

	@Override
	public void onPrerollStarted() {
		mView.showDisabledPause();
	}

	@Override
	public void onPlayerStateChanged(SbtPlayer.PlaybackState state, boolean playWhenReady) {
        switch (state) {
            case PREPARING:
                mView.goStart();
                mView.showLoadingIndicator(true);
                break;
            case READY:
                mView.showLoadingIndicator(false);
                // READY without playWhenReady means prepared but held, so the pause state is
                // shown.
                if (playWhenReady) {
                    mView.goPlay();
                    if (mListenToTimelineChange) {
                        player.registerOnTimelineChangeListener(this);
                    }
                } else {
                    mView.goPause();
                }
                break;
            case IDLE: case ENDED:
                // When the view is inactive, onViewLifecycleStop has already unregistered the
                // listener.
                if (mListenToTimelineChange) {
                    player.unregisterOnTimelineChangeListener(this);
                }
                mView.goStop();
                break;
        }
	}
	
	@Override
	public void onError(SbtPlayerException e) {
		mView.goStop();
	}

	/**
	 * Rebuilds the view by polling the player instead of waiting for events. Mode is set first,
	 * then play state: playing wins over started, and a player that has not started shows as
	 * stopped.
	 */
	public void refreshViewState() {
		if (player.isLiveMode()) {
			mView.goLive(NowPlayingService.identifyLiveStation());
		} else {
			mView.goOnDemand();
		}

		boolean playing = player.isPlaying();
		boolean started = player.isStarted();

		if (playing) {
			mView.goPlay();
		} else if (started) {
			mView.goPause();
		} else {
			mView.goStop();
		}
	}

	//--------
	// View Facades; optional view parts are skipped when they don't exist
	//--------
	private class AllViewControls
            implements Player.View.LiveOnDemandSwitch, Player.View.StandardControls, Player.View.FfRwControls,
						Player.View.PlayerBufferView {
		@Override
		public void goLive(Station aLiveStation) {
			if (vLiveOnDemandSwitch == null) {
                return;
            }

            vLiveOnDemandSwitch.goLive(aLiveStation);
		}

		@Override
		public void goOnDemand() {
			if (vLiveOnDemandSwitch == null) {
                return;
            }

            vLiveOnDemandSwitch.goOnDemand();
		}

		@Override
		public void setSeekBkwdButtonEnabled(boolean enabled) {
			if (vFfRwControls == null) {
                return;
            }

            vFfRwControls.setSeekBkwdButtonEnabled(enabled);
		}

		@Override
		public void setSeekFrwdButtonEnabled(boolean enabled) {
			if (vFfRwControls == null) {
                return;
            }

            vFfRwControls.setSeekFrwdButtonEnabled(enabled);
		}

		@Override
		public void showLoadingIndicator(boolean aIndeterminate) {
			if (vPlayerBufferView == null) {
                return;
            }

            vPlayerBufferView.showLoadingIndicator(aIndeterminate);
		}

		@Override
		public void goStart() {
            // Standard controls have no null check, unlike the other three view parts, so the
            // constructor must receive a non-null one.
            vStandardControls.goStart();
		}

		@Override
		public void goPlay() {
            vStandardControls.goPlay();
		}

		@Override
		public void goPause() {
            vStandardControls.goPause();
		}

		@Override
		public void goStop() {
            vStandardControls.goStop();
		}

		@Override
		public void showDisabledPause() {
            vStandardControls.showDisabledPause();
		}
	}
}
