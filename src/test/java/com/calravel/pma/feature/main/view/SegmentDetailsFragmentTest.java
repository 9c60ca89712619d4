/*
 * Tests SegmentDetailsFragment inside SegmentDetailsActivity, opened with the HTML template forced
 * on. open() parses a segment from relaxed JSON, builds the activity and calls shown(). shown()
 * waits until the content WebView exists and has received HTML through loadDataWithBaseURL, and it
 * is reused after recreate(). The tests check the generated page, the toolbar title and share
 * menu, back handling, the routing of clicked links, the reaction to a segment change, and the
 * escaping done by the static HTML block builders.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.calravel.Looping;
import com.calravel.R;
import com.calravel.activity.VideoPlayerActivity;
import com.calravel.pma.feature.main.presenter.SegmentDetailsViewModel;
import com.calravel.rbm.data.Segment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SegmentDetailsFragmentTest {
    private String base;
    /**
     * Kept so a test can recreate the activity; shown() then refreshes activity and web from it.
     */
    private ActivityController<SegmentDetailsActivity> controller;
    private SegmentDetailsActivity activity;
    private WebView web;

    @Before
    public void server() {
        base = Looping.server().baseUrl();
    }

    private Segment open(String json) throws Exception {
        Segment s = Segment.fromJson(new JSONObject(json.replace("{base}", base)));
        controller = Robolectric.buildActivity(SegmentDetailsActivity.class,
                SegmentDetailsActivity.launcher(s).useHtmlTemplate(true).intent(RuntimeEnvironment.getApplication())).setup();
        shown();
        return s;
    }

    private void shown() {
        activity = controller.get();
        // Assigns web inside the condition so that it refers to the current activity's view.
        Looping.until(() -> (web = activity.findViewById(R.id.contentWebView)) != null
                && shadowOf(web).getLastLoadDataWithBaseURL() != null);
    }

    @Test
    public void templatePageToolbarShareAndBack() throws Exception {
        Segment s = open("{id:n1,title:'Q&A',url:'{base}site/n1',imageUrl:'{base}img/n1.png',authors:['News Desk'],"
                + "newsFeed:true,description:'<p>Read</p><iframe width=560 height=\"315\" src=x></iframe>'}");
        // The title is HTML-escaped (Q&A becomes Q&amp;A), the image block precedes the
        // description, and the 560x315 iframe becomes 280x157.
        String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("font-size:1.4em;font-weight:bold;color:#212121;margin:0 0 6px 0;\">Q&amp;A</h1>"));
        assertTrue(html.contains("News Desk"));
        assertTrue(html.contains("<img style='max-width:100%;' width='100%' src='" + base + "img/n1.png'/><p>Read</p>"));
        assertTrue(html.contains("<iframe width='280' height='157' src=x></iframe>"));
        assertTrue(html.contains("<a href=\"" + s.getUrl() + "\"><font color=\"#"));
        assertTrue(html.contains("Visit the web page"));
        // The page base handed to the WebView is the server URL with its port and trailing slash
        // removed.
        assertEquals(base.replaceFirst(":\\d+/$", ""), shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);

        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("Q&A", toolbar.getTitle().toString());
        assertTrue(toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        Looping.idleFor(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Back loads empty data into the WebView before the activity finishes.
        activity.onBackPressed();
        assertEquals("", shadowOf(web).getLastLoadData().data);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksRouteByKindAndPlayerSegmentChangesFollow() throws Exception {
        Segment s = open("{id:n2,title:T,url:'{base}site/n2',videoUrl:'{base}media/v.wav',newsFeed:true}");
        // Link routing is checked on a recreated activity.
        controller.recreate();
        shown();
        WebViewClient client = shadowOf(web).getWebViewClient();
        // about:blank is consumed without starting anything; the segment's video URL opens
        // VideoPlayerActivity; any other link opens WebActivity with the URL under urlKey.
        assertTrue(client.shouldOverrideUrlLoading(web, "about:blank"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        client.shouldOverrideUrlLoading(web, s.getVideoUrl());
        assertEquals(VideoPlayerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, base + "site/other");
        Intent in = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), in.getComponent().getClassName());
        assertEquals(base + "site/other", in.getParcelableExtra("urlKey").toString());

        Segment next = Segment.fromJson(new JSONObject("{id:n3,title:Next,url:'" + base + "site/n3'}"));
        ((SegmentDetailsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.contentRoot)).onSegmentChanged(next);
        assertEquals(base + "site/n3", shadowOf(web).getLastLoadedUrl());
        assertEquals("Next", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
    }

    @Test
    public void blocksEscapeUrlsAndShareHiddenForRiverLinks() throws Exception {
        // Both builders escape &, double quotes and apostrophes inside attribute values.
        assertTrue(SegmentDetailsFragment.createVideoBlock("v?a=1&b=\"2\"", "i'.png")
                .startsWith("<p><a href=\"v?a=1&amp;b=&quot;2&quot;\"><div style=\"position: relative; left: 0; top: 0;\"><img src=\"i&#39;.png\""));
        assertEquals("<img style='max-width:100%;' width='100%' src='a&#39;b'/>", SegmentDetailsFragment.createImageBlock("a'b"));
        // An empty link yields no block, and river link segments offer no share menu.
        assertFalse(SegmentDetailsFragment.linkBlock("").isPresent());
        SegmentDetailsViewModel vm = new SegmentDetailsViewModel(RuntimeEnvironment.getApplication());
        vm.init(Segment.fromJson(new JSONObject("{id:r,displayMethod:IN_NEWS_RIVER_LINK}")));
        assertFalse(vm.isShareMenuAvailable());
    }
}
