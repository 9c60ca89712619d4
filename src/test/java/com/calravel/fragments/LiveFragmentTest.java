/*
 * Tests the live section of MainActivity against the stub: the channel bar, the news river page
 * and the automatic start of live audio. started() starts the stub, builds the activity and waits
 * until the bar shows two channels with the first selected; channels() repeats that wait when the
 * section is shown again. opened() pops the next started intent and reads the segment
 * SegmentDetailsActivity was asked to show. The assertions rely on the stub's data: station 2 has
 * no river items, while station 1 has tile rows and a segment running now.
 */
package com.calravel.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.widget.*;

import androidx.lifecycle.ViewModelProvider;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.component.RssItem;
import com.calravel.player.SbtPlayer.PlaybackState;
import com.calravel.pma.feature.main.presenter.NewsRiverPageViewModel;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;
import com.calravel.service.ProgramDataProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;

import java.time.ZonedDateTime;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class LiveFragmentTest {
    private MainActivity a;

    private LinearLayout started() {
        Looping.server();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
        // The activity is taken before setup() so that a player callback fired during setup, as in
        // the last test, finds the field already set.
        a = c.get();
        c.setup();
        return channels();
    }

    private LinearLayout channels() {
        // The bar does not exist until the fragment is in place, hence the null check.
        Looping.until(() -> {
            LinearLayout c = a.findViewById(R.id.channels);
            return c != null && c.getChildCount() == 2 && c.getChildAt(0).isSelected();
        });
        return a.findViewById(R.id.channels);
    }

    private Segment opened() {
        // Pops the intent, so each call consumes one started activity.
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(SegmentDetailsActivity.class.getName(), i.getComponent().getClassName());
        return new SegmentDetailsActivity.Launcher().copyFrom(i).segment();
    }

    @Test
    public void choosingAChannelReachesThePlayerBarAndThePage() {
        LinearLayout channels = started();
        Player player = App.getAudioService();
        Looping.until(player::isPlaying);
        ListView river = a.findViewById(R.id.river);
        // The river's count includes header views, so content has arrived only once the count
        // exceeds the headers.
        Looping.until(() -> river.getCount() > river.getHeaderViewsCount());
        // The second channel is station 2; the wait that follows lets the live audio switch to it.
        channels.getChildAt(1).performClick();
        // autoplay on switch: the live audio follows the chosen station
        Looping.until(() -> player.isPlaying() && player.getCurrentlyPlayingStation().getId() == 2);
        TextView message = a.findViewById(R.id.message);
        Looping.until(() -> message.isShown() && channels.getChildAt(1).isSelected());
        // Station 2's page has no items, so the message is shown and the river holds only its
        // headers.
        assertEquals("No data available.", message.getText().toString());
        assertEquals(river.getHeaderViewsCount(), river.getCount());
        assertFalse(channels.getChildAt(0).isSelected());
        assertEquals(2, App.getAudioService().getStation().getId());
        // The cast only works if the background is a ColorDrawable; the colour is compared as an
        // ARGB int.
        assertEquals(0xFFFFC107, ((ColorDrawable) a.findViewById(R.id.playPauseContainer).getBackground()).getColor());
        assertTrue(a.findViewById(R.id.player_control).isShown());
        // The switch also caches station 2's schedule, which arrives in the background.
        Looping.until(() -> ProgramDataProvider.cachedSchedule(2) != null);
    }

    @Test
    public void riverPageShowsTilesThenTheRiverAtTheRunningSegment() {
        started();
        ListView river = a.findViewById(R.id.river);
        // The view model is scoped to the fragment in R.id.content, so this is the same instance
        // that fragment uses.
        NewsRiverPageViewModel vm = new ViewModelProvider(a.getSupportFragmentManager().findFragmentById(R.id.content))
                .get(NewsRiverPageViewModel.class);
        // Five items plus a scroll position mean the river has loaded and picked the running
        // segment.
        Looping.until(() -> river.getCount() == 5 && vm.getScrollPos().getValue() != null);
        LinearLayout rows = (LinearLayout) river.getAdapter().getView(0, null, river);
        // In the tile block, children 1 and 3 are horizontal strips of tiles and child 2 is the
        // Concerts heading.
        LinearLayout featured = (LinearLayout) ((HorizontalScrollView) rows.getChildAt(1)).getChildAt(0);
        LinearLayout concerts = (LinearLayout) ((HorizontalScrollView) rows.getChildAt(3)).getChildAt(0);
        Looping.until(() -> featured.getChildCount() == 3 && concerts.getChildCount() == 2);
        assertEquals(4, rows.getChildCount());
        assertEquals("Concerts", ((TextView) rows.getChildAt(2)).getText().toString());
        RssItem tile = (RssItem) concerts.getChildAt(1);
        assertEquals("Piano Recital", tile.getTitleTextView().getText().toString());
        // Big-rect tiles are twice as wide as they are tall.
        int h = a.getResources().getDimensionPixelSize(R.dimen.big_rect_height);
        assertEquals(h, tile.findViewById(R.id.thumbnailContainer).getLayoutParams().height);
        assertEquals(2 * h, tile.findViewById(R.id.thumbnailContainer).getLayoutParams().width);
        tile.performClick();
        assertEquals("Piano Recital", opened().getTitle());

        // scrollPos counts data items only, so the header count is added to get the list position;
        // for example, 1 header and scrollPos 2 give position 3.
        int pos = river.getHeaderViewsCount() + vm.getScrollPos().getValue();
        Segment now = ((Segment.ShortInfo) river.getItemAtPosition(pos)).getSegment();
        assertEquals("City Council Update", now.getTitle());
        assertTrue(now.getStartDate().isBefore(ZonedDateTime.now()) && now.getEndDate().isAfter(ZonedDateTime.now()));
        // The filter control stays hidden on this page.
        assertFalse(a.findViewById(R.id.filter).isShown());
        river.performItemClick(null, pos, 0);
        assertEquals("City Council Update", opened().getTitle());
    }

    @Test
    public void liveAudioStartsByItselfOncePerStation() {
        // Every player state is recorded, so counting PREPARING shows whether live audio was
        // prepared more than once.
        List<PlaybackState> states = new ArrayList<>();
        String[] menuAtReady = {null};
        App.getAudioService().addCallback(new Player.Callback() {
            @Override
            public void onPlayerStateChanged(PlaybackState state, boolean playWhenReady) {
                states.add(state);
                if (state == PlaybackState.READY && playWhenReady) {
                    // Captures the first menu item's text at the moment playback is ready to play,
                    // to show that the live marker is already there by then.
                    menuAtReady[0] = ((TextView) ((LinearLayout) a.findViewById(R.id.menu_items)).getChildAt(0)).getText().toString();
                }
            }
        });
        started();
        Looping.until(() -> menuAtReady[0] != null);
        assertEquals("Live ♪", menuAtReady[0]);
        assertEquals(1, App.getAudioService().getStation().getId());
        a.showSection(OnDemandFragment.class.getName(), "On demand");
        // Playback is stopped while another section is shown, so the return to Live tests whether
        // it would start again for the same station.
        App.getAudioService().stop();
        a.showSection(LiveFragment.class.getName(), "Live");
        channels();
        // Exactly one PREPARING across the whole run means returning to Live did not prepare the
        // stream again.
        assertEquals(1, Collections.frequency(states, PlaybackState.PREPARING));
    }
}
