/*
 * Drives the player control bar inside a real MainActivity against the server from
 * Looping.server() and the app-wide player. @Before waits for the main screen to give the player a
 * station, idles 300 ms for startup work, then stops playback, so every test begins with a stopped
 * player. Tests click the collapsed and expanded controls, the enqueued-segment prompt and the
 * seek buttons. They check both the player's state and the bar's widgets, polling with
 * Looping.until wherever the player reacts asynchronously.
 */
package com.calravel.pma.feature.player.view;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlFragmentTest {
    Player p;
    PlayerControl bar;
    long pos;

    @Before
    public void start() {
        Looping.server();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        p = App.getAudioService();
        Looping.until(() -> p.getStation() != null);
        Looping.idleFor(300);
        p.stop();
        // The fragment's root view is the PlayerControl itself, so it is cast directly.
        bar = (PlayerControl) a.getSupportFragmentManager().findFragmentById(R.id.player_control).getView();
    }

    /**
     * Builds an on-demand segment whose page and audio URLs point at the test server; the
     * seconds=120 query gives a two-minute file, which SeekBarFragmentTest relies on when it
     * expects a maximum of 120 and "2:00".
     */
    static Segment segment(String name) {
        Segment s = new Segment();
        s.setTitle(name);
        s.setUrl(App.getStationsService().getBaseUrl() + "episodes/" + name);
        s.setAudioUrl(App.getStationsService().getBaseUrl() + "media/" + name + ".wav?seconds=120");
        return s;
    }

    /**
     * The play/pause button's content description, "Play" or "Pause", is read as the state the
     * button shows.
     */
    String icon() {
        return bar.collapsed.playPause.getContentDescription().toString();
    }

    @Test
    public void barPlaysPausesResumesAndStopsTheLiveStream() {
        assertEquals("Play", icon());
        bar.collapsed.playPause.performClick();
        // The click starts live playback synchronously; while it buffers, the progress bar is
        // visible and the button stays disabled until playing begins.
        assertTrue(p.isLiveMode() && p.isStarted());
        assertEquals(View.VISIBLE, bar.collapsed.progressBarBufferProgress.getVisibility());
        assertFalse(bar.collapsed.playPause.isEnabled());
        Looping.until(p::isPlaying);
        assertTrue(bar.collapsed.playPause.isEnabled());
        assertEquals("Pause", icon());
        bar.collapsed.playPause.performClick();
        Looping.until(() -> p.isPaused() && "Play".equals(icon()));
        bar.collapsed.playPause.performClick();
        Looping.until(p::isPlaying);
        // A long press is built by hand: ACTION_DOWN, then idling past the long-press timeout with
        // a 200 ms margin, then ACTION_UP with the same down time. On a playing stream this stops
        // playback rather than pausing it.
        long t = SystemClock.uptimeMillis();
        bar.collapsed.playPause.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Looping.idleFor(ViewConfiguration.getLongPressTimeout() + 200);
        bar.collapsed.playPause.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        Looping.idleFor(200);
        assertFalse(p.isStarted());
        bar.collapsed.playPause.performClick();
        Looping.until(p::isPlaying);
        // The expanded stop button stops at once and then disables itself, since nothing is left
        // to stop.
        bar.expanded.stop.performClick();
        assertFalse(p.isStarted());
        assertEquals("Play", icon());
        assertFalse(bar.expanded.stop.isEnabled());
    }

    @Test
    public void barSwitchesFromOnDemandToLiveAndPlaysTheQueuedSegmentFromItsPrompt() {
        Segment s = segment("ep-prompt");
        // Setting a segment on the Enqueuer makes the prompt panel appear asynchronously; pressing
        // its play button hides the panel at once and plays that segment on demand.
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(s);
        Looping.until(() -> bar.promptBinding.promptPanel.getVisibility() == View.VISIBLE);
        assertEquals("Press play to start the program", bar.promptBinding.promptMessage.getText().toString());
        bar.promptBinding.promptPlayButton.performClick();
        assertEquals(View.GONE, bar.promptBinding.promptPanel.getVisibility());
        Looping.until(p::isPlaying);
        assertTrue(p.isOnDemandMode());
        assertEquals(s, p.getSegment());
        // While on-demand audio plays, the collapsed switch-to-live button is INVISIBLE, keeping
        // its layout space, and turns VISIBLE only once playback is paused.
        assertEquals(View.INVISIBLE, bar.collapsed.switchToLive.getVisibility());
        bar.collapsed.playPause.performClick();
        Looping.until(() -> p.isPaused() && bar.collapsed.switchToLive.getVisibility() == View.VISIBLE);

        // Switching starts live playback synchronously and hides the expanded switch button
        // entirely (GONE).
        bar.collapsed.switchToLive.performClick();
        assertTrue(p.isLiveMode() && p.isStarted());
        assertEquals(View.GONE, bar.expanded.switchToLive.getVisibility());
        Looping.until(p::isPlaying);
        assertEquals(View.INVISIBLE, bar.collapsed.switchToLive.getVisibility());

        // Enqueueing the same segment again shows the prompt again; cancel dismisses it without
        // leaving live mode.
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(s);
        Looping.until(() -> bar.promptBinding.promptPanel.getVisibility() == View.VISIBLE);
        bar.promptBinding.cancel.performClick();
        assertEquals(View.GONE, bar.promptBinding.promptPanel.getVisibility());
        assertTrue(p.isLiveMode());
        // The Enqueuer is static, so the segment is cleared here to keep it from showing a prompt
        // in later tests.
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(null);
    }

    @Test
    public void expandedBarSeeksOnDemandWithinTheTimelineAndHidesCast() {
        assertEquals(View.GONE, bar.expanded.mediaRouteButton.getVisibility());
        bar.collapsed.expand.performClick();
        assertEquals(View.VISIBLE, bar.expanded.getRoot().getVisibility());
        // The listener keeps only the position argument; setSegments(null, null) clears any
        // segment list before the single segment is played.
        p.registerOnTimelineChangeListener((at, a, d, b, buf, c) -> pos = at);
        p.setSegments(null, null);
        p.playOnDemand(segment("ep-seek"), null, true);
        Looping.until(p::isPlaying);
        p.pause();
        Looping.until(p::isPaused);
        // At 20 s into the 120 s file there is 20 s behind and 100 s ahead, more than either step,
        // so both seek buttons enable.
        p.seekTo(20000);
        Looping.until(() -> bar.expanded.next.isEnabled() && bar.expanded.prev.isEnabled());
        // For the 120 s file, at is 80000. Next moves to 110000 (30 s forward), leaving 10000
        // ahead, which is not enough for another step, so next disables. Prev then moves back 10 s
        // to 100000. The 500 ms tolerance absorbs playback drift.
        long at = p.getDuration() - 40000;
        p.seekTo(at);
        bar.expanded.next.performClick();
        Looping.until(() -> Math.abs(pos - (at + 30000)) < 500);
        Looping.until(() -> !bar.expanded.next.isEnabled());
        bar.expanded.prev.performClick();
        Looping.until(() -> Math.abs(pos - (at + 20000)) < 500);
        bar.expanded.playPause.performClick();
        Looping.until(p::isPlaying);
        // collapse hides the expanded panel synchronously.
        bar.collapse(false);
        assertEquals(View.GONE, bar.expanded.getRoot().getVisibility());
    }
}
