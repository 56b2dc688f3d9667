/*
 * Robolectric tests of reserving a class when the chain's login_type and booking_type are both set
 * to "Mindbody". A member opens a class from the schedule, reserves it, and logs in, and the
 * booking must show both on screen and in the backend's BookingApi. Before each test the bookings
 * are reset and the id of the next HIIT session at gym 102 is looked up, so every test starts with
 * that class empty. The tests also cover a refused password, a second reservation of the same
 * class, and the forgotten password page.
 */
package com.syterel.com.android.migym.reservationflow.view;

import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.MEMBER;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.PASSWORD;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.dialogs;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.logIn;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.reserve;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.tapInDialog;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.syterel.com.android.migym.Config.GymConstants;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BookingApi;

/** A chain whose members log in and book with MindBody (login_type and booking_type "Mindbody"). */
@RunWith(RobolectricTestRunner.class)
public class MindBodyClassDetailsFragmentTest {
    private BookingApi booking;
    private String hiit;

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void freshBookings() throws Exception {
        booking = Host.backend().booking;
        booking.reset();
        // next returns "<gym>-<desc>-<week>" for the first week whose session starts after now, so
        // the later isBooked checks ask about the session the member is expected to see first.
        hiit = booking.next("102-3");
    }

    private static Host mindbodySchedule() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");
        // The config is changed after launch and before the schedule is opened, so the schedule
        // and class screens are built with these types.
        GymConfig.getInstance().login_type("Mindbody");
        GymConfig.getInstance().booking_type("Mindbody");
        host.tap("Schedule");
        return host.run();
    }

    @Test
    public void theClassShowsAndReserveLogsTheMemberInAndBooksIt() throws Exception {
        Host host = mindbodySchedule();
        reserve(host, "HIIT Circuit");
        // "12 of 12 spots left" holds because reset gives the HIIT class 12 slots and nothing is
        // taken before this point.
        assertTrue(host.text(), host.text().contains("12 of 12 spots left") && host.text().contains("Class: HIIT Circuit on "));

        host.tap("Reserve");
        host.run();
        logIn(host, MEMBER, PASSWORD);

        assertTrue(host.text(), host.text().contains("You are booked for Class: HIIT Circuit on "));
        assertTrue(booking.isBooked(MEMBER, hiit));
        // The favourite gym is expected to be 102, the home gym that the login answer carries for
        // this member.
        assertEquals("102", Preferences.getFavoriteGymIDFromPreference(host.current()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndALoggedInMemberBooksWithoutTheLogin() throws Exception {
        Host host = mindbodySchedule();
        reserve(host, "HIIT Circuit");
        host.tap("Reserve");
        host.run();

        // A password that differs from the registered one gets Invalid login, so nothing is
        // booked.
        logIn(host, MEMBER, "river side 8");
        assertTrue(dialogs(), dialogs().contains("Login failed") && dialogs().contains("Invalid login"));
        assertFalse(booking.isBooked(MEMBER, hiit));
        tapInDialog(host, "OK");
        // After OK, the correct login goes through and Done returns to the schedule with the
        // member still logged in.
        logIn(host, MEMBER, PASSWORD);
        host.tap("Done");
        assertEquals(SchedulesActivity.class, host.run().current().getClass());

        // Reserving again with the member still logged in must end in the already-booked message.
        reserve(host, "HIIT Circuit");
        host.tap("Reserve");
        host.run();

        assertTrue(dialogs(), dialogs().contains("You are already booked into this class."));
    }

    @Test
    public void forgotPasswordOpensTheResetSiteAndBackReturnsToTheLogin() throws Exception {
        Host host = mindbodySchedule();
        reserve(host, "HIIT Circuit");
        host.tap("Reserve");
        host.run();
        host.tap("Forgot password?");
        host.run();
        WebView site = (WebView) top(host, R.id.webView_reset_password);
        // The reset page loaded into the topmost WebView must be the one in
        // GymConstants.RESET_PASSWORD_SITE_URL.
        assertEquals(GymConstants.RESET_PASSWORD_SITE_URL, shadowOf(site).getLastLoadedUrl());

        host.back();
        host.run();
        // Back must leave the reset page and make the login fragment, found by its tag, active
        // again in the same activity.
        assertEquals("MindbodyLoginFragment", ((MindbodyBaseActivity) host.current()).getActiveFragment().getTag());
    }
}
