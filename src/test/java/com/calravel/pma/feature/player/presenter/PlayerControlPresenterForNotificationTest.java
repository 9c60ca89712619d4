/*
 * The test class itself is the view for the notification presenter. Control callbacks record the
 * last requested button state in last, and seek callbacks record the button states in back and
 * forward, so assertions read what the presenter asked the view to show. The first test feeds
 * timeline values straight into the presenter; the second drives real on-demand playback from the
 * server started by Looping.server().
 */
package com.calravel.pma.feature.player.presenter;

import static org.junit.Assert.*;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlPresenterForNotificationTest implements Player.View.StandardControls, Player.View.FfRwControls {
    String last = "";
    /**
     * Boxed Booleans stay null until the presenter calls the setters, so assertEquals(false, back)
     * also proves the call was made.
     */
    Boolean back, forward;

    public void goStart() { last = "start"; }
    public void goPlay() { last = "play"; }
    public void goPause() { last = "pause"; }
    public void goStop() { last = "stop"; }
    public void showDisabledPause() { last = "disabled"; }
    public void setSeekBkwdButtonEnabled(boolean e) { back = e; }
    public void setSeekFrwdButtonEnabled(boolean e) { forward = e; }

    @Test
    public void seekButtonsNeedMoreThanTheirStepOfTimeline() {
        PlayerControlPresenterForNotification pr = new PlayerControlPresenterForNotification(this, null, this, null);
        // Each seek button needs strictly more timeline than its step. At position 10000 of 40000
        // there is exactly 10000 behind and 30000 ahead, and both stay off; adding one ms to each
        // margin (10001 of 40002) turns both on.
        pr.onTimelineChange(10000, true, 0, false, 40000, false);
        assertEquals(false, back);
        assertEquals(false, forward);
        pr.onTimelineChange(10001, true, 0, false, 40002, false);
        assertEquals(true, back);
        assertEquals(true, forward);
    }

    @Test
    public void toggleStartsPausesResumesAndRefreshShowsTheState() {
        Looping.server();
        Player p = App.getAudioService();
        Segment s = new Segment();
        s.setTitle("Episode");
        s.setAudioUrl(App.getStationsService().getBaseUrl() + "media/ep-t.wav?seconds=120");
        p.playOnDemand(s, null, false);
        PlayerControlPresenterForNotification pr = new PlayerControlPresenterForNotification(this, null, this, null);
        pr.onViewLifecycleStart();
        // playOnDemand with false leaves the segment loaded but paused, and once started the
        // presenter reports that state through goPause.
        Looping.until(p::isPaused);
        assertEquals("pause", last);
        pr.doTogglePlayPause();
        Looping.until(() -> p.isPlaying() && last.equals("play"));
        pr.doTogglePlayPause();
        Looping.until(() -> p.isPaused() && last.equals("pause"));
        pr.doStop();
        assertEquals("stop", last);
        // After a stop, the toggle reports goStart synchronously, and goPlay follows only once
        // playback is actually running.
        pr.doTogglePlayPause();
        assertEquals("start", last);
        Looping.until(() -> p.isPlaying() && last.equals("play"));
        // Once the view lifecycle is stopped, the player's stop is no longer relayed and last
        // stays "play" until refreshViewState pulls the current state.
        pr.onViewLifecycleStop();
        p.stop();
        assertEquals("play", last);
        pr.refreshViewState();
        assertEquals("stop", last);
    }
}
