/*
 * Drives the PBS Passport gate in front of VideoPlayerActivity against the stub server. Each test
 * starts the stub and MainActivity; startWithPassportCheck then opens the player, shows a dialog
 * or shows a toast, and the helpers wait for that on the main looper. The first test moves from
 * "sign in required", through a failed membership check, to membership granted on the stub. The
 * second covers free content, a rejected password, a stale token and a check made while the server
 * is down.
 */
package com.calravel.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import android.app.AlertDialog;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.pbs.passport.LoginActivity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.stubs.StationServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityPassportTest {
    /**
     * Kept so the tests can grant membership on the server and stop it.
     */
    private StationServerStub stub;
    private MainActivity main;
    /**
     * One launcher shared by every call in a test; only the title is set.
     */
    private final VideoPlayerActivity.Launcher video = new VideoPlayerActivity.Launcher().videoTitle("V");

    @Before
    public void start() {
        stub = Looping.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Polls until Robolectric records a started activity; getNextStartedActivity removes the
     * intent it returns, so the one-element array keeps the intent the lambda consumed.
     */
    private static Intent started() {
        Intent[] i = new Intent[1];
        Looping.until(() -> (i[0] = shadowOf(App.ctx()).getNextStartedActivity()) != null);
        return i[0];
    }

    private AlertDialog check(boolean passportIcon) {
        // Clearing recorded dialogs first makes the wait end only on a dialog shown by this check,
        // not on one left from an earlier step.
        ShadowDialog.reset();
        video.startWithPassportCheck(main, passportIcon);
        Looping.until(() -> ShadowDialog.getLatestDialog() != null);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Reads the dialog body through the framework's message view id.
     */
    private String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private LoginActivity signIn(String password) {
        LoginActivity.start(main);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started()).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("member@example.org");
        ((EditText) login.findViewById(R.id.password)).setText(password);
        // The wait ends when sign-in succeeds and the screen finishes, or when a rejection shows
        // the error view.
        login.findViewById(R.id.signIn).performClick();
        Looping.until(() -> login.isFinishing() || login.findViewById(R.id.error).isShown());
        return login;
    }

    @Test
    public void passportContentNeedsSignInThenMembershipGrantedOnlyByTheTest() {
        AlertDialog login = check(true);
        assertEquals(main.getString(R.string.pbs_passport_required), message(login));
        // The neutral button opens the passport page on the stations server, which the next line
        // checks by URL.
        login.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(App.getStationsService().getBaseUrl() + "site/passport", started().getDataString());
        check(true).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());

        signIn("placeholder-password");
        // A signed-in user with no membership on the stub gets the mvault check failure message.
        assertEquals(main.getString(R.string.pbs_mvault_check_failed), message(check(true)));
        // Once the stub grants membership to this email, the same check opens the player instead
        // of a dialog.
        stub.grantMembership("member@example.org", 30);
        video.startWithPassportCheck(main, true);
        Intent player = started();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The passport flag given to startWithPassportCheck reaches the player through its intent.
        assertTrue(VideoPlayerActivity.Launcher.from(player).displayPassportIcon());
    }

    @Test
    public void freeContentWrongPasswordStaleTokenAndUnreachableCheck() throws Exception {
        // Free content (false) opens the player with no dialog.
        video.startWithPassportCheck(main, false);
        assertFalse(VideoPlayerActivity.Launcher.from(started()).displayPassportIcon());
        assertFalse(signIn("wrong").isFinishing());
        // Writing a stale token straight into the "pbs" preferences makes the manager report
        // LOGIN_REQUIRED for passport content.
        main.getSharedPreferences("pbs", 0).edit().putString("token", "stale").commit();
        PbsPassportManager manager = Dependencies.get().pbsPassportManager();
        assertEquals(PbsPassportManager.AccessState.LOGIN_REQUIRED, manager.resolvePassportAccess(true));
        // Signs in again through the manager, then stops the server so the access check that
        // follows cannot reach it.
        manager.login("member@example.org", "placeholder-password");
        stub.stop();
        try {
            video.startWithPassportCheck(main, true);
            Looping.until(() -> ShadowToast.getLatestToast() != null);
            assertEquals(main.getString(R.string.video_player_activity_cannot_verify_access), ShadowToast.getTextOfLatestToast());
        } finally {
            // Restarts the stub even when an assertion fails.
            Looping.server();
        }
    }
}
