package com.syterel.com.android.migym.galaxy.goal;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.YES;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.answer;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.api;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.dialog;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.text;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;

import standin.FitnessApi;

@RunWith(RobolectricTestRunner.class)
public class CreateGoalActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    @Test
    public void createsAGoalInFourStepsThenExtendsRestartsAndDeletesIt() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        host.tap("Goals");
        host.run();
        host.tap("Create New Goal");
        host.run();
        assertEquals(CreateGoalActivity.class, host.current().getClass());

        // The setup step's button must be pressed before the goal types are offered.
        host.current().findViewById(R.id.g_goal_button_create_setup).performClick();
        host.run();
        host.tap("Workouts");
        host.run();
        host.tap("Custom…");
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.g_goal_create_target)).setText("0");
        // The first YES submits 0 and brings up the error dialog, and the second YES dismisses it
        // before a preset target is chosen.
        answer(host, YES);
        assertEquals("Please enter a whole number of workouts.", dialog());
        answer(host, YES);
        host.tap("2 workouts");
        host.run();
        host.tap("1 week");
        host.run();
        host.current().findViewById(R.id.g_goal_create_button_create).performClick();
        // Create without a name is refused at once, before any request, and leaves the form open.
        assertEquals("Please give your goal a name.", dialog());
        answer(host, YES);
        FitnessTracking.type(host, R.id.g_goal_create_name, "Twice a week");
        host.current().findViewById(R.id.g_goal_create_button_create).performClick();
        host.run();

        assertEquals(DashboardActivity.class, host.current().getClass());
        // A one-week goal that starts today has 7 days left on the dashboard.
        assertEquals("Twice a week (Workout): 0% achieved, 7 days left", text(host, R.id.g_dashboard_goal));

        // three days on
        for (FitnessApi.Goal goal : api().goals) {
            if (goal.uuid.equals(member.uuid)) {
                // Three days after the start, the 7-day goal has 4 days left.
                goal.start = LocalDate.now().minusDays(3);
            }
        }
        host.tap("Goals");
        host.run();
        assertEquals("Twice a week (Workout): 0% achieved, 4 days left", text(host, R.id.g_goal_center_active));
        host.tap("Add a Period");
        host.run();
        // Adding a period adds 7 days: 4 + 7 = 11.
        assertEquals("Twice a week (Workout): 0% achieved, 11 days left", text(host, R.id.g_goal_center_active));
        host.tap("Restart Goal");
        host.run();
        // After a restart the goal must show 14 days left.
        assertEquals("Twice a week (Workout): 0% achieved, 14 days left", text(host, R.id.g_goal_center_active));
        host.tap("Delete Goal");
        // The delete waits for YES in a confirmation dialog.
        answer(host, YES);
        assertEquals("You have no active goal.", text(host, R.id.g_goal_center_active));
    }
}
