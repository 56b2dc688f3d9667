/*
 * Tests the favourites screen of a build whose gym config selects AggregateApp; a check before
 * each test fails fast on any other build and sets the device location. startWithFavourites picks
 * gyms in a first-start search, backing out after each one, then launches again so the app opens
 * on FavouriteActivity. The tests then fling, undo, edit and long-press rows. They check the
 * stored favourites JSON, the channels on the current ParseInstallation, and the stored chain and
 * its download time in Preferences.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.parse.ParseInstallation;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.syterel.com.migym.memberme.R;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The aggregate flavour's favourite gyms (run with -Dflavor=aggregate). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class FavouriteAggregateTest {
    /**
     * Application context shared by the Preferences and config reads.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void aggregateFlavour() throws Exception {
        // The first argument is the failure message, so a build of another flavour stops here with
        // the instruction instead of failing later.
        assertEquals("build with -Dflavor=aggregate", "AggregateApp",
                XMLPropertyListConfiguration.readGymConfig(app).get("select_app"));
        // Set before any launch, so the search runs from this position.
        Host.locate(40.7306, -73.9866);
    }

    /** Picks these gyms in the search of a first start, then starts the app again. */
    private static Host startWithFavourites(String... gyms) throws Exception {
        // Each tap picks a gym and back returns to the search, so the gyms are picked in the order
        // given; the second launch is what shows the favourites list.
        Host host = Host.launch().run();
        for (String gym : gyms) {
            host.tap(gym);
            host.run();
            host.current().onBackPressed();
            host.run();
        }
        return Host.launch().run();
    }

    @Test
    public void favouritesListTheGymsAFlingDeletesOneUndoRestoresItAndALongPressOpensOne() throws Exception {
        Host host = startWithFavourites("Demo Fitness Riverside", "Peak Performance Harbour");
        assertEquals(FavouriteActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside"));

        // fling sends raw touch events, so the main looper is idled next for the removal to show.
        fling(host, "Demo Fitness Riverside");
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(host.text(), host.text().contains("Demo Fitness Riverside"));
        host.tap("Undo");
        host.run();
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside"));
        // Rewritten after each change, both favourites keep the isQA flag they were saved with.
        assertEquals(Preferences.getFavouriteGym(app), 2, Preferences.getFavouriteGym(app).split("\"isQA\":false").length - 1);

        // A long press, not a tap, opens a favourite as the current gym. Home must then show only
        // that gym's chain, and the chain id must be stored.
        host.longTap("Peak Performance Harbour");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
        assertFalse(host.text(), host.text().contains("Demo Fitness"));
        assertEquals("peakgym", Preferences.getCurrentChainIDFromPreference(app));
    }

    @Test
    public void editModeDeletesWithoutUndoAndKeepsTheChainChannelWhileTheChainHasAFavourite() throws Exception {
        // Three favourites, two of them from the Demo Fitness chain, so deleting one of those
        // still leaves the chain with a favourite.
        Host host = startWithFavourites("Demo Fitness Riverside", "Demo Fitness City Centre", "Peak Performance Harbour");

        host.tap("Edit");
        host.run();
        ((ListView) host.current().findViewById(R.id.locations_list)).getChildAt(2).findViewById(R.id.distance).performClick();
        host.run();

        List<Object> channels = ParseInstallation.getCurrentInstallation().getList("channels");
        assertFalse(channels.contains("adminNotificationChannel-102"));
        assertTrue(channels.contains("adminNotificationChannel-demogym"));
        // A delete in edit mode offers no Undo.
        assertFalse(host.text(), host.text().contains("Undo"));
        // The + button leads back to the search to add more.
        host.tap("+");
        host.run();
        assertEquals(SearchScreenActivity.class, host.current().getClass());
    }

    @Test
    public void anOpenedFavouriteKeepsItsChainAndIsDownloadedAgainOnlyAfterTenMinutes() throws Exception {
        Host host = startWithFavourites("Demo Fitness Riverside", "Peak Performance Harbour");
        host.longTap("Peak Performance Harbour");
        host.run();
        // The time stored when the chain was first opened.
        long downloaded = Preferences.getMyChainTime(app);

        // Starting FavouriteActivity directly returns to the list without a new launch.
        host.start(new Intent(app, FavouriteActivity.class));
        host.longTap("Peak Performance Harbour");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
        // Reopening right away leaves the stored time unchanged, so no new download happened.
        assertEquals(downloaded, Preferences.getMyChainTime(app));

        // Backdates the stored time by 65 minutes (65*60*1000 = 3,900,000 ms), well past ten
        // minutes.
        Preferences.saveMyChain(app, "peakgym", String.valueOf(downloaded - 65 * 60 * 1000));
        host.start(new Intent(app, FavouriteActivity.class));
        host.longTap("Peak Performance Harbour");
        host.run();
        // Without a new download the time would stay at downloaded minus 3,900,000 and fail here;
        // a new download stores a time no earlier than downloaded, so >= is enough.
        assertTrue(Preferences.getMyChainTime(app) >= downloaded);
    }

    /** A left-to-right fling across the row showing this text. */
    private static void fling(Host host, String label) {
        // Falls back to the first child when no row contains the label, and a later match replaces
        // an earlier one.
        ListView list = (ListView) host.current().findViewById(R.id.locations_list);
        View row = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Host.text(list.getChildAt(i)).contains(label)) {
                row = list.getChildAt(i);
            }
        }
        // Vertical centre of the row in the list's coordinates.
        float y = row.getTop() + row.getHeight() / 2f;
        long start = SystemClock.uptimeMillis();
        float[] xs = {10, 100, 200, 300};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Four events 30 ms apart: down at x=10, moves to 100 and 200, then up at 300, which is
        // 290 px in 90 ms.
        for (int i = 0; i < xs.length; i++) {
            MotionEvent event = MotionEvent.obtain(start, start + 30 * i, actions[i], xs[i], y, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
    }
}
