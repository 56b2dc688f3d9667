/*
 * Builds the settings screen, where the user picks which screen opens by default and logs in or
 * out of the gym's EZFacility booking system. The title is set in onCreate, and
 * activityInitialzation wires the views: the spinner writes the chosen screen name to Preferences,
 * and the login row reads the stored EZFacility user name and password to decide its label. A
 * successful login sets the GymConstants.isSettingsLogin flag, which onResume checks; it then runs
 * a booking lookup whose JSON reply MinbodyDescriptionHandler passes to parseResponse.
 * parseResponse either confirms the login or clears the stored credentials.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.adapters.SettingsSpinnerAdapter;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends BaseSherlockActivity {

	private TextView settingsInfoText, defaultScreenText,tvLogout, tvBookings;
	private Spinner defaultScreenSpinner;
	private RelativeLayout logoutLayout;
	private MinbodyDescriptionHandler descriptionHandler;
	private SettingsSpinnerAdapter settingsSpinnerAdapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		super.init(this);
		
		// Records this activity's class name in a static field on GymManager, so other code can
		// tell which screen is open.
		GymManager.CURRENT_OPEN_ACTIVITY=getClass().getName().toString(); 
		// With no selected gym, the title is just the settings string. An aggregate app with a
		// single-gym chain uses the app-wide GYM_NAME. Every other case uses the selected gym's
		// short name.
		if (selectedGym != null && selectedGym.getShortName() != null) {
			if(GymConstants.SELECT_APP!=null && (GymConstants.SELECT_APP).equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM)
			{
				secondTitle = GymConstants.GYM_NAME + " "
						+ getResources().getString(R.string.slider_settings_title);
			}
			else
			{
				secondTitle = selectedGym.getShortName() + " "
						+ getResources().getString(R.string.slider_settings_title);
			}
			
		} else {
			secondTitle = getResources().getString(
					R.string.slider_settings_title);
		}
		setTitle();
		gymManager.setRunningActivity(this);
		Utilities.redirectToNotificationsPageIfAny(gymManager, this);
	}
	@Override
	public void activityInitialzation()
	{
		// Inflated without attaching, then added at index 0 of the drawer layout, so the content
		// sits below the drawer's other children.
		View v = ((getLayoutInflater()).inflate(R.layout.activity_settings,mDrawerLayout,false));
		mDrawerLayout.addView(v,0);
		v.findViewById(R.id.settings_top_layout).setBackgroundColor(
				Utilities.getBackgroundColor());
		settingsInfoText = (TextView) findViewById(R.id.text_settings_info);
		defaultScreenSpinner = (Spinner) findViewById(R.id.spinner_default_screen);
		defaultScreenText = (TextView) findViewById(R.id.text_screen_name);
		logoutLayout = (RelativeLayout) findViewById(R.id. layout_logout);
		// The login/logout row is only kept when the booking type is EZFacility; a null booking
		// type also hides it.
		if(gymConfig.getBooking_type() == null || !gymConfig.getBooking_type().equals(GymConstants.EZFacility)){
			logoutLayout.setVisibility(View.GONE);
		}
		settingsInfoText.setTextColor(appTextColor);
		defaultScreenText.setTextColor(appTextColor);
		((TextView) findViewById(R.id.text_defaultscren))
				.setTextColor(appTextColor);
		tvLogout = (TextView)findViewById(R.id.tvLogout);
		tvBookings = (TextView)findViewById(R.id.tvBookingSystem);
		tvBookings.setTextColor(appTextColor);
		tvLogout.setTextColor(gymConfig.getBrandColor());
		// Underscores become spaces, e.g. "North_Side" gives "North Side"; when GYM_NAME is blank,
		// the config's chain name is used instead.
		String chainName = GymConstants.GYM_NAME.replace("_", " ");
		if(chainName.trim().equals("")){
			chainName = gymConfig.getChain_name().replace("_", " ");		
		}
		tvBookings.setText(chainName	+ " " + getResources().getString(R.string.booking_system));
		((LinearLayout) findViewById(R.id.spinner_default_layout))
				.setBackgroundColor(Utilities.getSecondaryColor());
		// Order matters: a spinner position maps back to this list, so Home is 0, Schedule 1 and,
		// only with barcodes enabled, MemberCard 2.
		final List<String> defaultScreenList = new ArrayList<String>();
		defaultScreenList.add(getResources().getString(
				R.string.slider_home_title));
		defaultScreenList.add(getResources().getString(
				R.string.slider_schedule_title));
		if (gymConfig.isBarcode_enabled()) {
			defaultScreenList.add("MemberCard");
		}
		settingsSpinnerAdapter = new SettingsSpinnerAdapter(
				getCurrentContext(), R.layout.list_item_settings,
				defaultScreenList);
		settingsSpinnerAdapter.setInflater(getLayoutInflater());
		defaultScreenSpinner.setAdapter(settingsSpinnerAdapter);
		String defScreen = Preferences
				.getDefaultScreenFromPreference(getCurrentContext());
		// A saved preference wins; otherwise the config's default screen is capitalised and looked
		// up, falling back to position 0 when the lookup returns a negative position.
		if (!TextUtils.isEmpty(defScreen)) {
			defaultScreenSpinner.setSelection(Utilities
					.getDefautlScreenPos(defScreen));
		} else {
			defScreen = gymConfig.getDefault_screen();
		// Capitalize only the first letter
			defScreen = defScreen.substring(0, 1).toUpperCase() + defScreen.substring(1);
			int spinnerPos = Utilities.getDefautlScreenPos(defScreen);
			if(spinnerPos >= 0){
				defaultScreenSpinner.setSelection(Utilities
						.getDefautlScreenPos(defScreen));
			}else{
				defaultScreenSpinner.setSelection(0);
			}
		}
		// Both stored credentials empty means logged out, which is the same state the logout path
		// writes.
		if(Preferences.getEZFacilityUserName(this).equals("") && Preferences.getEZFacilityUserPassword(this).equals("")){
			tvLogout.setText(getResources().getString(R.string.login));
		}else{
			tvLogout.setText(getResources().getString(R.string.logout) + " (" + Preferences.getEZFacilityUserName(this) + ")");
		}
		tvLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The mode is read back from the label text: anything other than the login string
				// means a user is logged in.
				if(!tvLogout.getText().toString().equals(getResources().getString(R.string.login))){
					// Empty strings clear the stored login, so the check above shows "Login" next
					// time.
					Preferences.savEZFacilityUserToPreference(SettingsActivity.this, "", "");
					Toast.makeText(SettingsActivity.this, getResources().getString(R.string.success_logout) + " " +tvBookings.getText().toString(), Toast.LENGTH_LONG).show();
					startHomeActivity();
				}else{
					// The "isSettings" extra marks that the login screen was opened from here.
					Intent loginIntent = new Intent(SettingsActivity.this, MindbodyBaseActivity.class);
					loginIntent.putExtra("isSettings",true);
					startActivity(loginIntent);
					overridePendingTransition(R.anim.slide_left_in,
							R.anim.slide_left_out);
				}

			}
		});
		defaultScreenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> v, View a,
							int pos, long row) {
						// Each selection is saved at once by its display name, the same string the
						// preference lookup reads back.
						Preferences.saveDefaultScreenToPreference(
								getCurrentContext(),
								defaultScreenList.get(pos));
						defaultScreenText.setText(defaultScreenList.get(pos));

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});

		((LinearLayout) findViewById(R.id.spinner_default_layout))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the spinner's dropdown, so a tap anywhere on the surrounding row
						// works.
						defaultScreenSpinner.performClick();
					}
				});

	}
	@Override
	public void refreshScreen() {
		// does nothing
	}
	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	@Override
	protected void onResume() {
		// The flag is cleared before the lookup, so the check runs once for each time the flag is
		// set.
		if(GymConstants.isSettingsLogin){
			GymConstants.isSettingsLogin = false;
			getBookingDetails();
		}
		super.onResume();
	}
	/**
	 * Creates a fresh service and handler on each call and removes any earlier observers, so only
	 * this handler receives the reply.
	 */
	private void getBookingDetails(){
		descriptionHandler = new MinbodyDescriptionHandler();
		// Writes a shared static key before the request is made.
		GymConstants.key="reservationlist";
		EZFacilityMindbodyReservationListService reservationListService = new EZFacilityMindbodyReservationListService(this);

		if(reservationListService.countObservers()>0)
		{
			reservationListService.deleteObservers();
		}
		reservationListService.addObserver(descriptionHandler);

		reservationListService.getBookingDetails(Preferences.getEZFacilityUserName(this),Preferences.getEZFacilityUserPassword(this));
	}

	/**
	 * An inner (non-static) class, so it can call parseResponse on this activity. A null payload
	 * is ignored, and text that is not JSON is only logged.
	 */
	class MinbodyDescriptionHandler implements Observer
	{

		@Override
		public void update(Observable observable, Object data) {
			if(data!=null)
				try {
					parseResponse(new JSONObject(data.toString()));
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}

	}

	/**
	 * A "sessions" key counts as a successful login and switches the label to logout with the user
	 * name. Any other reply clears the stored credentials and shows a message: the server's own
	 * text for "Message", a fixed text for "status_message", and "Invalid login" otherwise.
	 */
	private void parseResponse(JSONObject jsonObject) {
		try {
			if(jsonObject.has("sessions")){
				Toast.makeText(this, getResources().getString(R.string.success_login) + " " +tvBookings.getText().toString(), Toast.LENGTH_LONG).show();
				tvLogout.setText(getResources().getString(R.string.logout) + " (" + Preferences.getEZFacilityUserName(this) + ")");
			}else if(jsonObject.has("Message")){
				Preferences.savEZFacilityUserToPreference(SettingsActivity.this, "", "");
				Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			}else if(jsonObject.has("status_message")){
				Preferences.savEZFacilityUserToPreference(SettingsActivity.this, "", "");
				Toast.makeText(this, "Server issue - we probably know about it by now and are working to fix it", Toast.LENGTH_SHORT).show();
			}else{
				Preferences.savEZFacilityUserToPreference(SettingsActivity.this, "", "");
				Toast.makeText(this, "Invalid login", Toast.LENGTH_SHORT).show();
			}
		   }
		catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
