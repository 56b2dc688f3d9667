/*
 * Shows the reservations screen. Its title is built from the selected gym and the app mode, and
 * the activity_news layout with its list is inflated into the drawer. Pressing back opens
 * SchedulesActivity and closes this screen, rather than going home.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

public class ReservationsList extends BaseSherlockActivity {


	ListView mainList;



	@Override 
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);
		if(selectedGym!=null && selectedGym.getShortName()!=null){	
			// In the aggregate app, a chain with a single gym uses the static GYM_NAME in the
			// title. Every other case with a gym uses the selected gym's full name.
			if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)){
				if(GymConstants.CHAIN_WITH_SINGLE_GYM){
					secondTitle =GymConstants.GYM_NAME+" "+getResources().getString(R.string.slider_Reservations_title);
				}else{
					secondTitle =selectedGym.getName()+" "+getResources().getString(R.string.slider_Reservations_title);
				}

			}else{
				secondTitle =selectedGym.getName()+" "+getResources().getString(R.string.slider_Reservations_title);
			}
		} else {
			secondTitle = getResources().getString(R.string.slider_Reservations_title);
		}
		setTitle();
		startActivity();
		Utilities.redirectToNotificationsPageIfAny(gymManager, this);
	}

	
	public void createDrawerRowsAfterDownload() {
		makeDrawerRowsAfterDownload(GymConfig.getInstance());
	}
	private void startActivity() {

	}
	@Override
	public void activityInitialzation() {

		gymManager.setRunningActivity(this);
		View newsView = getLayoutInflater().inflate(R.layout.activity_news,
				mDrawerLayout, false);
		// The list is looked up in the inflated view before that view is added to the drawer at
		// index 0.
		mainList = (ListView) newsView.findViewById(R.id.currentpending_list);
		mainList.setDividerHeight(1);
		mDrawerLayout.addView(newsView, 0);

	}



	@Override
	public void refreshScreen() {

	}

	/**
	 * Returns false after starting the schedule screen itself.
	 */
	@Override
	protected boolean shouldGoHomeOnBackPress() {
		backScheduleScreen();
		return false;
	}
	private void backScheduleScreen() {
		Intent refreshIntent = new Intent(ReservationsList.this, SchedulesActivity.class);
		// This is Android's startActivity(Intent), not the private no-argument startActivity
		// above.
		startActivity(refreshIntent);
		finish();
		// The slide animation is set right after finish, so it applies to this transition.
		overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);	

	}

}
