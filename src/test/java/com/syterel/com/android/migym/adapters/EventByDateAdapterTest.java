/*
 * Opens a gym's schedule through ScheduleScreens and taps controls on its by-date page. A class
 * that cannot be booked leads to a calendar insert, and a bookable one to the reservation flow
 * with the tapped class kept as the selected event. When the chain's booking_type feature is
 * blanked, the class's reservation link opens in a dialog instead. After every test,
 * ScheduleScreens.settle and restoreChainDatabase run, so the database edit served by the second
 * test does not reach later tests.
 */
package com.syterel.com.android.migym.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.ScheduleScreens;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The control on a schedule row: reserve a class that can be booked, else add it to the calendar. */
@RunWith(RobolectricTestRunner.class)
public class EventByDateAdapterTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @After
    public void settleAndServeTheChainsOwnDatabase() throws Exception {
        ScheduleScreens.settle();
        ScheduleScreens.restoreChainDatabase();
    }

    @Test
    public void aClassThatCannotBeBookedGoesToTheCalendarAndABookableOneToTheReservationFlow() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness City Centre");
        Activity schedule = host.current();
        // Page 0 is the by-date list; the taps below search only inside it.
        View byDate = ScheduleScreens.page(schedule, 0);

        // Host.tap on a view reports whether a control with that text was found, so the test stops
        // here when no row shows Add.
        assertTrue(Host.tap(byDate, "Add"));
        host.run();
        // The first insert the content resolver received must target the calendar events URI.
        assertEquals(CalendarContract.Events.CONTENT_URI,
                shadowOf(schedule.getContentResolver()).getInsertStatements().get(0).getUri());

        assertTrue(Host.tap(byDate, "Reserve"));
        host.run();
        assertEquals(MindbodyBaseActivity.class, host.current().getClass());
        // The schedule finishes as the flow opens, and the tapped class, Spin Express, is kept as
        // the gym manager's selected event.
        assertTrue(schedule.isFinishing());
        assertEquals("Spin Express", GymManager.getInstance(schedule).getSelectedEvent().getClassName());
    }

    @Test
    public void aClassWithAReservationLinkOpensItInTheReservationPage() throws Exception {
        String link = "https://demofitness.example/reserve/spin-express";
        // Serves a chain database with the booking_type feature blanked, so Reserve follows the
        // class's own link.
        ScheduleScreens.serveChainDatabase(
                "UPDATE Chain_Features SET feature_value = '' WHERE feature_name = 'booking_type'");
        Host host = ScheduleScreens.openSchedule("Demo Fitness City Centre");

        assertTrue(Host.tap(ScheduleScreens.page(host.current(), 0), "Reserve"));
        host.run();
        // The link loads in a WebView inside a dialog rather than in a new activity.
        WebView page = (WebView) ScheduleScreens.dialog().findViewById(R.id.webView_reserve_web);
        assertEquals(link, shadowOf(page).getLastLoadedUrl());
    }
}
