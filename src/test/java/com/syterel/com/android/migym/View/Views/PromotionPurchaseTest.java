/*
 * Tests buying a promotion and how stored purchases are followed up on later visits to Offers. A
 * purchase records a transaction in the processing state, and each visit asks the purchase service
 * for its state. The answer decides whether the checkout screen shows processing, complete or
 * failed, or whether the record is dropped or kept. The tests change the backend's answer, or
 * point the service address at a closed port, to steer each case.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.Utility.PagerContainer;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionPurchaseTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    @Test
    public void buyingAPromotionStoresItsTransactionAndEachVisitShowsTheStateTheServiceHolds() throws Exception {
        Host host = PromotionsActivityTest.openPromotions("Demo Fitness City Centre");
        ((PagerContainer) host.current().findViewById(R.id.pagerContainer)).getViewPager().setCurrentItem(4);
        host.tap("Buy Now");
        host.run();
        ((EditText) host.current().findViewById(R.id.purchase_select_email)).setText("member@example.org");
        host.tap("Purchase");
        host.run();

        assertEquals(PurchaseCompletedCheckoutActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Purchase processing\n"));
        assertTrue(host.text(), host.text().contains("Ten classes for $19.99\n"));
        // The transaction id comes from the receipt passed to the checkout screen and is the key
        // used to change its state at the backend.
        String transactionId = ((MiGymPurchaseReceipt) host.current().getIntent()
                .getSerializableExtra("key_purchase_receipt")).getTransactionId();

        // Next visit: still unpaid at the service.
        host.tap("Done");
        host.run();
        host.tap("Offers");
        host.run();
        assertEquals(PurchaseCompletedCheckoutActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Purchase processing\n"));

        // Marks the purchase paid at the backend, so the next visit to Offers reads "Purchase
        // complete".
        Host.backend().purchases.setState("promotion", transactionId, "Success");
        host.tap("Done");
        host.run();
        host.tap("Offers");
        host.run();
        assertEquals(PurchaseCompletedCheckoutActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Purchase complete\n"));
        assertTrue(host.text(), host.text().contains(transactionId));
    }

    @Test
    public void aStoredPurchaseIsDroppedWhenUnknownShownAndDroppedWhenFailedAndKeptWithoutAnAnswer() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // An id the service does not know is dropped on the visit, and the promotions list opens
        // instead of the checkout screen.
        TransactionManager.storeTransaction(app, "unknown-1", "member@example.org", PurchaseState.Processing, PurchaseType.Promotion);
        Host host = PromotionsActivityTest.openPromotions("Demo Fitness City Centre");
        assertEquals(PromotionsActivity.class, host.current().getClass());
        assertNull(TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(app, PurchaseType.Promotion));

        // A new processing record the service reports as failed.
        TransactionManager.storeTransaction(app, "failed-1", "member@example.org", PurchaseState.Processing, PurchaseType.Promotion);
        Host.backend().purchases.setState("promotion", "failed-1", "Failed");
        // Back to Home, so tapping Offers starts a fresh visit that checks the stored purchase.
        host.current().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        host.run();
        host.tap("Offers");
        host.run();
        assertTrue(host.text(), host.text().contains("Purchase failed\n"));
        host.tap("Done");
        host.run();
        // Confirming the failure with Done removes the stored transaction.
        assertNull(TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(app, PurchaseType.Promotion));

        TransactionManager.storeTransaction(app, "kept-1", "member@example.org", PurchaseState.Processing, PurchaseType.Promotion);
        // A closed port gives no answer at all, so an alert is shown and the record is kept for a
        // later visit.
        GymConstants.MIND_BODY_API = "http://127.0.0.1:1/";
        host.tap("Offers");
        host.run();
        assertEquals(PromotionsActivity.class, host.current().getClass());
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals("kept-1", TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(app, PurchaseType.Promotion).getTransactionId());
    }
}
