/*
 * Tests the aggregate build's gym search on Robolectric, on a screen 800dp high. Before each test,
 * a guard checks that the flavour's configuration is loaded, and the device position is fixed. The
 * tests launch the app and read the list's text order, field errors, dialogs, saved preferences
 * and push channels. Other checks cover when the chain is downloaded again, and switching services
 * in a hidden development setting.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.Spinner;

import com.parse.ParseInstallation;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.syterel.com.migym.memberme.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The aggregate flavour's gym search (run with -Dflavor=aggregate). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SearchScreenAggregateTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Before
    public void aggregateFlavour() throws Exception {
        // Fails with the build hint when the gym configuration's select_app is not AggregateApp.
        assertEquals("build with -Dflavor=aggregate", "AggregateApp",
                XMLPropertyListConfiguration.readGymConfig(app).get("select_app"));
        // Fixes the device position before each launch, so the first search orders gyms by
        // distance from it.
        Host.locate(40.7306, -73.9866);
    }

    @Test
    public void searchListsTheNearestGymsFirstThenThoseMatchingTheText() throws Exception {
        Host host = Host.launch().run();

        String shown = host.text();
        // Order is read from text offsets: the nearer gym's name must start earlier in the screen
        // text.
        assertTrue(shown, shown.indexOf("Demo Fitness Riverside") < shown.indexOf("Demo Fitness City Centre"));
        assertTrue(shown, shown.indexOf("Demo Fitness City Centre") < shown.indexOf("Peak Performance Harbour"));
        EditText field = (EditText) host.current().findViewById(R.id.locations_searchZip);
        // A text search replaces the nearby list, so only the gym matching the text remains.
        field.setText("portland");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run();

        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
        assertFalse(host.text(), host.text().contains("Demo Fitness"));
    }

    @Test
    public void refusedCharactersShowTheErrorAndRefreshSearchesByPositionAgain() throws Exception {
        Host host = Host.launch().run();
        EditText field = (EditText) host.current().findViewById(R.id.locations_searchZip);

        // The @ sign is refused: the field shows the validation error and no gym list appears.
        field.setText("gym@home");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        host.run();
        assertEquals(app.getString(R.string.search_txt_validation), String.valueOf(field.getError()));
        assertFalse(host.text(), host.text().contains("Demo Fitness"));

        // Refresh empties the field and searches by position again, bringing the gyms back.
        host.tap("Refresh");
        host.run();
        assertEquals("", field.getText().toString());
        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
    }

    @Test
    public void withoutAPositionFixTheAppOffersTheLocationSettings() throws Exception {
        // With GPS switched off before launch, the app has no position and asks instead.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host host = Host.launch().run();

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.text(alert.getWindow().getDecorView()).contains(app.getString(R.string.location_enable_gps)));
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        host.run();
        // The positive button opens the system location settings, recorded in the host's list of
        // outside intents.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, host.outside.get(0).getAction());
    }

    @Test
    public void pickingAGymMakesItAFavouriteSubscribesAndOpensItsChainFromTheDownload() throws Exception {
        Host host = Host.launch().run();

        host.tap("Peak Performance Harbour");
        host.run();

        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Peak Performance Harbour"));
        assertFalse(host.text(), host.text().contains("Demo Fitness"));
        // The saved favourite holds the gym's result id, and the app subscribes to both the
        // chain's and the gym's admin channels.
        assertTrue(Preferences.getFavouriteGym(app).contains("\"resultId\":\"201\""));
        assertTrue(ParseInstallation.getCurrentInstallation().getList("channels").containsAll(Arrays.asList(
                "adminNotificationChannel-peakgym", "adminNotificationChannel-201")));
    }

    @Test
    public void theChainIsDownloadedAgainOnlyTenMinutesOrMoreAfterTheLastDownload() throws Exception {
        Host host = Host.launchAt("Peak Performance Harbour");
        long downloaded = Preferences.getMyChainTime(app);

        host.current().onBackPressed();
        host.run();
        host.tap("Peak Performance Harbour");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
        // Picking the gym again at once keeps the saved download time, so no new download took
        // place.
        assertEquals(downloaded, Preferences.getMyChainTime(app));

        // Backdates the saved time by 65 * 60 * 1000 = 3,900,000 ms, well past ten minutes, so the
        // next pick downloads again.
        Preferences.saveMyChain(app, "peakgym", String.valueOf(downloaded - 65 * 60 * 1000));
        host.current().onBackPressed();
        host.run();
        host.tap("Peak Performance Harbour");
        host.run();
        assertTrue(Preferences.getMyChainTime(app) >= downloaded);
    }

    @Test
    public void theDevelopmentSettingSwitchesToTheQaServicesAndSearchesAgain() throws Exception {
        Host host = Host.launch().run();

        // A long tap on Refresh opens the development setting, where position 1 of the spinner
        // selects the QA services.
        host.longTap("Refresh");
        host.run();
        ((Spinner) host.current().findViewById(R.id.spinner_environment)).setSelection(1);
        host.run();
        host.tap("OK");
        host.run();

        // After OK, the search runs again against QA, so only the QA gym appears.
        assertEquals(SearchScreenActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness QA Lab"));
        assertFalse(host.text(), host.text().contains("Peak Performance Harbour"));
    }
}
