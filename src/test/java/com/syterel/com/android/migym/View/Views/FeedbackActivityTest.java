/*
 * Tests the feedback form reached from a gym's Home. openFeedback, pickType and write are
 * package-visible helpers that set up the form. One test fills in the form, sends it and checks
 * the mail inside the chooser the app starts. It then passes the chooser's result back to reach
 * the thanks text and Home. The other test sends with each piece missing in turn and then with no
 * network, collects each text shown, and checks that nothing left the app.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;

import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /**
     * Fails at once if the Feedback tap did not open FeedbackActivity, so callers can rely on the
     * form being current.
     */
    static Host openFeedback() throws Exception {
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        host.run().tap("Feedback");
        host.run();
        assertEquals(FeedbackActivity.class, host.current().getClass());
        return host;
    }

    /** Touches the type spinner and picks the type at this position, as a user would. */
    static void pickType(Host host, int position) {
        Spinner types = (Spinner) host.current().findViewById(R.id.feedbackType);
        // Sends only a down event at point (1,1) with zero times, then sets the selection directly
        // without opening the dropdown.
        types.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        types.setSelection(position);
    }

    static void write(Host host, String message) {
        ((EditText) host.current().findViewById(R.id.feedbackText)).setText(message);
    }

    @Test
    public void sendOpensTheMailToTheGymAndTheThanksLeadHome() throws Exception {
        Host host = openFeedback();
        // The type at position 2 is the one that yields "The mobile app" in the subject below.
        pickType(host, 2);
        write(host, "The new app is great");

        host.tap("Send");
        host.run();

        // Read with get, not remove, because the chooser is passed back as the result below.
        Intent chooser = host.outside.get(0);
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@demofitness.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"feedback@company.example"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertEquals("Feedback for: MiGym - Demo Fitness Riverside (for: The mobile app)",
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(body, body.startsWith("The new app is great\n") && body.contains("App version: 1.0 (24)"));

        // Delivers RESULT_OK for the chooser as a returning mail app would, which is what brings
        // up the thanks text.
        shadowOf(host.current()).receiveResult(chooser, Activity.RESULT_OK, null);
        host.run();
        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.feedback_thanks)));
        host.tap("OK");
        host.run();
        assertEquals(HomeActivity.class, host.current().getClass());
    }

    @Test
    public void sendAsksForWhatIsMissingAndNeedsTheNetwork() throws Exception {
        Host host = openFeedback();
        // One slot per attempt, checked against messages in the same order.
        String[] asked = new String[4];

        // Nothing filled in: the app must ask for both text and type.
        host.tap("Send");
        asked[0] = host.run().text();
        host.tap("OK");
        // Text only: the app must ask for the type.
        write(host, "Hello");
        host.run().tap("Send");
        asked[1] = host.run().text();
        host.tap("OK");
        // Whitespace-only text with type 1: the app must ask for the text.
        write(host, "  ");
        pickType(host, 1);
        host.run().tap("Send");
        asked[2] = host.run().text();
        host.tap("OK");
        write(host, "Hello");
        // A complete form with no active network: the app must report that there is no network.
        shadowOf((ConnectivityManager) host.current().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        host.run().tap("Send");
        asked[3] = host.run().text();

        int[] messages = {R.string.feedback_enter_data_and_type, R.string.feedback_select_type,
                R.string.feedback_enter_data, R.string.no_network};
        for (int i = 0; i < messages.length; i++) {
            assertTrue(asked[i], asked[i].contains(host.current().getString(messages[i])));
        }
        // None of the four attempts may start an outgoing intent.
        assertTrue(host.outside.isEmpty());
    }
}
