/*
 * Hosts the Mindbody and EZFacility reservation screens in one frame, mindbody_frame.
 * activityInitialzation places the root MindbodyParentFragment, and later screens are added with
 * matching tags and back-stack names. onBackPressed finds the top fragment through that name and
 * pops it, or handles class details and purchase result screens specially. onKeyDown first gives
 * the back key to EZFacility fragments registered in GymConstants.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyPackageDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyConfirmPurchaseFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseCompleteFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseMessageFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseRequiredFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyResetPasswordFragment;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityReservationListFragment;
import com.syterel.com.migym.memberme.R;

public class MindbodyBaseActivity extends BaseSherlockActivity
{
	/**
	 * Launch flags read from the intent extras and passed to the root fragment.
	 */
	private boolean isReservationList = false;
	private boolean isSettings = false;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		super.init(this);
		// The title comes from the gym's short name if one is set, otherwise the EZFacility name
		// in the aggregate app, otherwise a string resource.
		if (selectedGym != null && selectedGym.getShortName() != null)
		{
			secondTitle = selectedGym.getShortName();
		}
		else if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
		{
			secondTitle = GymConstants.EZFacility;
		}
		else
		{
			secondTitle = getResources().getString(R.string.title_activity_mindbody_activity);
		}
		setTitle();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == 110 || RESULT_OK == requestCode)
		{
			// Saves the selected gym's share count through CalenderEvents, then passes the result
			// on to the superclass.
			CalenderEvents calenderEvents = new CalenderEvents(getCurrentContext());
			calenderEvents.saveShareCountToPreference(selectedGym);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void activityInitialzation()
	{

		LayoutInflater inflater = getLayoutInflater();
		// The view is inflated without being attached, then inserted at index 0 so it sits beneath
		// the drawer's other children.
		View v = inflater.inflate(R.layout.activity_mindbody_parent_activity, mDrawerLayout, false);
		mDrawerLayout.addView(v, 0);

		MindbodyParentFragment mindbodyParentFragment;

		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("isReservationList"))
		{
			isReservationList = bundle.getBoolean("isReservationList");
		}

		if (bundle != null && bundle.containsKey("isSettings"))
		{
			isSettings = bundle.getBoolean("isSettings");
		}

		// The flag constructor is used only when at least one flag is true.
		if (isReservationList || isSettings)
		{
			mindbodyParentFragment = new MindbodyParentFragment(isReservationList, isSettings);
		}
		else
		{
			mindbodyParentFragment = new MindbodyParentFragment();
		}
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		// The root fragment goes on no back stack, so getActiveFragment returns null while it is
		// the only screen, and back then does nothing here.
		transaction.add(R.id.mindbody_frame, mindbodyParentFragment);
		transaction.commit();
	}

	@Override
	public void refreshScreen()
	{

	}

	/**
	 * Looks up the fragment whose tag equals the name of the top back-stack entry. The cast
	 * assumes that fragment is a MindbodyParentFragment.
	 */
	public MindbodyParentFragment getActiveFragment()
	{
		if (getSupportFragmentManager().getBackStackEntryCount() == 0)
		{
			return null;
		}
		String tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
		return (MindbodyParentFragment)getSupportFragmentManager().findFragmentByTag(tag);
	}

	@Override
	public void onBackPressed()
	{
		Fragment mindbodyParentFragment = getActiveFragment();
		if (mindbodyParentFragment != null)
		{
			// Back from class details leaves the flow for the schedule screen instead of popping.
			if ("MindBodyClassDetailsFragment".equalsIgnoreCase(mindbodyParentFragment.getTag().toString().trim()))
			{
				startScheduleActivity();
			}
			else if ("MindbodyPurchaseCompleteFragment".equalsIgnoreCase(mindbodyParentFragment.getTag().toString().trim())
					|| "MindbodyPurchaseMessageFragment".equalsIgnoreCase(mindbodyParentFragment.getTag().toString().trim()))
			{
				// Purchase result screens only log, so back leaves them in place.
				Log.d("OnBack pressed", "MindbodyPurchaseCompleteFragment or MindbodyPurchaseMessageFragment ");
			}
			else
			{

				FragmentManager fm = getSupportFragmentManager();
				FragmentTransaction transaction = fm.beginTransaction();
				transaction.setCustomAnimations(R.anim.slide_right_in, R.anim.slide_right_out);
				// Removes the fragment with a slide-right animation and pops its back-stack entry
				// as well.
				transaction.remove(mindbodyParentFragment).commit();
				fm.popBackStack();
			}

		}
	}

	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// Dispatches on GymConstants.currentFragmentName to the fragment held in
		// GymConstants.currentFragment. Each cast needs the two to stay in step. Other names go to
		// onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyLoginFragment"))
			{
				EZFacilityMindbodyLoginFragment currentFragment = ((EZFacilityMindbodyLoginFragment)GymConstants.currentFragment);
				currentFragment.onGoBackKeyPressed();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindBodyClassDetailsFragment"))
			{
				EZFacilityMindBodyClassDetailsFragment currentFragment = (EZFacilityMindBodyClassDetailsFragment)GymConstants.currentFragment;
				currentFragment.backToSchedulepage();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyConfirmPurchaseFragment"))
			{
				EZFacilityMindbodyConfirmPurchaseFragment currentFragment = (EZFacilityMindbodyConfirmPurchaseFragment)GymConstants.currentFragment;
				currentFragment.onBack();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindBodyPackageDetails"))
			{
				EZFacilityMindBodyPackageDetails currentFragment = (EZFacilityMindBodyPackageDetails)GymConstants.currentFragment;
				currentFragment.backToSchedulepage();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseCompleteFragment"))
			{
				EZFacilityMindbodyPurchaseCompleteFragment currentFragment = (EZFacilityMindbodyPurchaseCompleteFragment)GymConstants.currentFragment;
				currentFragment.backScheduleScreen();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseMessageFragment"))
			{
				EZFacilityMindbodyPurchaseMessageFragment currentFragment = (EZFacilityMindbodyPurchaseMessageFragment)GymConstants.currentFragment;
				currentFragment.toScheduleScreen();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyPurchaseRequiredFragment"))
			{
				EZFacilityMindbodyPurchaseRequiredFragment currentFragment = (EZFacilityMindbodyPurchaseRequiredFragment)GymConstants.currentFragment;
				currentFragment.onGoBackKeyPressed();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityMindbodyResetPasswordFragment"))
			{
				EZFacilityMindbodyResetPasswordFragment currentFragment = (EZFacilityMindbodyResetPasswordFragment)GymConstants.currentFragment;
				currentFragment.onGoBackKeyPressed();
			}
			else if (GymConstants.currentFragmentName.equals("EZFacilityReservationListFragment"))
			{
				EZFacilityReservationListFragment currentFragment = (EZFacilityReservationListFragment)GymConstants.currentFragment;
				currentFragment.backToSchedulepage();
			}
			else
			{
				// The Mindbody flow's fragments set no name: onBackPressed takes them back.
				onBackPressed();
			}
		}

		// The back key is always reported as not consumed.
		return false;
	}

	@Override
	protected boolean shouldGoHomeOnBackPress()
	{
		return false;
	}

}
