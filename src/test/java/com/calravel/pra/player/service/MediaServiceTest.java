/*
 * Plays an on-demand episode from the local station server and checks that the media service's
 * notification actions follow the player's state, and that intents sent to the service change the
 * player. The service intent captured from playOnDemand builds the service, and later commands
 * reuse that controller, waiting on the main looper for each state change.
 */
package com.calravel.pra.player.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.pra.player.Player;
import com.calravel.rbm.data.Segment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaServiceTest {

    /**
     * Collects the titles of the actions on the notification posted under id 1.
     */
    static List<String> actions() {
        Notification n = shadowOf(App.ctx().getSystemService(NotificationManager.class)).getNotification(1);
        List<String> titles = new ArrayList<>();
        for (Notification.Action a : n.actions) titles.add(a.title.toString());
        return titles;
    }

    @Test
    public void notificationFollowsPlaybackAndItsActionsReachThePlayer() {
        Looping.server();
        Player p = App.getAudioService();
        p.setLiveData(App.ctx().model().getPrimaryStation(), false);
        Segment s = new Segment();
        s.setTitle("Episode");
        // The seconds query asks the server for a WAV clip of that length, here 120 seconds.
        s.setAudioUrl(App.getStationsService().getBaseUrl() + "media/ep-n.wav?seconds=120");
        p.playOnDemand(s, null, false);
        Intent started = shadowOf(App.ctx()).getNextStartedService();
        assertEquals(MediaService.class.getName(), started.getComponent().getClassName());
        // Each later command gets the next start id, in the order the commands are sent.
        ServiceController<MediaService> service = Robolectric.buildService(MediaService.class, started).create().startCommand(0, 1);
        Looping.until(() -> p.isPaused() && actions().containsAll(List.of("Play", "Stop", "LIVE")));
        service.withIntent(new Intent(MediaService.ACTION_TOGGLE)).startCommand(0, 2);
        Looping.until(() -> p.isPlaying() && actions().containsAll(List.of("Pause", "Forward")));
        service.withIntent(new Intent(MediaService.ACTION_LIVE)).startCommand(0, 3);
        assertTrue(p.isLiveMode());
        Looping.until(() -> !actions().contains("LIVE"));
        service.withIntent(new Intent(MediaService.ACTION_STOP)).startCommand(0, 4);
        assertFalse(p.isStarted());
        // This assertion compares the whole list, so the order of the actions and their count
        // matter, not only that they are present.
        assertEquals(List.of("Play", "Stop"), actions());
    }
}
