/*
 * Tests the referral form, in which a code earned by another member is checked and redeemed for a
 * free-month certificate. Codes are made by earning a reward through the rewards service. The form
 * is opened from the drawer for a named device, filled in field by field and submitted. Calls made
 * straight to the service's PUT endpoints put codes into a used or redeemed state beforehand, or
 * check the state afterwards. Later visits must show the stored certificate, and a failed code
 * leaves no certificate and no redeem date.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import standin.RewardsApi;

@RunWith(RobolectricTestRunner.class)
public class ReferralActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        Host.backend();
    }

    /** A referral code: a reward a member earned for their friend. */
    private static String friendsCode(String friend) throws Exception {
        // Earning exactly POINTS_PER_REWARD points gives the friend one reward, whose code is the
        // first in the friend's list.
        RewardActivityTest.rewards().earn("demogym", friend, RewardsApi.POINTS_PER_REWARD);
        return RewardActivityTest.rewards().codes("demogym", friend).get(0);
    }

    private static Host referralForm(String device) throws Exception {
        // Each test uses its own device name, so rewards and stored certificates from other tests
        // do not carry over.
        Host host = RewardActivityTest.launch(device);
        host.tapDrawer("Referral");
        host.run();
        return host;
    }

    private static void submit(Host host, String code, String email) throws Exception {
        type(host, R.id.edTxtReferral, code);
        type(host, R.id.edTxtFirstName, "Jane");
        type(host, R.id.edTxtLastName, "Doe");
        type(host, R.id.edTxtEmailReferral, email);
        type(host, R.id.edTxtPhone, "5550100");
        // All five fields are set before the button is tapped; an empty field or a bad e-mail is
        // reported instead of submitted.
        host.tap("Get my free month");
        host.run();
    }

    private static void type(Host host, int field, String text) {
        ((EditText) host.current().findViewById(field)).setText(text);
    }

    /** Another app's call to the rewards service; its answer. */
    private static String put(String call) throws Exception {
        // The call goes to the rewards service under the backend's URL, as another app would make
        // it, and only the first line of the answer is returned.
        HttpURLConnection connection = (HttpURLConnection) new URL(Host.backend().url("rewards/rewards/" + call)).openConnection();
        connection.setRequestMethod("PUT");
        try (Scanner answer = new Scanner(connection.getInputStream(), "UTF-8")) {
            return answer.nextLine();
        }
    }

    @Test
    public void aValidCodeIsRedeemedForACertificateShownOnLaterVisits() throws Exception {
        String code = friendsCode("friend1");
        Host host = referralForm("referee1");
        assertEquals(ReferralActivity.class, host.current().getClass());

        submit(host, code, "jane@example.com");

        // The expected redeem date is 30 days after today, written as MM/dd/yyyy.
        Calendar redeemBy = Calendar.getInstance();
        redeemBy.add(Calendar.DATE, 30);
        String certificate = "Referral code: " + code + "\nRedeem by: "
                + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(redeemBy.getTime()) + "\n";
        assertTrue(host.text(), host.text().contains(certificate));
        // The reward id is the part before the dash, for example "501" from "501-AB123"; redeeming
        // it again answers "false" because the form already redeemed it.
        assertEquals("false", put("redeemReward?rewardId=" + code.split("-")[0]));

        host.tapDrawer("Home");
        host.run().tapDrawer("Referral");
        host.run();
        assertTrue(host.text(), host.text().contains(certificate));
    }

    @Test
    public void theFormNamesTheMissingOrBadField() throws Exception {
        Host host = referralForm("referee2");
        submit(host, "", "jane@example.com");
        // The empty code gives the required-fields message; OK dismisses it before the next try.
        assertTrue(host.text(), host.text().contains("Required\nPlease fill in all required fields."));
        host.tap("OK");

        // The code is well formed but the e-mail has no dot after the "@", so only the e-mail
        // message is shown.
        submit(host, "501-AB123", "jane@example");
        assertTrue(host.text(), host.text().contains("Please enter a valid email address."));
    }

    @Test
    public void aCodeServesOnceAndARedeemedRewardGivesNoCertificate() throws Exception {
        String used = friendsCode("friend2");
        // Validating the code from outside uses it up, so the form's own check fails.
        assertEquals("true", put("validateReward?chainId=demogym&referralCode=" + used));
        String redeemed = friendsCode("friend3");
        // The second reward is redeemed first, so its code passes validation but cannot be
        // redeemed.
        assertEquals("true", put("redeemReward?rewardId=" + redeemed.split("-")[0]));
        Host host = referralForm("referee3");

        submit(host, used, "jane@example.com");
        assertTrue(host.text(), host.text().contains("This referral code could not be validated."));
        host.tap("OK");

        submit(host, redeemed, "jane@example.com");
        assertTrue(host.text(), host.text().contains("This referral could not be redeemed."));
        // The whole window's text is read, so a certificate anywhere on the screen would fail the
        // check.
        String screen = Host.text(host.current().getWindow().getDecorView());
        assertFalse(screen, screen.contains("Referral code:"));
        // No redeem date is stored after a failed redemption.
        assertEquals("", Preferences.getRedeemDate(host.current()));
    }
}
