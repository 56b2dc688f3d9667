/*
 * Runs the login screen of the facility reservation flow and, on creation, fetches the data that
 * sets the password-reset link. onCreate resets the shared reset URLs, then starts one of two
 * observable services, chosen by the app name resource. The matching inner Observer parses the
 * reply and rewrites GymConstants.FORGET_PASSWORD_URL and RESET_PASSWORD_SITE_URL. After the view
 * is built, the login button validates the typed credentials, stores them in preferences, and then
 * either pushes the next fragment into R.id.mindbody_frame or finishes the activity. The flags
 * isReservationList and isSettings, set only through the constructors, decide where login and
 * cancel lead.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.UsernameValidator;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyForgetPasswordService;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.migym.constants.Constants;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyLoginFragment extends EZFacilityMindbodyParentFragment {
	private static final String USERNAME_PATTERN = "^[a-z0-9_-]{3,15}$";
	private TextView	textChangepassword;
	private Button		btnMindBodyLogin;
	private Button		btnMindBodyCancel;
	private EditText	edtPassword;
	private EditText	edtUserName;
	private String		classHeader;
	private static String LOGIN = "login";
	private static String BOOK_CLASS = "bookClass";
	private static String RESERVATION_LIST = "reservationlist";

	/**
	 * Set only by the constructors; with the no-argument constructor both flags stay false and
	 * login leads to the class details screen.
	 */
	private boolean isReservationList = false;
	private boolean isSettings = false;
	/**
	 * Holds the site id taken from the sessions reply; once it is non-empty, parseResponse stops
	 * rewriting the reset URLs for this instance.
	 */
	private String facilityId = "";

	private TextView textChangeUsername;

	private MinbodyDescriptionHandler descriptionHandler;
	private MinbodyForgetPasswordHandler forgetPasswordHandler;

	public EZFacilityMindbodyLoginFragment(String classHeader) {
		this.classHeader = classHeader;
	}

	public EZFacilityMindbodyLoginFragment(String classHeader, boolean isReservationList) {
		this.classHeader = classHeader;
		this.isReservationList = isReservationList;
	}

	public EZFacilityMindbodyLoginFragment(String classHeader, boolean isReservationList, boolean isSettings) {
		this.classHeader = classHeader;
		this.isReservationList = isReservationList;
		this.isSettings = isSettings;
	}

	public EZFacilityMindbodyLoginFragment() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the constructor-set flags and facilityId across
		// configuration changes, since they are not stored in arguments.
		this.setRetainInstance(true);
		super.init();
		// Both branches first reset the two reset URLs to the same base value, so a format applied
		// by an earlier response is replaced before the new request runs; only the service called
		// differs.
		if (getString(R.string.app_name).equals("MembrAssist")) {
			GymConstants.FORGET_PASSWORD_URL = Constants.forgetPasswordUrl;
			GymConstants.RESET_PASSWORD_SITE_URL = Constants.forgetPasswordUrl;
			getForgetPasswordDetails();
		} else {
			GymConstants.FORGET_PASSWORD_URL = Constants.forgetPasswordUrl;
			GymConstants.RESET_PASSWORD_SITE_URL = Constants.forgetPasswordUrl;
			getBookingDetails();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Without a parent container no view is built, so the listeners set up in onViewCreated
		// are never attached.
		if (container == null) {
			return null;
		}

		// Registers this instance in shared globals; the parent's onDestroy clears currentFragment
		// only while it still points here.
		GymConstants.currentFragment = this;
		GymConstants.loginFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindbodyLoginFragment";

		View LoginView = (View) inflater.inflate(R.layout.activity_mindbody_ezfacility_login_activity, container, false);
		LoginView.findViewById(R.id.mindbody_login_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

		return LoginView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		getArguments();
		btnMindBodyLogin = (Button) view.findViewById(R.id.btn_mindbody_login_login);
		btnMindBodyCancel = (Button) view.findViewById(R.id.btn_mindbody_login_cancel);
		textChangepassword = (TextView) view.findViewById(R.id.text_mindbody_login_change_password);
		textChangeUsername = (TextView) view.findViewById(R.id.text_mindbody_login_change_UserName);
		edtPassword = (EditText) view.findViewById(R.id.edt_mindbody_login_password);
		edtUserName = (EditText) view.findViewById(R.id.edt_mindbody_login_username);

		// INVISIBLE hides the change-username link but keeps its space, so the layout does not
		// shift.
		if (getString(R.string.app_name).equals("MembrAssist")) {
			textChangeUsername.setVisibility(View.INVISIBLE);
		} else {
			textChangeUsername.setVisibility(View.VISIBLE);
		}
		Utilities.setButtonBackground(btnMindBodyCancel, getActivity());
		textChangepassword.setTextColor(appTextColor);
		textChangeUsername.setTextColor(appTextColor);

		TextView textView = ((TextView) view.findViewById(R.id.text_mindbody_login_header));
		textView.setTextColor(appTextColor);
		// The header text is chosen by comparing GymConstants.EZFacility case-insensitively with a
		// fixed value.
		if(GymConstants.EZFacility.equalsIgnoreCase("myvolo")){
			textView.setText(getResources().getString(R.string.myvolo_login_header));
		} else{
			textView.setText(getResources().getString(R.string.ezfacility_login_header));
		}

		Utilities.setCustomBorder(edtPassword);
		Utilities.setCustomBorder(edtUserName);

		setOnClickListener();
	}

	private void setOnClickListener() {

		btnMindBodyLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(), v);
				login();
			}
		});
		textChangepassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(), v);
				// The URL is read at tap time, so a tap before the service reply arrives opens the
				// value set in onCreate rather than the parsed one.
				gotoResetPasswordView(GymConstants.RESET_PASSWORD_SITE_URL);
			}
		});
		textChangeUsername.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(), v);
				// FORGET_USERNAME_URL is not set anywhere in this fragment; the link opens
				// whatever value the global holds.
				gotoResetPasswordView(GymConstants.FORGET_USERNAME_URL);
			}
		});

		btnMindBodyCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(), v);
				onGoBackKeyPressed();
			}
		});
	}

	/**
	 * In settings mode the hosting activity is closed; otherwise the schedule screen is restarted.
	 */
	public void onGoBackKeyPressed() {
		if (isSettings) {
			getActivity().finish();
		} else {
			backScheduleScreen();
		}
	}

	private void backScheduleScreen() {
		Intent i = new Intent(getActivity(), SchedulesActivity.class);
		startActivity(i);
		getActivity().finish();
		// Only the exit animation depends on the flag: a top-to-bottom slide when opened from the
		// reservation list, a sideways slide otherwise.
		if (isReservationList) {
			getActivity().overridePendingTransition(R.anim.slide_in_from_top, R.anim.slide_out_to_bottom);
		} else {
			getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	private void login() {

		// Sets the shared request key before going on; getBookingDetails and
		// getForgetPasswordDetails set it to the reservation list value instead.
		GymConstants.key = LOGIN;
		final String userName = edtUserName.getText().toString().trim();
		final String password = edtPassword.getText().toString().trim();

		// Credentials are saved only after validation passes, and both values are trimmed, so "
		// bob " is stored as "bob".
		if (validateInput(userName, password) == true) {
			Preferences.savEZFacilityUserToPreference(getActivity(), userName, password);
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// isReservationList is checked first, so a fragment built with both flags true, as by
			// (header, true, true), opens the reservation list and never takes the settings path.
			if (isReservationList) {
				// The next screen is added over this one rather than replacing it, and it goes on
				// the back stack under the same name as its tag, so Back returns to this login
				// form.
				EZFacilityReservationListFragment fragment = new EZFacilityReservationListFragment();
				ft.add(R.id.mindbody_frame, fragment, "ReservationList");
				ft.addToBackStack("ReservationList").commit();
			} else if (isSettings) {
				// Leaves a global marker for whatever screen resumes after the activity closes; no
				// fragment is pushed in this case.
				GymConstants.isSettingsLogin = true;
				getActivity().finish();
			} else {
				EZFacilityMindBodyClassDetailsFragment fragment = new EZFacilityMindBodyClassDetailsFragment();
				ft.add(R.id.mindbody_frame, fragment, "MindBodyClassDetailsFragment");
				ft.addToBackStack("MindBodyClassDetailsFragment").commit();
			}
		}
	}

	private boolean validateInput(String userName, String password) {
		DialogUtils dialogUtils = new DialogUtils(getActivity());

		// A field that is empty after trimming, such as a password of only spaces, shows the
		// required-fields alert, and the username check is skipped.
		if (TextUtils.isEmpty(password) || TextUtils.isEmpty(userName)) {
			dialogUtils.createOkAlert(getResources().getString(R.string.required_fields_message), (getResources().getString(R.string.mem_login_error_invalid_login_header)));
			return false;
		} else {
			// The username rule lives in UsernameValidator; a rejection shows a separate
			// invalid-username alert with the same header.
			boolean valid = (new UsernameValidator()).validate(userName);
			if (valid) {
				return true;
			} else {
				dialogUtils.createOkAlert(getResources().getString(R.string.mem_login_error_invalid_username), (getResources().getString(R.string.mem_login_error_invalid_login_header)));
				return false;
			}
		}
	}

	private void gotoResetPasswordView(String url) {
		EZFacilityMindbodyResetPasswordFragment passwordFragment = new EZFacilityMindbodyResetPasswordFragment(url);
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame, passwordFragment, "EZFacilityMindbodyResetPasswordFragment");
		transaction.addToBackStack("EZFacilityMindbodyResetPasswordFragment").commit();
	}

	private void parseResponse(JSONObject jsonObject) {
		JSONObject listObject;
		new ArrayList<>();
		try {
			// A reply without a "sessions" array leaves both URLs at the value set in onCreate.
			if (jsonObject.has("sessions")) {
				JSONArray listArray = jsonObject.getJSONArray("sessions");
				for (int i = 0; i < listArray.length(); i++) {
					listObject = listArray.getJSONObject(i);
					// Once any session has supplied a site id, later calls return here without
					// formatting the URLs again.
					if (!facilityId.equals(""))
						return;
					// The first session carrying siteId wins: for sessions [{}, {"siteId":"42"}],
					// index 0 has none and is not last, so index 1 sets facilityId to "42",
					// formats both URLs with it and returns.
					if (listObject.has("siteId")) {
						facilityId = listObject.getString("siteId");
						GymConstants.FORGET_PASSWORD_URL = String.format(GymConstants.FORGET_PASSWORD_URL, facilityId);
						GymConstants.RESET_PASSWORD_SITE_URL = String.format(GymConstants.RESET_PASSWORD_SITE_URL, facilityId);
						return;
					} else if (i == listArray.length() - 1) {
						GymConstants.FORGET_PASSWORD_URL = String.format(GymConstants.FORGET_PASSWORD_URL, facilityId);
						GymConstants.RESET_PASSWORD_SITE_URL = String.format(GymConstants.RESET_PASSWORD_SITE_URL, facilityId);
					}
				}
			}
		} catch (JSONException e) {
			// A JSON error is logged, and any URL already formatted stays as it is.
			e.printStackTrace();

		}

	}

	private void parseForgetPasswordResponse(JSONObject jsonObject){
			try{
				// When the key is present, both reset URLs are replaced outright with the returned
				// value and facilityId takes the same string; otherwise the onCreate value stays.
				if (jsonObject.has("forgotPasswordUrl")){
					facilityId = jsonObject.getString("forgotPasswordUrl");
					GymConstants.FORGET_PASSWORD_URL =jsonObject.getString("forgotPasswordUrl");
					GymConstants.RESET_PASSWORD_SITE_URL = jsonObject.getString("forgotPasswordUrl");
				}
			} catch (JSONException e) {
				e.printStackTrace();

		}

	}
	private void getBookingDetails() {
		descriptionHandler = new MinbodyDescriptionHandler();
		GymConstants.key = RESERVATION_LIST;
		EZFacilityMindbodyReservationListService reservationListService = new EZFacilityMindbodyReservationListService(getActivity());
		// Clears any observers already on the service, so the handler created here is the only one
		// notified.
		if (reservationListService.countObservers() > 0)
			reservationListService.deleteObservers();
		reservationListService.addObserver(descriptionHandler);
		// The reply arrives through MinbodyDescriptionHandler.update, which hands it to
		// parseResponse.
		reservationListService.getBookingDetails("", "");
	}

	private void getForgetPasswordDetails() {
		forgetPasswordHandler = new MinbodyForgetPasswordHandler();
		GymConstants.key = RESERVATION_LIST;
		EZFacilityMindbodyForgetPasswordService reservationListService = new EZFacilityMindbodyForgetPasswordService(getActivity());
		if (reservationListService.countObservers() > 0)
			reservationListService.deleteObservers();
		reservationListService.addObserver(forgetPasswordHandler);
		// The reply arrives through MinbodyForgetPasswordHandler.update, which hands it to
		// parseForgetPasswordResponse.
		reservationListService.getForgetPasswordDetails();
	}

	/**
	 * Turns the booking service's notification into JSON; a null payload is ignored, and text that
	 * is not a JSON object is logged and dropped.
	 */
	class MinbodyDescriptionHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			JSONObject jsonObject = null;
			if (data == null)
				return;
			try {
				jsonObject = new JSONObject(data.toString());
				parseResponse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Handles payloads the same way as MinbodyDescriptionHandler, but routes the parsed object to
	 * parseForgetPasswordResponse.
	 */
	class MinbodyForgetPasswordHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			JSONObject jsonObject = null;
			if (data == null)
				return;
			try {
				jsonObject = new JSONObject(data.toString());
				parseForgetPasswordResponse(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
