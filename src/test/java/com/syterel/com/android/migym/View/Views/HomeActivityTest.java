/*
 * Tests the Home tile grid of the Demo Fitness Riverside gym. tiles() walks the window's view tree
 * depth-first and collects AbstractTile views, so types() lists them in tree order and tile()
 * returns the first tile of a type. Tests compare the types shown with IN_MARKET or other lists,
 * and click or touch tiles and record what opens. Some tests also register changed feature
 * settings and tile rows with the backend before a gym tap, so Home loads them. closeTheApp closes
 * the host after each test.
 */
package com.syterel.com.android.migym.View.Views;

import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.BookIt;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.ChangeLocation;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.CheckIn;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.ContactUs;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.DayPass;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.Feedback;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.Logo;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.MemberCard;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.MySchedule;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.Notification;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.Promo;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.ReciprocalPass;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.Schedule;
import static com.syterel.com.android.migym.View.tiles.AbstractTile.TileType.WebLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.HomeManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.View.tiles.AbstractTile;
import com.syterel.com.android.migym.View.tiles.AbstractTile.TileType;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The tile types, in order, that the tests expect near the gym.
     */
    private static final List<TileType> IN_MARKET =
            Arrays.asList(Logo, Schedule, MySchedule, Promo, MemberCard, ContactUs, BookIt, Feedback, WebLink, CheckIn, DayPass);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Assigned by each test and closed by closeTheApp.
     */
    private Host host;

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @After
    public void closeTheApp() {
        // Its screen's tile timers run in real time and would outlive the test.
        host.close();
    }

    @Test
    public void homeShowsTheChainsTilesWithTheirLiveTexts() throws Exception {
        host = home();

        assertEquals(IN_MARKET, types(host));
        String shown = host.text();
        // The (?s) flag lets .* cross newlines, because the shown text spans many lines.
        assertTrue(shown, shown.matches("(?s).*Next class: .+ at .+ with .+\\..*"));
        assertTrue(shown, shown.contains("Set up My Schedule to see your next class."));
        assertTrue(shown, shown.contains("Ask about our family plans"));
        assertTrue(shown, shown.contains("Our website"));
        for (AbstractTile tile : tiles(host)) {
            assertTrue(tile.getType() + " is not laid out", tile.getWidth() > 0 && tile.getHeight() > 0);
            // The second child must have faded to exactly alpha 0, which the test takes as the
            // flip-in having finished.
            assertEquals(tile.getType() + " has not flipped in", 0f, tile.getChildAt(1).getAlpha(), 0f);
        }
    }

    @Test
    public void eachTileOpensItsScreenAddressOrShare() throws Exception {
        host = home();

        Map<TileType, String> opened = new LinkedHashMap<TileType, String>();
        // Clicks each type in IN_MARKET order. When an outgoing intent was recorded, it is
        // described and removed; otherwise the current activity's simple name is stored. Home is
        // then started again before the next tile.
        for (TileType type : IN_MARKET) {
            tile(host, type).performClick();
            host.step();
            opened.put(type, host.outside.isEmpty() ? host.current().getClass().getSimpleName() : describe(host.outside.remove(0)));
            host.start(new Intent(app, HomeActivity.class));
        }

        // The LinkedHashMap keeps insertion order, so toString lists the tiles in IN_MARKET order.
        assertEquals("{Logo=VIEW https://demofitness.example/riverside, Schedule=SchedulesActivity, "
                + "MySchedule=SchedulesActivity, Promo=PromotionsActivity, MemberCard=BarcodeCreateActivity, "
                + "ContactUs=ContactUsActivity, BookIt=BookItActivity, Feedback=FeedbackActivity, "
                + "WebLink=VIEW https://demofitness.example, "
                + "CheckIn=SEND I'm checking in at Demo Fitness Riverside\n https://demofitness.example/riverside, DayPass=TravelPassLocationsActivity}",
                opened.toString());
    }

    @Test
    public void theFeatureRefreshRewritesTheSettingsAndTheGridShowsThem() throws Exception {
        host = Host.launch().run();
        // Starts from the chain's current settings and overrides two keys; each layout entry has
        // the form type(values).
        Map<String, String> features = GymManager.getInstance(app).readGymConfiguration();
        features.put("tile_in_market_config", "logo(1-3),weblink(1-2),feedback(1-1)");
        features.put("weblink_label", "Join us today");
        Map<String, String> tile = new HashMap<String, String>();
        // Every tile key is present with an empty value before four of them are set; the next test
        // shows that a row missing keys is not stored.
        for (String key : "tile_order tile_width tile_height tile_type background_color border_color background_alpha title_text title_font title_font_size title_font_color footer_text footer_font footer_font_size footer_font_color tile_padding image_url mid_font mid_font_color mid_font_size mid_font_weight mid_text footer_font_weight title_font_weight".split(" ")) {
            tile.put(key, "");
        }
        tile.put("tile_order", "1");
        tile.put("tile_type", "newsandinfo");
        tile.put("tile_width", "3");
        tile.put("tile_height", "1");
        // Registered under chain id demogym before the gym tap, so that tap loads this refresh.
        Host.backend().features.put("demogym", features, Collections.singletonList(tile));

        host.tap("Demo Fitness Riverside");
        host.run();

        // The grid follows tile_in_market_config, while the stored home rows hold the single
        // newsandinfo row that was sent.
        assertEquals(Arrays.asList(Logo, WebLink, Feedback), types(host));
        assertTrue(host.text(), host.text().contains("Join us today"));
        List<Map<String, String>> rows = HomeManager.getInstance(app).readHomeConfig();
        assertEquals(1, rows.size());
        assertEquals("newsandinfo", rows.get(0).get(GymConstants.KEY_TILE_TYPE));
    }

    @Test
    public void aRefreshWithATileLackingAKeyKeepsTheTilesThereWere() throws Exception {
        host = Host.launch().run();
        // Snapshot taken before the refresh; a tile row with only two keys must leave the stored
        // rows unchanged.
        List<Map<String, String>> before = HomeManager.getInstance(app).readHomeConfig();
        Map<String, String> tile = new HashMap<String, String>();
        tile.put("tile_order", "1");
        tile.put("tile_type", "newsandinfo");
        Host.backend().features.put("demogym", GymManager.getInstance(app).readGymConfiguration(), Collections.singletonList(tile));

        host.tap("Demo Fitness Riverside");
        host.run();

        assertEquals(before, HomeManager.getInstance(app).readHomeConfig());
    }

    @Test
    public void farFromEveryGymTheOutOfMarketTilesShowAndALongPressOnTheLogoFlipsBack() throws Exception {
        // A position far from the gyms, set before launch, yields the out-of-market set.
        Host.locate(51.5072, -0.1276);
        host = home();
        assertEquals(Arrays.asList(Logo, ChangeLocation, DayPass), types(host));

        View logo = tile(host, Logo);
        // Down, then one second of main-looper time, then up: held long enough to count as a long
        // press.
        touch(logo, MotionEvent.ACTION_DOWN);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(logo, MotionEvent.ACTION_UP);
        host.run();

        assertEquals(IN_MARKET, types(host));
        // The up after the long press must not also act as a click that opens something outside.
        assertTrue("the long press also clicked: " + host.outside, host.outside.isEmpty());
    }

    @Test
    public void newNotificationsReplaceThePromotionsAndAReciprocalPassTheDayPass() throws Exception {
        host = Host.launch().run();
        // A notification for gym 102 is stored and the new-notification flag is set. The layout
        // then asks for promo and daypass with the reciprocal pass on, and Notification and
        // ReciprocalPass are expected in those places.
        AdminNotification notification = new AdminNotification();
        notification.setAdminMessage("The pool closes at noon on Friday.");
        notification.setMessageDate(System.currentTimeMillis());
        notification.setGymId("102");
        GymManager.getInstance(app).insertNotification(notification);
        Preferences.setNewNotificationExists(app, true);
        Map<String, String> features = GymManager.getInstance(app).readGymConfiguration();
        features.put("tile_in_market_config", "promo(1-3),daypass(1-3)");
        features.put("reciprocal_pass_enabled", "true");
        Host.backend().features.put("demogym", features, Collections.<Map<String, String>>emptyList());

        host.tap("Demo Fitness Riverside");
        host.run();

        assertEquals(Arrays.asList(Notification, ReciprocalPass), types(host));
        assertTrue(host.text(), host.text().contains("The pool closes at noon on Friday."));
        tile(host, Notification).performClick();
        host.step();
        assertEquals(AdminNotificationActivity.class, host.current().getClass());
        host.start(new Intent(app, HomeActivity.class));
        tile(host, ReciprocalPass).performClick();
        host.step();
        assertEquals(ReciprocalPassLocationsActivity.class, host.current().getClass());
    }

    @Test
    public void nearAGymTheInMarketTilesShow() throws Exception {
        Host.locate(40.7306, -73.9866);
        host = home();

        assertEquals(IN_MARKET, types(host));
    }

    @Test
    public void aTouchOnATileOpensItsScreenOnce() throws Exception {
        host = home();

        // Separate down and up events, then an idle: exactly one start must be recorded, so the
        // second getNextStartedActivity call returns null.
        View promo = tile(host, Promo);
        touch(promo, MotionEvent.ACTION_DOWN);
        touch(promo, MotionEvent.ACTION_UP);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(PromotionsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private static Host home() throws Exception {
        // Fails early if the launch at this gym did not end on Home.
        Host host = Host.launchAt("Demo Fitness Riverside");
        assertEquals(HomeActivity.class, host.current().getClass());
        return host;
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        // Both event times are set to now, and the point is the centre of the view in the view's
        // own coordinates.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0));
    }

    private static String describe(Intent intent) {
        // A chooser is described as SEND with its wrapped text; any other intent is described as
        // VIEW with its data.
        if (Intent.ACTION_CHOOSER.equals(intent.getAction())) {
            Intent shared = intent.getParcelableExtra(Intent.EXTRA_INTENT);
            return "SEND " + shared.getStringExtra(Intent.EXTRA_TEXT);
        }
        return "VIEW " + intent.getDataString();
    }

    static List<AbstractTile> tiles(Host host) {
        List<AbstractTile> tiles = new ArrayList<AbstractTile>();
        collect(host.current().getWindow().getDecorView(), tiles);
        return tiles;
    }

    private static void collect(View view, List<AbstractTile> tiles) {
        // Recursion stops at a tile, so views inside a tile are never searched; children are
        // visited in index order.
        if (view instanceof AbstractTile) {
            tiles.add((AbstractTile) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), tiles);
            }
        }
    }

    static List<TileType> types(Host host) {
        List<TileType> types = new ArrayList<TileType>();
        for (AbstractTile tile : tiles(host)) {
            types.add(tile.getType());
        }
        return types;
    }

    static AbstractTile tile(Host host, TileType type) {
        for (AbstractTile tile : tiles(host)) {
            if (tile.getType() == type) {
                return tile;
            }
        }
        // The failure message lists the types that are present.
        throw new AssertionError("no " + type + " tile in " + types(host));
    }
}
