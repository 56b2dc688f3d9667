/*
 * Checks the rewards screen end to end on Robolectric. Each test seeds points on the backend's
 * rewards service under a device id. It then starts the app through launch with that same id and
 * with gamification switched on in the chain data, and reads the rendered text.
 */
package com.syterel.com.android.migym.View.Views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.syterel.com.android.migym.Host;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.RewardsApi;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        // Started once per class so the rewards service exists before any test seeds points.
        Host.backend();
    }

    static RewardsApi rewards() throws Exception {
        return Host.backend().rewards;
    }

    /** Starts the app of a chain with gamification on (and these SQL changes) on a device with this id. */
    static Host launch(String device, String... changes) throws Exception {
        // Set before the app starts so the app reads this value as the device's ANDROID_ID, the
        // same id the tests pass to earn.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
        // The gamification switch always comes first and the caller's changes follow in order;
        // with one change the array has length 2 and the change sits at index 1.
        String[] all = new String[changes.length + 1];
        all[0] = "UPDATE Chain_Features SET feature_value = 'true' WHERE feature_name = 'gamification_enabled'";
        System.arraycopy(changes, 0, all, 1, changes.length);
        Host.useChainData(all);
        return Host.launch().run();
    }

    @Test
    public void rewardsFromTheDrawerShowPointsAndRedeemAReward() throws Exception {
        // With six points the screen reports 4 to go, so the next reward sits at 10 (10 - 6 = 4).
        rewards().earn("demogym", "reward1", 6);
        String code = rewards().codes("demogym", "reward1").get(0);
        Host host = launch("reward1");
        // the Rewards row shows once the member has a card
        host.tap("Member Card");
        host.run();
        // Adds card RW1 through the card screen's own test helper, with an empty second field.
        BarcodeCreateActivityTest.add(host, "RW1", "");
        host.tapDrawer("Rewards");
        host.run();

        assertEquals(RewardActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Your points: 6\nPoints to your next reward: 4\n"));
        assertTrue(host.text(), host.text().contains("One month free\nCode: " + code + "\nRedeem\n"));

        host.tap("Redeem");
        assertTrue(host.text(), host.text().contains("Redeem the reward " + code + " now?"));
        host.tap("OK");
        host.run();

        assertTrue(host.text(), host.text().contains("No rewards yet."));
        // Redeeming empties the reward list but leaves the balance at 6, so redeeming does not
        // spend points here.
        assertEquals(6, rewards().points("demogym", "reward1"));
    }

    @Test
    public void theGiveRewardTileShowsThePointsAndOpensTheRewards() throws Exception {
        rewards().earn("demogym", "tile1", 7);
        // Adds the give-reward tile to the market tile configuration so Home shows it at launch;
        // seven points gives 10 - 7 = 3 more to go.
        Host host = launch("tile1", "UPDATE Chain_Features SET feature_value = 'logo(1-3),givereward(1-2),membercard(1-1)'"
                + " WHERE feature_name = 'tile_in_market_config'");

        assertTrue(host.text(), host.text().contains("Give a Reward\nYou have 7 points. 3 more points to your next reward.\n"));

        host.tap("Give a Reward");
        host.run();
        assertEquals(RewardActivity.class, host.current().getClass());
        assertTrue(host.text(), host.text().contains("Your points: 7\n"));
    }
}
