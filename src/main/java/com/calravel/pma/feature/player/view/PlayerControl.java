/*
 * Hosts the player UI in three inflated layouts (a collapsed bar, an expanded panel and a
 * collapsed prompt panel) and switches between them. Expand and collapse slide the expanded panel
 * with 600 ms translate animations; the shared end callback hides the panel after a collapse and
 * clears the finished animation's field. Buffer progress is shown on both a linear bar in the
 * collapsed layout and a circular view in the expanded one, either as a timed sweep or by polling
 * the audio service's buffered percentage every 100 ms until loading ends. Public setters map
 * playing, enabled, live and prompt state onto icons, tints and visibility. Static helpers decide
 * whether the player or a station may be shown.
 */
package com.calravel.pma.feature.player.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.commons.androidx.viewbinding.ViewBindings;
import com.calravel.commons.extension.android.content.res.Res;
import com.calravel.databinding.LayoutPlayerCollapsedBinding;
import com.calravel.databinding.LayoutPlayerCollapsedPromptBinding;
import com.calravel.databinding.LayoutPlayerExpandedBinding;
import com.calravel.pma.feature.nowplaying.view.NowPlayingSmallView;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel;
import com.calravel.pra.player.Player;
import com.calravel.pra.player.cast.CastHelper;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.Stations;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class PlayerControl extends FrameLayout implements Animation.AnimationListener {
	private static final String TAG = PlayerControl.class.getSimpleName();

	/**
	 * Non-null only while the matching animation runs; onAnimationEnd compares against these
	 * fields to tell which one finished.
	 */
	private Animation mExpand;
	private Animation mCollapse;
	private final Handler mHandler = new Handler();

	/**
	 * Field initialisers run after super() and before the constructor body, so all three bindings
	 * are attached and usable in the constructor.
	 */
	final LayoutPlayerCollapsedBinding collapsed =
			ViewBindings.attach(this,LayoutPlayerCollapsedBinding::inflate);
	final LayoutPlayerExpandedBinding expanded =
			ViewBindings.attach(this, LayoutPlayerExpandedBinding::inflate);
	final LayoutPlayerCollapsedPromptBinding promptBinding =
			ViewBindings.attach(this, LayoutPlayerCollapsedPromptBinding::inflate);

	public PlayerControl(Context context, AttributeSet attrs) {
		super(context, attrs);


		expanded.header.setOnClickListener(view -> collapse(true));

		Ui.setTint(expanded.switchToLive, R.color.return_to_live_text_color);

		
		// The seek bar shows only when the resource flag is true; displaySeekBarPanel later
		// combines the same flag with its argument.
		Ui.setDisplaying(expanded.seek, Res.bool(R.bool.displayProgressBar));

		setPlayerControlsTints();

		// Define and keep initial state.
		setPlayerButtonEnabled(expanded.playPause, true);
		setPlayerButtonEnabled(expanded.next, true);
		setPlayerButtonEnabled(expanded.prev, true);
		setPlayerButtonEnabled(expanded.stop, true);

        collapsed.expand.setOnClickListener(view -> expand());

		//Initialized here all view elements for Collapsed View with prompt panel
        boolean displaying = !promptBinding.promptTitle.getText().toString().isEmpty();
		Ui.setDisplaying(promptBinding.promptTitle, displaying);
		Ui.setTint(promptBinding.promptPlayButton, R.color.compressed_play_pause_button_color);

		// Check if CAST enabled
		Ui.setDisplaying(expanded.mediaRouteButton, CastHelper.isEnabled(getContext()));
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Detaches the listener first, so this view gets no further callbacks from the finished
		// animation.
		animation.setAnimationListener(null);
		if (animation == mCollapse) {
			mCollapse = null;

			// The panel is hidden only once the slide ends; hiding it earlier would cut the slide
			// off.
			expanded.getRoot().setVisibility(View.GONE);
		} else if (animation == mExpand) {
			mExpand = null;
		}
	}

	public void expand() {
		expanded.getRoot().setVisibility(View.VISIBLE);

		// slide up from bottom
		mExpand = new TranslateAnimation(0, 0, expanded.getRoot().getHeight(), 0);
		mExpand.setDuration(600);
		// Keeps the panel at its end position after the animation finishes.
		mExpand.setFillAfter(true);
		mExpand.setAnimationListener(this);
		expanded.getRoot().startAnimation(mExpand);
	}

	public void collapse(boolean animated) {
		if (animated) {
			if (Ui.isVisible(expanded.getRoot())) {
				// No new collapse starts while one is running, so repeated taps do not restart the
				// slide.
				if (mCollapse == null) {
					//slide down to bottom
					mCollapse = new TranslateAnimation(0, 0, 0, expanded.getRoot().getHeight());
					mCollapse.setDuration(600);
					mCollapse.setAnimationListener(this);
					expanded.getRoot().startAnimation(mCollapse);
				}
			}
		} else {
			if (mCollapse != null) {
				// Stops any running slide and hides the panel at once.
				mCollapse.cancel();
			}
			expanded.getRoot().setVisibility(View.GONE);
		}
	}

	public void setDisplaying(boolean d) {
		setDisplayingThis(d);
	}

	private void setDisplayingThis(boolean d) {
		Ui.setDisplaying(this, d);
		// Keeps the strut handled by PlayerControlHelperKt in step with this view's visibility.
		PlayerControlHelperKt.updatePlayerControlStrutVisibility(this, d);
	}

	public void showBufferProgressAnimated(boolean decreasing) {
		// The cursor spans 0..30: a decreasing sweep counts 30 down to 0, an increasing one 0 up
		// to 30.
		final int from = decreasing ? 30 : 0;
		final int to = 30;
		final int defaultStep = 1;
		final int animationStep = decreasing ? -defaultStep : defaultStep;

		// The counter is atomic so the lambda below can step a value it captures but cannot
		// reassign.
		final AtomicInteger count = new AtomicInteger(from);
		// 31 ticks every 35 ms run about 1.1 s; one tick more than the range, so the cursor
		// reaches both of its ends and never passes them.
		final int timerPeriod = 35;
		final int timerLoopCount = 31;

		Observable.interval(timerPeriod, TimeUnit.MILLISECONDS)
				.observeOn(AndroidSchedulers.mainThread())
				.take(timerLoopCount)
				.doOnSubscribe(disposable -> {
					collapsed.progressBarBufferProgress.setVisibility(VISIBLE);
					expanded.holoCircularBufferProgress.setVisibility(VISIBLE);
				})
				.doOnTerminate(() -> {
					collapsed.progressBarBufferProgress.setVisibility(GONE);
					expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
				})
                .forEach(tick -> {
                    // getAndAdd returns the value before stepping. Increasing example: tick 0
                    // gives cursor 0 (0 %), tick 15 gives 15/30 = 0.5 (50 %), and the last tick
                    // gives 30/30 (100 %).
                    int cursor = count.getAndAdd(animationStep);
                    float progress = (float)cursor/(float)to;

                    // The linear bar takes an integer percent, while the circular view takes a
                    // fraction from 0 to 1.
                    int value = (int) (100.f * progress);
                    collapsed.progressBarBufferProgress.setProgress(value);
                    expanded.holoCircularBufferProgress.setProgress(progress);
                });
	}

	public void showLoadingIndicator(boolean aIndeterminate) {
		int loadingProgress;
		if (aIndeterminate) {
			// Example: a 45 % buffer gives loadingProgress 45 and progress 0.45.
			loadingProgress = App.getAudioService().getBufferedPercentage();
			float progress = loadingProgress / 100.f;

            // Full buffer: both views are filled, then hidden 400 ms later so the full state is
            // briefly visible, and polling stops here.
            if (progress >= 1) {
                collapsed.progressBarBufferProgress.setProgress(100);
                expanded.holoCircularBufferProgress.setProgress(1.0f);

                mHandler.postDelayed(() -> {
                    collapsed.progressBarBufferProgress.setVisibility(GONE);
                    expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
                }, 400);

                return;
            }

            // In this case only the collapsed bar changes; the circular view keeps whatever it
            // last showed.
            if (loadingProgress == 0) {// if 0, show hardware indeterminated bar
                if (!collapsed.progressBarBufferProgress.isIndeterminate()) {
                    collapsed.progressBarBufferProgress.setIndeterminate(true);
                }
                Ui.setVisibility(collapsed.progressBarBufferProgress, true);
            } else {
                if (collapsed.progressBarBufferProgress.isIndeterminate()) {
                    collapsed.progressBarBufferProgress.setIndeterminate(false);
                }

                collapsed.progressBarBufferProgress.setVisibility(VISIBLE);
                expanded.holoCircularBufferProgress.setVisibility(VISIBLE);

                collapsed.progressBarBufferProgress.setProgress(loadingProgress);
                expanded.holoCircularBufferProgress.setProgress(progress);
            }

			// Polls again after 100 ms, treating the player as still loading while it has started
			// but is neither playing nor paused. When that becomes false, the else branch resets
			// and hides both views, ending the loop.
			mHandler.postDelayed(() -> {
				Player player = App.getAudioService();
				boolean indeterminate = player.isStarted() 
                        && !player.isPlaying() 
                        && !player.isPaused();
				showLoadingIndicator(indeterminate);
			}, 100);

		} else { // stop looping
			collapsed.progressBarBufferProgress.setProgress(0);
			expanded.holoCircularBufferProgress.setProgress(0);

			// INVISIBLE keeps both views' layout space, whereas the timed sweep leaves the
			// collapsed bar GONE.
			collapsed.progressBarBufferProgress.setVisibility(INVISIBLE);
			expanded.holoCircularBufferProgress.setVisibility(INVISIBLE);
		}
	}

	public void displayCollapsedPlaybackControls(boolean aDisplayed) {
		Ui.setDisplaying(collapsed.playPauseContainer, aDisplayed);
	}

	public void setCollapsedPlayPauseButtonEnabled(boolean aEnabled) {
		collapsed.playPause.setEnabled(aEnabled);
	}

	public void setCollapsedPlayPauseButtonPlaying(boolean aPlaying) {
		int iconId = aPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
		// The expanded version below does the same for its own button but uses a different tint
		// color.
		String contentDescription = aPlaying ? getString(R.string.player_control_pause) : getString(R.string.player_control_play);
		
		Drawable icon = Ui.getMutableDrawable(getResources(), iconId);
		collapsed.playPause.setImageDrawable(icon);
		collapsed.playPause.setContentDescription(contentDescription);
		
		// The tint is reapplied because the icon drawable was just replaced.
		Ui.setTint(collapsed.playPause, R.color.compressed_play_pause_button_color);
	}

	public void setCollapsedSwitchToLiveVisible(boolean aVisible) {
		Ui.setVisibility(collapsed.switchToLive, aVisible);
		// The live button and the expand button share one slot, so exactly one of them is visible.
		Ui.setVisibility(collapsed.expand, !aVisible);
	}

	public void displayExpandedPlaybackControls(boolean displaying) {
		Ui.setDisplaying(expanded.playerControls, displaying);
	}

	public void setSeekBackwardButtonEnabled(boolean enabled) {
		setPlayerButtonEnabled(expanded.prev, enabled);
	}

	public void setExpandedStopButtonEnabled(boolean aEnabled) {
		setPlayerButtonEnabled(expanded.stop, aEnabled);
	}

	public void setExpandedPlayPauseButtonEnabled(boolean aEnabled) {
		expanded.playPause.setEnabled(aEnabled);
	}

	public void setExpandedPlayPauseButtonPlaying(boolean aPlaying) {
		int iconId = aPlaying ? R.drawable.ic_action_pause : R.drawable.ic_action_play;
		String contentDescription = aPlaying ? getString(R.string.player_control_pause) : getString(R.string.player_control_play);
		
		Drawable icon = Ui.getMutableDrawable(getResources(), iconId);
		expanded.playPause.setImageDrawable(icon);
		expanded.playPause.setContentDescription(contentDescription);
		
		Ui.setTint(expanded.playPause, R.color.player_control_normal);
	}

	public void setSeekForwardButtonEnabled(boolean enabled) {
		setPlayerButtonEnabled(expanded.next, enabled);
	}

	public void setExpandedSwitchToLiveDisplaying(boolean aEnable) {
		Ui.setDisplaying(expanded.switchToLive, aEnable);
	}

	public void displaySeekBarPanel(boolean displaying) {
		// The seek panel needs both the resource flag and the caller's request.
		Ui.setDisplaying(expanded.seek, Res.bool(R.bool.displayProgressBar) && displaying);
	}

	public void setPromptType(PlayerControlViewModel.PromptType promptType) {
		// NONE only hides the panel. LIVE and ON_DEMAND rebind the play button's click listener
		// each time, replacing the previous one.
		switch (promptType) {
			case NONE:
                promptBinding.promptPanel.setVisibility(GONE);
				break;
			case LIVE:
				showCollapsedPanelWithPromptForLive();
				break;
			case ON_DEMAND:
				showCollapsedPanelWithPromptForOnDemand();
				break;
		}
	}

	private void showCollapsedPanelWithPromptForOnDemand() {
        promptBinding.promptPlayButton.setOnClickListener(view -> {
            Player audioService = App.getAudioService();
			// Plays the segment held by the helper's enqueuer, then hides the prompt once playback
			// has been requested.
			Segment segment = PlayerControlHelper.Enqueuer.getEnqueuedSegment();
			audioService.playOnDemand(segment, null, true);
            promptBinding.promptPanel.setVisibility(GONE);
		});
        promptBinding.promptMessage.setText(R.string.press_play_to_start_on_demand);
        promptBinding.promptTitle.setText(R.string.nowplaying_ondemand_title);
        promptBinding.promptPanel.setVisibility(VISIBLE);
	}

	private void showCollapsedPanelWithPromptForLive() {
        promptBinding.promptPlayButton.setOnClickListener(view -> {
            PlayerControlHelper.playStationForQueue();
            promptBinding.promptPanel.setVisibility(GONE);
		});
        promptBinding.promptMessage.setText(R.string.press_play_to_start_live);
        // Unlike the on-demand prompt, the title comes from the current on-air title rather than a
        // fixed string.
        promptBinding.promptTitle.setText(NowPlayingSmallView.getOnAirTitle());
        promptBinding.promptPanel.setVisibility(VISIBLE);
	}
	
	private void setPlayerControlsTints() {
		OnTouchListener tintToggleListener =
                (v, event) -> {
                    ImageView imageView = (ImageView)v;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            Ui.setTint(imageView, R.color.player_control_pressed);
                            break;
                        case MotionEvent.ACTION_UP:
                            Ui.setTint(imageView, R.color.player_control_normal);
                            break;
                    }
                    // Returning false leaves the event unconsumed, so the buttons' click handling
                    // still runs after the tint change.
                    return false;
                };

		expanded.playPause.setOnTouchListener(tintToggleListener);
		expanded.stop.setOnTouchListener(tintToggleListener);
		expanded.next.setOnTouchListener(tintToggleListener);
		expanded.prev.setOnTouchListener(tintToggleListener);
	}

	private String getString(int aId) {
		return requireResources().getString(aId);
	}

	private Resources requireResources() {
		Resources res = getResources();
		// Fails fast with a NullPointerException instead of failing later inside getString.
		Objects.requireNonNull(res);
		return res;
	}

	public static boolean isPlayerCanBeShown(Station aStation) {
		// A started player is always shown, whatever the station; otherwise the station decides.
		return App.getAudioService().isStarted() || isStationCanBeShown(aStation);
	}
	
	public static boolean isStationCanBeShown(Station aStation) {
		if (aStation == null) return false;
		
		// Example: an unauthorised user with a station marked as authenticated live content gets
		// false even if it has streams. Otherwise the station needs at least one stream or a
		// schedule.
		boolean showAnyway = App.ctx().model().isUserAuthorized() || !aStation.isAuthenticatedLiveContent();
		boolean hasSchedule = Stations.hasSchedule(aStation);
		boolean hasStream = !aStation.getStreams().isEmpty();
		
		return showAnyway && (hasStream || hasSchedule);
	}

	
	/**
	 * Sets both color/image state and android:enabled flag for the given
	 * {@code aImageView}.
	 */
	private static void setPlayerButtonEnabled(ImageView aImageView, boolean aEnabled) {
		// Enabled state and tint are set together so a button's look always matches whether it can
		// be pressed.
		aImageView.setEnabled(aEnabled);
		Ui.setTint(aImageView,
				aEnabled ? R.color.player_control_normal : R.color.player_control_disabled);
	}
}
