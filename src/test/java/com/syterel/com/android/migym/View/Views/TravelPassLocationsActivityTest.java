/*
 * Tests the Day Pass tile. It opens TravelPassLocationsActivity, which lists partner gyms either
 * near a device location set by the test or by a search term, and picking a gym opens
 * PurchaseSelectTravelPassActivity with that gym's address. A second test turns the GPS provider
 * off and checks the GPS-off alert. It then stores a travel-pass purchase still marked Processing,
 * has the backend report it as Success, and checks that reopening the tile shows the
 * completed-checkout receipt. openTile and search are the helpers both tests use to reach and
 * filter the list.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelPassLocationsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /** Launch, the gym, Home, then the tile with this title. */
    static Host openTile(String gym, String title) throws Exception {
        Host host = Host.launchAt(gym);
        host.tap(title);
        return host.run();
    }

    /** Searches the location list for this text. */
    static void search(Host host, String text) throws Exception {
        ((EditText) host.current().findViewById(R.id.purchase_locations_search_field)).setText(text);
        // The query is submitted by tapping Search after the text is set; the run afterwards lets
        // the filtered list appear before callers read it.
        host.tap("Search");
        host.run();
    }

    @Test
    public void dayPassTileListsPartnerGymsNearTheDeviceOrBySearchAndAPickOpensItsCheckout() throws Exception {
        // Puts the device at 40.7128, -74.0060; the nearby list and the 4.72 mi distance asserted
        // below are measured from this point, so moving it changes both.
        Host.locate(40.7128, -74.0060);
        Host host = openTile("Demo Fitness City Centre", "Day Pass");
        assertEquals(TravelPassLocationsActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Uptown Fitness Works\n"));
        // its distance from the device
        assertTrue(host.text(), host.text().contains("4.72 \n mi\n"));
        // Harbour Athletic Club is not near this point, so it is missing here and shows up only
        // through the Boston search.
        assertFalse(host.text(), host.text().contains("Harbour Athletic Club"));

        // A search replaces the nearby list: the Boston gym appears and the nearby one is gone.
        search(host, "Boston");
        assertTrue(host.text(), host.text().contains("Harbour Athletic Club\n"));
        assertFalse(host.text(), host.text().contains("Uptown Fitness Works"));

        host.tap("Harbour Athletic Club");
        host.run();
        assertEquals(PurchaseSelectTravelPassActivity.class, host.current().getClass());
        // The checkout description holds the picked gym's name, street and city, one per line.
        String checkout = ((TextView) host.current().findViewById(R.id.purchase_select_description)).getText().toString();
        assertEquals("Harbour Athletic Club\n8 Harbour Way\nBoston, MA", checkout);
    }

    @Test
    public void withLocationOffTheGpsOffAlertShowsAndAStoredPassPurchaseOpensItsReceipt() throws Exception {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is disabled before the tile is opened, so the alert is already up when the
        // locations screen appears.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host host = openTile("Demo Fitness City Centre", "Day Pass");
        assertEquals(TravelPassLocationsActivity.class, host.current().getClass());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.dialog_gps_off_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        Context app = RuntimeEnvironment.getApplication();
        // A TravelPass transaction "pass-1" is stored as Processing, and the backend then reports
        // the same id as Success; together they send the next Day Pass tap to the receipt instead
        // of the list.
        TransactionManager.storeTransaction(app, "pass-1", "member@example.org", PurchaseState.Processing, PurchaseType.TravelPass);
        Host.backend().purchases.setState("travelpass", "pass-1", "Success");
        // Dismisses the alert, then a back key press leaves the locations screen so the tile can
        // be tapped again.
        host.tap("OK");
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run();
        host.tap("Day Pass");
        host.run();
        assertEquals(PurchaseCompletedCheckoutActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Purchase complete\n"));
    }
}
