/*
 * Tests the booking login screen that reserve shows when no login is stored. A correct login is
 * saved to preferences and leads to the class details. An empty field, a malformed name or a wrong
 * password each leave nothing saved. The forgot-password and forgot-username links open
 * self-service pages in a WebView, and the reset page loads again after the activity is recreated.
 * A login started from Settings returns there with a logged-in toast and the member's name on the
 * logout row. Bookings are reset before each test, so the HIIT class shows every slot free.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.MEMBER;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.PASSWORD;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.dialogs;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.logIn;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.reserve;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.schedule;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.webkit.WebView;
import android.widget.ListView;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.SettingsActivity;
import com.syterel.com.migym.memberme.R;


import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EZFacilityMindbodyLoginFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void freshBookings() throws Exception {
        Host.backend().booking.reset();
    }

    @Test
    public void reserveAsksForTheLoginThenSavesItAndShowsTheClass() throws Exception {
        // Passing null stores no login, so reserve leads to the login screen.
        Host host = schedule(null, null);
        reserve(host, "HIIT Circuit");
        assertTrue(host.text(), host.text().contains("Log in to book classes"));

        logIn(host, MEMBER, PASSWORD);

        // Once accepted, the typed name and password are what preferences read back, and the
        // details show 12 of 12 free because nothing was booked after the reset.
        assertEquals(MEMBER, Preferences.getEZFacilityUserName(host.current()));
        assertEquals(PASSWORD, Preferences.getEZFacilityUserPassword(host.current()));
        assertTrue(host.text(), host.text().contains("HIIT Circuit") && host.text().contains("12 of 12 spots left"));
    }

    @Test
    public void anEmptyFieldABadNameOrAWrongPasswordIsNotKept() throws Exception {
        Host host = schedule(null, null);
        reserve(host, "HIIT Circuit");

        // An empty password gives the fill-in alert and a name with "#" the valid-name alert; each
        // must be dismissed with OK before the next attempt.
        logIn(host, MEMBER, "");
        assertTrue(dialogs(), dialogs().contains("Please fill in all required fields."));
        tapInDialog(host, "OK");
        logIn(host, "jo#smith", PASSWORD);
        assertTrue(dialogs(), dialogs().contains("Please enter a valid user name."));
        tapInDialog(host, "OK");
        // Neither rejected attempt stored a name.
        assertEquals("", Preferences.getEZFacilityUserName(host.current()));

        // A wrong password is reported by a toast rather than a dialog and still saves nothing;
        // the correct one then succeeds on the same screen.
        logIn(host, MEMBER, "river side 8");
        assertEquals("Invalid login: the user name or password is not correct.", ShadowToast.getTextOfLatestToast());
        assertEquals("", Preferences.getEZFacilityUserName(host.current()));
        logIn(host, MEMBER, PASSWORD);
        assertTrue(host.text(), host.text().contains("12 of 12 spots left"));
    }

    @Test
    public void forgottenPasswordAndUserNameOpenTheSelfServicePages() throws Exception {
        Host host = schedule(null, null);
        // Any Reserve control serves here, since only the login screen's links are checked.
        host.tap("Reserve");
        host.run();

        host.tap("Forgot password?");
        host.run();
        WebView page = (WebView) host.current().findViewById(R.id.webView_reset_password);
        assertEquals("https://secure.ezfacility.com/TMSSelfService/NoAuth/ResetPassword.aspx?fid=6746", shadowOf(page).getLastLoadedUrl());
        // Going back removes the reset page, so the username link below is tapped on the login
        // screen.
        host.current().findViewById(R.id.btn_mindbody_class_desc_goback).performClick();
        host.run();
        assertTrue(host.text(), host.current().findViewById(R.id.webView_reset_password) == null);

        host.tap("Forgot username?");
        host.run();
        page = (WebView) host.current().findViewById(R.id.webView_reset_password);
        assertEquals("https://secure.ezfacility.com/TMSSelfService/NoAuth/UsernameAssistance.aspx", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void theResetPasswordPageTheSystemRecreatesOpensItsPageAgain() throws Exception {
        Host host = schedule(null, null);
        host.tap("Reserve");
        host.run();
        host.tap("Forgot password?");
        host.run();

        // The new instance is kept, because the page must be found in the recreated activity
        // rather than the old one.
        Activity again = host.recreate();
        host.run();

        WebView page = (WebView) again.findViewById(R.id.webView_reset_password);
        assertEquals("https://secure.ezfacility.com/TMSSelfService/NoAuth/ResetPassword.aspx?fid=6746", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void settingsLoginIsCheckedWithTheBookingServiceOnReturn() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");
        host.tap("MiGym");
        // Scrolls the drawer list to its last entry and draws the window once before Settings is
        // tapped.
        ListView drawer = (ListView) host.run().current().findViewById(R.id.left_drawer);
        drawer.setSelection(drawer.getCount() - 1);
        host.run().current().getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        host.tap("Settings");
        Activity settings = host.run().current();
        assertEquals(SettingsActivity.class, settings.getClass());
        host.tap("Log in");
        host.run();

        logIn(host, MEMBER, PASSWORD);

        // The host resumes the settings screen below the finished login, as Android does.
        assertEquals(settings, host.current());
        // Another run lets the settings screen check the returned login with the booking service
        // before the toast and row are read.
        host.run();
        assertEquals("You are logged in to Demo Fitness Riverside booking system", ShadowToast.getTextOfLatestToast());
        // The row now reads Log out with the member's name in brackets.
        assertTrue(Host.text(settings.getWindow().getDecorView()).contains("Log out (jo smith)"));
    }
}
