/*
 * Base fragment for the booking flow. For subclasses, init() loads the selected gym, the selected
 * event, the config and the theme text color. As a host screen it picks the first child screen
 * placed in R.id.mindbody_frame from the booking type, any stored EZFacility credentials and the
 * isReservationList/isSettings flags, which survive recreation through the saved-state bundle.
 * Subclasses use the protected helpers to push the purchase-message or success screens onto the
 * same frame and back stack, to show OK alerts, and onCancelButtonPressed to remove themselves.
 */
package com.syterel.com.android.migym.reservationflow.view;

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
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityReservationListFragment;
import com.syterel.com.migym.memberme.R;

import java.util.Map;

public class MindbodyParentFragment extends SherlockFragment {
	protected GymManager gymManager;
	protected Gym selectedGym;
	protected Event selectedEvent;
	protected GymConfig gymConfig;
	/**
	 * Set only through the constructors and carried across recreation by onSaveInstanceState and
	 * onCreate.
	 */
	private boolean isReservationList=false;
	private boolean isSettings=false;
	private static final String KEY_IS_RESERVATION_LIST="isReservationList";
	private static final String KEY_IS_SETTINGS="isSettings";
	protected int appTextColor;

	public MindbodyParentFragment(){}

	public MindbodyParentFragment(boolean isReservationList){
		this.isReservationList=isReservationList;
	}
	public MindbodyParentFragment(boolean isReservationList,boolean isSettings){
		this.isReservationList=isReservationList;
		this.isSettings = isSettings;
	}
	/**
	 * Values are read once here; later changes in GymManager or GymConfig are not seen until init
	 * runs again.
	 */
	protected void init(){
		gymManager=GymManager.getInstance(getActivity());
		gymConfig=GymConfig.getInstance();
		selectedGym=gymManager.getSelectedGym();
		selectedEvent=gymManager.getSelectedEvent();
		appTextColor=gymConfig.getTheme_text_color();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(savedInstanceState!=null){
			// The current values are the defaults, so a bundle without these keys leaves the
			// constructor's flags as they were.
			isReservationList=savedInstanceState.getBoolean(KEY_IS_RESERVATION_LIST, isReservationList);
			isSettings=savedInstanceState.getBoolean(KEY_IS_SETTINGS, isSettings);
		}
	}
	@Override
	public void onDestroy() {
		// The flow's screens keep themselves in GymConstants.currentFragment; a destroyed one is let go.
		if (GymConstants.currentFragment == this) {
			GymConstants.currentFragment = null;
		}
		super.onDestroy();
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(KEY_IS_RESERVATION_LIST, isReservationList);
		outState.putBoolean(KEY_IS_SETTINGS, isSettings);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.activity_mindbody_parent_activity, container, false);
		// The first child screen is added only when the fragment manager is not restoring one.
		if(savedInstanceState==null){
			// On recreation the fragment manager restores the child it already had, so adding one
			// here again would stack a duplicate.
			checkUserAlreadylogin();
		}
		return v;
	}

	/**
	 * A MIND_BODY booking type wins over stored credentials; otherwise both EZFacility username
	 * and password must be non-empty to skip login, e.g. username "a" with an empty password leads
	 * to the login view.
	 */
	private void checkUserAlreadylogin() {
		FragmentManager fm;
		FragmentTransaction ft;
		gymConfig = GymConfig.getInstance();
		if(gymConfig.getBooking_type()!=null && gymConfig.getBooking_type().equalsIgnoreCase(GymConstants.MIND_BODY)){
			fm = getFragmentManager();
			ft = fm.beginTransaction();
			MindBodyClassDetailsFragment fragment = new MindBodyClassDetailsFragment();
			ft.add(R.id.mindbody_frame, fragment, "MindBodyClassDetailsFragment");	
			ft.addToBackStack("MindBodyClassDetailsFragment").commit();
			return;
		}

		if(!Preferences.getEZFacilityUserName(getActivity()).equals("") && !Preferences.getEZFacilityUserPassword(getActivity()).equals("")){
			// With stored credentials, the reservation-list flag chooses between the reservation
			// list and the class details screen.
			if(isReservationList){
				fm=getFragmentManager();
				ft=fm.beginTransaction();
				EZFacilityReservationListFragment fragment=new EZFacilityReservationListFragment();		
				ft.add(R.id.mindbody_frame, fragment, "ReservationList");	
				ft.addToBackStack("ReservationList").commit();
			}else{
				fm = getFragmentManager();
				ft = fm.beginTransaction();
				EZFacilityMindBodyClassDetailsFragment fragment = new EZFacilityMindBodyClassDetailsFragment();
				ft.add(R.id.mindbody_frame, fragment, "MindBodyClassDetailsFragment");	
				ft.addToBackStack("MindBodyClassDetailsFragment").commit();
			}
		}else{
			gotoLoginView();
		}
	}
	private void gotoLoginView() {
		EZFacilityMindbodyLoginFragment loginFragment;
		// If either flag is set, both are handed to the three-argument constructor; otherwise the
		// one-argument form is used.
		if(isReservationList || isSettings){
			loginFragment = new EZFacilityMindbodyLoginFragment("", isReservationList, isSettings);
		}else{
			loginFragment = new EZFacilityMindbodyLoginFragment("");
		}
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame,loginFragment, "MindbodyLoginFragment");
		transaction.addToBackStack("MindbodyLoginFragment").commit();
	}
	private Map<String, String> getHashMapFRomFile() {
		Map<String,String> userDetails=Utilities.getMap(getActivity());
		return userDetails;
	}
	/**
	 * Uses the activity's support fragment manager, removes the given fragment with a right-slide
	 * animation, then pops the top back-stack entry; null does nothing.
	 */
	public void onCancelButtonPressed(Fragment currentFragment) {
		if(currentFragment!=null){
			FragmentManager fm=getActivity().getSupportFragmentManager();
			FragmentTransaction transaction=fm.beginTransaction();
			transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
			transaction.remove(currentFragment).commit();
			fm.popBackStack();
		}
	}

	protected void createAlert(String title,String message){
		DialogUtils dialogUtils=new DialogUtils(getActivity());
		// createOkAlert takes the message first and the title second, the reverse of this method's
		// order.
		dialogUtils.createOkAlert(message,title);
	}
	protected void  goToPurchaseMessageView(String classHeader) {
		MindbodyPurchaseMessageFragment messageFragment=new MindbodyPurchaseMessageFragment(classHeader);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame, messageFragment, "MindbodyPurchaseMessageFragment");
		transaction.addToBackStack("MindbodyPurchaseMessageFragment").commit();
	}
	protected void goToSuccessView(String classHeader) {
		// The success screen gets this fragment's reservation-list flag along with the class
		// header.
		MindbodyPurchaseCompleteFragment completeFragment=new MindbodyPurchaseCompleteFragment(classHeader,isReservationList);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame,completeFragment, "MindbodyPurchaseCompleteFragment");
		transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();

	}

	/**
	 * Finishing the hosting activity after starting SchedulesActivity leaves the schedule screen
	 * in its place, with a right-slide transition.
	 */
	protected void toScheduleScreen() {
		startActivity(new Intent(getActivity(),SchedulesActivity.class));
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

}
