/*
 * Checks which stations let the player bar be shown, building each station straight from JSON. A
 * station with nothing playable is refused and one with a schedule is accepted. One with
 * authenticated live content is refused until the model marks a user as authorized, and null is
 * refused.
 */
package com.calravel.pma.feature.player.view;

import static org.junit.Assert.*;

import com.calravel.App;
import com.calravel.rbm.data.Station;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayerControlTest {

    @Test
    public void playerBarNeedsAPlayableStationTheUserMayHear() throws Exception {
        Station locked = Station.fromJson(new JSONObject("{id:7,authenticatedLiveContent:true,streams:[{url:x}]}"));
        assertFalse(PlayerControl.isPlayerCanBeShown(Station.fromJson(new JSONObject("{id:8}"))));
        assertTrue(PlayerControl.isPlayerCanBeShown(Station.fromJson(new JSONObject("{id:8,hasSchedule:true}"))));
        assertFalse(PlayerControl.isPlayerCanBeShown(locked));
        // This changes app-wide model state, after which the same locked station passes.
        App.ctx().model().setUserAuthorized("a@b.c", "A", "B");
        assertTrue(PlayerControl.isPlayerCanBeShown(locked));
        assertFalse(PlayerControl.isPlayerCanBeShown(null));
    }
}
