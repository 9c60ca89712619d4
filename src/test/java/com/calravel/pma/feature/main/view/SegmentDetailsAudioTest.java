/*
 * Walks through playing a segment's audio from the details screen. The main screen's station
 * playback is started, then stopped, and a two-segment queue is set on the audio service. The
 * details activity enqueues the first segment without starting playback, and the prompt panel's
 * play button starts it. The 3 s first segment then gives way to the second, which shows the queue
 * continues. The last two calls reset the shared Enqueuer and visibility state.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.*;

import android.view.View;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.player.view.PlayerControlHelper;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsAudioTest {

    /**
     * The audio URL asks the server for a wav of the given length in seconds; the episode page URL
     * uses the same name.
     */
    static Segment segment(String name, int seconds) {
        Segment s = new Segment();
        s.setTitle(name);
        s.setUrl(App.getStationsService().getBaseUrl() + "episodes/" + name);
        s.setAudioUrl(App.getStationsService().getBaseUrl() + "media/" + name + ".wav?seconds=" + seconds);
        return s;
    }

    @Test
    public void segmentAudioIsQueuedThenTheBarPromptPlaysItAndTheProgramContinues() {
        Looping.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Player p = App.getAudioService();
        // Waits for the main screen to start a station and lets it run briefly, then stops it, so
        // the queue is set on a stopped player.
        Looping.until(() -> p.getStation() != null);
        Looping.idleFor(300);
        p.stop();
        Segment s1 = segment("ep-d1", 3), s2 = segment("ep-d2", 120);
        // as an episode row of a program's list: the queue is set, then the details screen opens
        p.setSegments(Arrays.asList(s1, s2), null);
        SegmentDetailsActivity details = Robolectric.buildActivity(SegmentDetailsActivity.class,
                SegmentDetailsActivity.launcher(s1).intent(main)).setup().get();
        Looping.until(() -> s1.equals(PlayerControlHelper.Enqueuer.getEnqueuedSegment()));
        // Opening details only enqueues; nothing plays until the prompt is used.
        assertFalse(p.isStarted());
        View prompt = details.findViewById(R.id.promptPanel);
        Looping.until(prompt::isShown);
        details.findViewById(R.id.promptPlayButton).performClick();
        Looping.until(() -> s1.equals(p.getSegment()) && p.isPlaying());
        // The 3 s first segment ends, and the second plays without further action.
        Looping.until(() -> s2.equals(p.getSegment()) && p.isPlaying());
        PlayerControlHelper.Enqueuer.setEnqueuedSegment(null);
        PlayerControlHelper.forceOnDemandVisibility(false);
    }
}
