/*
 * Drives the app through a Host from launch into a gym's Home screen, then checks the navigation
 * drawer and options menu that the screens share. The first test opens the drawer and reads every
 * adapter row's text into one string. It then clicks rows found by row() to check the share
 * chooser, the long-press dialog and the move to FeedbackActivity. The second test changes chain
 * data before launch, builds the options menu itself and selects an item. Both tests assign the
 * host field, and closeTheApp closes it after each test.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The drawer and the action bar menu every screen shares. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BaseSherlockActivityTest {
    /**
     * Must be assigned before anything in a test can fail, because closeTheApp calls close() on it
     * with no null check.
     */
    private Host host;

    @BeforeClass
    public static void startBackend() throws Exception {
        // Runs once, before any test of the class launches the app.
        Host.backend();
    }

    @After
    public void closeTheApp() {
        host.close();
    }

    @Test
    public void theDrawerListsTheChainsScreensSharesTheAppAndOpensTheQaSwitch() throws Exception {
        host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        host.run();

        // The drawer's ListView is looked up only after this tap and run.
        host.tap("MiGym");
        host.run();
        ListView drawer = (ListView) host.current().findViewById(R.id.left_drawer);
        StringBuilder rows = new StringBuilder();
        // Each position gets a fresh view from the adapter instead of a ListView child, so rows
        // scrolled off screen are included too; the expected string shows that each row's text
        // ends in a newline.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            rows.append(Host.text(drawer.getAdapter().getView(i, null, drawer)));
        }
        // The last row is matched in full, so any change to the version name or build number
        // breaks this assertion.
        assertEquals("Home\nLocations\nSchedule\nMy YogaWorks\nMember Perks\nPromotions\nMember Card\nVideos\nBook It\n"
                + "Day Pass\nContact Us\nFeedback\nNotifications\n"
                + "News\nTell a Friend\nSettings\nVersion: 1.0 Build: 24\n", rows.toString());

        // row() returns the laid-out child rather than an adapter-made view, so the click goes
        // through the drawer's real click handling.
        row(drawer, "Tell a Friend").performClick();
        host.step();
        // The share goes out as a chooser: the first recorded outgoing intent is removed from the
        // list, and its wrapped EXTRA_INTENT carries the text.
        Intent shared = host.outside.remove(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Train with me at Demo Fitness: your first class is free!\n"
                + "https://play.google.com/store/apps/details?id=com.syterel.com.migym.memberme",
                shared.getStringExtra(Intent.EXTRA_TEXT));

        // Matched by prefix, because the row's text goes on with the version and build.
        row(drawer, "Version").performLongClick();
        assertTrue(Host.text(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView()).contains("production to QA"));
        // Dismissed so that the next click reaches the drawer.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        row(drawer, "Feedback").performClick();
        host.run();
        assertEquals(FeedbackActivity.class, host.current().getClass());
    }

    @Test
    public void theMenuOpensLocationsScheduleAndHidesThePassWithoutBarcodes() throws Exception {
        // Applied before launch, so the chain loads with barcodes off and the pass item is
        // expected to be hidden below.
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'false' WHERE feature_name = 'barcode_enabled'");
        host = Host.launch().run();
        // The test taps whichever of the two gym names the first screen shows.
        host.tap(host.text().contains("Demo Fitness Riverside") ? "Demo Fitness Riverside" : "Demo Fitness Downtown");
        host.run();
        host.tap("Contact Us");
        host.run();

        // The framework's part: it makes the options menu and reports the item picked.
        Menu menu = new RoboMenu(host.current());
        // Prepare is called after create, in the framework's order, before any item's visibility
        // is read.
        host.current().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        host.current().onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        assertTrue(menu.findItem(R.id.locations).isVisible());
        assertTrue(menu.findItem(R.id.schedule).isVisible());
        assertFalse(menu.findItem(R.id.pass).isVisible());
        // Selecting the schedule item, then running, must leave SchedulesActivity current.
        host.current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.schedule));
        host.run();
        assertEquals(SchedulesActivity.class, host.current().getClass());
    }

    /** The drawer's row starting with this text, scrolled into view. */
    private View row(ListView drawer, String text) {
        // Matches adapter views by text to find the position, scrolls there with setSelection and
        // gives the main looper 100 ms so the row is laid out. The child index is the position
        // minus the first visible one: position 14 with first visible 9 gives child 5.
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            if (Host.text(drawer.getAdapter().getView(i, null, drawer)).startsWith(text)) {
                drawer.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return drawer.getChildAt(i - drawer.getFirstVisiblePosition()).findViewById(R.id.drawerLinearLayout);
            }
        }
        // Reached only when no row's text starts with the given text.
        throw new AssertionError("no drawer row " + text);
    }
}
