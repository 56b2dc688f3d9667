/*
 * Shows a login form with a location spinner and sends the entered credentials to
 * MindbodyLoginService. On a successful login it books the selected event through
 * MindbodyBookClassService, then moves to the success screen or the purchase screen. Both services
 * report back to the one MindbodyLoginHandler observer, which tells the two responses apart by the
 * static GymConstants.key that login() and bookClass() set before each call. A successful login
 * also stores the favorite gym id, the remote user id and a gym-to-user mapping locally.
 * selectedGym, selectedEvent and appTextColor come from MindbodyParentFragment.init(), which
 * onCreate calls before any view is built.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.adapters.MindbodySpinnerAdapter;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyUserDeatils;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookClassService;
import com.syterel.com.android.migym.reservationflow.service.MindbodyLoginService;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MindbodyLoginFragment extends MindbodyParentFragment{
	private Button btnMindBodyLogin,btnMindBodyCancel,btnSignUp;
	private TextView textChangepassword;
	private EditText edtPassword,edtUserName;
	private Spinner locationSpinner;
	private MindbodyLoginHandler mindbodyLoginHandler;
	/**
	 * These are the two values written into GymConstants.key; the handler compares only against
	 * LOGIN, so any other key is taken as a booking response.
	 */
	private static String LOGIN="login";
	private static String BOOK_CLASS="bookClass";
	private ArrayList<Gym> gymList;
	/**
	 * Location whose result id goes with the login request: it starts as the first gym (or
	 * selectedGym when there are none) and then follows the spinner.
	 */
	private Gym spinnerGym;
	private MindbodySpinnerAdapter locationSpinnerAdapter;
	/**
	 * Passed on to the success and purchase screens; it stays null when the no-argument
	 * constructor is used.
	 */
	private String classHeader;

	public MindbodyLoginFragment(){}

	public MindbodyLoginFragment(String classHeader){
		this.classHeader=classHeader;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as spinnerGym and classHeader across
		// configuration changes; init() then fills selectedGym, selectedEvent and appTextColor.
		setRetainInstance(true);
		super.init();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// With no container no view is made, so onViewCreated is not called and no listeners are
		// attached.
		if(container==null){
			return null;
		}
		view = inflater.inflate(R.layout.activity_mindbody_login_activity, container, false);
		view.findViewById(R.id.mindbody_login_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		return view;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		btnMindBodyLogin=(Button)view.findViewById(R.id.btn_mindbody_login_login);
		btnMindBodyCancel=(Button)view.findViewById(R.id.btn_mindbody_login_cancel);
		textChangepassword=(TextView)view.findViewById(R.id.text_mindbody_login_change_password);
		edtPassword=(EditText)view.findViewById(R.id.edt_mindbody_login_password);
		edtUserName=(EditText)view.findViewById(R.id.edt_mindbody_login_username);
		locationSpinner=(Spinner)view.findViewById(R.id.mindbody_login_location_spinner);
		btnSignUp=(Button)view.findViewById(R.id.btn_mindbody_login_sign_up);
		Utilities.setButtonBackground(btnMindBodyCancel, getActivity());
		mindbodyLoginHandler=new MindbodyLoginHandler();
		textChangepassword.setTextColor(appTextColor);
		((TextView)view.findViewById(R.id.text_mindbody_login_header)).setTextColor(appTextColor);
		Utilities.setCustomBorder(edtPassword);
		Utilities.setCustomBorder(edtUserName);
		Utilities.setCustomBorder(locationSpinner);
		// gymList must be filled here before the selection listener below can index into it.
		addLocationSpinner();
		setOnClickListener();
	}

	private void addLocationSpinner() {
		// The cast expects getAllGyms to return an ArrayList; with three gyms spinnerGym starts as
		// the first, and with none it falls back to the gym selected elsewhere in the app.
		gymList=(ArrayList<Gym>) GymManager.getInstance(getActivity()).getAllGyms();
		if(gymList.size()>0){
			spinnerGym=gymList.get(0);
		}else{
			spinnerGym=selectedGym;
		}
		locationSpinnerAdapter=new MindbodySpinnerAdapter(getActivity(),android.R.layout.simple_spinner_item, gymList);
		locationSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		locationSpinnerAdapter.setInflater(getActivity().getLayoutInflater());
		locationSpinner.setAdapter(locationSpinnerAdapter);
	}

	private void setOnClickListener(){
		btnMindBodyLogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(),v);
				login();
			}
		});
		textChangepassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(),v);
				gotoResetPasswordView();
			}
		});
		btnMindBodyCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Utilities.checkkeyBoardVisible(getActivity(),v);
				onGoBackKeyPressed();
			}
		});
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter is built on this same list, so the position maps straight to a gym,
				// e.g. position 2 is the third gym.
				spinnerGym=gymList.get(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		btnSignUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

			}

		});
	}

	private void onGoBackKeyPressed() {
		onCancelButtonPressed(MindbodyLoginFragment.this);
	}

	/**
	 * Registered as the observer of both services; the type of data depends on which request
	 * answered, so the key decides the cast.
	 */
	public class MindbodyLoginHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// GymConstants.key tells which request this response belongs to
			if(LOGIN.equalsIgnoreCase(GymConstants.key)){
				// Clearing the key means a later notification counts as a booking response unless
				// login() sets LOGIN again.
				GymConstants.key="";
				MindbodyUserDeatils mindbodyUserDeatils=(MindbodyUserDeatils) data;
				serverResponseLogin(mindbodyUserDeatils);
			}else{
				MindbodyBookClass bookClass=(MindbodyBookClass)data;
				serverResponseBookClass(bookClass);
			}
		}


	}

	private void serverResponseLogin(MindbodyUserDeatils mindbodyUserDeatils) {
		// Order on success: the favorite gym id is saved, the booking request starts, then the
		// gym-to-user mapping is written; any other status shows an alert built from the status
		// code and message.
		if(GymConstants.SUCCESS.toString().trim().equalsIgnoreCase(mindbodyUserDeatils.statusCode)){
			Preferences.setFavoriteGymIDToPreference(getActivity(), mindbodyUserDeatils.favoriteResultId);
			bookClass(mindbodyUserDeatils.remotUserId);
			saveHashmapToFile(selectedGym.getGymResultId(),mindbodyUserDeatils.remotUserId);
		}else{
			createAlert(Utilities.getErrorMessageTitle(mindbodyUserDeatils.statusCode, getActivity()),mindbodyUserDeatils.statusMessage);
		}
	}
	private void saveMindbodyUserId(String remotUserId) {
		Preferences.savMindbodyUserIdToPreference(getActivity(), remotUserId);
	}
	/**
	 * SUCCESS opens the success screen and PAYMENT_REQUIRED the purchase message screen; any other
	 * code shows an alert whose title and message are entries 0 and 1 from getMindBodyErrorTitle.
	 */
	private void serverResponseBookClass(MindbodyBookClass bookClass) {
		if(GymConstants.SUCCESS.equalsIgnoreCase(bookClass.statusCode)){
			goToSuccessView(classHeader);
		}else if(GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(bookClass.statusCode)){
			goToPurchaseMessageView(classHeader);
		}else{
			String[] error= Utilities.getMindBodyErrorTitle(bookClass.statusCode, getActivity());
			createAlert(error[0], error[1]);
		}
	}
	private void login(){
		Log.d("Selected location",spinnerGym.getGymResultId());
		// The key is set before validation, so it reads LOGIN even when blank input stops the
		// request.
		GymConstants.key=LOGIN;
		String userName=edtUserName.getText().toString().trim();
		String password=edtPassword.getText().toString().trim();
		String resultId=spinnerGym.getGymResultId();
		if(validateInput(userName, password)){
			MindbodyLoginService loginService=new MindbodyLoginService(getActivity());
			// Existing observers are removed so that mindbodyLoginHandler is the one registered
			// when the call starts.
			if(loginService.countObservers()>0){
				loginService.deleteObservers();
			}
			loginService.addObserver(mindbodyLoginHandler);
			loginService.callMindbodyLoginService(userName, password,resultId);
		}
	}
	private void bookClass(String cmsUserId) {
		// The remote user id is saved to preferences first, and the booking then pairs that id
		// with selectedEvent's CMS event id.
		saveMindbodyUserId(cmsUserId);
		GymConstants.key=BOOK_CLASS;
		MindbodyBookClassService bookClassService=new MindbodyBookClassService(getActivity());
		if(bookClassService.countObservers()>0){
			bookClassService.deleteObservers();
		}
		bookClassService.addObserver(mindbodyLoginHandler);
		bookClassService.bookClass(cmsUserId,selectedEvent.getCmsEventId());
	}
	/**
	 * Both values were trimmed by the caller, so whitespace-only input counts as empty and only
	 * shows the required-fields alert.
	 */
	private boolean validateInput(String userName, String password) {
		DialogUtils dialogUtils=new DialogUtils(getActivity());
		if(TextUtils.isEmpty(password)||TextUtils.isEmpty(userName)){
			dialogUtils.createOkAlert(getResources().getString(R.string.required_fields_message), getResources().getString(R.string.mem_login_error_invalid_login_header));
			return false;
		}
		return true;
	}

	private void gotoResetPasswordView(){
		MindbodyResetPasswordFragment passwordFragment=new MindbodyResetPasswordFragment();
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction=fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		// add rather than replace keeps the login screen underneath, and the back-stack entry lets
		// Back return to it.
		transaction.add(R.id.mindbody_frame, passwordFragment, "MindbodyResetPasswordFragment");
		transaction.addToBackStack("MindbodyResetPasswordFragment").commit();
	}

	private void saveHashmapToFile(String gymResultId,String remoteUserId){
		Map<String,String> userDetails=Utilities.getMap(getActivity());
		if(userDetails==null){
			userDetails=new HashMap<String,String>();
		}
		// An existing entry wins: with {"g1":"u1"} stored, a login that yields u2 for g1 keeps u1;
		// a null map from storage starts a new one.
		if(!userDetails.containsKey(gymResultId)){
			userDetails.put(gymResultId, remoteUserId);
		}
		Utilities.saveHashmap(getActivity(), userDetails);
	}
}
