/*
 * Checks the side menu: its items switch the content fragment and the title, and the ♪ marker
 * follows what is playing. The first test opens sections by clicking menu entries. It then plays
 * an episode through the audio service and moves the marker between On demand and News using the
 * segment's news-feed flag. The second calls canDisplayNowPlaying on menu items directly to show
 * which keys may carry the marker.
 */
package com.calravel.fragments;

import static com.calravel.adapters.ExpandedMenuAdapterKt.canDisplayNowPlaying;
import static com.calravel.fragments.MenuFragment.PlayingSource.*;
import static org.junit.Assert.*;

import android.widget.*;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.news.NewsFragment;
import com.calravel.pma.app.navigation.MenuItem;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.rbm.data.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class MenuFragmentTest {

    @Test
    public void menuShowsSectionsAndMarksThePlayingOne() {
        // The stub's base URL serves the episode audio used below.
        String base = Looping.server().baseUrl();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout menu = a.findViewById(R.id.menu_items);
        menu.getChildAt(1).performClick();
        // The fragment replacement lands later, so the looper runs until it does.
        Looping.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof OnDemandFragment);
        assertEquals("On demand", a.getTitle().toString());
        menu.getChildAt(2).performClick();
        Looping.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.content) instanceof NewsFragment);

        Segment episode = new Segment();
        episode.setAudioUrl(base + "media/ep-1.wav");
        App.getAudioService().playOnDemand(episode, null, true);
        // The menu marker is refreshed through the static updateNowPlayingOnDemand after playback
        // starts.
        MenuFragment.updateNowPlayingOnDemand(episode);
        assertEquals("Live|On demand ♪|News", texts(menu));
        // With the news-feed flag set, the same episode moves the marker to News.
        episode.setNewsFeed(true);
        MenuFragment.updateNowPlayingOnDemand(episode);
        assertEquals("Live|On demand|News ♪", texts(menu));
    }

    @Test
    public void nowPlayingMarkerNeedsAnUnqualifiedKeyOfThePlayingSection() {
        MenuItem live = new MenuItem(LiveFragment.class.getName(), "Live");
        // The marker needs a playing source that matches the item's section.
        assertTrue(canDisplayNowPlaying(live, LIVE));
        assertFalse(canDisplayNowPlaying(live, ON_DEMAND));
        // A null source shows no marker.
        assertFalse(canDisplayNowPlaying(live, null));
        // A key with an @ suffix gets no marker, even for the live section.
        assertFalse(canDisplayNowPlaying(new MenuItem(LiveFragment.class.getName() + "@jazz", "Jazz"), LIVE));
        // An upper-cased key still matches, so the key comparison ignores case.
        assertTrue(canDisplayNowPlaying(new MenuItem(NewsFragment.class.getName().toUpperCase(), "News"), NEWS));
    }

    private static String texts(LinearLayout menu) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < menu.getChildCount(); i++) {
            // Joins the item texts with "|" so the whole menu can be compared as one string.
            s.append(i == 0 ? "" : "|").append(((TextView) menu.getChildAt(i)).getText());
        }
        return s.toString();
    }
}
