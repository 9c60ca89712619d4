/*
 * Starts MainActivity with a stored topic set that differs from the service's topics and with app
 * notifications disabled. Two dialogs are expected, one about changed topics and one offering the
 * notification settings. Dialogs are keyed by message text, so their order does not matter. The
 * stored topics are then updated to the service's topics, and a second start shows no new dialog.
 */
package com.calravel.pma.feature.main.view;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.provider.Settings;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.Looping;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startPromptsOnceAboutChangedTopicsAndNotificationsOff() throws Exception {
        Looping.server();
        Context ctx = App.ctx();
        // Seeds the topics preference with a single Old topic; commit writes synchronously, so the
        // activity reads it on start.
        ctx.getSharedPreferences("topics", 0).edit().putStringSet("topics", Collections.singleton("Old")).commit();
        shadowOf(ctx.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        Looping.until(() -> ShadowDialog.getShownDialogs().size() == 2);
        Map<String, androidx.appcompat.app.AlertDialog> shown = new HashMap<>();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            shown.put(((TextView) d.findViewById(android.R.id.message)).getText().toString(), (androidx.appcompat.app.AlertDialog) d);
        }
        assertTrue(shown.containsKey("The notification topics have changed."));
        // The positive button of the notifications dialog opens the notification settings page for
        // this package.
        shown.get("Notifications are turned off for this app.").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Looping.idleFor(10);
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(ctx.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));

        // After startup the stored set equals the service's topics; the dialog count staying at 2
        // after a second start shows neither prompt repeats.
        assertEquals(new HashSet<>(App.getStationsService().getTopics()),
                ctx.getSharedPreferences("topics", 0).getStringSet("topics", null));
        Robolectric.buildActivity(MainActivity.class).setup();
        Looping.idleFor(1000);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }
}
