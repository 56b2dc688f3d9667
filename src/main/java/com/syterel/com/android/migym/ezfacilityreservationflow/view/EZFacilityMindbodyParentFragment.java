/*
 * Base class for the screens of the facility reservation flow. init() copies the selected gym, the
 * selected event and the theme text color from the GymManager and GymConfig singletons into
 * protected fields. Subclasses therefore call it from onCreate before their views read those
 * fields. The navigation helpers add screens into R.id.mindbody_frame on the back stack, remove
 * the current one, or leave for the schedule activity.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.app.SherlockFragment;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;

public class EZFacilityMindbodyParentFragment extends SherlockFragment {

	protected GymManager			gymManager;
	protected GymConfig				gymConfig;
	protected Gym					selectedGym;

	/**
	 * Filled by init(); it stays 0 until then.
	 */
	protected int appTextColor;

	/**
	 * A snapshot taken in init(); later changes to the manager's selected event are not seen until
	 * init() runs again.
	 */
	protected Event					selectedEvent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Default layout for subclasses that do not override onCreateView.
		View v = inflater.inflate(R.layout.activity_mindbody_parent_activity, container, false);
		return v;
	}

	@Override
	public void onDestroy() {
		// The flow's screens keep themselves in GymConstants.currentFragment; a destroyed one is let go.
		if (GymConstants.currentFragment == this) {
			GymConstants.currentFragment = null;
		}
		super.onDestroy();
	}

	protected void init() {
		gymManager = GymManager.getInstance(getActivity());
		gymConfig = GymConfig.getInstance();
		selectedGym = gymManager.getSelectedGym();
		selectedEvent = gymManager.getSelectedEvent();

		appTextColor = gymConfig.getTheme_text_color();

	}

	/**
	 * A null fragment is ignored; otherwise the fragment is removed with a slide-right animation
	 * and the top back-stack entry is popped, both through the activity's support fragment
	 * manager.
	 */
	public void onCancelButtonPressed(Fragment currentFragment) {
		if (currentFragment != null) {
			FragmentManager fm = getActivity().getSupportFragmentManager();
			FragmentTransaction transaction = fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			transaction.remove(currentFragment).commit();
			fm.popBackStack();
		}
	}

	/**
	 * DialogUtils.createOkAlert takes the message first and the title second, so the parameters
	 * are swapped on the call.
	 */
	protected void createAlert(String title, String message) {
		DialogUtils dialogUtils = new DialogUtils(getActivity());
		dialogUtils.createOkAlert(message, title);
	}

	/**
	 * Pushes the purchase message screen over the current one; Back returns here because the
	 * back-stack name equals the tag.
	 */
	protected void goToPurchaseMessageView(String classHeader) {
		EZFacilityMindbodyPurchaseMessageFragment messageFragment = new EZFacilityMindbodyPurchaseMessageFragment(classHeader);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame, messageFragment, "MindbodyPurchaseMessageFragment");
		transaction.addToBackStack("MindbodyPurchaseMessageFragment").commit();
	}

	/**
	 * Follows the same pattern as goToPurchaseMessageView, for the purchase complete screen.
	 */
	protected void goToSuccessView(String classHeader) {

		EZFacilityMindbodyPurchaseCompleteFragment messageFragment = new EZFacilityMindbodyPurchaseCompleteFragment(classHeader);

		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame, messageFragment, "MindbodyPurchaseCompleteFragment");
		transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();

	}

	/**
	 * Starts a new schedule activity and closes the current one with a slide to the right.
	 */
	public void toScheduleScreen() {
		Intent i = new Intent(getActivity(), SchedulesActivity.class);
		startActivity(i);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
