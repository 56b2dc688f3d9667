/*
 * Lists the chain's challenges for a logged-in member and joins and leaves one. The member records
 * one workout today beforehand, so that their own row can show a count after they join. Join and
 * Leave each ask for a YES in a dialog, and the standing text and the participant list must change
 * with each answer. The back key must then return to the list.
 */
package com.syterel.com.android.migym.galaxy.challenge;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.YES;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.answer;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.api;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.dialog;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import standin.FitnessApi;

/**
 * Every test runs on a 360dp by 720dp screen, set by the qualifiers below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h720dp")
public class ChallengesActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    @Test
    public void listsChallengesAndJoinsAndLeavesOneWithItsParticipants() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        // A workout today of 40 minutes and 440 kcal, which shows up as "1 workouts" on the
        // member's row once they join.
        api().workout(member, LocalDate.now().atTime(6, 30), 1, 40, 440);
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        host.tap("Challenges");
        host.run();
        String list = host.text();
        assertTrue(list, list.contains("Workout Month") && list.contains("1000 Minutes"));
        // The list must show Workout Month and 1000 Minutes but not Staff Only.
        assertFalse(list, list.contains("Staff Only"));

        host.tap("Workout Month");
        host.run();
        assertEquals(ChallengeActivity.class, host.current().getClass());
        assertEquals("Not joined", text(host, R.id.g_challenge_standing));
        assertTrue(host.text(), host.text().contains("1. Jamie R.: 9 workouts\n2. Sam K.: 4 workouts\n3. Pat L.: 2 workouts"));
        assertNotNull(((ImageView) host.current().findViewById(R.id.g_challenge_image)).getDrawable());

        host.tap("Join Challenge");
        // The confirmation shows without a host.run(), and nothing changes until YES is pressed.
        assertEquals("Join this challenge?", dialog());
        answer(host, YES);
        // Joining puts the member after the three existing participants, at rank 4, with their one
        // workout.
        assertEquals("Joined, rank 4", text(host, R.id.g_challenge_standing));
        assertTrue(host.text(), host.text().contains("4. Robin F.: 1 workouts"));

        host.tap("Leave Challenge");
        answer(host, YES);
        assertEquals("Not joined", text(host, R.id.g_challenge_standing));
        // Leaving removes the member's row from the participant list, not just the standing text.
        assertFalse(host.text(), host.text().contains("Robin F."));

        FitnessTracking.back(host);
        assertEquals(ChallengesActivity.class, host.current().getClass());
    }
}
