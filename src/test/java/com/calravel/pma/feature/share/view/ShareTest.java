/*
 * Tests sharing: the share panel in the expanded player bar, each ShareMethods channel for live
 * and on-demand content, bookmark sharing through the server, the share dialog on segment pages
 * and the ShareUtils text templates. Every test starts MainActivity against the server from
 * Looping.server() and mostly uses station 1, whose account appears as "@classical" and whose
 * program is shared as "Morning Classics". Started activities are read back in order with
 * started(); episode() fetches a real segment through a program page and dialog() waits for the
 * dialog that is showing.
 */
package com.calravel.pma.feature.share.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.activity.ProgramDetailsActivity;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.main.view.SegmentDetailsActivity;
import com.calravel.pma.feature.nowplaying.data.SongInfo;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Program;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.data.Station;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity main;
    private Station classical;

    @Before
    public void start() {
        Looping.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        classical = App.ctx().model().getStation(1);
    }

    /**
     * Polls until an activity start is recorded and removes it; the queue is read in order, so
     * each share call is matched by one started() call.
     */
    static Intent started() {
        Intent[] i = new Intent[1];
        Looping.until(() -> (i[0] = shadowOf(App.ctx()).getNextStartedActivity()) != null);
        return i[0];
    }

    /**
     * Opens the first program of station 1 through its details activity, launched from the
     * captured intent, and returns the list item at position 1 once more than one row is present.
     */
    private Segment episode() throws Exception {
        Program program = App.getStationsService().getPrograms(1).get(0);
        ProgramDetailsActivity.start(main, program);
        ListView list = Robolectric.buildActivity(ProgramDetailsActivity.class, started()).setup().get()
                .findViewById(R.id.segments);
        Looping.until(() -> list.getCount() > 1);
        return (Segment) list.getItemAtPosition(1);
    }

    /**
     * Collects child ids in order, so the assertions check both which buttons are present and
     * their order.
     */
    private static List<Integer> ids(ViewGroup panel) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < panel.getChildCount(); i++) ids.add(panel.getChildAt(i).getId());
        return ids;
    }

    private static String text(Intent share) {
        return share.getStringExtra(Intent.EXTRA_TEXT);
    }

    private AlertDialog dialog() {
        Looping.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void sharePanelInExpandedBarFollowsShareArrayAndBookmarkableProgram() throws Exception {
        main.findViewById(R.id.expand).performClick();
        SharePanel panel = main.findViewById(R.id.sharePanel);
        Player player = App.getAudioService();
        player.setLiveData(classical, true);
        // Live on station 1 gives six buttons with bookmark first; station 2 gives five without
        // bookmark, and an on-demand episode brings bookmark back first.
        assertEquals(List.of(R.id.bookmarkButton, R.id.facebookButton, R.id.twitterButton, R.id.emailButton,
                R.id.messageButton, R.id.shareButton), ids(panel));
        player.setLiveData(App.ctx().model().getStation(2), true);
        assertEquals(5, ids(panel).size());
        assertFalse(ids(panel).contains(R.id.bookmarkButton));
        player.playOnDemand(episode(), null, false);
        assertEquals(R.id.bookmarkButton, (int) ids(panel).get(0));
        ((ViewGroup) panel.getParent()).removeView(panel);
        player.setLiveData(App.ctx().model().getStation(2), true);
        assertEquals(R.id.bookmarkButton, (int) ids(panel).get(0));
    }

    @Test
    public void shareMethodsShareLiveAndOnDemandThroughTheirChannels() throws Exception {
        App.getAudioService().setLiveData(classical, false);
        ShareMethods.EMAIL.shareFromPlayer(main, classical, null);
        Intent mail = started();
        SongInfo song = App.ctx().nowPlaying().getCurrentSong().getValue();
        assertEquals("mailto:", mail.getDataString());
        // The live email text is built from the current song. Its second line is the station URL
        // with a time query in basic ISO form: 8 date digits, T, 6 time digits and Z.
        assertTrue(text(mail), text(mail).matches("Now playing on " + song.programName + ": " + song.trackName + " by "
                + song.artistName + "\\. Listen live on @classical: \\S+\n" + classical.getUrl() + "\\?time=\\d{8}T\\d{6}Z"));
        Segment ep = episode();
        ShareMethods.TWITTER.shareOnDemand(main, classical, ep);
        Uri tweet = started().getData();
        // The Twitter share carries its text and link as the text and url query parameters.
        assertEquals("Listen to " + ep.getTitle() + " (Morning Classics) on @classical", tweet.getQueryParameter("text"));
        assertEquals(ep.getUrl(), tweet.getQueryParameter("url"));
        ShareMethods.SMS.shareOnDemand(main, classical, ep);
        Intent sms = started();
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Listen to " + ep.getTitle() + " from Morning Classics\n" + ep.getUrl(), sms.getStringExtra("sms_body"));
        ShareMethods.GENERIC.shareOnDemand(main, classical, ep);
        // The started intent carries the ACTION_SEND intent as its EXTRA_INTENT, as a chooser
        // does.
        Intent send = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Listen to " + ep.getTitle() + " from Morning Classics on @classical\n" + ep.getUrl(), text(send));
        // INTERNET permission is granted before the Facebook share, and the activity started
        // belongs to a com.facebook class.
        shadowOf(App.ctx()).grantPermissions(android.Manifest.permission.INTERNET);
        ShareMethods.FACEBOOK.shareOnDemand(main, classical, ep);
        assertTrue(started().getComponent().getClassName().startsWith("com.facebook"));
    }

    @Test
    public void liveEmailOfBookmarkableProgramOffersNowOrWhenReady() {
        main.findViewById(R.id.expand).performClick();
        App.getAudioService().setLiveData(classical, true);
        // The loop runs once per item of the two-item dialog: item 0 sends the mail now, and item
        // 1 opens ShareBookmarkActivity to share when the bookmark is ready.
        for (int choice = 0; choice < 2; choice++) {
            main.findViewById(R.id.emailButton).performClick();
            AlertDialog popup = dialog();
            assertEquals(2, popup.getListView().getCount());
            popup.getListView().performItemClick(null, choice, choice);
            popup.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            Intent next = started();
            if (choice == 0) assertEquals("mailto:", next.getDataString());
            else assertEquals(ShareBookmarkActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void bookmarksAreCreatedOnTheServerAndShared() throws Exception {
        String base = App.getStationsService().getBaseUrl();
        // An int 0 shares live content and a Segment shares that episode; in both cases the server
        // answers with a bookmarks/b link followed by digits.
        ShareBookmark.shareThroughBookmark(main, 1, 0, App.getStationsService());
        assertTrue(text(started().getParcelableExtra(Intent.EXTRA_INTENT))
                .matches("Listening to .+ live on @classical\n" + base + "bookmarks/b\\d+"));
        Segment ep = episode();
        ShareBookmark.shareThroughBookmark(main, 1, ep, App.getStationsService());
        assertTrue(text(started().getParcelableExtra(Intent.EXTRA_INTENT)).matches(
                "Listen to " + ep.getTitle() + " from Morning Classics on @classical\n" + base + "bookmarks/b\\d+"));
        // Waiting for the bookmark leaves the status text at bookmark_waiting after 500 ms and
        // starts no activity.
        ShareBookmarkActivity.start(main, 1);
        ShareBookmarkActivity waiting = Robolectric.buildActivity(ShareBookmarkActivity.class, started()).setup().get();
        Looping.idleFor(500);
        assertEquals(main.getString(R.string.bookmark_waiting), ((android.widget.TextView) waiting.findViewById(R.id.status)).getText().toString());
        assertNull(shadowOf(App.ctx()).getNextStartedActivity());
    }

    @Test
    public void segmentShareItemOpensShareDialogOfItsItems() throws Exception {
        SegmentDetailsActivity.start(main, episode());
        SegmentDetailsActivity details = Robolectric.buildActivity(SegmentDetailsActivity.class, started()).setup().get();
        Looping.until(() -> details.findViewById(R.id.toolbar) != null);
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        assertTrue(toolbar.getMenu().findItem(R.id.menu_share).isVisible());
        // The share item opens a six-entry dialog whose fifth entry, "Message", starts the SMS
        // share.
        toolbar.getMenu().performIdentifierAction(R.id.menu_share, 0);
        ListView items = dialog().getListView();
        assertEquals(6, items.getCount());
        assertEquals("Message", items.getItemAtPosition(4).toString());
        items.performItemClick(null, 4, 4);
        assertTrue(started().getStringExtra("sms_body").startsWith("Listen to "));
    }

    @Test
    public void templatesFillKnownValuesAndCollapseWhitespace() {
        SongInfo song = new SongInfo();
        song.trackName = "T";
        song.artistName = "";
        song.conductor = "C";
        song.composerName = "Z";
        // Outer spaces are trimmed and runs of whitespace, including the newline, become single
        // spaces. %%Program stays literal because its value is null, %%Song gives T, and %%Artist
        // gives C because artistName is empty. Both %%Episode and %%Segment give E, and %%Account
        // gives @a.
        assertEquals("%%Program T by C: E/E @a", ShareUtils.substituteVariables(
                " %%Program  %%Song by\n%%Artist: %%Episode/%%Segment %%Account ", null, "E", "@a", null, song));
        song.conductor = null;
        // With artistName empty and no conductor, the composer is used; with the composer empty as
        // well, the result is an empty string.
        assertEquals("Z", ShareUtils.getArtistName(song));
        song.composerName = "";
        assertEquals("", ShareUtils.getArtistName(song));
        // The second argument fills %%Show; without a song, %%Song and %%Artist stay literal.
        assertEquals("P %%Song %%Artist", ShareUtils.substituteVariables("%%Show %%Song %%Artist", "P", null, null, null, null));
        String date = java.time.LocalDate.now(java.time.ZoneOffset.UTC).format(java.time.format.DateTimeFormatter.BASIC_ISO_DATE);
        // With a null URL, %%ShareURL becomes empty and the surrounding spaces are trimmed; the
        // datetime uses the UTC date, so the expected date is taken in UTC before the call.
        assertTrue(ShareUtils.processUrlTemplate(" %%ShareURL?t=%%CurrentDatetimeISOBasic ", null).matches("\\?t=" + date + "T\\d{6}Z"));
    }

    @Test
    public void shareItemsDropBookmarkOnlyForNewsSegments() {
        Segment news = new Segment();
        news.setNewsFeed(true);
        // A null segment gives six items and a plain segment puts bookmark first; a news segment
        // drops bookmark, leaving five with Facebook first.
        assertEquals(6, ShareUtils.loadItems(main, null).size());
        assertEquals(ShareDialogHelper.ShareType.BOOKMARK_TYPE, ShareUtils.loadItems(main, new Segment()).get(0).shareType);
        List<ShareDialogHelper.ShareItem> items = ShareUtils.loadItems(main, news);
        assertEquals(5, items.size());
        assertEquals(ShareDialogHelper.ShareType.FACEBOOK_TYPE, items.get(0).shareType);
        assertTrue(new ShareDialogHelper(main, news).hasShareMethods());
    }

    @Test
    public void captionFollowsLiveMusicOnDemandAndVideo() {
        SongInfo song = new SongInfo();
        song.trackName = "T";
        song.composerName = "Z";
        // With track and composer the caption reads "T by Z" and the link gets a time query;
        // without a composer, or without a song, the program name P is used and the link has no
        // query.
        ShareMethods.SMS.shareLiveAudio(main, classical, song, "P", "u");
        assertTrue(started().getStringExtra("sms_body").matches("Listening to T by Z on @classical\nu\\?time=\\S+"));
        song.composerName = null;
        ShareMethods.SMS.shareLiveAudio(main, classical, song, "P", "u");
        assertEquals("Listening to P on @classical\nu", started().getStringExtra("sms_body"));
        ShareMethods.SMS.shareLiveAudio(main, classical, null, "P", "u");
        assertEquals("Listening to P on @classical\nu", started().getStringExtra("sms_body"));
        Segment video = new Segment();
        video.setTitle("<b>E</b>");
        video.setUrl("v");
        video.setVideoUrl("v.mp4");
        // The video title loses its HTML tags and the verb becomes "Watch"; this segment has no
        // program, and the text has nothing between "from" and the newline.
        ShareMethods.SMS.shareOnDemand(main, classical, video);
        assertEquals("Watch E from\nv", started().getStringExtra("sms_body"));
    }
}
