/*
 * Drives the ExoPlayer-based on-demand audio engine against media from the local test server. The
 * engine is observed only through the listener installed in engine(), which records the latest
 * item index and playback state in fields the tests poll. One test checks that seeks outside the
 * item are clamped. The other counts player errors through a wrapped ExoPlayer factory to check
 * three things: the retry count and spacing, that stop cancels a pending retry, and that a failing
 * item finally lets the next item play.
 */
package com.calravel.player.local;

import static org.junit.Assert.*;

import android.net.Uri;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.player.Config;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.SbtPlayer;
import com.calravel.player.SbtPlayerException;
import com.calravel.player.base.SbtPlayerBase;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.PlaybackException;
import com.google.android.exoplayer2.Player;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SbtPlayerExoAudioOnDemandTest {
    /**
     * Starts at -1 so that no item counts as reported until the listener sets it.
     */
    int index = -1;
    SbtPlayer.PlaybackState state;

    @Before
    public void server() {
        Looping.server();
    }

    SbtPlayerExoAudioOnDemand engine() {
        SbtPlayerExoAudioOnDemand e = new SbtPlayerExoAudioOnDemand(RuntimeEnvironment.getApplication());
        e.setListener(new SbtPlayerBase.Listener() {
            public void onItemChanged(int i) { index = i; }
            public void onStateChanged(SbtPlayer.PlaybackState s, boolean play) { state = s; }
            public void onError(SbtPlayerException error) { }
        });
        return e;
    }

    /**
     * The seconds query parameter sets the length of the generated wav, which the 60 s duration
     * check relies on.
     */
    static SbtMediaItem item(String path) {
        return SbtMediaItem.builder().setUri(Uri.parse(App.getStationsService().getBaseUrl() + path)).build();
    }

    @Test
    public void seeksAreClampedIntoTheItem() {
        SbtPlayerExoAudioOnDemand e = engine();
        e.setItems(Arrays.asList(item("media/clamp.wav?seconds=60")), false);
        Looping.until(() -> state == SbtPlayer.PlaybackState.READY);
        // Allows 50 ms of slack around the 60 s asked for in the query.
        assertEquals(60000, e.getDuration(), 50);
        // A negative seek lands at 0, and a seek 5 s past the end lands on the duration, within 1
        // ms.
        e.seekTo(-500);
        assertEquals(0, e.getPosition());
        e.seekTo(e.getDuration() + 5000);
        assertEquals(e.getDuration(), e.getPosition(), 1);
    }

    @Test
    public void failingItemIsRetriedThenReportedEndedSoTheNextPlaysAndStopCancelsTheRetry() {
        List<Long> errors = new ArrayList<>();
        // Swaps the global factory only while engine() runs, so the ExoPlayer created then gets a
        // listener that time-stamps every error. The finally restores the stock factory even if
        // construction throws.
        SbtPlayer.ExoPlayerFactory before = SbtPlayer.GLOBAL_CONFIG.internalOnDemandExoPlayerFactory;
        SbtPlayer.GLOBAL_CONFIG.internalOnDemandExoPlayerFactory = c -> {
            ExoPlayer x = before.apply(c);
            x.addListener(new Player.Listener() {
                public void onPlayerError(PlaybackException error) { errors.add(System.currentTimeMillis()); }
            });
            return x;
        };
        SbtPlayerExoAudioOnDemand e;
        try {
            e = engine();
        } finally {
            SbtPlayer.GLOBAL_CONFIG.internalOnDemandExoPlayerFactory = before;
        }
        // A default Config supplies the retry delay and the attempt count that the assertions
        // below compare against.
        Config config = new Config.Builder().build();
        // A page that is not audio fails. After the first error, stop() must cancel the scheduled
        // retry, so idling past the retry delay adds no further error.
        e.setItems(Arrays.asList(item("site/not-audio")), true);
        Looping.until(() -> errors.size() == 1);
        e.stop();
        Looping.idleFor(config.timeToWaitBeforeConnectionRetry + 500);
        assertEquals(1, errors.size());
        errors.clear();
        // With a next item queued, the failing item errors 1 + maxRetryAttemptsCount times before
        // index 1 plays; for example, 3 retries give 4 errors, and so 3 gaps are checked.
        e.setItems(Arrays.asList(item("site/not-audio"), item("media/next.wav")), true);
        Looping.until(() -> index == 1);
        assertEquals(1 + config.maxRetryAttemptsCount, errors.size());
        for (int i = 1; i < errors.size(); i++) {
            // Each gap between errors must be at least the retry delay, less 100 ms of slack.
            assertTrue(errors.get(i) - errors.get(i - 1) >= config.timeToWaitBeforeConnectionRetry - 100);
        }
        Looping.until(() -> state == SbtPlayer.PlaybackState.ENDED);
    }
}
