package com.calravel.pma.feature.player.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.databinding.FragmentPlayerSeekBarBinding;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.pra.player.Player;

/**
 * Shows the player seek bar with its time labels and seeks the player when the user moves the slider.
 * The state of the bar and the labels comes from SeekBarViewModel, shared with the hosting activity.
 */
public class SeekBarFragment extends Fragment{
	public static final String TAG = "SeekBarFragment";

	/**
	 * Valid only between onCreateView and onDestroyView; the observers use the view lifecycle
	 * owner, so they never run while this is null.
	 */
	private FragmentPlayerSeekBarBinding vb;
	private SeekBarViewModel vm;
	private final SeekBar.OnSeekBarChangeListener onProgressSeekBarChanged = new SeekBarChangeListener();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Scoped to the activity, so every fragment of that activity gets the same
		// SeekBarViewModel instance.
		vm = new ViewModelProvider(requireActivity())
				.get(SeekBarViewModel.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return (vb = FragmentPlayerSeekBarBinding.inflate(inflater, container, false)).getRoot();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		vb.bar.setOnSeekBarChangeListener(onProgressSeekBarChanged);

		LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();
		// Observing with the view lifecycle owner drops these observers on onDestroyView, so a
		// recreated view never gets duplicate observers.
		vm.seekBarState.observe(viewLifecycleOwner, this::setSeekBarState);
		vm.seekCurrentPos.observe(viewLifecycleOwner, this::setSeekCurrentPos);
		vm.seekMaxPos.observe(viewLifecycleOwner, this::setSeekMaxPos);
		vm.seekAvailablePos.observe(viewLifecycleOwner, this::setSeekAvailablePos);
		vm.rightText.observe(viewLifecycleOwner, this::setRightText);
		vm.leftText.observe(viewLifecycleOwner, this::setLeftText);
		vm.seekTextColor.observe(viewLifecycleOwner, color -> {  // text color of both time labels
			vb.textLeft.setTextColor(color);
			vb.textRight.setTextColor(color);
		});

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Cleared so the fragment does not keep the destroyed view hierarchy while it sits on the
		// back stack.
		vb = null;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Listening is tied to onStart/onStop, so the bar gets no player updates while the
		// fragment is not visible.
		vm.startListen();
	}

	@Override
	public void onStop() {
		super.onStop();
		vm.stopListen();
	}

	private class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
		/*
			Progress is changing on time from playback, not only when a user moves slider
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			/*
				Progress is never allowed past the available (secondary) position
			 */
			if(seekBar.getProgress() > seekBar.getSecondaryProgress()){
				// This calls onProgressChanged again, but the progress then equals the secondary
				// progress, so the clamp ends there.
				seekBar.setProgress(seekBar.getSecondaryProgress());
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			/*
				While the user drags the slider, the viewmodel stops pushing
				player timeline updates to the seekbar.
			 */
			vm.setListenToTimelineChange(false);
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			/*
				Seek to the moved position and resume timeline updates
			 */
			App.getAudioService().seekTo(s2ms(seekBar.getProgress()));
			vm.setListenToTimelineChange(true);
		}
	}

	private void setSeekBarState(int seekBarState) {
		// State 0 disables the bar, and any other value enables it.
		vb.bar.setEnabled(seekBarState != 0);   // see viewmodel implementation for details
		/*
			Only in state 2 touches reach the seekbar; otherwise they are swallowed.
		 */
		vb.bar.setOnTouchListener(seekBarState == 2 ? null : new DummyOnTouch());
	}

	private void setSeekCurrentPos(Long progress) {
		vb.bar.setProgress(ms2s(progress));
	}

	private void setSeekMaxPos(long max) {
		// A negative maximum is ignored and the previous maximum is kept.
		if (max < 0) {
			return;
		}

		int maxS = ms2s(max);
		// setMax is called only when the whole-second value actually changes.
		if (vb.bar.getMax() != maxS) {
			vb.bar.setMax(maxS);
		}
	}

	private void setSeekAvailablePos(Long avail) {
		int availS = ms2s(avail);
		if (availS != vb.bar.getSecondaryProgress()) {
			vb.bar.setSecondaryProgress(availS);
		}
	}

	private void setLeftText(Long ms) {
		boolean isVisible = ms >= 0;
		Ui.setVisibility(vb.textLeft, isVisible);

		if (isVisible) {
			// Only values of zero or more are formatted; a negative value hides the left label.
			vb.textLeft.setText(ChainFormatter.format(ms2s(ms)));
		}
	}

	private void setRightText(Long ms) {
		// Only exactly -1 clears the label; other negative values are formatted like any other
		// time.
		if (ms==-1) {
			vb.textRight.setText("");
			return;
		}
		/*
			In live mode the "LIVE" word is shown when playback is
			within 5 seconds of the live position
		 */
		Player player = App.getAudioService();
		if (player.isLiveMode()) {
			long ms_abs = Math.abs(ms);

			vb.textRight.setText(
					ms_abs <= 5*1000
							? getString(R.string.player_control_live) //"LIVE"
							: ChainFormatter.format(ms2s(ms))
			);
		} else {
			// sometimes in onDemand mode duration is not set in the time of
			// seekbar to be initialized and remains equal to 0. maybe it is a bug but let's update
			// seekbar duration here. Maybe it is redundant.

			if (player.isStarted()) {
				// Here the secondary progress is set to the full duration, so dragging is limited
				// by the duration and not by a stale value.
				this.setSeekAvailablePos(player.getDuration());
			}
			vb.textRight.setText(ChainFormatter.format(ms2s(ms)));
		}
	}

	/*
		Supplement tools
	 */
	static int ms2s(long ms) {
		// Truncates toward zero: 1999 ms gives 1 and -1500 ms gives -1. Values over about 24.8
		// days overflow int.
		return (int) (ms / 1000);
	}

	static long s2ms(int s) {
		// The cast to long comes before the multiply, so large second counts do not overflow int.
		return 1000 * (long)s;
	}

	static class DummyOnTouch implements View.OnTouchListener {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
	}
}
