/*
 * Runs VideoPlayerActivity against media served by the stub, using the app's shared audio player.
 * Setup loads the stations and gives the player live data for the primary station, which is where
 * it returns after a video closes. The first test covers playback, pausing on screen off,
 * landscape layout, back and the app-close broadcast. The second covers YouTube links, an empty
 * path, the launcher's extras and a launcher that has only a path.
 */
package com.calravel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.view.View;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.view.WebActivity;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {
    Player p;
    String base;

    @Before
    public void start() {
        Looping.server();
        p = App.getAudioService();
        // Called only to load the station list, so getPrimaryStation on the next line has a
        // station to return.
        App.ctx().model().getStations();
        p.setLiveData(App.ctx().model().getPrimaryStation(), false);
        base = App.getStationsService().getBaseUrl();
    }

    /**
     * Builds the activity from the launcher's intent and runs it to resumed.
     */
    ActivityController<VideoPlayerActivity> open(VideoPlayerActivity.Launcher l) {
        return Robolectric.buildActivity(VideoPlayerActivity.class, l.intent(App.ctx())).setup();
    }

    /**
     * Metadata k=v and a single chapter at 1000 are the extras the second test reads back from an
     * intent.
     */
    VideoPlayerActivity.Launcher video(String path) {
        return new VideoPlayerActivity.Launcher().videoPath(path).videoTitle("Clip")
                .metadata(Collections.singletonMap("k", "v")).chapters(new long[]{1000});
    }

    @Test
    public void playsVideoUrlPausesOnScreenOffStopsOnBackAndOnAppClose() {
        VideoPlayerActivity a = open(video(base + "media/video-a.wav?seconds=120")).get();
        assertEquals(View.GONE, a.findViewById(R.id.cover_panel).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.video_panel).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.cast_button).getVisibility());
        Looping.until(p::isPlaying);
        // The screen-off broadcast reaches the activity, which pauses the shared player.
        a.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Looping.until(p::isPaused);
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // A landscape configuration hides the video details panel.
        a.onConfigurationChanged(land);
        assertEquals(View.GONE, a.findViewById(R.id.videoDetails).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
        // After back, the player is started again in live mode, on the live data set in setup.
        assertTrue(p.isLiveMode() && p.isStarted());

        Segment s = new Segment();
        s.setTitle("Episode");
        s.setVideoUrl(base + "media/video-b.wav?seconds=120");
        // A video launched with a segment makes the player report that segment as its current one.
        open(video(s.getVideoUrl()).segment(s));
        Looping.until(() -> p.isPlaying() && s.equals(p.getSegment()));
        // The close event is sent as a broadcast limited to the app's package; once it is
        // received, the player stops.
        App.ctx().sendBroadcast(new Intent("close-application-event").setPackage(App.ctx().getPackageName()));
        Looping.until(() -> !p.isStarted());
    }

    @Test
    public void youtubeNotPlayableAndEmptyPathBranches() {
        String yt = "https://www.youtube.com/watch?v=abc";
        // Only create() runs: a YouTube URL as the path finishes the activity and hands the URL to
        // an ACTION_VIEW intent.
        VideoPlayerActivity a = Robolectric.buildActivity(VideoPlayerActivity.class, video(yt).intent(App.ctx())).create().get();
        assertTrue(a.isFinishing());
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(yt), view.getData());

        Segment s = new Segment();
        s.setVideoUrl(yt);
        // A segment whose video is on YouTube brings up the cover panel, and its play icon opens
        // WebActivity instead of playing.
        VideoPlayerActivity b = open(video(base + "media/v.wav").segment(s)).get();
        Looping.until(() -> b.findViewById(R.id.cover_panel).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.play_icon).performClick();
        Intent web = shadowOf(b).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());

        // An empty path shows a toast instead of playing.
        open(video(""));
        assertEquals("There is no video to play", ShadowToast.getTextOfLatestToast());

        // from() rebuilds a launcher from an intent; childSecurity reads true although it was
        // never set, and adTagUrl is null.
        VideoPlayerActivity.Launcher l = VideoPlayerActivity.Launcher.from(video(base).intent(App.ctx()));
        assertTrue(l.childSecurity());
        assertEquals("v", l.metadata().get("k"));
        assertEquals(1000, l.chapters()[0]);
        assertNull(l.adTagUrl());

        // A launcher with only a path, and no title or extras, still plays.
        open(new VideoPlayerActivity.Launcher().videoPath(base + "media/plain.wav"));
        Looping.until(p::isPlaying);
    }
}
