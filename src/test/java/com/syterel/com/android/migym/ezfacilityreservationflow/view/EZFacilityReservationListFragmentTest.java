/*
 * Checks the reservation list opened from the schedule's toolbar. With one HIIT session booked for
 * the stored member, the list dialog shows it as Reserved, and tapping it opens its details with
 * 11 of 12 spots left. Cancel Booking then brings a SUCCESS alert, after which the details show 12
 * of 12 and the booking service no longer lists the member.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.MEMBER;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.PASSWORD;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.dialogs;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.schedule;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.BookingApi;

@RunWith(RobolectricTestRunner.class)
public class EZFacilityReservationListFragmentTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void theListOpensABookingWhoseCancelGivesTheSlotBack() throws Exception {
        BookingApi booking = Host.backend().booking;
        booking.reset();
        String hiit = booking.next("102-3");
        // Booking before launch is what puts the class in the list and drops free spots from 12 to
        // 11.
        booking.book(MEMBER, hiit);
        Host host = schedule(MEMBER, PASSWORD);

        // Tapping the toolbar opens the list as a dialog, which is read through dialogs().
        host.current().findViewById(R.id.reservation_list_toolbar).performClick();
        host.run();
        assertTrue(dialogs(), dialogs().contains("HIIT Circuit") && dialogs().contains("Reserved"));
        tapInDialog(host, "HIIT Circuit");
        assertTrue(host.text(), host.text().contains("11 of 12 spots left"));
        host.tap("Cancel Booking");
        host.run();

        assertTrue(dialogs(), dialogs().contains("SUCCESS"));
        host.tap("OK");
        // Cancelling returns the slot, 11 back to 12, both on screen and in the booking service.
        assertTrue(host.text(), host.text().contains("12 of 12 spots left"));
        assertFalse(booking.isBooked(MEMBER, hiit));
        assertEquals(12, booking.slotsAvailable(hiit));
    }
}
