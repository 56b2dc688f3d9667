/*
 * Refreshes the shared SELECT_APP, then starts the aggregator database download behind a progress
 * dialog, or shows a no-network alert. The activity finishes as soon as it is stopped.
 */
package com.syterel.com.android.migym.parse;

import android.app.ProgressDialog;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.migym.memberme.R;

import org.json.JSONObject;

public class SqliteRefreshActivity extends SherlockFragmentActivity {

	private CheckConnectivity checkConnectivity = new CheckConnectivity();
	private DialogUtils dialogUtils;
	private JSONObject jsonObject = null;

	ProgressDialog pDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		
		selectApp();
		// Registers this activity as the shared current activity before the download is started.
		Utilities.currentActivity = this;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(true);	
		dialogUtils = new DialogUtils(this);
		
		sqliteDownload();
		
	}
		
		
		private void showProgressDialog() {
			pDialog.show();		
		}
		
		/**
		 * hide keeps the dialog object so it can be shown again; onDestroy is where it is finally
		 * dismissed.
		 */
		public void hideProgressDialog(){
			if (pDialog.isShowing()) {
                pDialog.hide();
            }
		}
		
		public void sqliteDownload(){
			// Set before the connectivity check, so the flag is true even when the download is not
			// started.
			GymConstants.SQLITE_DOWNLOAD_READY = true;
			if (checkConnectivity.checkNow(SqliteRefreshActivity.this)) {
				showProgressDialog();
		        Utilities.startAggregatorDatabaseDownloadServiceForPush(SqliteRefreshActivity.this);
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
			// Finishing on stop means leaving the screen ends it instead of letting it resume.
			finish();
			super.onStop();
		}
		
		@Override
		protected void onDestroy() {
			// Dismissing here closes the dialog window before the activity is destroyed.
			if (pDialog != null) {
				pDialog.dismiss();
			}
			super.onDestroy();
		}
}
