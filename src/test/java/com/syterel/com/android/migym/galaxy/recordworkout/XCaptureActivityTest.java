/*
 * Robolectric tests of recording a machine workout from a photo of its display. Each test switches
 * the fitness feature on, logs a member in and opens the dashboard, walks to the capture screen,
 * and hands a camera result back. After the member answers the submit dialog, it checks what the
 * backend holds and what the member is told. The backend is started once for the class, and the
 * feature is switched off again after all tests have run.
 */
package com.syterel.com.android.migym.galaxy.recordworkout;

import static com.syterel.com.android.migym.galaxy.FitnessTracking.YES;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.account;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.answer;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.api;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.dialog;
import static com.syterel.com.android.migym.galaxy.FitnessTracking.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.galaxy.FitnessTracking;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.android.migym.galaxy.proxy.GalaxyProxy;
import com.syterel.com.migym.memberme.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.List;

import standin.FitnessApi;

@RunWith(RobolectricTestRunner.class)
public class XCaptureActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @AfterClass
    public static void restoreData() throws Exception {
        FitnessTracking.feature(false);
    }

    /**
     * From the dashboard to the photo of a treadmill's display: the camera app is the host's
     * part and answers the capture intent with a 640x480 picture, as a camera returns it in
     * "data" without EXTRA_OUTPUT.
     */
    private static void photograph(Host host) throws Exception {
        host.tap("Record Workout");
        host.run();
        host.tap("Machine Workout");
        host.run();
        assertEquals(XCaptureActivity.class, host.current().getClass());
        host.tap("Treadmill");
        host.run();
        host.tap("Take a photo of the display");
        host.run();
        // The capture request is the newest entry in host.outside, and it is removed from that
        // list so it is not left over for later steps.
        Intent capture = host.outside.remove(host.outside.size() - 1);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The 640x480 size matters: the first test expects the upload scaled to 100x75, which
        // keeps the same 4:3 ratio (640 / 6.4 = 100, 480 / 6.4 = 75).
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        // Robolectric's shadow delivers the picture to the current activity as the result of that
        // same capture intent, since no camera app runs under the test.
        shadowOf(host.current()).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        host.run();
        assertEquals("Submit this photo of the machine display?", dialog());
    }

    @Test
    public void thePhotoOfTheDisplayIsUploadedAndCountsTowardTheGoal() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        // The goal is created before logging in, so the dashboard reached at the end of the test
        // already lists it.
        api().goal(member, "Cardio", "Workout", 2, 1);
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        photograph(host);
        // The first YES confirms the photo, so the upload has finished before the success dialog
        // and the posted workouts are checked.
        answer(host, YES);

        assertEquals("Your workout was recorded.", dialog());
        List<FitnessApi.Workout> posted = api().workoutsOf(member.uuid);
        assertEquals(1, posted.size());
        assertEquals("Treadmill", posted.get(0).workoutType);
        byte[] image = posted.get(0).image;
        // A PNG file starts with byte 0x89 followed by the letters PNG, so bytes 1 to 3 show that
        // the upload was encoded as PNG.
        assertTrue(image[1] == 'P' && image[2] == 'N' && image[3] == 'G');
        // The IHDR chunk follows the 8-byte signature and its own 4-byte length and 4-byte type,
        // so the width is the int at offset 16 and the height the int at 20. ByteBuffer reads them
        // big-endian, as PNG stores them.
        assertEquals(100, ByteBuffer.wrap(image).getInt(16)); // scaled: the width in the PNG header
        assertEquals(75, ByteBuffer.wrap(image).getInt(20));
        // The second YES dismisses the success dialog and leads back to the dashboard.
        answer(host, YES);
        assertEquals(DashboardActivity.class, host.current().getClass());
        // One posted workout against the 2 passed to goal above is what this line shows as 50%.
        assertEquals("Cardio (Workout): 50% achieved, 7 days left", text(host, R.id.g_dashboard_goal));
    }

    @Test
    public void anUploadThatDoesNotGetThroughSaysSo() throws Exception {
        FitnessTracking.feature(true);
        FitnessApi.Account member = account();
        Host host = FitnessTracking.logIn(FitnessTracking.openDashboard(), member);
        photograph(host);
        // The base URL is changed only after the photo, so every step up to the submit dialog runs
        // as in the first test. It is changed before YES, so the upload is the request sent to a
        // loopback port where no connection is expected.
        GalaxyProxy.BASE_URL_PRODUCTION = "http://127.0.0.1:1/" + GalaxyProxy.BRAND_PARAM;
        answer(host, YES);

        assertEquals("Your workout could not be uploaded. Please try again.", dialog());
        // Nothing reached the backend, so the member's workout list stays empty.
        assertEquals(0, api().workoutsOf(member.uuid).size());
    }
}
