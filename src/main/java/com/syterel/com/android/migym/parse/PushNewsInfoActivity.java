/*
 * Opened from a push prompt or notification, it copies the payload's chain, gym and page into
 * shared GymConstants statics, then starts the aggregator database download behind a progress
 * dialog. A payload with "page" records only the page id. A payload without it is parsed into an
 * AdminNotification that is kept in GymConstants.adminNotification. A payload without "chainId"
 * sets nothing and starts no download.
 */
package com.syterel.com.android.migym.parse;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.migym.memberme.R;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class PushNewsInfoActivity extends SherlockFragmentActivity {

	private CheckConnectivity checkConnectivity = new CheckConnectivity();
	private DialogUtils dialogUtils;
	private JSONObject jsonObject = null;

	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		// Runs first so the shared SELECT_APP is read from the app settings each time this screen
		// opens.
		selectApp();
		Utilities.currentActivity = this;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(true);	
		dialogUtils = new DialogUtils(this);
		Bundle extra = getIntent().getExtras();
		String jsonString = extra.getString("push_json");
		
		try {
			jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("chainId")) {
				GymConstants.chainName = jsonObject.getString("chainId");
			
				// A present but blank gymId changes neither gymId nor GYM_ID, keeping earlier
				// values; an absent gymId clears only GYM_ID to null. Example:
				// {"chainId":"c","gymId":" "} leaves both unchanged.
				if (jsonObject.has("gymId")) { 
					if(!jsonObject.getString("gymId").trim().equals("")){
						GymConstants.gymId = jsonObject.getString("gymId");
						GymConstants.GYM_ID = jsonObject.getString("gymId");
					}
					
				} else {
					GymConstants.GYM_ID = null;
				}
				
				if (jsonObject.has("page")) { 
					GymConstants.pageId = jsonObject.getString("page");
				} else {
					Gson gson = new Gson();
					AdminNotification admNotification = gson.fromJson(jsonString, AdminNotification.class);
					if (admNotification.getMessageDate() == null) {
						admNotification.setMessageDate(System.currentTimeMillis());
					}
					// optString gives "" for a missing key, so an absent or blank gymId stores an
					// empty gym id; otherwise the GYM_ID set just above is used.
					if(!jsonObject.optString("gymId").trim().equals("")){
					 admNotification.setGymId(GymConstants.GYM_ID);
					} else{
						admNotification.setGymId("");
					}
					GymConstants.adminNotification = admNotification;
				
				}
				
				// Reached only for "chainId" payloads, after every static above is written.
				sqliteDownload();
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		}
		
	}
		
		
		private void showProgressDialog() {
			pDialog.show();		
		}
		
		/**
		 * hide keeps the dialog object, unlike dismiss, so showProgressDialog can show it again.
		 */
		public void hideProgressDialog(){
			if (pDialog.isShowing()) {
                pDialog.hide();
            }
		}
		
		public void sqliteDownload(){
			// The ready flag is set before the connectivity check, so it is true even when the
			// no-network alert is shown instead.
			GymConstants.SQLITE_DOWNLOAD_READY = true;
			if (checkConnectivity.checkNow(PushNewsInfoActivity.this)) {
				showProgressDialog();
		        Utilities.startAggregatorDatabaseDownloadServiceForPush(PushNewsInfoActivity.this);
		     }else {
				dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
			 }
		}
		
		
		/**
		 * Select the app from the app settings
		 */
		private void selectApp(){
			StartUpManager manager = new StartUpManager(this);
			GymConstants.SELECT_APP = manager.selectAppSettingsFromPlist(this);
		}
		
		@Override
		protected void onStop() {		
			// Leaving the screen closes the dialog and ends the activity, so it never resumes.
			pDialog.dismiss();
			finish();
			super.onStop();
		}
}
