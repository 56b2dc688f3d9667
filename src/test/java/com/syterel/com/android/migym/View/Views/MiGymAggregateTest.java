/*
 * Drives the aggregate build through its start-up routing under Robolectric. A first launch lands
 * on the search screen, and a gym tapped there is opened straight away on later launches. A stored
 * search-screen flag forces one more search before that, and the picked gym's schedule leads to
 * the booking login. Before each test, the build's plist is checked for the aggregate app and the
 * device location is fixed, so every test starts from the same place.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aggregate flavour's start (run with -Dflavor=aggregate). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class MiGymAggregateTest {
    /**
     * Robolectric's application context, used to read the plist and the preferences that the
     * launches share between tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void aggregateFlavour() throws Exception {
        // Fails at once with the build hint when the plist's select_app is anything else, since
        // every test here depends on the aggregate routing.
        assertEquals("build with -Dflavor=aggregate", "AggregateApp",
                XMLPropertyListConfiguration.readGymConfig(app).get("select_app"));
        // A fixed device position, set before any launch, so the search screen runs its search
        // from the same point each time.
        Host.locate(40.7306, -73.9866);
    }

    @Test
    public void theFirstStartOpensSearchAndALaterOneOpensTheOnlyFavouriteAtOnce() throws Exception {
        Host host = Host.launch().run();
        assertEquals(SearchScreenActivity.class, host.current().getClass());
        // Tapping the result and running the queued work is what stores the pick; the second
        // launch below depends on it.
        host.tap("Peak Performance Harbour");
        host.run();

        host = Host.launch().run();

        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
        // The other chain's name must be absent, showing that only the picked chain was loaded.
        assertFalse(host.text(), host.text().contains("Demo Fitness"));
    }

    @Test
    public void theSearchScreenSettingWinsOverTheFavouritesOnceAndTheChainPickedThereIsReadAgain() throws Exception {
        Host host = Host.launchAt("Peak Performance Harbour");
        // Set after the gym is already picked, so this flag, not an empty history, is what sends
        // the next launch to search.
        Preferences.setSearchScreen(true, app);

        host = Host.launch().run();
        assertEquals(SearchScreenActivity.class, host.current().getClass());
        // The launch clears the flag, which is why it wins over the stored gym only once.
        assertFalse(Preferences.getSearchScreen(app));
        host.tap("Peak Performance Harbour");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
    }

    @Test
    public void thePickedGymsScheduleReservesThroughTheBookingLogin() throws Exception {
        Host host = Host.launchAt("Peak Performance Harbour");
        host.tap("Schedule");
        host.run();
        host.tap("Reserve");
        host.run();

        assertEquals(MindbodyBaseActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Log in to book classes"));
    }
}
