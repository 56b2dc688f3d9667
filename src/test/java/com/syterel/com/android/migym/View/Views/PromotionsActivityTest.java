/*
 * Tests the promotions screen opened from the Home tile of a picked gym. Each promotion page has a
 * button whose action depends on its target: a web link, a phone call, an e-mail or a purchase.
 * The tests move the pager to each page, tap its button and check the intents collected in
 * host.outside in tap order. They also check that the share image loads into a dialog whose share
 * button opens a chooser with the text, and that a web target without a scheme opens as http.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Host;
import com.syterel.com.android.migym.Utility.PagerContainer;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PromotionsActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /** Launch, the gym, Home, the promotions tile. */
    static Host openPromotions(String gym) throws Exception {
        // launchAt leaves the host on Home for the gym, where the Offers tile opens the
        // promotions.
        Host host = Host.launchAt(gym);
        host.tap("Offers");
        return host.run();
    }

    @Test
    public void promoTileShowsTheGymsPromotionsAndTheButtonActsOnEachTarget() throws Exception {
        Host host = openPromotions("Demo Fitness City Centre");
        assertEquals(PromotionsActivity.class, host.current().getClass());
        // The pager counter reads "1 of 5", one word per line, so the gym has five promotions.
        assertTrue(host.text(), host.text().contains("1\nof\n5\n"));
        ViewPager pager = ((PagerContainer) host.current().findViewById(R.id.pagerContainer)).getViewPager();

        host.tap("Learn More");
        // step() after each tap handles that tap before the pager moves, so each outside intent
        // matches the page shown.
        host.step();
        pager.setCurrentItem(1);
        host.tap("Call");
        host.step();
        pager.setCurrentItem(3);
        host.tap("Email");
        host.step();
        pager.setCurrentItem(4);
        assertTrue(host.text(), host.text().contains("5\nof\n5\n"));
        host.tap("Buy Now");
        host.run();

        assertEquals(Intent.ACTION_VIEW, host.outside.get(0).getAction());
        assertEquals("https://demofitness.example/offers", host.outside.get(0).getDataString());
        assertEquals(Intent.ACTION_DIAL, host.outside.get(1).getAction());
        assertEquals("tel:555-0101", host.outside.get(1).getDataString());
        // The e-mail intent is the third one collected, wrapped as EXTRA_INTENT inside a chooser.
        Intent mail = host.outside.get(2).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("membership@demofitness.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // Buy Now stays inside the app and opens the purchase screen with the promotion passed as
        // an extra.
        assertEquals(PurchaseSelectPromoActivity.class, host.current().getClass());
        Promotion bought = (Promotion) host.current().getIntent().getSerializableExtra("key_purchasable_promo");
        assertEquals("Ten classes for $19.99", bought.getPromoText());
    }

    @Test
    public void shareLoadsTheShareImageAndOpensTheChooserWithTheText() throws Exception {
        // A share image for the first promotion, at the chain's image host.
        Host.useChainData("UPDATE Promotions SET share_url = 'https://demofitness.example/img/share1.png' WHERE promotion_id = '1'");
        Host host = openPromotions("Demo Fitness Downtown");
        host.tap("Refer a Friend");
        // The download shows a progress dialog until the image has come.
        for (int i = 0; i < 200 && ShadowDialog.getLatestDialog() instanceof ProgressDialog; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        Dialog dialog = ShadowDialog.getLatestDialog();
        ImageView image = (ImageView) dialog.findViewById(R.id.promotion_share_dialog_image);
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        // The shown bitmap must keep a 400 by 300 shape, a ratio of about 1.333 within 0.02, so
        // the image was scaled without being stretched.
        assertEquals(400f / 300f, (float) shown.getWidth() / shown.getHeight(), 0.02f);
        dialog.findViewById(R.id.promotion_share_dialog_share).performClick();
        host.run();
        Intent share = host.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Bring a friend free all December"));
    }

    @Test
    public void aWebTargetWithoutSchemeOpensAsHttp() throws Exception {
        Host.useChainData("UPDATE Promotions SET target = 'demofitness.example/offers' WHERE promotion_id = '1'");
        Host host = openPromotions("Demo Fitness Downtown");
        host.tap("Learn More");
        host.run();
        assertEquals("http://demofitness.example/offers", host.outside.get(0).getDataString());
    }
}
