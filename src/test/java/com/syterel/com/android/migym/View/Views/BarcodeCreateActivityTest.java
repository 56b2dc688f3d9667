/*
 * Exercises the member-card flow through Host. From Riverside's home the Member Card tile opens
 * the entry form, add fills the number and name and taps "Add Card", and the screen that follows
 * shows the outcome. The card list means the card was saved; the form with a dialog means it was
 * refused. The checks cover normalising the number, listing and deleting cards, refusing bad and
 * duplicate numbers, the server-validation feature, and points under gamification. The backend's
 * rewards records confirm each registration.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BarcodeCreateActivityTest {

    /**
     * Starts the backend once for the class, so cardForm and Host.backend() in every test use it.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /** Riverside's home, then the Member Card tile. */
    private static Host cardForm() throws Exception {
        Host host = Host.launch().run();
        host.tap("Demo Fitness Riverside");
        host.run().tap("Member Card");
        host.run();
        return host;
    }

    /**
     * Sets both fields directly rather than typing, then taps "Add Card". The run afterwards lets
     * the app finish the work the tap queued before the caller looks at the current screen.
     */
    static void add(Host host, String number, String name) throws Exception {
        ((EditText) host.current().findViewById(R.id.bar_code_text)).setText(number);
        ((EditText) host.current().findViewById(R.id.bar_code_text_name)).setText(name);
        host.tap("Add Card");
        host.run();
    }

    @Test
    public void aCardAddedFromTheMemberCardTileIsSavedRegisteredAndDrawn() throws Exception {
        Host host = cardForm();
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());

        // " ab12 " must show as "AB12": the number is trimmed and upper-cased before it is saved,
        // shown and registered.
        add(host, " ab12 ", "Gym bag");

        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Gym bag\nAB12\n"));
        ImageView barcode = (ImageView) host.current().findViewById(R.id.membership_card_barcode);
        assertEquals(View.VISIBLE, barcode.getVisibility());
        assertNotNull(barcode.getDrawable());
        assertTrue(Host.backend().rewards.barcodes("demogym").contains("AB12"));
    }

    @Test
    public void theDrawersMemberCardRowListsTheSavedCardsToAddAndDelete() throws Exception {
        Host host = cardForm();
        add(host, "LIST1", "Mine");
        host.tapDrawer("Member Card");
        host.run();
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Mine\nLIST1\n"));

        host.tap("Add");
        host.run();
        add(host, "LIST2", "Partner");
        // Cards are listed in the order added, each followed by its own Delete button.
        assertTrue(host.text(), host.text().contains("Mine\nLIST1\nDelete\nPartner\nLIST2\nDelete\n"));

        // The first "Delete" belongs to LIST1, and the confirm dialog names that card.
        host.tap("Delete");
        assertTrue(host.text(), host.text().contains("Delete the card LIST1 from this device?"));
        host.tap("OK");
        host.run();

        assertFalse(host.text(), host.text().contains("LIST1"));
        assertTrue(host.text(), host.text().contains("Partner\nLIST2\n"));
    }

    @Test
    public void theFormRefusesNumbersThatAreNotAlphanumericAndCardsAlreadySaved() throws Exception {
        Host host = cardForm();

        // A hyphen is refused: the form stays, its dialog shows barcode_valid_no, and OK closes
        // it.
        add(host, "AB-12", "");
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains(host.current().getString(R.string.barcode_valid_no)));
        host.tap("OK");

        add(host, "AB12", "");
        host.tap("Add");
        host.run();
        // "ab12" counts as a duplicate of the saved "AB12" because the check runs after
        // upper-casing.
        add(host, "ab12", "");
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains(
                "This member card is already registered-Demo Fitness Riverside in this app."));
        host.tap("OK");

        // the Chicago Athletic Clubs' cards may hold hyphens
        GymConfig.getInstance().setCloud_db_directory(GymConstants.CAC);
        add(host, "AB-12", "");
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("AB-12"));
    }

    @Test
    public void withValidationOnlyACardTheServerDoesNotKnowIsSaved() throws Exception {
        // The feature row is changed before launch, so the app sees validation on from its start.
        Host.useChainData("UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'validate_barcode_enabled'");
        Host host = cardForm();
        add(host, "KNOWN1", "");
        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        host.tap("Delete");
        host.tap("OK");
        host.run();
        // Deleting the only card returns the app to the entry form.
        assertEquals(BarcodeCreateActivity.class, host.current().getClass());

        // The first add registered KNOWN1 with the server. With validation on, the server refuses
        // it again even though it was deleted from the device, and that message differs from the
        // device duplicate one by the spaces around the hyphen.
        add(host, "KNOWN1", "");

        assertEquals(BarcodeCreateActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains(
                "This member card is already registered - Demo Fitness Riverside in this app."));
    }

    @Test
    public void withGamificationTheCardRegistersTheMemberWhoEarnsAPoint() throws Exception {
        Host host = RewardActivityTest.launch("game1");
        host.tap("Member Card");
        host.run();

        add(host, "GAME1", "");

        assertEquals(MultipleBarcodeActivity.class, host.current().getClass());
        // One card add earns exactly one point, counted under the same "game1" the launch used.
        assertEquals(1, Host.backend().rewards.points("demogym", "game1"));
    }
}
