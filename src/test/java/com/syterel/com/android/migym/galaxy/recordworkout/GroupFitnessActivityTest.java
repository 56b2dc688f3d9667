/*
 * Records past group classes as workouts by ticking them in GroupFitnessActivity's list and
 * saving. classes() reaches the list from the dashboard, and toggle() scrolls it from the latest
 * row upward, clicking the checkboxes of matching rows. The first test posts any two classes and
 * checks their category, their calories at 7 kcal a minute and the dashboard's week line. The
 * second test shows that classes sharing a name are ticked, unticked and posted separately, and
 * that saving one already recorded is refused while the other is still posted.
 */
package com.syterel.com.android.migym.galaxy.recordworkout;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.api;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import standin.FitnessApi;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class GroupFitnessActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    /** Opens the gym's past classes from the dashboard. */
    private static ListView classes(Host host) throws Exception {
        host.tap("Record Workout");
        host.run();
        host.tap("Group Fitness");
        host.run();
        assertEquals(GroupFitnessActivity.class, host.current().getClass());
        return (ListView) host.current().findViewById(R.id.g_record_group_list);
    }

    /**
     * Ticks (or unticks) the latest classes whose name matches, scrolling up from the latest as a
     * member would, and returns their names.
     */
    private static List<String> toggle(ListView list, String name, boolean ticked, int count) {
        List<String> names = new ArrayList<String>();
        // Starts at the last (latest) position and moves up 2 at a time, so successive views
        // overlap. A row seen twice is not clicked again, because a click flips it out of the
        // state being looked for, and the loop stops once count names are collected.
        for (int position = list.getCount() - 1; position >= 0 && names.size() < count; position -= 2) {
            list.setSelection(position);
            // Idling the main looper lets setSelection lay out the children before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = list.getChildCount() - 1; i >= 0 && names.size() < count; i--) {
                CheckBox box = (CheckBox) list.getChildAt(i).findViewById(R.id.g_group_list_check);
                // Rows without a checkbox get an empty name and are skipped by the box != null
                // test.
                String className = box == null ? "" : ((TextView) list.getChildAt(i).findViewById(R.id.g_group_list_class)).getText().toString();
                // The name is a regular expression, and ticked is the state a box must be in
                // before the click: false ticks unticked boxes and true unticks ticked ones.
                if (box != null && className.matches(name) && box.isChecked() == ticked) {
                    box.performClick();
                    names.add(className);
                }
            }
        }
        return names;
    }

    @Test
    public void tickedPastClassesArePostedAsWorkoutsAndCounted() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        // ".*" matches any class, so the two latest classes are ticked, whatever their names.
        for (String name : toggle(classes(host), ".*", false, 2)) {
            assertTrue(name, name.matches("HIIT Circuit|Pilates Core|Zumba Party"));
        }
        host.tap("Save Workouts");
        host.run();
        assertEquals(RecordWorkoutLandingActivity.class, host.current().getClass());

        List<FitnessApi.Workout> posted = api().workoutsOf(member.uuid);
        assertEquals(2, posted.size());
        int minutes = 0;
        for (FitnessApi.Workout workout : posted) {
            assertEquals(5, workout.category);
            // Each posted workout must be category 5, with calories 7 times its minutes; for
            // example, 45 minutes gives 315 kcal.
            assertEquals(7 * workout.duration, workout.calories);
            minutes += workout.duration;
        }
        FitnessTracking.back(host);
        assertEquals(DashboardActivity.class, host.current().getClass());
        // The week line must give the same total minutes and 7 times that in kcal, so the two
        // posted classes are the only workouts counted.
        assertEquals("Last 7 days: 2 workouts, " + minutes + " min, " + 7 * minutes + " kcal", text(host, R.id.g_dashboard_week));
    }

    @Test
    public void classesOfTheSameNameAreTickedUntickedAndPostedEachOnItsOwn() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        // two of a name ticked, one unticked again: the other is still ticked
        ListView list = classes(host);
        // The two latest HIIT Circuit rows are ticked. The scan for ticked ones then starts from
        // the bottom again, so it unticks the latest of them and leaves the older one ticked,
        // which is the single workout posted.
        assertEquals(2, toggle(list, "HIIT Circuit", false, 2).size());
        toggle(list, "HIIT Circuit", true, 1);
        // The screen count is taken before the first save, so the later check covers both saves
        // and the reopened list.
        int screens = host.screens.size();
        host.tap("Save Workouts");
        host.run();
        assertEquals(1, api().workoutsOf(member.uuid).size());

        // both ticked: the one recorded already is refused, the other posted; the landing opens once
        host.tap("Group Fitness");
        host.run();
        // The reopened list starts with nothing ticked, so both HIIT Circuit classes are ticked
        // again, including the one already posted.
        toggle((ListView) host.current().findViewById(R.id.g_record_group_list), "HIIT Circuit", false, 2);
        host.tap("Save Workouts");
        host.run();
        // Only the class not yet recorded is added, bringing the member's workouts to 2.
        assertEquals(2, api().workoutsOf(member.uuid).size());
        assertEquals(RecordWorkoutLandingActivity.class, host.current().getClass());
        // Since the first save, exactly three screens must have opened.
        assertEquals(3, host.screens.size() - screens);
    }
}
