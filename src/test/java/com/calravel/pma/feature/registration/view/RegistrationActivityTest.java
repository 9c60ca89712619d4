/*
 * Follows one path end to end. A station limited to authenticated users, picked on the main
 * screen, opens registration; the Facebook helper fills the form; registering authorizes the user,
 * so the station may be shown and the form closes. The test turns on the station's
 * authenticatedLiveContent flag by reflection on the object the model returns.
 */
package com.calravel.pma.feature.registration.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.player.view.PlayerControl;
import com.calravel.rbm.data.Station;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class RegistrationActivityTest {

    private static String text(RegistrationActivity a, int id) {
        return ((EditText) a.findViewById(id)).getText().toString();
    }

    @Test
    public void authenticatedStationOpensRegistrationWhoseFacebookDataAndRegisterShowItsPlayer() throws Exception {
        Looping.server();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Station jazz = App.ctx().model().getStation(2);
        Field authenticated = Station.class.getDeclaredField("authenticatedLiveContent");
        authenticated.setAccessible(true);
        // The flag is written on the object getStation returned; later checks use that same
        // object.
        authenticated.setBoolean(jazz, true);
        LinearLayout channels = main.findViewById(R.id.channels);
        // The channel views appear asynchronously, so the test waits for both before clicking the
        // second.
        Looping.until(() -> channels.getChildCount() == 2);
        channels.getChildAt(1).performClick();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda store the intent. Each getNextStartedActivity call
        // removes an intent, so any that is not for RegistrationActivity is dropped while polling.
        Looping.until(() -> (next[0] = shadowOf(App.ctx()).getNextStartedActivity()) != null
                && next[0].getComponent() != null && next[0].getComponent().getClassName().equals(RegistrationActivity.class.getName()));
        assertFalse(PlayerControl.isStationCanBeShown(jazz));

        RegistrationActivity form = Robolectric.buildActivity(RegistrationActivity.class, next[0]).setup().get();
        // The Facebook button's click listener is the helper itself, so its graph callback can be
        // called directly with prepared JSON.
        FacebookSignInHelper facebook = (FacebookSignInHelper) shadowOf((android.view.View) form.findViewById(R.id.facebookButton)).getOnClickListener();
        // The response has email and last_name but no first name, so the first-name field stays
        // empty; the second call, with null, leaves the filled fields unchanged.
        facebook.onCompleted(new JSONObject("{\"email\":\"ann@example.org\",\"last_name\":\"Lee\"}"), null);
        facebook.onCompleted(null, null);
        assertEquals("ann@example.org", text(form, R.id.email));
        assertEquals("", text(form, R.id.firstName));
        assertEquals("Lee", text(form, R.id.lastName));
        // Registering completes synchronously: the user is authorized and the form finishes before
        // the asserts run.
        form.findViewById(R.id.registerButton).performClick();
        assertTrue(App.ctx().model().isUserAuthorized());
        assertTrue(PlayerControl.isStationCanBeShown(jazz));
        assertTrue(form.isFinishing());
    }
}
