package com.syterel.com.android.migym.galaxy.dashboard;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.api;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.text;
import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.AggregateWorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.challenge.ChallengesActivity;
import com.syterel.com.android.migym.galaxy.recordworkout.RecordWorkoutLandingActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.LocalDateTime;

import standin.FitnessApi;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    @Test
    public void showsTheActiveGoalAndTheWeekFromTheServerAndLeadsOn() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        // A Calories goal with a target of 1000, created with an argument of 2, whose line must
        // read 14 days left.
        api().goal(member, "Move more", "Calories", 1000, 2);
        LocalDateTime today = LocalDate.now().atTime(7, 0);
        api().workout(member, today, 2, 45, 405);
        api().workout(member, today.minusDays(3), 3, 30, 180);
        // The workout eight days ago falls outside the last 7 days. So the week line sums only the
        // other two: 2 workouts, 45 + 30 = 75 min, 405 + 180 = 585 kcal.
        api().workout(member, today.minusDays(8), 1, 20, 220);

        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);

        // 405 of 1000 kcal since the goal started today; 2 of the 3 workouts in the last 7 days
        assertEquals("Move more (Calories): 41% achieved, 14 days left", text(host, R.id.g_dashboard_goal));
        assertEquals("Last 7 days: 2 workouts, 75 min, 585 kcal", text(host, R.id.g_dashboard_week));
        Cursor goals = host.current().getContentResolver().query(GoalTableMetaData.CONTENT_URI, null, null, null, null);
        Cursor weeks = host.current().getContentResolver().query(AggregateWorkoutTableMetaData.CONTENT_URI, null, null, null, null);
        // The dashboard must have stored the server's answers through the provider, one goal row
        // and one aggregate row.
        assertEquals(1, goals.getCount());
        assertEquals(1, weeks.getCount());

        host.tap("Record Workout");
        host.run();
        assertEquals(RecordWorkoutLandingActivity.class, host.current().getClass());
        // The device's back key must leave the record-workout landing and reveal the dashboard
        // again.
        FitnessTracking.back(host);
        assertEquals(DashboardActivity.class, host.current().getClass());
        host.tap("Challenges");
        host.run();
        assertEquals(ChallengesActivity.class, host.current().getClass());
    }
}
