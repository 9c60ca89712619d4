/*
 * Tests the seek bar nested in the player control fragment, found by its "SeekBarFragment" tag in
 * the child fragment manager. Setup mirrors the control bar test: launch MainActivity, wait for a
 * station, idle, then stop playback. On-demand playback should give a bar measured in seconds with
 * drag-to-seek. Live playback shows "LIVE" near the live edge, driven by SeekBarViewModel, whose
 * values the test then sets directly.
 */
package com.calravel.pma.feature.player.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.player.presenter.SeekBarViewModel;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SeekBarFragmentTest {
    MainActivity a;
    Player p;
    SeekBar bar;
    TextView left, right;

    @Before
    public void start() {
        Looping.server();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        p = App.getAudioService();
        Looping.until(() -> p.getStation() != null);
        Looping.idleFor(300);
        p.stop();
        Fragment pc = a.getSupportFragmentManager().findFragmentById(R.id.player_control);
        View v = pc.getChildFragmentManager().findFragmentByTag("SeekBarFragment").requireView();
        bar = v.findViewById(R.id.bar);
        left = v.findViewById(R.id.textLeft);
        right = v.findViewById(R.id.textRight);
    }

    @Test
    public void barShowsOnDemandTimeInSecondsAndDraggingSeeks() {
        assertFalse(bar.isEnabled());
        Segment s = PlayerControlFragmentTest.segment("ep-bar");
        p.playOnDemand(s, null, true);
        // The 120 s file gives a bar maximum of 120 and a right label of "2:00", so progress is
        // counted in whole seconds.
        Looping.until(() -> bar.getMax() == 120 && "2:00".contentEquals(right.getText()));
        assertTrue(bar.isEnabled());
        // Secondary progress reaches the full 120 seconds.
        assertEquals(120, bar.getSecondaryProgress());
        p.pause();
        Looping.until(p::isPaused);
        // A drag is replayed by calling the bar's registered listener around setProgress(30); the
        // seek happens on stop tracking, and the left label then follows as "0:30".
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30);
        drag.onStopTrackingTouch(bar);
        Looping.until(() -> "0:30".contentEquals(left.getText()));
        assertEquals(30, bar.getProgress());
    }

    @Test
    public void liveShowsLiveNearTheEdgeAndTimesFormatAsClock() {
        p.playLive();
        Looping.until(() -> p.isPlaying() && "LIVE".contentEquals(right.getText()));
        assertEquals(View.INVISIBLE, left.getVisibility());
        // The ViewModel is taken from the activity, so it is the same instance the fragment
        // observes.
        SeekBarViewModel vm = new ViewModelProvider(a).get(SeekBarViewModel.class);
        assertEquals(1, (int) vm.seekBarState.getValue());
        // After stopListen the ViewModel no longer takes player updates, so values set by hand are
        // not overwritten.
        vm.stopListen();
        // rightText holds a negative offset behind live in ms: -5000 still counts as live, -6000
        // becomes 6 s shown as "-0:06", and -1 clears the label.
        vm.rightText.setValue(-5000L);
        assertEquals("LIVE", right.getText().toString());
        vm.rightText.setValue(-6000L);
        assertEquals("-0:06", right.getText().toString());
        vm.rightText.setValue(-1L);
        assertEquals("", right.getText().toString());
        // ChainFormatter takes seconds: 59 gives "0:59", and 3725 is 1 h 2 min 5 s, which gives
        // "1:02:05" with an hour field that 59 does not get.
        assertEquals("0:59", ChainFormatter.format(59));
        assertEquals("1:02:05", ChainFormatter.format(3725));
    }
}
