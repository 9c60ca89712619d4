/*
 * Boots MainActivity under Robolectric against a locally started station server stub and checks
 * the wiring the app relies on when it starts. It checks that view models resolve through the
 * activity's ViewModelProvider and that one passport manager is shared. It also checks which
 * fragments sit in the content and player-control containers, and that the station list loads from
 * the server. The @Before hook starts the stub first, so the app's station request has somewhere
 * to go.
 */
package com.calravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.calravel.fragments.LiveFragment;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.main.presenter.MainActivityViewModel;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.player.presenter.PlayerControlViewModel;
import com.calravel.pma.feature.player.view.PlayerControlFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Before
    public void server() {
        // Starts the stub on the port taken from the app's stations_server_url string, so the
        // app's own requests reach it; the returned handle is not kept.
        Looping.server();
    }

    @Test
    public void appStartsMainActivityThroughTheDaggerComponent() {
        // setup() drives the activity through create, start and resume, so its fragments are
        // attached before the container lookups below.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Hilt's factory builds the view models that have no no-arg constructor
        assertNotNull(new ViewModelProvider(activity).get(MainActivityViewModel.class));
        assertNotNull(new ViewModelProvider(activity).get(PlayerControlViewModel.class));
        // the singleton component hands out one passport manager
        assertSame(Dependencies.get().pbsPassportManager(), Dependencies.get().pbsPassportManager());

        // R.id.content holds the section being shown; on a fresh start that is expected to be the
        // live section.
        Fragment live = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        assertTrue(live instanceof LiveFragment);
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.player_control));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.player_control)
                instanceof PlayerControlFragment);

        // the stations come from the server stand-in
        Looping.until(() -> App.ctx().model().getStations().size() == 2);
        // The name is checked only after the loaded list reaches the two stations the stub serves,
        // so the primary station comes from that list.
        assertEquals("Riverside Classical", App.ctx().model().getPrimaryStation().getName());
    }
}
