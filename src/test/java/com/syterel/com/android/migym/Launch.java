package com.syterel.com.android.migym;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * The launch: starts the app as Android would and prints each screen it reaches, with a
 * screenshot under target/screens/. Taps to make in order: -Dlaunch.taps="Label,Label"; a tap
 * "scan:TEXT" holds a QR code with that text in front of the scanner's camera; "drawer:Label" taps
 * the drawer's row, "long:Label" long-presses (a drawer row too); "push", "launcher" and
 * "notification" play a Parse push (the JSON of -Dlaunch.push), see Push.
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
        Host host = Host.launch().run();
        show(host);
        String taps = System.getProperty("launch.taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            Boolean done = Push.act(tap.trim());
            if (done == null) {
                done = tap.trim().startsWith("scan:") ? ZBarScannerView.scan(tap.trim().substring("scan:".length()))
                        : tap.trim().startsWith("drawer:") ? host.tapDrawer(tap.trim().substring("drawer:".length()))
                        : tap.trim().startsWith("long:") ? host.longTap(tap.trim().substring("long:".length()))
                        : host.tap(tap.trim());
            }
            System.out.println("== tap \"" + tap.trim() + "\": " + (done ? "done" : "no such view"));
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
