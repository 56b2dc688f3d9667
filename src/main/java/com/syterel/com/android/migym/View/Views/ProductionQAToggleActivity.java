/*
 * Starts the QA/production database download service as soon as the screen opens, behind a
 * progress dialog that cannot be cancelled, and then launches MiGym. onCreate builds the dialog
 * and calls sqliteDownload, which needs a network connection. refreshScreen closes the dialog and
 * starts MiGym. onStop closes the dialog and finishes the activity, so it does not stay in the
 * back stack.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

public class ProductionQAToggleActivity extends BaseSherlockActivity {

	private CheckConnectivity checkConnectivity = new CheckConnectivity();
	ProgressDialog pDialog;
	private DialogUtils dialogUtils;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);

		// Sets this activity into the static field on Utilities.
		Utilities.currentActivity = this;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage("Loading...");
		pDialog.setCancelable(false);
		pDialog.setCanceledOnTouchOutside(false);
		dialogUtils = new DialogUtils(this);
		sqliteDownload();

	}

	private void showProgressDialog() {
		pDialog.show();
	}

	/**
	 * Starts database download service if network is available
	 */
	public void sqliteDownload() {
		// The flag is set before the connectivity check, so it is true even when the device is
		// offline.
		GymConstants.SQLITE_DOWNLOAD_READY = true;
		boolean isConnected = checkConnectivity
				.checkNow(ProductionQAToggleActivity.this);
		if (isConnected) {
			showProgressDialog();
			// Overwrites the stored facility user with two empty strings before the download
			// starts.
			Preferences.savEZFacilityUserToPreference(getCurrentActivity(), "",
					"");
			Utilities.startQAProductionDatabaseDownloadService(getCurrentActivity());
		} else {
			dialogUtils.createOkAlert(
					getResources().getString(R.string.no_network), "");
		}
	}

	@Override
	protected void onStop() {
		// The dialog is dismissed before the activity stops, and finish() means that leaving this
		// screen ends the activity.
		if (pDialog != null && pDialog.isShowing()) {
			pDialog.dismiss();
		}
		finish();
		super.onStop();
	}

	/**
	 * Called when the download of the chain database of the new environment has finished: the app
	 * starts again from the splash against it.
	 */
	@Override
	public void refreshScreen() {
		pDialog.dismiss();
		startActivity(new Intent(this, MiGym.class));
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return false;
	}

	@Override
	public void activityInitialzation() {
	}
}
