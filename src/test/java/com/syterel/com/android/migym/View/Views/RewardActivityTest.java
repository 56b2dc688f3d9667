package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.syterel.com.android.migym.ChainFeatures;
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
public class RewardActivityTest {
    private static RewardsApi rewards;

    @BeforeClass
    public static void startBackend() throws Exception {
        rewards = Host.backend().rewards;
    }

    @After
    public void restoreFeatures() throws Exception {
        ChainFeatures.restore();
    }

    /** Starts the app of a gamification chain on a device with this id. */
    static Host launch(String device, String... features) throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        String[] all = new String[features.length + 2];
        all[0] = "gamification_enabled";
        all[1] = "true";
        System.arraycopy(features, 0, all, 2, features.length);
        ChainFeatures.serve(all);
        return Host.launch().run();
    }

    @Test
    public void rewardsFromTheDrawerShowPointsAndRedeemAReward() throws Exception {
        rewards.earn("demogym", "reward1", 6);
        String code = rewards.codes("demogym", "reward1").get(0);
        Host host = launch("reward1");
        // the Rewards row shows once the member has a card
        host.tap("Member Card");
        host.run();
        Alerts.type(host, R.id.bar_code_text, "RW1");
        host.tap("Add Card");
        host.run().tap("MiGym");
        host.run().tap("Rewards");
        host.run();

        assertEquals(RewardActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Your points: 6\nPoints to your next reward: 4\n"));
        assertTrue(host.text(), host.text().contains("One month free\nCode: " + code + "\nRedeem\n"));

        host.tap("Redeem");
        host.run();
        Alerts.ok(host);

        assertTrue(Alerts.text(), Alerts.text().contains("Your reward has been redeemed."));
        assertTrue(host.text(), host.text().contains("No rewards yet."));
        assertEquals(6, rewards.points("demogym", "reward1"));
    }

    @Test
    public void theGiveRewardTileShowsThePointsAndOpensTheRewards() throws Exception {
        rewards.earn("demogym", "tile1", 7);
        Host host = launch("tile1", "tile_in_market_config", "logo(1-3),givereward(1-2),membercard(1-1)");

        assertTrue(host.text(), host.text().contains("Give a Reward\nYou have 7 points. 3 more points to your next reward.\n"));

        host.tap("Give a Reward");
        host.run();
        assertEquals(RewardActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Your points: 7\n"));
    }
}
