/*
 * Covers how SegmentDetailsActivity is launched and what it shows. Segments and layouts come from
 * relaxed JSON in which {base} is replaced with the test server URL. open() waits until the
 * activity is finishing or has a fragment in contentRoot, so tests can check both loads and load
 * errors. The tests cover four cases: the page, ads, enqueued audio and metrics for a segment; the
 * choice of template from display methods and tile overlays; program tiles that open a dated
 * episode; and news river links that list their feed.
 */
package com.calravel.pma.feature.main.view;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.presenter.SegmentDetailsRssViewModel;
import com.calravel.pma.feature.main.enitity.SegmentFeed;
import com.calravel.pma.feature.player.view.PlayerControlHelper;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;
import com.calravel.rbm.data.StationLayout;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsActivityTest {
    /**
     * Prefix of a SELECT_DISPLAY_METHOD overlay; callers append the method, optionally
     * forceOverride, and the closing brace.
     */
    private static final String PICK = "{type:SELECT_DISPLAY_METHOD,value:";
    private final Application app = RuntimeEnvironment.getApplication();
    private String base;

    @Before
    public void server() {
        base = Looping.server().baseUrl();
    }

    private Segment segment(String json) throws Exception {
        return Segment.fromJson(new JSONObject(json.replace("{base}", base)));
    }

    private ActivityController<SegmentDetailsActivity> open(Intent intent) {
        ActivityController<SegmentDetailsActivity> c = Robolectric.buildActivity(SegmentDetailsActivity.class, intent).setup();
        // Either outcome ends the wait, because a bad intent finishes the activity without adding
        // a fragment.
        Looping.until(() -> c.get().isFinishing() || c.get().getSupportFragmentManager().findFragmentById(R.id.contentRoot) != null);
        return c;
    }

    @Test
    public void segmentOpensItsPageWithBannerQueuedAudioAndMetrics() throws Exception {
        Segment s = segment("{id:n1,title:T,url:'{base}site/n1',audioUrl:'{base}media/n1.wav',newsFeed:true}");
        ActivityController<SegmentDetailsActivity> c = open(SegmentDetailsActivity.launcher(s).intent(app));
        assertEquals(s.getUrl(), shadowOf((WebView) c.get().findViewById(R.id.contentWebView)).getLastLoadedUrl());
        assertTrue(c.get().findViewById(R.id.adContainerView).isShown());
        // The segment is enqueued while the activity is resumed and cleared on pause.
        assertEquals(s, PlayerControlHelper.Enqueuer.getEnqueuedSegment());
        // Metrics are checked through the Robolectric log under the tag Metrics.
        assertTrue(ShadowLog.getLogsForTag("Metrics").stream().anyMatch(l -> l.msg.contains("openSegment id=n1")));
        c.pause();
        assertNull(PlayerControlHelper.Enqueuer.getEnqueuedSegment());
    }

    @Test
    public void tileOverlayAndSegmentMethodChooseTheTemplate() throws Exception {
        // A forced overlay beats the segment's method.
        assertTrue(viaTile("IN_BROWSER", PICK + "IN_APP_DESCRIPTION,forceOverride:true}"));
        // Otherwise a segment's own IN_APP_DESCRIPTION or IN_BROWSER wins over the overlay.
        assertTrue(viaTile("IN_APP_DESCRIPTION", PICK + "IN_BROWSER}"));
        assertFalse(viaTile("IN_BROWSER", PICK + "IN_APP_DESCRIPTION}"));
        // UNSPECIFIED falls back to the overlay, or to the template when there is no overlay.
        assertTrue(viaTile("UNSPECIFIED", PICK + "IN_APP_DESCRIPTION}"));
        assertFalse(viaTile("UNSPECIFIED", PICK + "IN_BROWSER}"));
        assertFalse(viaTile("IN_BROWSER", ""));
        assertTrue(viaTile("UNSPECIFIED", ""));
        // The case with newsFeed:false appended after the method gives no template even with
        // IN_APP_DESCRIPTION.
        assertFalse(viaTile("IN_APP_DESCRIPTION,newsFeed:false", ""));
    }

    /**
     * Starts from the application context with a tile layout titled Featured, then reads the
     * started intent back through Launcher and checks that the header title carries over.
     */
    private boolean viaTile(String method, String overlay) throws Exception {
        SegmentDetailsActivity.start(app, segment("{id:t,newsFeed:true,displayMethod:" + method + "}"),
                StationLayout.fromJson(new JSONObject("{id:5,headerTitle:Featured,elementOverlays:[" + overlay + "]}")));
        SegmentDetailsActivity.Launcher l = new SegmentDetailsActivity.Launcher().copyFrom(shadowOf(app).getNextStartedActivity());
        assertEquals("Featured", l.title());
        return l.useHtmlTemplate();
    }

    @Test
    public void programTileOpensLatestEpisodeAndLoadErrorCloses() throws Exception {
        // Starts with a program id rather than a segment; the intent carries
        // FLAG_ACTIVITY_CLEAR_TOP.
        SegmentDetailsActivity.start(app, 101, StationLayout.fromJson(new JSONObject("{id:5,headerTitle:Featured}")));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        ZonedDateTime now = ZonedDateTime.now(ZoneOffset.UTC);
        // The episode date is yesterday before 12:00 UTC and today from then on, formatted as
        // yyyyMMdd.
        String day = (now.getHour() < 12 ? now.minusDays(1) : now).toLocalDate().format(BASIC_ISO_DATE);
        WebView web = open(intent).get().findViewById(R.id.contentWebView);
        assertEquals(base + "episodes/101-" + day, shadowOf(web).getLastLoadedUrl());

        // An extra that is not a segment makes the activity finish with a toast.
        SegmentDetailsActivity bad = open(new Intent(app, SegmentDetailsActivity.class)
                .putExtra(App.keys.extra("SELECTED_SEGMENT"), "not a segment")).get();
        assertTrue(bad.isFinishing());
        assertEquals("Cannot load the details", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void riverLinkListsItsFeedAndAFailedLoadKeepsTheList() throws Exception {
        // Uses station 1 from the app model and its first news river layout; the first loaded
        // segment is a river link.
        Station station = App.ctx().model().getStation(1);
        StationLayout river = App.ctx().model().getLiveStationLayouts(station).stream().filter(StationLayout::isNewsRiver)
                .findFirst().get();
        Segment s = App.ctx().model().loadSegments(station, river).getSegments().get(0);
        assertEquals(Segment.DisplayMethod.IN_NEWS_RIVER_LINK, s.getDisplayMethod());
        SegmentDetailsActivity.start(app, s, river);
        SegmentDetailsActivity a = open(shadowOf(app).getNextStartedActivity()).get();
        ListView items = a.findViewById(R.id.items);
        // A river link shows its feed as a two-row list, led by Bridge Reopens.
        Looping.until(() -> items.getCount() == 2);
        assertEquals("Bridge Reopens", ((Segment) items.getItemAtPosition(0)).getTitle());

        // A second load, from a failing URL, leaves the earlier feed value in place instead of
        // clearing it.
        SegmentDetailsRssViewModel vm = new SegmentDetailsRssViewModel();
        vm.load(s.getUrl());
        Looping.until(() -> vm.getFeed().getValue() != null);
        SegmentFeed feed = vm.getFeed().getValue();
        vm.load(base + "feeds/gone.rss");
        Looping.idleFor(1000);
        assertEquals(feed, vm.getFeed().getValue());
    }
}
