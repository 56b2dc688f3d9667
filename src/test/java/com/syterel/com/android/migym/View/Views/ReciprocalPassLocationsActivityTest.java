/*
 * Tests the reciprocal pass tile once the chain enables it. With the device placed at a fixed
 * point, the tile lists partner gyms near it, and a city search lists others. Picking one shows a
 * pass dialog titled with that partner gym and naming the member's own gym.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import com.syterel.com.android.migym.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ReciprocalPassLocationsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void reciprocalPassTileListsPartnerGymsNearTheDeviceOrBySearchAndAPickShowsThePass() throws Exception {
        // The tile only works with the chain feature turned on, so it is enabled before launch.
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'reciprocal_pass_enabled'");
        // Sets the device position before the tile opens, since the first list is based on it.
        Host.locate(40.7128, -74.0060);
        Host host = TravelPassLocationsActivityTest.openTile("Demo Fitness Downtown", "Reciprocal Pass");
        assertEquals(ReciprocalPassLocationsActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Uptown Fitness Works\n"));

        TravelPassLocationsActivityTest.search(host, "Chicago");
        assertTrue(host.text(), host.text().contains("Lakeside Gym\n"));
        host.tap("Lakeside Gym");
        host.run();

        AlertDialog pass = ShadowAlertDialog.getLatestAlertDialog();
        // The pass title names the partner gym and the message names the member's home gym.
        assertEquals("Reciprocal pass: Lakeside Gym", shadowOf(pass).getTitle().toString());
        assertTrue(shadowOf(pass).getMessage().toString().contains("member card of Demo Fitness Downtown"));
    }
}
