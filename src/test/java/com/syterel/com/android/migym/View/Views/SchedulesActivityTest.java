/*
 * Drives the class schedule screen on Robolectric. Each test reaches it through ScheduleScreens,
 * which launches the app, picks a gym and taps Home's Schedule tile; the test then reads a pager
 * page or the latest dialog as text. Several tests first publish a chain database changed by SQL
 * updates. The after-test step waits out the schedule's delayed scroll and serves the unchanged
 * database again, so one test's edits do not reach the next. The tests call host.run() after each
 * action before reading the screen.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Date;

/** The class schedule of the chosen gym, reached from the launch through Home's Schedule tile. */
@RunWith(RobolectricTestRunner.class)
public class SchedulesActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /**
     * Settling comes first so the delayed scroll of the screen still on show runs before the
     * served database is swapped back.
     */
    @After
    public void settleAndServeTheChainsOwnDatabase() throws Exception {
        ScheduleScreens.settle();
        ScheduleScreens.restoreChainDatabase();
    }

    @Test
    public void aSchedulesFirstChainStartsOnTheScheduleWhoseMoreThan200ClassesAreReadInTheBackground() throws Exception {
        // Making the schedule the chain's default screen means choosing a gym lands on
        // SchedulesActivity instead of Home.
        ScheduleScreens.serveChainDatabase("UPDATE Chain_Features SET feature_value = 'schedules' WHERE feature_name = 'default_screen'");
        Host host = Host.launch().run();
        assertTrue(host.tap("Demo Fitness Riverside"));
        host.run();
        assertEquals(SchedulesActivity.class, host.current().getClass());

        // The next start opens the schedule of the gym chosen before, while its classes load.
        host = Host.launch().run();
        assertEquals(SchedulesActivity.class, host.current().getClass());
        GymManager gyms = GymManager.getInstance(host.current());
        // The database count is above 200 while the gym's in-memory list is already non-empty. The
        // screen shows with only part of the classes read, and the rest follow in the background.
        assertTrue(gyms.eventsCountForTheGym(gyms.getSelectedGym()) > 200);
        assertTrue(gyms.getSelectedGym().getAllEvents().size() > 0);
        String shown = host.text();
        assertTrue(shown, shown.contains("By Date\nBy Instructor\nBy Activity\n"));
        // Page 0 is By Date and page 2 is By Activity, in the tab order checked above; (?s) lets
        // .* cross the newlines of the page text.
        assertTrue(Host.text(ScheduleScreens.page(host.current(), 0)).matches("(?s).*" + ScheduleScreens.RIVERSIDE_CLASS + ".*"));
        assertTrue(Host.text(ScheduleScreens.page(host.current(), 2)).contains("Strength"));
    }

    @Test
    public void theByDateListGroupsClassesPerDayScrollsToTheNextClassAndARowOpensItsDetails() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness City Centre");

        View byDate = ScheduleScreens.page(host.current(), 0);
        ListView list = (ListView) byDate.findViewById(android.R.id.list);
        // After the scroll to the next class, the row just above the first visible one has already
        // started and the row after it is still to come. This needs the list to have scrolled past
        // at least one row, so that top - 1 is a real position.
        int top = list.getFirstVisiblePosition();
        Date now = new Date();
        assertTrue(((Event) list.getItemAtPosition(top - 1)).getStartingDate().before(now));
        // The row at top itself is not read as an Event; the class compared is the one at top + 1.
        Event first = (Event) list.getItemAtPosition(top + 1);
        assertTrue(first.getStartDateInDb(), first.getStartingDate().after(now));
        assertTrue(Host.text(byDate), Host.text(byDate).contains(first.getDayOfWeek()));

        // Tapping the row by its class name opens a details dialog, which must show both the
        // description and the instructor of that same event.
        assertTrue(Host.tap(byDate, first.getClassName()));
        host.run();
        String details = Host.text(ScheduleScreens.dialog());
        assertTrue(details, details.contains(first.getClassDescription()) && details.contains(first.getInstructorName()));
    }

    @Test
    public void theByInstructorPageListsEachInstructorsClasses() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");

        // By Instructor is page 1; tapping an instructor narrows that page to their classes, so
        // HIIT Circuit shows and Pilates Core does not.
        assertTrue(host.tap("By Instructor"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.page(host.current(), 1), "Carla Diaz"));
        host.run();
        View byInstructor = ScheduleScreens.page(host.current(), 1);
        String shown = Host.text(byInstructor);
        assertTrue(shown, shown.contains("HIIT Circuit") && !shown.contains("Pilates Core"));
        assertTrue(Host.tap(byInstructor, "HIIT Circuit"));
        host.run();
        assertNotNull(ScheduleScreens.dialog());
        assertTrue(Host.text(ScheduleScreens.dialog()).contains("High-intensity intervals"));
    }

    @Test
    public void theToolbarFiltersByTextWithAnAlertWhenNothingMatchesAndHidesPaidClasses() throws Exception {
        // The ($) suffix marks this class as paid; the free-events toggle further down hides it by
        // this mark.
        ScheduleScreens.serveChainDatabase("UPDATE Event SET class_name = 'Pilates Core ($)' WHERE class_name = 'Pilates Core'");
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        Activity schedule = host.current();

        schedule.findViewById(R.id.filter_toolbar).performClick();
        EditText filter = (EditText) schedule.findViewById(R.id.schedule_filter_field);
        // A lower-case instructor name still matches, so the search ignores case; only that
        // instructor's class is left on the by-date page.
        filter.setText("carla");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run();
        View byDate = ScheduleScreens.page(schedule, 0);
        assertTrue(Host.text(byDate), Host.text(byDate).contains("HIIT Circuit") && !Host.text(byDate).contains("Zumba Party"));

        filter.setText("Kickboxing");
        filter.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run();
        // A search with no match raises an alert titled with the searched text. Afterwards the
        // list again holds the paid class that the first filter had left out, counted over every
        // row through classes.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Kickboxing", shadowOf(alert).getTitle().toString());
        assertEquals(schedule.getString(R.string.schedule_filter_none_message), shadowOf(alert).getMessage().toString());
        assertTrue(classes(byDate), classes(byDate).contains("Pilates Core ($)"));

        // Closes the search toolbar first, so the free-events toggle acts on the full list.
        schedule.findViewById(R.id.toolbar_cancel).performClick();
        // The first click hides paid classes and the second shows them again; the list is checked
        // after each one.
        schedule.findViewById(R.id.free_events_toolbar).performClick();
        host.run();
        assertTrue(Host.text(byDate), Host.text(byDate).contains("HIIT Circuit") && !Host.text(byDate).contains("Pilates Core ($)"));
        schedule.findViewById(R.id.free_events_toolbar).performClick();
        host.run();
        assertTrue(classes(byDate), classes(byDate).contains("Pilates Core ($)"));
    }

    @Test
    public void jumpToDateScrollsTheListToTheChosenDay() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        Activity schedule = host.current();

        schedule.findViewById(R.id.calendar_toolbar).performClick();
        host.run();
        ViewPager weeks = (ViewPager) schedule.findViewById(R.id.day_select_pager);
        assertEquals(View.VISIBLE, weeks.getVisibility());
        // Two weeks ahead, so the chosen Thursday is more than seven days away.
        TextView thursday = tapThursday(host, schedule, 2);

        Event top = topClass(schedule);
        assertEquals("HIIT Circuit", top.getClassName());
        // Characters 8 and 9 of the stored start date are compared with the tapped day label. A
        // leading zero is removed, so 09 matches a label of 9.
        assertEquals(thursday.getText().toString(), top.getStartDateInDb().substring(8, 10).replaceFirst("^0", ""));
        // 7L keeps the product in long arithmetic: 7 * 24 * 3600 * 1000 is 604,800,000 ms, one
        // week.
        assertTrue(top.getStartingDate().getTime() - System.currentTimeMillis() > 7L * 24 * 3600 * 1000);
    }

    @Test
    public void aScheduleTheSystemRecreatesRestoresItsWeeksAndJumpsToAChosenDay() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        Activity schedule = host.current();
        schedule.findViewById(R.id.calendar_toolbar).performClick();
        host.run();

        // The recreated activity replaces the old one, so later lookups must use the returned
        // instance; its calendar is opened again before the jump.
        schedule = host.recreate();
        host.run();

        schedule.findViewById(R.id.calendar_toolbar).performClick();
        host.run();
        // One week on from the restored week. The check that follows shows that the day chosen
        // after recreation still drives the list's scroll.
        TextView thursday = tapThursday(host, schedule, 1);

        Event top = topClass(schedule);
        assertEquals(thursday.getText().toString(), top.getStartDateInDb().substring(8, 10).replaceFirst("^0", ""));
    }

    /** Moves the open calendar weeksAhead weeks on and taps that week's Thursday. */
    private static TextView tapThursday(Host host, Activity schedule, int weeksAhead) throws Exception {
        ViewPager weeks = (ViewPager) schedule.findViewById(R.id.day_select_pager);
        // The move is relative to the page the pager shows now, which, after a recreation, is the
        // restored one.
        weeks.setCurrentItem(weeks.getCurrentItem() + weeksAhead);
        host.run();
        // Asks the adapter for the fragment of the current page so that its Thursday cell can be
        // found in that week's view.
        Fragment week = (Fragment) weeks.getAdapter().instantiateItem(weeks, weeks.getCurrentItem());
        TextView thursday = (TextView) week.getView().findViewById(R.id.day_select_thursday_date);
        thursday.performClick();
        host.run();
        return thursday;
    }

    /** The chosen day's first class at the top of the by-date list (the smooth scroll may stop a little short). */
    private static Event topClass(Activity schedule) {
        ListView list = (ListView) ScheduleScreens.page(schedule, 0).findViewById(android.R.id.list);
        int first = list.getFirstVisiblePosition();
        Event top = (Event) list.getItemAtPosition(first);
        // Only one row of slack: if neither row is HIIT Circuit, the second row is returned anyway
        // and the caller's checks fail.
        if (!top.getClassName().equals("HIIT Circuit")) {
            top = (Event) list.getItemAtPosition(first + 1);
        }
        return top;
    }

    @Test
    public void theScheduleCanBecomeTheHomeScreenAndTheToolbarChangesTheLocation() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");

        host.current().findViewById(R.id.home_toolbar).performClick();
        // The home toolbar asks for confirmation first; the positive button makes the schedule the
        // start screen, as the next launch shows.
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(host.current().getString(R.string.update_home_title), shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        host = Host.launch().run();
        assertEquals(SchedulesActivity.class, host.current().getClass());
        // From the schedule the location button opens LocationActivity.
        host.current().findViewById(R.id.change_location_toolbar).performClick();
        host.run();
        assertEquals(LocationActivity.class, host.current().getClass());
    }

    @Test
    public void theFirstRunTipsShowTheToolbarTipThenTheMyScheduleTipOnceEach() throws Exception {
        // Opened with the tips unseen, so the first visit shows the toolbar tip.
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside", false);
        Activity schedule = host.current();
        PopupWindow tip = shadowOf(schedule.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertTrue(Host.text(tip.getContentView()).contains(schedule.getString(R.string.tool_popup_tile_tool)));
        tip.dismiss();

        // The second visit shows the my-schedule tip.
        tip = reopenSchedule(host);
        assertTrue(tip.isShowing());
        assertTrue(Host.text(tip.getContentView()).contains(schedule.getString(R.string.tool_popup_tile_favorite)));
        tip.dismiss();

        // On the third visit no new tip opens; the latest popup is the dismissed one, so isShowing
        // is false.
        assertFalse(reopenSchedule(host).isShowing());
    }

    /** The class names of the by-date list's rows, on screen or scrolled off it. */
    private static String classes(View byDate) {
        ListView list = (ListView) byDate.findViewById(android.R.id.list);
        StringBuilder names = new StringBuilder();
        // getCount covers every row of the adapter, including those scrolled off screen, so a
        // class is found wherever it sits.
        for (int i = 0; i < list.getCount(); i++) {
            // Rows that are not Event objects are skipped; only classes give names.
            if (list.getItemAtPosition(i) instanceof Event) {
                names.append(((Event) list.getItemAtPosition(i)).getClassName()).append('\n');
            }
        }
        return names.toString();
    }

    /** Back to Home and the Schedule tile again; the tip shown last. */
    private static PopupWindow reopenSchedule(Host host) throws Exception {
        // Back from the schedule returns to Home, where the Schedule tile opens the schedule
        // again.
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run();
        assertTrue(host.tap("Schedule"));
        host.run();
        assertEquals(SchedulesActivity.class, host.current().getClass());
        return shadowOf(host.current().getApplication()).getLatestPopupWindow();
    }

    @Test
    public void myScheduleSetUpInItsDialogListsTheChosenInstructorsAndClassesAtTheChosenClub() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");

        host.current().findViewById(R.id.my_schedule_toolbar).performClick();
        host.run();
        // Each choice list opens in its own dialog, and Done returns to the setup dialog. The
        // order here is location, then instructor, then class.
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Choose locations"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Demo Fitness Riverside"));
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Done"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Choose instructors"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Carla Diaz"));
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Done"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Choose classes"));
        host.run();
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Zumba Party"));
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Done"));
        host.run();
        String choices = Host.text(ScheduleScreens.dialog());
        // The setup dialog lists the three choices in that order before the final Done saves them.
        assertTrue(choices, choices.contains("Demo Fitness Riverside\nCarla Diaz\nZumba Party\n"));
        assertTrue(Host.tap(ScheduleScreens.dialog(), "Done"));
        host.run();

        assertEquals(SchedulesActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("My Schedule\nBy Date\n"));
        String mySchedule = Host.text(ScheduleScreens.page(host.current(), 0));
        // The result is a union of the choices: HIIT Circuit appears through the chosen instructor
        // and Zumba Party as the chosen class. Pilates Core matches neither choice and stays out.
        assertTrue(mySchedule, mySchedule.contains("HIIT Circuit") && mySchedule.contains("Zumba Party")
                && mySchedule.contains("Demo Fitness Riverside\n"));
        assertFalse(mySchedule, mySchedule.contains("Pilates Core"));
    }

    @Test
    public void pullingTheByDateListDownloadsTheChainDatabaseAndTheScheduleShowsItsClasses() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        // The new database is served after the schedule is open, so only the pull below can bring
        // in the renamed classes.
        ScheduleScreens.serveChainDatabase("UPDATE Event SET class_name = 'New ' || class_name");

        // A finger pulls the list down by 400 pixels.
        View list = ScheduleScreens.page(host.current(), 0).findViewById(R.id.List);
        // The drag starts at y 40 and moves in steps of 10 from 50 to 440, which is 40 moves. It
        // ends at 440, a pull of 400 pixels, with each event time rising with its y.
        long time = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 40, 0));
        for (int y = 50; y <= 440; y += 10) {
            list.dispatchTouchEvent(MotionEvent.obtain(time, time + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 450, MotionEvent.ACTION_UP, 100, 440, 0));
        host.run();

        String byDate = Host.text(ScheduleScreens.page(host.current(), 0));
        // A renamed class must show, and no Riverside class may stand alone on a line under its
        // old name.
        assertTrue(byDate, byDate.contains("\nNew ") && !byDate.matches("(?s).*\n" + ScheduleScreens.RIVERSIDE_CLASS + "\n.*"));
    }

    @Test
    public void aChainWithSubcategoriesPagesTheScheduleByDateThenByCategoryWithArrows() throws Exception {
        // With subcategories on, the schedule pages are counted as Schedule n of 4, and the right
        // arrow steps to the next.
        ScheduleScreens.serveChainDatabase("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'schedule_subcategories_enabled'");
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        Activity schedule = host.current();

        assertTrue(host.text(), host.text().contains("Schedule 1 of 4\n"));
        schedule.findViewById(R.id.schedule_page_right_arrow).performClick();
        host.run();
        String shown = host.text();
        // Page 2 lists categories such as Dance; tapping the Latin subcategory under it shows
        // Zumba Party.
        assertTrue(shown, shown.contains("Schedule 2 of 4\n") && shown.contains("Dance\n"));
        assertTrue(Host.tap(ScheduleScreens.page(schedule, 1), "Latin"));
        host.run();
        assertTrue(Host.text(ScheduleScreens.page(schedule, 1)).contains("Zumba Party"));
    }

    @Test
    public void classesWithoutASubcategoryAreUnderOthersAtEachLookup() throws Exception {
        // HIIT Circuit is moved into Dance with no subcategory, so it must appear under Others.
        ScheduleScreens.serveChainDatabase("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'schedule_subcategories_enabled'",
                "UPDATE Event SET category = 'Dance', subcategory = NULL WHERE class_name = 'HIIT Circuit'");
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        Activity schedule = host.current();
        schedule.findViewById(R.id.schedule_page_right_arrow).performClick();
        host.run();
        assertTrue(Host.tap(ScheduleScreens.page(schedule, 1), "Others"));
        host.run();
        assertTrue(Host.text(ScheduleScreens.page(schedule, 1)).contains("HIIT Circuit"));

        GymManager gyms = GymManager.getInstance(schedule);
        // The lookup runs twice; the second result must still list HIIT Circuit first, so a
        // repeated lookup finds it again.
        gyms.getEventsBySubcategoryAndCategory(gyms.getSelectedGym(), "Others", "Dance");
        assertEquals("HIIT Circuit", gyms.getEventsBySubcategoryAndCategory(gyms.getSelectedGym(), "Others", "Dance").get(0).getClassName());
    }

    @Test
    public void comingBackToTheScheduleDownloadsTheChainDatabaseAndTheScheduleShowsItsClasses() throws Exception {
        Host host = ScheduleScreens.openSchedule("Demo Fitness Riverside");
        ScheduleScreens.serveChainDatabase("UPDATE Event SET class_name = 'New ' || class_name");

        // The member leaves the app and comes back to the schedule.
        Activity schedule = host.current();
        // Runs the full pause, stop, restart, start and resume sequence, as when the member leaves
        // the app and returns.
        Instrumentation android = InstrumentationRegistry.getInstrumentation();
        android.callActivityOnPause(schedule);
        android.callActivityOnStop(schedule);
        android.callActivityOnRestart(schedule);
        android.callActivityOnStart(schedule);
        android.callActivityOnResume(schedule);
        host.run();

        assertEquals(SchedulesActivity.class, host.current().getClass());
        // The old instance is finishing and a new SchedulesActivity is current, so coming back
        // opens the schedule afresh with the served classes.
        assertTrue(schedule.isFinishing());
        String byDate = Host.text(ScheduleScreens.page(host.current(), 0));
        assertTrue(byDate, byDate.contains("\nNew ") && !byDate.matches("(?s).*\n" + ScheduleScreens.RIVERSIDE_CLASS + "\n.*"));
    }
}
