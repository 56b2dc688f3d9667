/*
 * Drives the schedule screen through Host and checks what one tap on a class's "Add" does. The
 * Event behind the tapped row is read from the list itself. The test then checks, in order, the
 * calendar inserts Robolectric records, the newest analytics log line, the backend's calendar log,
 * and the share prompt over four more adds. The backend is started once for the whole class, and
 * ScheduleScreens.settle runs after each test.
 */
package com.syterel.com.android.migym.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.Views.ScheduleScreens;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/** "Add" on a schedule row puts the class into the device calendar (Robolectric's provider). */
@RunWith(RobolectricTestRunner.class)
public class CalenderEventsTest {

    /**
     * Runs once before any test, so every Host.backend() call in the class returns the backend
     * already running.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @After
    public void settle() throws Exception {
        // JUnit runs this even when the test fails, so the next test always starts after
        // ScheduleScreens.settle.
        ScheduleScreens.settle();
    }

    @Test
    public void anAddedClassIsInTheCalendarAtTheGymsTimeWithAReminderIsLoggedAndOffersSharingUntilStopAsking() throws Exception {
        // The backend outlives single tests, so the log size is taken first and later checks
        // compare against logCount + 1 and logCount + 5 rather than absolute sizes.
        int logCount = Host.backend().calendarLog.adds("demogym").size();
        Host host = ScheduleScreens.openSchedule("Demo Fitness City Centre");
        Activity schedule = host.current();
        View byDate = ScheduleScreens.page(schedule, 0);
        View add = Host.find(byDate, "Add");
        // Host.find gives the first view labelled "Add", and getPositionForView maps that button
        // back to its row. So yoga is the Event the tapped button belongs to, whatever order the
        // list has.
        Event yoga = (Event) ((ListView) byDate.findViewById(android.R.id.list)).getItemAtPosition(
                ((ListView) byDate.findViewById(android.R.id.list)).getPositionForView(add));
        assertEquals("Power Yoga", yoga.getClassName());

        assertTrue(Host.tap(byDate, "Add"));
        host.run();

        // Insert order is part of the contract: index 0 must be the event and index 1 its
        // reminder.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(schedule.getContentResolver()).getInsertStatements();
        assertEquals(CalendarContract.Events.CONTENT_URI, inserts.get(0).getUri());
        ContentValues entry = inserts.get(0).getContentValues();
        // The stored start and end strings are read as New York wall-clock time, so the app must
        // convert with the gym's zone and not the device default. For example, a class stored at
        // 18:00 must land at 22:00 or 23:00 UTC, depending on daylight saving.
        SimpleDateFormat gymTime = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        gymTime.setTimeZone(TimeZone.getTimeZone("America/New_York"));
        assertEquals(gymTime.parse(yoga.getStartDateInDb()).getTime(), (long) entry.getAsLong(CalendarContract.Events.DTSTART));
        assertEquals(gymTime.parse(yoga.getEndDateInDb()).getTime(), (long) entry.getAsLong(CalendarContract.Events.DTEND));
        assertEquals("America/New_York", entry.getAsString(CalendarContract.Events.EVENT_TIMEZONE));
        // Only the start of the title is fixed: class name, a newline, then the gym name. Anything
        // after that is free.
        assertTrue(entry.getAsString(CalendarContract.Events.TITLE), entry.getAsString(CalendarContract.Events.TITLE)
                .startsWith("Power Yoga\nDemo Fitness City Centre"));
        assertEquals(CalendarContract.Reminders.CONTENT_URI, inserts.get(1).getUri());
        // The reminder fires 60 minutes ahead and must carry an event id, which links it to the
        // first insert.
        assertEquals(60, (int) inserts.get(1).getContentValues().getAsInteger(CalendarContract.Reminders.MINUTES));
        assertNotNull(inserts.get(1).getContentValues().getAsLong(CalendarContract.Reminders.EVENT_ID));

        // Only the newest FlurryAgent message is checked, so the add must be the last analytics
        // event logged.
        String analytics = ShadowLog.getLogsForTag("FlurryAgent").get(ShadowLog.getLogsForTag("FlurryAgent").size() - 1).msg;
        assertTrue(analytics, analytics.startsWith("Add to calendar") && analytics.contains("ClassName=Power Yoga"));
        List<Map<String, String>> logged = Host.backend().calendarLog.adds("demogym");
        assertEquals(logCount + 1, logged.size());
        // The new entry sits at index logCount, so it was appended. Its start date must equal
        // getStartDate(), not the DB-form string used for the calendar times.
        Map<String, String> logEntry = logged.get(logCount);
        assertEquals("Power Yoga", logEntry.get("class_name"));
        assertEquals("Ben Carter", logEntry.get("instructor_name"));
        assertEquals(yoga.getStartDate(), logEntry.get("class_start_date"));

        // The share prompt; "Don't ask again" shows from the fourth add on.
        for (int adds = 1; adds <= 4; adds++) {
            Dialog prompt = ShadowDialog.getLatestDialog();
            assertTrue(prompt.isShowing());
            // Adds 1 to 3 show only "No"; the fourth adds "Don't ask again". Tapping "No" on adds
            // 1 to 3, then "Don't ask again" on the fourth, leaves the fifth add with no prompt.
            assertEquals(adds > 3, Host.find(prompt.getWindow().getDecorView(), "Don't ask again") != null);
            assertTrue(Host.tap(prompt.getWindow().getDecorView(), adds < 4 ? "No" : "Don't ask again"));
            assertTrue(Host.tap(byDate, "Add"));
            host.run();
        }
        // After the fifth add the prompt stays closed and a toast confirms instead. The log has
        // grown by five: the first add plus four in the loop.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(schedule.getString(R.string.calendar_event_added, "Power Yoga"), ShadowToast.getTextOfLatestToast());
        assertEquals(logCount + 5, Host.backend().calendarLog.adds("demogym").size());
    }
}
