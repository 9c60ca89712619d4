/*
 * Tests the daily membership-expiry check, using a passport manager that @Before signs in against
 * the server from Looping.server(). One test lets MainActivity run the check on launch and waits
 * until a dialog shows the localized expiry prompt. The other calls the use case directly to show
 * that it answers null unless expiry is near and the date of the last check, stored in the "pbs"
 * shared preferences, lies before today.
 */
package com.calravel.pma.feature.pbs.passport.interactor;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.widget.TextView;

import com.calravel.App;
import com.calravel.Looping;
import com.calravel.R;
import com.calravel.pma._refactoring.Dependencies;
import com.calravel.pma.feature.main.view.MainActivity;
import com.calravel.pma.feature.pbs.passport.PbsPassportManager;
import com.calravel.stubs.StationServerStub;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.FormatStyle;

@RunWith(RobolectricTestRunner.class)
public class CheckPassportEveryDayUseCaseTest {
    private StationServerStub stub;
    private PbsPassportManager manager;

    @Before
    public void signIn() throws Exception {
        stub = Looping.server();
        manager = Dependencies.get().pbsPassportManager();
        // Signing in first gives the manager an account whose membership grantMembership can then
        // change in each test.
        manager.login("member@example.org", "placeholder-password");
    }

    /**
     * Scans every dialog Robolectric has recorded, not only the latest, and matches only one that
     * is still showing with the exact text in the standard message view. Dialogs without that view
     * are skipped by the null check.
     */
    private static boolean shows(String message) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView text = d.findViewById(android.R.id.message);
            if (d.isShowing() && text != null && message.equals(text.getText().toString())) return true;
        }
        return false;
    }

    @Test
    public void mainActivityPromptsWhenMembershipEndsWithinAWeek() throws Exception {
        stub.grantMembership("member@example.org", 3);
        ZonedDateTime expires = manager.membershipExpiry();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The prompt is built from the same string resource and the MEDIUM localized date format,
        // so the match against the dialog text can be exact; an expiry 3 days away falls within
        // the week.
        String prompt = main.getString(R.string.screens_pbs_expires,
                expires.format(DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM)));
        Looping.until(() -> shows(prompt));
    }

    @Test
    public void checksAtMostOnceADayAndOnlyNearExpiry() throws Exception {
        CheckPassportEveryDayUseCase check = new CheckPassportEveryDayUseCase(manager, App.ctx());
        stub.grantMembership("member@example.org", 30);
        // An expiry 30 days away is not near, so the result is null.
        assertNull(check.execute().blockingGet());
        stub.grantMembership("member@example.org", 2);
        // Null again, now because of the once-a-day rule: the first call already stored today's
        // date, so even a 2-day expiry is not reported.
        assertNull(check.execute().blockingGet());
        // Rewinding the stored date to yesterday, as an ISO date string, lets the next call check
        // again; commit writes synchronously, so execute sees the new value.
        App.ctx().getSharedPreferences("pbs", 0).edit()
                .putString("lastCheckDate", LocalDate.now().minusDays(1).toString()).commit();
        assertEquals(manager.membershipExpiry(), check.execute().blockingGet());
    }
}
