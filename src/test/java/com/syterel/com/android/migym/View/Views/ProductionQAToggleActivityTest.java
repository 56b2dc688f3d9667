/*
 * Tests the hidden switch between the production and QA cloud data, reached by a long press on the
 * drawer's version row. A confirmed switch restarts the app on the other environment's database
 * and updates the shared GymConstants fields. A switch made while offline stops on the toggle
 * screen with the no-network message.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The stand-in's QA cloud copy names gym 102 "Demo Fitness Riverside QA". */
@RunWith(RobolectricTestRunner.class)
public class ProductionQAToggleActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }


    /** Long-presses the drawer's version row and answers the switch question with Yes. */
    static String switchEnvironment(Host host, String rowEnd) throws Exception {
        // The version name and code are read from the package manager, so the row label matches
        // any build.
        PackageInfo app = host.current().getPackageManager().getPackageInfo(host.current().getPackageName(), 0);
        // rowEnd is empty in production and "\nQA mode" in QA, since the row text changes with the
        // mode.
        host.longTap("Version: " + app.versionName + " Build: " + app.versionCode + rowEnd);
        // The question is read before Yes is tapped, while the confirmation dialog is still
        // showing.
        String question = host.run().text();
        host.tap("Yes");
        host.run();
        return question;
    }

    @Test
    public void theVersionRowSwitchesToQaAndBackAndTheAppRestartsOnTheirDatabases() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");

        assertTrue(switchEnvironment(host, "").contains("Do you want to switch from production to QA?"));
        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Demo Fitness Riverside QA"));
        // QA mode must set both the flag and the cloud URL; the switch back must restore the
        // production URL.
        assertTrue(GymConstants.isQA && GymConstants.cloudURL.equals(GymConstants.S3_URL_QA));

        assertTrue(switchEnvironment(host, "\nQA mode").contains("Do you want to switch from QA to production?"));
        assertEquals(HomeActivity.class, host.current().getClass());
        assertFalse(host.text(), host.text().contains("Riverside QA"));
        assertEquals(GymConstants.S3_URL_PRODUCTION, GymConstants.cloudURL);
    }

    @Test
    public void offlineTheSwitchShowsTheNetworkAlert() throws Exception {
        Host host = Host.launchAt("Demo Fitness Riverside");
        // The network is removed before the switch, so the restart's download never starts.
        shadowOf((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        switchEnvironment(host, "");

        assertEquals(ProductionQAToggleActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.no_network)));
    }
}
