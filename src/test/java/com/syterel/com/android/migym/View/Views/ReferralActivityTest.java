package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syterel.com.android.migym.ChainFeatures;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Host;
import com.syterel.com.migym.memberme.R;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Scanner;

import standin.RewardsApi;

/** A screen tall enough for the drawer's Referral row. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class ReferralActivityTest {
    private static RewardsApi rewards;

    @BeforeClass
    public static void startBackend() throws Exception {
        rewards = Host.backend().rewards;
    }

    @After
    public void restoreFeatures() throws Exception {
        ChainFeatures.restore();
    }

    /** A referral code: a reward a member earned for their friend. */
    private static String friendsCode(String friend) {
        rewards.earn("demogym", friend, RewardsApi.POINTS_PER_REWARD);
        return rewards.codes("demogym", friend).get(0);
    }

    private static Host referralForm(String device) throws Exception {
        Host host = RewardActivityTest.launch(device);
        host.tap("MiGym");
        host.run().tap("Referral");
        host.run();
        return host;
    }

    private static void submit(Host host, String code, String email) throws Exception {
        Alerts.type(host, R.id.edTxtReferral, code);
        Alerts.type(host, R.id.edTxtFirstName, "Jane");
        Alerts.type(host, R.id.edTxtLastName, "Doe");
        Alerts.type(host, R.id.edTxtEmailReferral, email);
        Alerts.type(host, R.id.edTxtPhone, "5550100");
        host.tap("Get my free month");
        host.run();
    }

    /** Another app's call to the rewards service; its answer. */
    private static String put(String call) throws Exception {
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

        Calendar redeemBy = Calendar.getInstance();
        redeemBy.add(Calendar.DATE, 30);
        String certificate = "Referral code: " + code + "\nRedeem by: "
                + new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(redeemBy.getTime()) + "\n";
        assertTrue(host.text(), host.text().contains(certificate));
        assertEquals("false", put("redeemReward?rewardId=" + code.split("-")[0]));

        host.tap("MiGym");
        host.run().tap("Home");
        host.run().tap("MiGym");
        host.run().tap("Referral");
        host.run();
        assertTrue(host.text(), host.text().contains(certificate));
    }

    @Test
    public void theFormNamesTheMissingOrBadField() throws Exception {
        Host host = referralForm("referee2");
        submit(host, "", "jane@example.com");
        assertTrue(Alerts.text(), Alerts.text().contains("Required\nPlease fill in all required fields."));
        Alerts.ok(host);

        submit(host, "501-AB123", "jane@example");
        assertTrue(Alerts.text(), Alerts.text().contains("Please enter a valid email address."));
    }

    @Test
    public void aCodeServesOnceAndARedeemedRewardGivesNoCertificate() throws Exception {
        String used = friendsCode("friend2");
        assertEquals("true", put("validateReward?chainId=demogym&referralCode=" + used));
        String redeemed = friendsCode("friend3");
        assertEquals("true", put("redeemReward?rewardId=" + redeemed.split("-")[0]));
        Host host = referralForm("referee3");

        submit(host, used, "jane@example.com");
        assertTrue(Alerts.text(), Alerts.text().contains("This referral code could not be validated."));
        Alerts.ok(host);

        submit(host, redeemed, "jane@example.com");
        assertTrue(Alerts.text(), Alerts.text().contains("This referral could not be redeemed."));
        assertFalse(host.text(), host.text().contains("Referral code:"));
        assertEquals("", Preferences.getRedeemDate(host.current()));
    }
}
