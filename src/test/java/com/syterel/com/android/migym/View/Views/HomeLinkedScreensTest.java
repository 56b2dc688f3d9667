/*
 * Opens screens reachable from Home and from the drawer of Demo Fitness Downtown, and checks what
 * each one starts or stores. home() applies SQL statements to the chain data before launch, then
 * taps the gym, so each test can switch features or tiles. Outgoing intents are read from
 * host.outside in the order they were recorded, and mailTo unwraps a chooser to its first
 * recipient. Other checks read WebView shadows, GymManager data and the backend's member store.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.FreeTrialPass;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.trp.login.views.MemberShipSignInActivity;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

/** The screens that Home's tiles and the drawer's rows open. */
@RunWith(RobolectricTestRunner.class)
public class HomeLinkedScreensTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    private static Host home(String... chainData) throws Exception {
        // Runs before launch, so the statements shape the data the app loads.
        Host.useChainData(chainData);
        Host host = Host.launch().run();
        host.tap("Demo Fitness Downtown");
        return host.run();
    }

    private static String mailTo(Intent chooser) {
        // Expects a chooser whose EXTRA_INTENT carries an EXTRA_EMAIL array with at least one
        // address.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        return mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0];
    }

    @Test
    public void bookItButtonsCallAndMail() throws Exception {
        Host host = home();
        host.tap("Book It");
        host.run();
        assertEquals(BookItActivity.class, host.current().getClass());

        // Two taps, then one step: outside holds the call first and the mail second.
        host.tap("Call");
        host.tap("E-mail");
        host.step();

        assertEquals("tel:555-0103", host.outside.get(0).getDataString());
        assertEquals("pt@demofitness.example", mailTo(host.outside.get(1)));
    }

    @Test
    public void contactUsShowsTheGymAndCallsItsNumbers() throws Exception {
        Host host = home();
        host.tap("Contact Us");
        host.run();

        assertTrue(host.text(), host.text().contains("Mon-Fri 5:00-23:00"));
        WebView map = (WebView) host.current().findViewById(R.id.contact_us_map);
        // The map is loaded from a local asset page.
        assertEquals("file:///android_asset/map/map.html", shadowOf(map).getLastLoadedUrl());
        // The extension is not dialled: the expected tel: data holds only the number.
        host.tap("Personal training: 555-0102 ext. 12");
        host.tap("downtown@demofitness.example");
        host.step();
        assertEquals("tel:555-0102", host.outside.get(0).getDataString());
        assertEquals("downtown@demofitness.example", mailTo(host.outside.get(1)));
    }

    @Test
    public void tryUsStoresTheRequestAndMailsTheGym() throws Exception {
        // Day passes are turned off before launch, and the drawer is then expected to offer Try
        // Us.
        Host host = home("UPDATE Chain_Features SET feature_value = 'false' WHERE feature_name = 'day_pass_enabled'");
        host.tapDrawer("Try Us");
        host.run();
        host.tap("Get my free trial pass");
        fill(host, R.id.tryus_name, "Jo Bloggs");
        fill(host, R.id.tryus_phone, "5550188");
        fill(host, R.id.tryus_email, "jo@example.org");

        host.tap("Request pass");
        host.step();

        assertEquals("trial@demofitness.example", mailTo(host.outside.get(0)));
        // The stored request is read back through GymManager: readtFreeTrialPasses fills the
        // selected gym's pass list, which is read next.
        Gym gym = GymManager.getInstance(host.current()).getSelectedGym();
        GymManager.getInstance(host.current()).readtFreeTrialPasses(gym);
        List<FreeTrialPass> passes = gym.getFreeTrialPasses();
        assertEquals("Jo Bloggs", passes.get(0).getNameOfUser());
    }

    @Test
    public void tryUsRefusesABadPhoneOrEmail() throws Exception {
        Host host = home("UPDATE Chain_Features SET feature_value = 'false' WHERE feature_name = 'day_pass_enabled'");
        host.tapDrawer("Try Us");
        host.run();
        host.tap("Get my free trial pass");
        fill(host, R.id.tryus_name, "Jo Bloggs");
        fill(host, R.id.tryus_phone, "call me");
        fill(host, R.id.tryus_email, "jo@example.org");
        host.tap("Request pass");
        // Checked straight after the tap, with no run in between.
        assertTrue(host.text(), host.text().contains("Please enter a valid phone number."));
        host.tap("OK");

        fill(host, R.id.tryus_phone, "5550188");
        fill(host, R.id.tryus_email, "jo at example");
        host.tap("Request pass");
        assertTrue(host.text(), host.text().contains("Please enter a valid e-mail address."));
        // Neither invalid attempt may start a mail.
        assertTrue(host.outside.isEmpty());
    }

    private static void fill(Host host, int field, String text) {
        ((EditText) host.current().findViewById(field)).setText(text);
    }

    @Test
    public void videosShowTheGymsUploadsAndOpenOne() throws Exception {
        Host host = home();
        host.tapDrawer("Videos");
        host.run();

        WebView videos = (WebView) host.current().findViewById(R.id.youtube_webview);
        // The page is loaded as data with a base URL, so its HTML is searched for an upload title.
        assertTrue(shadowOf(videos).getLastLoadDataWithBaseURL().data.contains("Spin Express with Anna Miller"));
        // Calls the client's override hook directly, as following a link in the page would.
        shadowOf(videos).getWebViewClient().shouldOverrideUrlLoading(videos, "vnd.youtube:dfSpin2027b");
        host.step();
        assertEquals("vnd.youtube:dfSpin2027b", host.outside.get(0).getDataString());
    }

    @Test
    public void theFirstVideosTitleIsShownAsUploaded() throws Exception {
        Host host = home();
        host.tapDrawer("Videos");
        host.run();

        String page = shadowOf((WebView) host.current().findViewById(R.id.youtube_webview)).getLastLoadDataWithBaseURL().data;
        // The title is the text between this style marker and the next </td>; any of the three
        // uploads is accepted as the first one.
        String marker = "color:#5D5D5D;\">";
        int start = page.indexOf(marker) + marker.length();
        String title = page.substring(start, page.indexOf("</td>", start));
        assertTrue(title, title.equals("A tour of Demo Fitness Riverside") || title.equals("Spin Express with Anna Miller")
                || title.equals("HIIT Circuit: five moves to start with"));
    }

    @Test
    public void videosWithoutUploadsSayThereAreNone() throws Exception {
        // Replaces youtube_url, and the screen is then expected to say that there are no videos.
        Host host = home("UPDATE Gym SET youtube_url = 'demofitnessclubs'");
        host.tapDrawer("Videos");
        host.run();

        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.youtube_no_videos)));
    }

    @Test
    public void theScannerActsOnTheScannedText() throws Exception {
        // Removes all stored tiles and sets the layout to a logo and a scanner tile, so that a
        // Scan Code tile exists.
        Host host = home("DELETE FROM Home_Screen_Tile",
                "UPDATE Chain_Features SET feature_value = 'logo(1-3),qrscanner(1-1)' WHERE feature_name = 'tile_in_market_config'");
        host.tap("Scan Code");
        host.run();
        assertEquals(ScannerActivity.class, host.current().getClass());
        // Grants CAMERA, then calls the result callback with request code 31, as the framework
        // would after the prompt.
        shadowOf(host.current()).grantPermissions(android.Manifest.permission.CAMERA);
        host.current().onRequestPermissionsResult(31, new String[]{android.Manifest.permission.CAMERA},
                new int[]{android.content.pm.PackageManager.PERMISSION_GRANTED});

        // scan must return true, and the latest outgoing intent, read from the end of the list,
        // must carry the scanned text as its data.
        assertTrue(ZBarScannerView.scan("https://demofitness.example/offer"));
        host.step();
        assertEquals("https://demofitness.example/offer", host.outside.get(host.outside.size() - 1).getDataString());
    }

    @Test
    public void theDrawersWebPagesShowTheirConfiguredPages() throws Exception {
        Host host = home();
        // Each drawer row opens a page whose last loaded URL is that row's configured address.
        host.tapDrawer("My YogaWorks");
        host.run();
        WebView page = (WebView) host.current().findViewById(R.id.web_page_view);
        assertEquals("https://demofitness.example/timetable", shadowOf(page).getLastLoadedUrl());

        host.tapDrawer("Member Perks");
        host.run();
        page = (WebView) host.current().findViewById(R.id.web_page_view);
        assertEquals("https://demofitness.example/perks", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void memberSignInChecksTheMemberStore() throws Exception {
        // The login type is changed so that the drawer offers Member Login.
        Host host = home("UPDATE Chain_Features SET feature_value = 'TheRetentionPeople' WHERE feature_name = 'login_type'");
        host.tapDrawer("Member Login");
        host.run();
        assertEquals(MemberShipSignInActivity.class, host.current().getClass());

        fill(host, R.id.signin_membership_id, "M-1001");
        fill(host, R.id.signin_last_name, "Smith");
        host.tap(host.current().getString(R.string.signin_button));
        host.run();
        // The wrong last name is refused with this message.
        assertTrue(host.text(), host.text().contains("No member matches these details."));
        host.tap("OK");

        fill(host, R.id.signin_last_name, "Bloggs");
        host.tap(host.current().getString(R.string.signin_button));
        host.run();
        // On success, the backend records M-1001 as signed in and the first-time flag is cleared.
        assertEquals("[M-1001]", Host.backend().members.signedIn().toString());
        assertFalse(Preferences.isFirstTime(host.current()));
    }
}
