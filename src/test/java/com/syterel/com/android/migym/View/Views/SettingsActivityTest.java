/*
 * Robolectric tests that drive the app from launch to the settings screen through Host. They check
 * that the default-screen spinner decides which activity the next launch opens. They also check
 * that the booking-system row logs out a stored member, or opens the login flow when no member is
 * stored. Host.backend() is called once for the class, before any test, and openSettings is shared
 * by both tests.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Spinner;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /**
     * Needs the navigation drawer reachable from the current screen. It fails the test unless
     * SettingsActivity ends up on top, and returns the same host so a tap can be chained.
     */
    static Host openSettings(Host host) throws Exception {
        host.tapDrawer("Settings");
        host.run();
        assertEquals(SettingsActivity.class, host.current().getClass());
        return host;
    }

    @Test
    public void theChosenStartScreenIsWhereTheNextStartOpens() throws Exception {
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        openSettings(host.run());

        ((Spinner) host.current().findViewById(R.id.spinner_default_screen)).setSelection(1);
        // Run after the selection so the settings text is read once the change has taken effect;
        // index 1 is expected to read Schedule.
        host.run();
        assertTrue(host.text(), host.text().contains("Default screen\nSchedule\n"));

        // A fresh launch must open SchedulesActivity, so the choice outlives the settings screen
        // that made it.
        assertEquals(SchedulesActivity.class, Host.launch().run().current().getClass());
    }

    @Test
    public void theBookingSystemRowLogsOutTheStoredMemberAndOpensTheLoginOtherwise() throws Exception {
        // Storing a booking login before launch makes the settings row read as a logout carrying
        // the member name.
        Preferences.savEZFacilityUserToPreference(RuntimeEnvironment.getApplication(), "anna", "secret");
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        openSettings(host.run());

        // The row label is the logout string plus the stored name in brackets, here "(anna)".
        host.tap(host.current().getString(R.string.logout) + " (anna)");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
        assertEquals("You are logged out of Demo Fitness Riverside booking system", ShadowToast.getTextOfLatestToast());
        // After logout the stored name reads back empty.
        assertEquals("", Preferences.getEZFacilityUserName(host.current()));

        // With no member stored, the same row now shows the login string.
        openSettings(host).tap(host.current().getString(R.string.login));
        host.run();
        assertEquals(MindbodyBaseActivity.class, host.current().getClass());
        Intent login = host.current().getIntent();
        // The login flow learns it was started from settings through the isSettings extra, which
        // reads false when absent.
        assertTrue(login.getBooleanExtra("isSettings", false));
    }
}
