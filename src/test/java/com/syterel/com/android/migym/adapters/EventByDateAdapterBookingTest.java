/*
 * Checks the labels a schedule row takes from booking-service state: a class the member has booked
 * shows Reserved, one with free slots shows Reserve and a count, and one with no slots shows Full.
 * The booking state is reset and set up before the schedule is opened, and the test runs with the
 * h1200dp screen qualifier.
 */
package com.syterel.com.android.migym.adapters;

import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.MEMBER;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.PASSWORD;
import static com.syterel.com.android.migym.ezfacilityreservationflow.view.BookingSteps.schedule;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.BookingApi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class EventByDateAdapterBookingTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void scheduleRowsShowTheMembersBookingTheFreeSlotsAndAFullClass() throws Exception {
        BookingApi booking = Host.backend().booking;
        booking.reset();
        String hiit = booking.next("102-3"), pilates = booking.next("102-4");
        // Builds the id of the HIIT session after the next one: the number after "102-3-" plus
        // one, so "102-3-5" gives "102-3-6".
        String hiitWeekAfter = "102-3-" + (Integer.parseInt(hiit.substring("102-3-".length())) + 1);
        booking.book(MEMBER, hiit);
        // Taking 3 of Pilates' 10 slots leaves "(7 of 10)". Taking all 12 of the later HIIT
        // session gives "Full" with "(0 of 12)".
        booking.takeSlots(pilates, 3);
        booking.takeSlots(hiitWeekAfter, 12);

        String rows = schedule(MEMBER, PASSWORD).text();

        assertTrue(rows, rows.contains("HIIT Circuit\nCarla Diaz\nReserved\n"));
        assertTrue(rows, rows.contains("Pilates Core\nAnna Miller\nReserve\n(7 of 10)\n"));
        assertTrue(rows, rows.contains("HIIT Circuit\nCarla Diaz\nFull\n(0 of 12)\n"));
    }
}
