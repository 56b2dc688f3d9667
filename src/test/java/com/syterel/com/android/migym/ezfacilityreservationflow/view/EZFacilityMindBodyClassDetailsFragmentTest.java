/*
 * Tests the class details reached by tapping a schedule row's reserve control with a booking login
 * stored. They check the spots left, instructor and description from the booking service, the
 * waitlist for a full class, and the alert for a withdrawn one. They also check booking a plain
 * class, booking a package class with a picked package, and the paths for a class that needs
 * payment or a member with no package left. freshBookings resets the booking service and takes the
 * next HIIT and Pilates session ids before each test, so the counts asserted start from full
 * capacity.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.MEMBER;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.PASSWORD;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.dialogs;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.reserve;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.schedule;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.parse.SqliteRefreshActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BookingApi;

@RunWith(RobolectricTestRunner.class)
public class EZFacilityMindBodyClassDetailsFragmentTest {
    /**
     * A second booking login, used by the payment test in place of MEMBER.
     */
    private static final String SAM = "sam.lee@demo.example", SAM_PASSWORD = "sam-pass";
    private BookingApi booking;
    /**
     * Set in freshBookings to the ids of the coming HIIT Circuit and Pilates Core sessions; the
     * tests book and take slots against these ids.
     */
    private String hiit, pilates;

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void freshBookings() throws Exception {
        booking = Host.backend().booking;
        booking.reset();
        hiit = booking.next("102-3");
        pilates = booking.next("102-4");
    }

    @Test
    public void aStoredMemberSeesTheClassFromTheBookingService() throws Exception {
        // Taking 4 of 12 slots is what makes the details read "8 of 12 spots left".
        booking.takeSlots(hiit, 4);
        Host host = schedule(MEMBER, PASSWORD);

        reserve(host, "HIIT Circuit");

        String shown = host.text();
        assertTrue(shown, shown.contains("8 of 12 spots left") && shown.contains("Carla Diaz")
                && shown.contains("High-intensity intervals around the main floor.") && shown.contains("Reserve"));
    }

    @Test
    public void aWithdrawnClassGivesTheNoLongerAvailableAlertAndAFullOneTheWaitlist() throws Exception {
        // Filling all 10 Pilates slots swaps Reserve for Join Waitlist; withdrawing the HIIT
        // session makes opening it raise the no-longer-available alert.
        booking.takeSlots(pilates, 10);
        booking.withdraw(hiit);
        Host host = schedule(MEMBER, PASSWORD);

        reserve(host, "Pilates Core");
        assertTrue(host.text(), host.text().contains("0 of 10 spots left") && host.text().contains("Join Waitlist"));
        assertNull(BookingSteps.find(host.current().getWindow().getDecorView(), "Reserve"));
        // Back closes the details and returns to the schedule before the next class is tried.
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(SchedulesActivity.class, host.run().current().getClass());

        reserve(host, "HIIT Circuit");
        assertTrue(dialogs(), dialogs().contains("Whoops!") && dialogs().contains("This class is no longer available."));
        // Records how many screens the host has opened, so the check after Okay looks at the first
        // screen that tap opened.
        int screens = host.screens.size();
        tapInDialog(host, "Okay");
        assertEquals(SqliteRefreshActivity.class, host.screens.get(screens).getClass());
    }

    @Test
    public void reserveBooksTheClass() throws Exception {
        Host host = schedule(MEMBER, PASSWORD);
        reserve(host, "HIIT Circuit");

        host.tap("Reserve");
        host.run();

        assertTrue(host.text(), host.text().contains("You are booked for Class: HIIT Circuit on "));
        assertTrue(booking.isBooked(MEMBER, hiit));
        // One booking takes one slot: 12 becomes 11.
        assertEquals(11, booking.slotsAvailable(hiit));
    }

    @Test
    public void aPackageClassIsBookedWithThePackageTheMemberPicks() throws Exception {
        Host host = schedule(MEMBER, PASSWORD);
        reserve(host, "Pilates Core");
        host.tap("Reserve");
        host.run();
        // The picker shows the member's packages with counts; booking with the Pilates 5-class
        // pack leaves P5 at 1, one under the 2 shown.
        assertTrue(host.text(), host.text().contains("(2  Remaining)"));

        host.tap("Pilates 5-class pack");
        host.run();

        assertTrue(host.text(), host.text().contains("You are booked for Class: Pilates Core on "));
        assertTrue(booking.isBooked(MEMBER, pilates));
        assertEquals(1, booking.packageCount(MEMBER, "P5"));
    }

    @Test
    public void aClassToPayForOffersTheWebsiteAndOneWithNoPackageLeftTheFrontDesk() throws Exception {
        // Marks HIIT sessions (type 102-3) as needing payment, so SAM is asked to buy before
        // booking.
        booking.setNeeds("102-3", BookingApi.PAYMENT);
        Host host = schedule(SAM, SAM_PASSWORD);
        reserve(host, "HIIT Circuit");
        host.tap("Reserve");
        host.run();
        assertTrue(host.text(), host.text().contains("Please buy one from Demo Fitness to book it."));
        host.tap("Go to website");
        host.run();
        // Go to website opens a dialog with Done; its Cancel closes it, and the details' own
        // Cancel then returns to the schedule.
        assertTrue(dialogs(), dialogs().contains("Done"));
        tapInDialog(host, "Cancel");
        host.tap("Cancel");
        assertEquals(SchedulesActivity.class, host.run().current().getClass());

        reserve(host, "Pilates Core");
        host.tap("Reserve");
        host.run();

        // With no package left, SAM is offered the front desk and the calendar; neither class ends
        // up booked.
        assertTrue(host.text(), host.text().contains("No Package Remaining") && host.text().contains("Tap to call the front desk")
                && host.text().contains("Add to Calendar"));
        assertFalse(booking.isBooked(SAM, hiit) || booking.isBooked(SAM, pilates));
    }
}
