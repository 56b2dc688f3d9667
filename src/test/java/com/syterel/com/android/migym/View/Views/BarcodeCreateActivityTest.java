package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.syterel.com.android.migym.ChainFeatures;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RewardsApi;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCreateActivityTest {
    private static RewardsApi rewards;

    @BeforeClass
    public static void startBackend() throws Exception {
        rewards = Host.backend().rewards;
    }

    @After
    public void restoreFeatures() throws Exception {
        ChainFeatures.restore();
    }

    /** Riverside's home, then the Member Card tile. */
    private static Host cardForm() throws Exception {
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        host.run().tap("Member Card");
        host.run();
        return host;
    }

    private static void add(Host host, String number, String name) throws Exception {
        Alerts.type(host, R.id.bar_code_text, number);
        Alerts.type(host, R.id.bar_code_text_name, name);
        host.tap("Add Card");
        host.run();
    }

    @Test
    public void aCardAddedFromTheMemberCardTileIsSavedRegisteredAndDrawn() throws Exception {
        Host host = cardForm();
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());

        add(host, " ab12 ", "Gym bag");

        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Gym bag\nAB12\n"));
        ImageView barcode = (ImageView) host.current().findViewById(R.id.membership_card_barcode);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertNotNull(barcode.getDrawable());
        assertTrue(rewards.barcodes("demogym").contains("AB12"));
    }

    @Test
    public void theDrawersMemberCardRowListsTheSavedCardsToAddAndDelete() throws Exception {
        Host host = cardForm();
        add(host, "LIST1", "Mine");
        host.tap("MiGym");
        host.run().tap("News");
        host.run().tap("MiGym");
        host.run().tap("Member Card");
        host.run();
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Mine\nLIST1\n"));

        host.tap("Add");
        host.run();
        add(host, "LIST2", "Partner");
        assertTrue(host.text(), host.text().contains("Mine\nLIST1\nDelete\nPartner\nLIST2\nDelete\n"));

        host.tap("Delete");
        host.run();
        assertTrue(Alerts.text(), Alerts.text().contains("Delete the card LIST1 from this device?"));
        Alerts.ok(host);

        assertFalse(host.text(), host.text().contains("LIST1"));
        assertTrue(host.text(), host.text().contains("Partner\nLIST2\n"));
    }

    @Test
    public void theFormRefusesNumbersThatAreNotAlphanumericAndCardsAlreadySaved() throws Exception {
        Host host = cardForm();
        String notValid = host.current().getString(R.string.barcode_valid_no);

        add(host, "AB-12", "");
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(Alerts.text(), Alerts.text().contains(notValid));
        Alerts.ok(host);

        add(host, "AB12", "");
        host.tap("Add");
        host.run();
        add(host, "ab12", "");
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(Alerts.text(), Alerts.text().contains(
                "This member card is already registered-Demo Fitness Riverside in this app."));
        Alerts.ok(host);

        // the Chicago Athletic Clubs' cards may hold hyphens
        GymConfig.getInstance().setCloud_db_directory(GymConstants.CAC);
        add(host, "AB-12", "");
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("AB-12"));
    }

    @Test
    public void withValidationOnlyACardTheServerDoesNotKnowIsSaved() throws Exception {
        ChainFeatures.serve("validate_barcode_enabled", "true");
        Host host = cardForm();
        add(host, "KNOWN1", "");
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        host.tap("Delete");
        host.run();
        Alerts.ok(host);
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());

        add(host, "KNOWN1", "");

        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(Alerts.text(), Alerts.text().contains(
                "This member card is already registered - Demo Fitness Riverside in this app."));
    }

    @Test
    public void withGamificationTheCardRegistersTheMemberWhoEarnsAPoint() throws Exception {
        ChainFeatures.serve("gamification_enabled", "true");
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "game1");
        Host host = Host.launch().run();
        host.tap("Member Card");
        host.run();

        add(host, "GAME1", "");

        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertEquals(1, rewards.points("demogym", "game1"));
    }
}
