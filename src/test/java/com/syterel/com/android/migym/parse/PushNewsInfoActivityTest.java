/*
 * Robolectric tests of a news push that arrives after the member has left the app. Opening its
 * notification refreshes the chain's data and shows the pushed gym's news page; when offline, the
 * app stays on the push screen and shows the network alert. A third test starts the refresh screen
 * directly. atHomeThenAway prepares each test: it launches at one gym, stores the bundled database
 * in the backend cloud under the chain key, and leaves the app, so the push is delivered in the
 * background.
 */
package com.syterel.com.android.migym.parse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.webkit.WebView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.Push;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.android.migym.View.Views.NewsActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * After the start, the stand-in's cloud serves the database the app bundles (gym 101 named "Demo
 * Fitness Downtown" there, "Demo Fitness City Centre" in the stand-in's own copy), so a refresh shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNewsInfoActivityTest {
    /**
     * The gym id and name match the bundled database that atHomeThenAway stores, so the push and
     * the refreshed data agree on gym 101.
     */
    private static final String NEWS_FOR_DOWNTOWN = "{\"alert\":\"New spin bikes\",\"page\":\"11\","
            + "\"chainId\":\"demogym\",\"gymId\":\"101\",\"gymName\":\"Demo Fitness Downtown\"}";

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    static Host atHomeThenAway() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");
        // The database is stored only after the launch, so the launch uses the earlier copy and
        // only a later refresh downloads this one, in which gym 101 has the other name.
        Host.backend().cloud.put("demogym", Files.readAllBytes(Paths.get("src/main/assets/demogym_migym.sqlite.zip")));
        // Leaving before the push makes it a background delivery, which posts a notification
        // instead of opening the push screen.
        Push.leaveApp();
        return host;
    }

    @Test
    public void theNotificationOfANewsPushRefreshesTheChainAndOpensThePageOfItsGym() throws Exception {
        Host host = atHomeThenAway();
        Push.deliver(NEWS_FOR_DOWNTOWN);
        host.run();

        Push.openNotification();
        host.run();

        assertEquals(NewsActivity.class, host.current().getClass());
        String screen = Host.text(host.current().getWindow().getDecorView());
        assertTrue(screen, screen.contains("Demo Fitness Downtown News"));
        WebView page = (WebView) host.root().findViewById(R.id.webview);
        // The page body is checked through the WebView shadow's last loadData call, so the test
        // expects the content to be passed in as data rather than loaded from a URL.
        assertTrue(shadowOf(page).getLastLoadData().data.contains("Studio A has twenty new bikes."));
    }

    @Test
    public void offlineTheNewsPushShowsTheNetworkAlertAndStays() throws Exception {
        Host host = atHomeThenAway();
        Push.deliver(NEWS_FOR_DOWNTOWN);
        host.run();
        // The active network is removed after the delivery and before the notification is opened,
        // so only the refresh that the opening starts finds no connection.
        shadowOf((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        Push.openNotification();
        host.run();

        assertEquals(PushNewsInfoActivity.class, host.current().getClass());
        // host.text() is also the assertion message, so a failure shows what the screen held.
        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.no_network)));
    }

    @Test
    public void theRefreshAfterAClassIsGoneDownloadsTheChainAndOpensHome() throws Exception {
        Host host = atHomeThenAway();

        // What the class details screen does when the booking system no longer has the class.
        host.start(new Intent(host.current(), SqliteRefreshActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        host.run();

        assertEquals(HomeActivity.class, host.current().getClass());
        // Gym 101 now has the name from the bundled database, which shows that the refresh
        // replaced the chain's data with the copy stored in atHomeThenAway.
        assertEquals("Demo Fitness Downtown", GymManager.getInstance(host.current()).getGymFromGymId("101").getName());
    }
}
