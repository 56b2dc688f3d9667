package com.syterel.com.android.migym;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The launch: starts the app as Android would and prints each screen it reaches, with a
 * screenshot under target/screens/. Taps to make in order: -Dlaunch.taps="Label,Label".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void launch() throws Exception {
        // the chain's features as its back office sets them: -Dlaunch.features="name=value;name=value"
        String features = System.getProperty("launch.features", "");
        if (!features.trim().isEmpty()) {
            ChainFeatures.serve(features.split("[;=]"));
        }
        // the device's screen, e.g. -Dlaunch.qualifiers=h800dp for a taller one
        if (System.getProperty("launch.qualifiers") != null) {
            RuntimeEnvironment.setQualifiers(System.getProperty("launch.qualifiers"));
        }
        Host host = Host.launch().run();
        show(host);
        String taps = System.getProperty("launch.taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            System.out.println("== tap \"" + tap.trim() + "\": " + (host.tap(tap.trim()) ? "done" : "no such view"));
            host.run();
            show(host);
        }
        assertNotNull(host.current());
    }

    private static void show(Host host) throws Exception {
        Activity screen = host.current();
        File shot = host.screenshot();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + shot + ")");
        System.out.println(host.text());
        for (android.content.Intent intent : host.outside) {
            System.out.println("== intent for another app: " + intent);
        }
        host.outside.clear();
    }
}
