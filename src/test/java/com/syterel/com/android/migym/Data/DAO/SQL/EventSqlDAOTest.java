/*
 * Builds a copy of the chain database in which the second upcoming HIIT Circuit class hides when
 * full and has no free slots, then reads the expected values straight from that copy. It stores My
 * Schedule choices for gym 102 and one instructor and checks both DAO reads against those values:
 * the full read field by field, and the list read for its single next class.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.View.Views.ScheduleScreens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The My Schedule reads map the columns they project, whatever order the projection lists. */
@RunWith(RobolectricTestRunner.class)
public class EventSqlDAOTest {

    @Test
    public void myScheduleReadsMapEveryFieldAndLeaveOutFullClassesThatHideWhenFull() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String now = GymConfig.getInstance().getDateNow();
        // Selects the rowids of HIIT Circuit classes that have not ended, earliest first: with
        // LIMIT 1 it picks the next class, and with OFFSET 1 the one after it.
        String upcomingHiit = "SELECT rowid FROM Event WHERE class_name = 'HIIT Circuit' AND end_date >= '" + now + "' ORDER BY start_date";
        // The second upcoming class is hidden rather than the first, so the first stays for the
        // next-class check.
        File file = ScheduleScreens.chainDatabase(
                "UPDATE Event SET hide_full_session = 1, slots_available = 0 WHERE rowid = (" + upcomingHiit + " LIMIT 1 OFFSET 1)");
        SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        String hidden = DatabaseUtils.stringForQuery(db, "SELECT start_date FROM Event WHERE hide_full_session = 1", null);
        String next = DatabaseUtils.stringForQuery(db, "SELECT start_date FROM Event WHERE rowid = (" + upcomingHiit + " LIMIT 1)", null);
        // This count includes HIIT Circuit classes that have already ended. With 5 such rows, the
        // full read must return 4.
        long hiitClasses = DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM Event WHERE class_name = 'HIIT Circuit'", null);
        // The gym and instructor stored here are what the My Schedule reads select by. The count
        // check expects them to cover every HIIT Circuit class.
        Preferences.setMyScheduleObjects(context, Arrays.asList("102"), Arrays.asList("Carla Diaz"), null, false);
        Gym riverside = new Gym();
        riverside.setGymResultId("102");
        riverside.setName("Demo Fitness Riverside");
        List<Gym> gyms = Collections.singletonList(riverside);
        EventSqlDAO dao = new EventSqlDAO(context);

        List<Event> mySchedule = dao.readEventsForMySchedule(db, gyms, false);
        assertEquals(hiitClasses - 1, mySchedule.size());
        for (Event event : mySchedule) {
            // The hidden row is known only by its start_date, so each event is compared on that.
            assertNotEquals(hidden, event.getStartDateInDb());
        }
        Event first = mySchedule.get(0);
        assertEquals("102", first.getGymResultId());
        assertEquals("Demo Fitness Riverside", first.getClubName());
        assertEquals("HIIT Circuit", first.getClassName());
        assertEquals("Carla Diaz", first.getInstructorName());
        assertEquals("Strength", first.getCategoryName());
        assertEquals("High-intensity intervals around the main floor.", first.getClassDescription());
        assertTrue(first.isBookable());
        assertEquals(12, first.getSlotsAvailable());
        assertTrue(first.getEndDateInDb().compareTo(first.getStartDateInDb()) > 0);

        // With true, the list read returns one event, which must be the earliest class that has
        // not ended.
        List<Event> nextOne = dao.readEventsForMyScheduleList(db, gyms, true);
        assertEquals(1, nextOne.size());
        assertEquals(next, nextOne.get(0).getStartDateInDb());
        assertEquals("Demo Fitness Riverside", nextOne.get(0).getClubName());
        // The database is closed before its file is deleted.
        db.close();
        file.delete();
    }
}
