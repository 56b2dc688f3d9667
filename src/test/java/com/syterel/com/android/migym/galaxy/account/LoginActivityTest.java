/*
 * Walks one member through logging in to fitness tracking. With the feature on, the dashboard
 * first shows the logged-out prompt, and Goals leads to LoginActivity instead of the goal screens.
 * An empty form and then a wrong passcode must each give a dialog and keep the login screen. The
 * right passcode returns to the dashboard with the account's uuid held by NetpulseAccount, after
 * which Goals opens GoalCenterActivity.
 */
package com.syterel.com.android.migym.galaxy.account;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.dialog;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.android.migym.galaxy.goal.GoalCenterActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.FitnessApi;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /**
     * Serves the chain data unchanged again, so later test classes see the feature switched off.
     */
    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    @Test
    public void loggingInKeepsTheExerciserAndOpensTheFitnessScreens() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        Host host = FitnessTracking.openDashboard();
        assertTrue(host.text(), host.text().contains("Log in to track your goals"));

        host.tap("Goals");
        host.run();
        assertEquals(LoginActivity.class, host.current().getClass());

        // The click comes with both fields empty and no host.run() before the check, so the
        // message must be showing as soon as the click returns.
        host.current().findViewById(R.id.g_login_button).performClick();
        assertEquals("Please enter your member ID and passcode.", dialog());

        type(host, R.id.g_login_username, member.memberId);
        type(host, R.id.g_login_password, "0000");
        host.current().findViewById(R.id.g_login_button).performClick();
        host.run();
        assertEquals("The member ID or passcode is not correct.", dialog());
        assertEquals(LoginActivity.class, host.current().getClass());

        type(host, R.id.g_login_password, member.passcode);
        host.current().findViewById(R.id.g_login_button).performClick();
        host.run();
        assertEquals(DashboardActivity.class, host.current().getClass());
        // The logged-in account's uuid must be kept in the NetpulseAccount singleton.
        assertEquals(member.uuid, NetpulseAccount.getInstance().uuid);
        assertTrue(host.text(), host.text().contains("Logged in as Robin"));

        host.tap("Goals");
        host.run();
        assertEquals(GoalCenterActivity.class, host.current().getClass());
    }
}
