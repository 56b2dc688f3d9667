/*
 * Shows this device's reward points, the points still needed for the next reward and its issued
 * rewards, and redeems a reward on request. readRewards registers a RewardsHandler on a fresh
 * RewardDAO, and its answer goes through showRewards into three shared fields (rewardIds,
 * verificationCodes, rewardType) that RewardAdapter reads by row position. A row's redeem button
 * goes through confirmRedeem and redeemReward to a RedeemHandler, and a "true" answer runs
 * readRewards again. Both requests first set the shared GymConstants.key, so a request must not be
 * started before that key is set.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.RewardDAO;
import com.syterel.com.android.migym.Data.Info.Reward;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.service.RewardService;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * The member's rewards (gamification): the points of this device, the points still needed for the
 * next reward and the rewards issued to it, read from the rewards service (RewardDAO.getReward).
 * An issued reward is redeemed with RewardService.redeemReward; the list is read again after a
 * redeem the service confirmed.
 */
public class RewardActivity extends BaseSherlockActivity {

    private TextView pointsText;
    private TextView nextRewardText;
    private TextView placeholderText;
    private ListView rewardList;
    private RewardAdapter rewardAdapter;
    /**
     * Backs the adapter's row count and is matched by index with verificationCodes; showRewards
     * replaces it as a whole and never leaves it null.
     */
    private List<Integer> rewardIds = new ArrayList<Integer>();
    /**
     * May be shorter than rewardIds, so every reader checks the position against its size and
     * falls back to "".
     */
    private List<String> verificationCodes = new ArrayList<String>();
    /**
     * One type for all rows; when it is null the rows show the screen title instead.
     */
    private String rewardType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this screen in the static GymManager field that names the open activity.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        if (selectedGym != null && selectedGym.getShortName() != null) {
            // An aggregate app for a chain with a single gym titles the screen with GYM_NAME,
            // other apps use the selected gym's name, and without a gym or short name only the
            // plain title is shown.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_reward_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_reward_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_reward_title);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
        // showRewards writes to the views bound in activityInitialzation, so they must exist by
        // the time the service answers.
        readRewards();
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_reward, mDrawerLayout, false);
        // The content is inflated without attaching and then added as child 0, so the drawer's
        // later children stay above it.
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.reward_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);

        pointsText = (TextView) findViewById(R.id.reward_points);
        nextRewardText = (TextView) findViewById(R.id.reward_points_next);
        placeholderText = (TextView) findViewById(R.id.reward_placeholder);
        pointsText.setTextColor(appTextColor);
        nextRewardText.setTextColor(appTextColor);
        placeholderText.setTextColor(appTextColor);
        ((TextView) findViewById(R.id.reward_list_title)).setTextColor(appTextColor);
        rewardList = (ListView) findViewById(R.id.reward_list);
        rewardAdapter = new RewardAdapter();
        rewardList.setAdapter(rewardAdapter);
    }

    @Override
    public void refreshScreen() {
        // Points and rewards come from the rewards service, not the chain database.
    }

    /**
     * Asks the rewards service for this device's points and rewards.
     */
    private void readRewards() {
        // Without a network only an alert is shown, and the screen keeps whatever values it
        // already had.
        if (!new CheckConnectivity().checkNow(getCurrentContext())) {
            showAlertDialog(R.string.slider_reward_title, R.string.no_network, null, null);
            return;
        }
        // RewardDAO routes its response by this shared key.
        GymConstants.key = GymConstants.GET_REWARD;
        // A new DAO for each read, so each carries exactly one RewardsHandler.
        RewardDAO rewardDAO = new RewardDAO(getCurrentContext());
        rewardDAO.addObserver(new RewardsHandler());
        rewardDAO.getReward(this);
    }

    private void showRewards(Reward reward) {
        // A missing or blank point count is shown as ZERO_STRING rather than as "null" or an empty
        // number.
        pointsText.setText(String.format(getResources().getString(R.string.reward_points), valueOrZero(reward.getPoints())));
        nextRewardText.setText(String.format(getResources().getString(R.string.reward_points_to_next),
                valueOrZero(reward.getPointsToNextReward())));

        // A null list from the service becomes an empty list, so getCount and the placeholder
        // check never see null.
        rewardIds = reward.getRewardsIdList() != null ? reward.getRewardsIdList() : new ArrayList<Integer>();
        verificationCodes = reward.getRewardVerificationCode() != null ? reward.getRewardVerificationCode()
                : new ArrayList<String>();
        rewardType = reward.getRewardType();
        rewardAdapter.notifyDataSetChanged();
        // The placeholder text takes the list's place when no reward is issued.
        placeholderText.setVisibility(rewardIds.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private String valueOrZero(String value) {
        // Whitespace counts as empty, so "  " gives ZERO_STRING; a non-blank value is returned
        // untrimmed.
        return value == null || value.trim().length() == 0 ? GymConstants.ZERO_STRING : value;
    }

    private void confirmRedeem(final int position) {
        String message = String.format(getResources().getString(R.string.reward_redeem_confirm),
                position < verificationCodes.size() ? verificationCodes.get(position) : "");
        showAlertDialog(R.string.reward_redeem_title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The id is looked up when the user confirms, from the list as it stands at that
                // moment.
                redeemReward(rewardIds.get(position));
            }
        }, null);
    }

    private void redeemReward(Integer rewardId) {
        if (!new CheckConnectivity().checkNow(getCurrentContext())) {
            showAlertDialog(R.string.slider_reward_title, R.string.no_network, null, null);
            return;
        }
        // Switches the shared key to REDEEM_REWARD before the request, as readRewards does with
        // GET_REWARD.
        GymConstants.key = GymConstants.REDEEM_REWARD;
        RewardService redeemService = new RewardService(getCurrentContext());
        // Any earlier observers are removed so only the new RedeemHandler receives this answer.
        if (redeemService.countObservers() > 0) {
            redeemService.deleteObservers();
        }
        redeemService.addObserver(new RedeemHandler());
        // The id goes as text, for example 42 becomes "42".
        redeemService.redeemReward(this, String.valueOf(rewardId));
    }

    /**
     * RewardDAO hands over a Reward for GET_REWARD.
     */
    class RewardsHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Any other data, null included, is ignored and the shown values stay as they were.
            if (data instanceof Reward) {
                showRewards((Reward) data);
            }
        }
    }

    /**
     * The service answers "true" when the reward was redeemed.
     */
    class RedeemHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // Null becomes "" and so counts as not redeemed; " TRUE " trims and matches without
            // regard to case.
            String response = data == null ? "" : data.toString().trim();
            if (response.equalsIgnoreCase(GymConstants.TRUE)) {
                showAlertDialog(R.string.reward_redeem_title, R.string.reward_redeemed, null, null);
                // Read again so the points and the list reflect the service's state after the
                // redeem.
                readRewards();
            } else {
                showAlertDialog(R.string.reward_redeem_title, R.string.reward_not_redeemed, null, null);
            }
        }
    }

    /**
     * One row an issued reward: its type, its verification code and a redeem button.
     */
    private class RewardAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count comes from rewardIds alone, and the codes are matched to rows by
            // position.
            return rewardIds.size();
        }

        @Override
        public Integer getItem(int position) {
            return rewardIds.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused and only its contents are set again below.
                convertView = getLayoutInflater().inflate(R.layout.list_item_reward, parent, false);
            }
            TextView typeText = (TextView) convertView.findViewById(R.id.reward_type);
            TextView codeText = (TextView) convertView.findViewById(R.id.reward_code);
            typeText.setTextColor(appTextColor);
            codeText.setTextColor(appTextColor);
            // The service gives the type of the issued rewards once.
            typeText.setText(rewardType != null ? rewardType : getResources().getString(R.string.slider_reward_title));
            String code = position < verificationCodes.size() ? verificationCodes.get(position) : "";
            codeText.setText(String.format(getResources().getString(R.string.reward_code), code));
            MiGymButton redeemButton = (MiGymButton) convertView.findViewById(R.id.reward_redeem_button);
            // The listener is set on every bind because a recycled row may now stand for another
            // position.
            redeemButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmRedeem(position);
                }
            });
            return convertView;
        }
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
