package com.syterel.com.android.migym;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/**
 * The launch: starts the app as Android would and prints each screen it reaches, with a
 * screenshot under target/screens/. Taps to make in order: -Dlaunch.taps="Label,Label" ("long:Label"
 * long-presses; "drawer:Label" taps the drawer's row; "scan:TEXT" holds a QR code with that text in
 * front of the scanner's camera; "push", "launcher" and "notification" play a Parse push of the
 * JSON in -Dlaunch.push, see Push). A member's other steps: "type:Hint=text" types into the field
 * with that hint ("type:#2=text": the second visible field), "enter:Hint" (or "enter:#2") presses
 * the keyboard's action key on it, "pick:Item" picks a spinner's item, "back" presses Back, and
 * "result" hands back what the other app started for a result returns (the camera a photo, the
 * mail chooser RESULT_OK). A permission the app asks for is allowed, as a user taps "Allow".
 * The device's position: -Dlaunch.location="lat,lon" (default
 * 40.7128,-74.0060); the chain's features: -Dlaunch.features="name=value;name=value".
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
        Host.drawFrames();
        String[] at = System.getProperty("launch.location", "40.7128,-74.0060").split(",");
        Host.locate(Double.parseDouble(at[0]), Double.parseDouble(at[1]));
        List<String> features = new ArrayList<String>();
        for (String feature : System.getProperty("launch.features", "").split(";")) {
            if (feature.contains("=")) {
                features.add("UPDATE Chain_Features SET feature_value = '" + feature.substring(feature.indexOf('=') + 1)
                        + "' WHERE feature_name = '" + feature.substring(0, feature.indexOf('=')) + "'");
            }
        }
        if (!features.isEmpty()) {
            Host.useChainData(features.toArray(new String[0]));
        }
        Host host = Host.launch().run();
        allow(host);
        show(host);
        String taps = System.getProperty("launch.taps", "");
        for (String tap : taps.split(",")) {
            if (tap.trim().isEmpty()) {
                continue;
            }
            Boolean done = Push.act(tap.trim());
            if (done == null) {
                done = member(host, tap.trim());
            }
            if (done == null) {
                done = tap.trim().startsWith("scan:")
                        ? ZBarScannerView.scan(tap.trim().substring("scan:".length()))
                        : tap.trim().startsWith("long:") ? host.longTap(tap.trim().substring(5))
                        : tap.trim().startsWith("drawer:") ? host.tapDrawer(tap.trim().substring(7)) : host.tap(tap.trim());
            }
            System.out.println("== tap \"" + tap.trim() + "\": " + (done ? "done" : "no such view"));
            host.run();
            allow(host);
            show(host);
        }
        assertNotNull(host.current());
    }

    /** The member's steps other than taps: type, enter, pick, back and result; null for a tap. */
    private static Boolean member(Host host, String tap) {
        if (tap.startsWith("type:") && tap.contains("=")) {
            return host.type(tap.substring(5, tap.indexOf('=')), tap.substring(tap.indexOf('=') + 1));
        } else if (tap.startsWith("enter:")) {
            return host.enter(tap.substring(6));
        } else if (tap.startsWith("pick:")) {
            return host.pick(tap.substring(5));
        } else if ("back".equals(tap)) {
            return host.back();
        } else if ("result".equals(tap)) {
            return host.result();
        }
        return null;
    }

    /** Answers a permission request as a user tapping "Allow" does. */
    private static void allow(Host host) throws InterruptedException {
        if (host.allow()) {
            System.out.println("== permission: Allow");
            host.run();
        }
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
