/*
 * Exercises the news section of the main screen against the local test server that
 * Looping.server() starts. Each UI test builds a MainActivity and opens the news fragment by class
 * name. It then polls until the expandable list has the expected number of groups and the progress
 * bar is gone, and asserts on groups, clicks and started intents. The last test calls
 * LiveFeeds.fetchNews directly on server feed URLs to check how feed items become segments and how
 * the count arguments limit them.
 */
package com.calravel.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.data.LiveFeeds;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.main.view.StreamPickerAdapter;
import com.calravel.rbm.data.NewsFeed;
import com.calravel.rbm.data.Segment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * Server URL prefix, set before every test; feed paths such as feeds/gone.rss are appended to
     * it.
     */
    private String base;
    private MainActivity main;
    private ExpandableListView list;

    @Before
    public void server() {
        base = Looping.server().baseUrl();
        // Puts the news picker back on its first entry, so a selection left by another test (such
        // as the tab click below) does not change which news loads.
        StreamPickerAdapter.getNewsInstance().setSelectedIndex(0);
    }

    /**
     * Waits for three conditions together: the list exists, its adapter reports exactly the given
     * number of groups, and the progress bar is GONE. The list is assigned inside the lambda so
     * later assertions can use it.
     */
    private void openNews(int groups) {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.showSection(NewsFragment.class.getName(), "News");
        Looping.until(() -> (list = main.findViewById(R.id.newsList)) != null
                && list.getExpandableListAdapter().getGroupCount() == groups
                && main.findViewById(R.id.progressBar).getVisibility() == View.GONE);
    }

    @Test
    public void newsTabsFeedsArticlesAndCategories() {
        // Two groups are expected for the default selection: group 0 is Local News, and child 1 of
        // group 1 is Opera Preview.
        openNews(2);
        ExpandedNewsAdapter adapter = (ExpandedNewsAdapter) list.getExpandableListAdapter();
        assertEquals("Local News", adapter.getGroup(0).title);
        assertEquals("Opera Preview", adapter.getChild(1, 1).getTitle());
        assertTrue(main.findViewById(R.id.indicator).isShown());
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());

        // Position 0 starts a category screen, and its intent is kept for later; position 1 opens
        // an article, which is read back through Launcher.copyFrom.
        list.performItemClick(new View(main), 0, 0);
        Intent category = shadowOf(main).getNextStartedActivity();
        list.performItemClick(new View(main), 1, 0);
        SegmentDetailsActivity.Launcher article = new SegmentDetailsActivity.Launcher()
                .copyFrom(shadowOf(main).getNextStartedActivity());
        assertEquals("Bridge Reopens", article.segment().getTitle());
        // The article row asks for the HTML template rather than a plain page load.
        assertTrue(article.useHtmlTemplate());

        // Replays the captured category intent in a fresh NewsCategoryActivity, which lists that
        // group's two articles under the group's title.
        NewsCategoryActivity items = Robolectric.buildActivity(NewsCategoryActivity.class, category).setup().get();
        ListView rows = items.findViewById(R.id.items);
        Looping.until(() -> rows.getCount() == 2);
        assertEquals("Local News", items.getTitle());

        ((ViewGroup) main.<ViewGroup>findViewById(R.id.indicator).getChildAt(0)).getChildAt(1).performClick();
        Looping.until(() -> adapter.getGroupCount() == 1 && "Jazz News".equals(adapter.getGroup(0).title));
    }

    @Test
    public void failedFeedShowsBannerUntilALaterFeedLoads() {
        // Adds a feed that fails to load (fetchNews returns null for it below). The failed feed
        // still counts as a group, so three groups are awaited, and the connection banner shows.
        List<NewsFeed> feeds = App.ctx().model().getStations().get(0).getNewsFeeds();
        feeds.add(new NewsFeed("Gone", base + "feeds/gone.rss"));
        openNews(3);
        View banner = main.findViewById(R.id.connectionProblemLayout);
        assertTrue(banner.isShown());

        // Moves the failed feed from index 2 to the front, so a working feed loads after it; after
        // the refresh the banner is hidden.
        feeds.add(0, feeds.remove(2));
        shadowOf(main).clickMenuItem(R.id.menu_refresh);
        // The refresh item is hidden while loading and shown again when loading ends, so waiting
        // for it to reappear marks the end of the reload.
        assertFalse(shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
        Looping.until(() -> shadowOf(main).getOptionsMenu().findItem(R.id.menu_refresh).isVisible());
        assertFalse(banner.isShown());
    }

    @Test
    public void feedItemsBecomeNewsSegmentsWithinTheLimit() throws Exception {
        // With 0 and null for the count arguments, the test feed yields two segments.
        List<Segment> two = LiveFeeds.fetchNews(new URL(base + "feeds/news-1-b.rss"), null, 0, null, null);
        assertEquals(2, two.size());
        // The second item is marked as coming from a news feed and carries both video and audio.
        assertTrue(two.get(1).isNewsFeed() && two.get(1).hasVideo() && two.get(1).hasAudio());
        // Third argument 1 with fourth argument 5 makes Opera Preview the first result; third
        // argument 0 with fourth argument 1 caps the list at one segment; a feed that fails yields
        // null rather than an empty list.
        List<Segment> one = LiveFeeds.fetchNews(new URL(base + "feeds/news-1-b.rss"), null, 1, 5, null);
        assertEquals("Opera Preview", one.get(0).getTitle());
        assertEquals(1, LiveFeeds.fetchNews(new URL(base + "feeds/news-1-b.rss"), null, 0, 1, null).size());
        assertNull(LiveFeeds.fetchNews(new URL(base + "feeds/gone.rss"), null, 0, 1, null));
    }
}
