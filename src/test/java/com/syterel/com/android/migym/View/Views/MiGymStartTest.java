/*
 * Checks how a launch routes through the splash under Robolectric, against a local backend started
 * once for the class. The tests cover the gym list when nothing is chosen, the settings read from
 * the plist and chain features, and refreshing and falling back to the bundled data. They also
 * cover the admin channel subscription, a stored gym or favourite, the default screen, a
 * notification extra, the member login and gamification flows, and the rate prompt. Most tests
 * change chain data or preferences first and then call Host.launch().run(). They read the outcome
 * from host.current() and host.text().
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.trp.login.views.MemberShipSignInActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MiGymStartTest {
    /**
     * Application context used to read and seed the preferences that decide the route of each
     * launch.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void splashWithTwoGymsAndNoneChosenOpensTheGymList() throws Exception {
        // With two gyms and no stored choice, nothing selects a gym for the user, so the launch
        // stays on the gym list.
        Host host = Host.launch().run();

        assertEquals(LocationActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside"));
    }

    @Test
    public void settingsComeFromThePlistAndTheChainFeatures() throws Exception {
        Host.launch().run();

        GymConfig config = GymConfig.getInstance();
        assertEquals("demogym", config.getCloud_db_directory());
        assertEquals("Demo Fitness", config.getChain_name());
        assertEquals(Color.parseColor("#1D89E5"), config.getBrandColor());
        assertTrue(config.isToolbar_filter_enabled());
        assertFalse(config.isGamification_enabled());
        assertEquals("http://127.0.0.1:" + Host.backend().url("").split(":")[2] + "cloud/demogym/migym.sqlite.zip",
                config.getDburlPath());
    }

    @Test
    public void theRefreshStoresTheCloudCopyAndTheOpenScreenShowsIt() throws Exception {
        Host host = Host.launch().run();
        assertTrue(host.text(), host.text().contains("Demo Fitness City Centre"));

        // Changes the data the backend serves only after the first screen is up, so the new name
        // can only come from the refresh.
        Host.useChainData("UPDATE Gym SET name = 'Demo Fitness Harbour' WHERE result_id = '102'");
        // Starts the download from the open activity; run() lets it finish and the screen reload,
        // and the screen stays the gym list.
        Utilities.startDataBaseDownlodingService(host.current());
        host.run();

        assertEquals(LocationActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Harbour"));
    }

    @Test
    public void withTheCloudUnreachableTheBundledCopyServes() throws Exception {
        // prepare() runs before the URL override and the host is started by hand, so the launch
        // already sees the unreachable address.
        Host.prepare();
        // Port 1 refuses connections, so the cloud download fails and only the bundled database
        // can supply the gym names.
        GymConstants.S3_URL_PRODUCTION = "http://127.0.0.1:1/";
        Host host = new Host();
        host.start(Host.launchIntent());
        host.run();

        assertEquals(LocationActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Downtown"));
    }

    @Test
    public void theInstallationSubscribesToTheChainsAdminChannel() throws Exception {
        Host host = Host.launch().run();
        // Parse saves on its own threads: give it time.
        for (int i = 0; i < 100 && Host.backend().parse.channels().isEmpty(); i++) {
            Thread.sleep(50);
            host.run();
        }

        // The channel list is the failure message, so a wrong channel name shows in the report.
        assertTrue(Host.backend().parse.channels().toString(),
                Host.backend().parse.channels().contains("adminNotificationChannel-demogym"));
    }

    @Test
    public void pickingAGymSavesItAndOpensTheChainsDefaultScreen() throws Exception {
        Host host = Host.launch().run();

        host.tap("Demo Fitness Riverside");
        host.run();

        assertEquals(HomeActivity.class, host.current().getClass());
        // (?s) lets "." match line breaks, so the pattern can find the next-class line anywhere in
        // the multi-line screen text.
        assertTrue(host.text(), host.text().matches("(?s).*Next class: " + ScheduleScreens.RIVERSIDE_CLASS + " .*"));
        // Riverside is gym 102, and tapping it stores that id as the selected gym.
        assertEquals("102", Preferences.getSelectedGymIDFromPreference(app));
    }

    @Test
    public void routingOrderForAChosenGym() throws Exception {
        Preferences.setSelectedGymIDInPreference(app, "102");
        // With gym 102 already chosen, the chain default "schedules" sends the launch straight to
        // SchedulesActivity.
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'schedules' WHERE feature_name = 'default_screen'");
        assertEquals(SchedulesActivity.class, Host.launch().run().current().getClass());

        // A screen saved earlier wins over the chain's default screen.
        Preferences.saveDefaultScreenToPreference(app, app.getString(com.syterel.com.migym.memberme.R.string.slider_home_title));
        assertEquals(HomeActivity.class, Host.launch().run().current().getClass());
    }

    @Test
    public void aFavouriteGymWinsOverTheLastSelectedOne() throws Exception {
        // Gym 101 is the last selected and 102 (Riverside) the favourite; the Home screen showing
        // Riverside proves the favourite is taken.
        Preferences.setSelectedGymIDInPreference(app, "101");
        Preferences.setFavoriteGymIDToPreference(app, "102");

        Host host = Host.launch().run();

        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside"));
    }

    @Test
    public void aNotificationExtraOpensTheAdminNotifications() throws Exception {
        Host.prepare();
        Host host = new Host();
        // The same launch intent with the "notification" extra is routed to the admin
        // notifications instead of the gym list.
        host.start(Host.launchIntent().putExtra("notification", "NotificationMessage"));
        host.run();

        assertEquals(AdminNotificationActivity.class, host.current().getClass());
    }

    @Test
    public void aFirstRunWithTheMemberLoginFlowOpensTheSignIn() throws Exception {
        // Both features are set: the flow is enabled on download and the login type picks the
        // member sign-in screen.
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'login_flow_enabled_on_download'",
                "UPDATE Chain_Features SET feature_value = 'TheRetentionPeople' WHERE feature_name = 'login_type'");

        Host host = Host.launch().run();

        assertEquals(MemberShipSignInActivity.class, host.current().getClass());
    }

    @Test
    public void aFirstRunWithGamificationTakesTheFirstGymAndALaterStartTheGymPicked() throws Exception {
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'gamification_enabled'");

        Host host = Host.launch().run();
        assertEquals(HomeActivity.class, host.current().getClass());
        // With gamification on, the first run picks gym 101, the first gym, without showing the
        // list.
        assertEquals("101", Preferences.getSelectedGymIDFromPreference(app));
        host.tapDrawer("Locations");
        host.run();
        // Picking another gym from the drawer's Locations list replaces that choice, and the next
        // launch opens it.
        host.tap("Demo Fitness Riverside");
        host.run();

        host = Host.launch().run();
        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside"));
    }

    @Test
    public void theRatePromptShowsOnTheMatchingLaunchAndAskLaterRoutesOn() throws Exception {
        Host host = rateDialog();

        assertTrue(host.text(), host.text().contains("Demo Fitness would love to hear from you"));
        host.tap("Ask me later");
        host.run();

        assertEquals(LocationActivity.class, host.current().getClass());
    }

    @Test
    public void theRatePromptsRateButtonOpensTheStore() throws Exception {
        Host host = rateDialog();

        host.tap("Rate us on Google Play");
        // step() advances just once, so the store intent is read before any later work; it is the
        // first entry in host.outside.
        host.step();

        Intent store = host.outside.get(0);
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());
    }

    @Test
    public void theRatePromptsContactButtonOpensFeedback() throws Exception {
        Host host = rateDialog();

        host.tap("Contact us");
        host.run();

        assertEquals(FeedbackActivity.class, host.current().getClass());
    }

    /**
     * Enables the feedback flow and stores a launch count one below APP_LAUNCH_COUNT, so the next
     * launch is the matching one; storing the count itself, as the last test does, gives no
     * prompt.
     */
    private Host rateDialog() throws Exception {
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'feedback_flow_enabled'");
        Preferences.setLaunchNumber(app, GymConstants.APP_LAUNCH_COUNT - 1);
        return Host.launch().run();
    }

    @Test
    public void noPromptWhenTheLaunchCountDoesNotMatch() throws Exception {
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'feedback_flow_enabled'");
        Preferences.setLaunchNumber(app, GymConstants.APP_LAUNCH_COUNT);

        assertEquals(LocationActivity.class, Host.launch().run().current().getClass());
    }
}
