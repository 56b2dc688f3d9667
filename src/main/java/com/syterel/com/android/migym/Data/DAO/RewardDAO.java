/*
 * Calls the rewards web service and hands the responses on to this object's observers. Each
 * request method builds a NetworkService for one endpoint, makes the inner RewardDAOHandler its
 * only observer and executes it. The handler decides from the static GymConstants.key which kind
 * of response arrived, so that key must match the request when the response comes back. Earn,
 * redeem and give responses are forwarded as raw strings, and a get-rewards response is parsed
 * into a Reward plus the static id and verification-code lists. After each response the handler
 * removes every observer, so callers must register again before each request.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.Reward;
import com.syterel.com.android.migym.service.NetworkService;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RewardDAO extends Observable {

	/**
	 * Static and replaced by every parseJsonData call, so they hold only the issued rewards of the
	 * latest response and are shared by all instances.
	 */
	public static ArrayList<String> arrayListRewardVerifivationCode;
	public static ArrayList<Integer> arrayListRewardId;
	private Reward reward;
	private RewardDAOHandler rewardDAOHandler = new RewardDAOHandler();
	private NetworkService networkService;
	private String deviceId;

	/**
	 * Only the device id is taken from this context; each request method takes its own context.
	 */
	public RewardDAO(Context mContext) {
		deviceId = Utilities.getDeviceId(mContext);
		
	}

	public void getReward(Context mContext) {
		try {
			networkService = new NetworkService(GymConstants.api + "/"+GymConfig.getInstance().getCloud_db_directory()+ GymConstants.getRewards, mContext);

			// The device id goes in as a POST parameter here, whereas earnPoints puts it in the
			// URL.
			networkService.AddParam("deviceId", deviceId);
			
			// Ensures the handler is the only observer of the service before the request runs.
			if (networkService.countObservers() > 0)
				networkService.deleteObservers();

			networkService.addObserver(rewardDAOHandler);
			networkService.Execute(NetworkService.RequestMethod.POST);
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, " RewardDAO getReward", e.getMessage());
		}
	}

	public void earnPoints(Context mContext, String barcodeId) {
		try {
			// The query string fixes the number of points earned per call at 1.
			networkService = new NetworkService(GymConstants.api + "/"+GymConfig.getInstance().getCloud_db_directory()+ GymConstants.earnPoints + "deviceId=" + deviceId + "&numPointsEarned=1", mContext);
			
			if (networkService.countObservers() > 0)
				networkService.deleteObservers();

			networkService.addObserver(rewardDAOHandler);
			networkService.Execute(NetworkService.RequestMethod.PUT);

		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, " RewardDAO earnPoints", e.getMessage());

		}

	}

	public void redeemReward(Context mContext, String rewardId) {
		try {
			// Redeem and give requests go to rewardApi instead of the cloud-directory path used by
			// getReward and earnPoints.
			networkService = new NetworkService(GymConstants.rewardApi + GymConstants.redeemReward + "rewardId=" + rewardId, mContext);
			
			if (networkService.countObservers() > 0)
				networkService.deleteObservers();

			networkService.addObserver(rewardDAOHandler);
			networkService.Execute(NetworkService.RequestMethod.PUT);
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, " RewardDAO redeemReward", e.getMessage());

		}
	}

	public void giveReward(Context mContext, String rewardId) {
		try {
			networkService = new NetworkService(GymConstants.rewardApi + GymConstants.giveReward + "?rewardId=" + rewardId, mContext);
			
			if (networkService.countObservers() > 0)
				networkService.deleteObservers();

			networkService.addObserver(rewardDAOHandler);
			networkService.Execute(NetworkService.RequestMethod.PUT);
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, " RewardDAO giveReward", e.getMessage());

		}
	}

	/**
	 * Replaces the Reward and both static lists on every call, even when the key matches neither
	 * branch, so earlier results are discarded.
	 */
	public void parseJsonData(String jsonData) {

		reward = new Reward();
		arrayListRewardId = new ArrayList<Integer>();
		arrayListRewardVerifivationCode = new ArrayList<String>();

		if (GymConstants.key.trim().equalsIgnoreCase(GymConstants.GET_REWARD)) {

			try {
				JSONObject jsonObject = new JSONObject(jsonData);
				JSONArray jsonArray = jsonObject.getJSONArray("rewards");
				reward.setPoints(jsonObject.getString("points"));
				reward.setPointsToNextReward(jsonObject.getString("pointsToNextReward"));

				for (int i = 0; i < jsonArray.length(); i++) {

					JSONObject rewardStateObject = jsonArray.getJSONObject(i).getJSONObject("rewardState");

					// Keeps only rewards whose state is "issued", ignoring case and surrounding
					// spaces. Ids and codes accumulate in the lists, while state and type fields
					// are overwritten each time. For example, states issued, redeemed, issued give
					// two list entries, and the Reward holds the state and type of the second
					// issued one.
					if (rewardStateObject.getString("state") != null
							&& !rewardStateObject.getString("state").equalsIgnoreCase("")
							&& rewardStateObject.getString("state").trim().equalsIgnoreCase("issued")) {
						// A non-numeric rewardId makes parseInt throw, which the general catch
						// logs, leaving the static lists partly filled and the Reward without its
						// id and code lists.
						arrayListRewardId.add(Integer.parseInt(jsonArray.getJSONObject(i).getString("rewardId")));

						arrayListRewardVerifivationCode.add(jsonArray.getJSONObject(i).getString(
								"rewardVerificationCode"));
						
						reward.setRewardStateId(rewardStateObject.getString("rewardStateId"));

						reward.setState(rewardStateObject.getString("state"));

						JSONObject rewardTypeObject = jsonArray.getJSONObject(i).getJSONObject("rewardType");

						reward.setRewardTypeId(rewardTypeObject.getString("rewardTypeId"));

						reward.setRewardType(rewardTypeObject.getString("type"));

					}

				}
				reward.setRewardsIdList(arrayListRewardId);
				reward.setRewardVerificationCode(arrayListRewardVerifivationCode);
				reward.setArrayListRewardLength(arrayListRewardId.size());

			} catch (JSONException e) {
				Crashlytics.log(Log.ERROR, " JSONException RewardDAO parseJsonData", e.getMessage());

			}
			catch (Exception e) {
				Crashlytics.log(Log.ERROR, " Exception RewardDAO parseJsonData", e.getMessage());
			}
		} else if (GymConstants.key.trim().equalsIgnoreCase(GymConstants.EARN_POINTS)
				|| GymConstants.key.trim().equalsIgnoreCase(GymConstants.REDEEM_REWARD)
				|| GymConstants.key.trim().equalsIgnoreCase(GymConstants.GIVE_REWARD)) {
			Log.d("GymConstants.Key", GymConstants.key + "");
		}
	}

	class RewardDAOHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {

			String jsonData = (String) data;
			// setChanged must come before notifyObservers, which otherwise notifies no one;
			// clearChanged resets the flag when neither branch notified.
			setChanged();
			if (GymConstants.key.trim().equalsIgnoreCase(GymConstants.EARN_POINTS)
					|| GymConstants.key.trim().equalsIgnoreCase(GymConstants.REDEEM_REWARD)
					|| GymConstants.key.trim().equalsIgnoreCase(GymConstants.GIVE_REWARD)) {

				notifyObservers((String) jsonData);
			} else if (GymConstants.key.trim().equalsIgnoreCase(GymConstants.GET_REWARD)) {

				// A body of "true", ignoring case and spaces, is neither parsed nor sent to
				// observers.
				if (!jsonData.toString().trim().equalsIgnoreCase("true")) {
					parseJsonData(jsonData);
					notifyObservers((Reward) reward);
				}
			}
			clearChanged();
			// Removes every observer of this RewardDAO after each response, including when nothing
			// was sent to them.
			deleteObservers();
		}

	}

}
