package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MiGymStartTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void splashWithTwoGymsAndNoneChosenOpensTheGymList() throws Exception {
        Host host = Host.launch().run();

        assertEquals(LocationActivity.class, host.current().getClass());
        String shown = host.text();
        assertTrue(shown, shown.contains("Demo Fitness Riverside"));
    }

    @Test
    public void pickingAGymOpensTheChainsDefaultScreen() throws Exception {
        Host host = Host.launch().run();

        host.tap("Demo Fitness Riverside");
        host.run();

        assertEquals(HomeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("HIIT Circuit"));
    }
}
