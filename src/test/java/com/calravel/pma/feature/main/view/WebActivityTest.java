/*
 * Checks the in-app web screen and the two ways an external link can be opened. The first test
 * captures the intent that WebActivity.startActivity records on a bare host activity and adds
 * player extras to it. It then launches WebActivity with that intent and checks the loaded URL,
 * the title, the play button and that back finishes the screen. The second test builds
 * ExternalLink intents for both flag values and checks that WebFragment.startInBrowser produces an
 * ACTION_VIEW intent.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.calravel.R;
import com.calravel.component.ExternalLink;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {
    /**
     * The URL is only recorded by Robolectric's WebView shadow as the last one loaded; the test
     * compares against its string form.
     */
    private final Uri page = Uri.parse("http://localhost/site/1");

    @Test
    public void showsPageTitleAndAudioPlayerAndClosesOnBack() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        WebActivity.startActivity(host, page, "Site");
        // startActivity takes only a URL and a title, so the "showPlayer" and "audioUrl" extras
        // are added to the captured intent; they are what lets the play button be shown.
        Intent intent = shadowOf(host).getNextStartedActivity().putExtra("showPlayer", true).putExtra("audioUrl", "http://localhost/a.wav");
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(page.toString(), shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("Site", web.getTitle());
        assertTrue(web.findViewById(R.id.play).isShown());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void externalLinksOpenTheBrowserOrTheInAppPage() {
        // With true the link becomes a browser ACTION_VIEW intent carrying the Uri as data; with
        // false it becomes an explicit WebActivity intent carrying the Uri as the "urlKey" extra.
        Intent browser = new ExternalLink(page, true).intent();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(page, browser.getData());
        Intent inApp = new ExternalLink(page, false).intent();
        assertEquals(WebActivity.class.getName(), inApp.getComponent().getClassName());
        assertEquals(page, inApp.getParcelableExtra("urlKey"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // startInBrowser takes a String and must still produce data equal to the parsed Uri.
        WebFragment.startInBrowser(host, page.toString());
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(page, started.getData());
    }
}
