/*
 * Screen where a member types a membership barcode and an optional name, registers it, and then
 * moves to MultipleBarcodeActivity. onCreate either forwards straight to that list or builds the
 * entry form into the drawer layout. On submit, the code is checked for characters and duplicates,
 * then goes one of two ways. With gamification on, BarcodeService and RewardService report back
 * through the BarCodeHandler observer into serverResponse. Otherwise BarcodeRegisterTask calls
 * back into doAfterBarcodeRegisterTask. The static GymConstants.key is set before each service
 * call and tells serverResponse which step a result belongs to.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.MembershipCard;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.async.BarcodeRegisterTask;
import com.syterel.com.android.migym.service.BarcodeService;
import com.syterel.com.android.migym.service.RewardService;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class BarcodeCreateActivity extends BaseSherlockActivity {

	/**
	 * Upper-cased membership numbers of the selected gym, rebuilt by checkMembershipCard; only its
	 * size is used here, for the screen title.
	 */
	private List<String> barcodeIds;
	private String name;
	/**
	 * Holds the last submitted code, trimmed and upper-cased; startGamification and serverResponse
	 * read it after asynchronous replies, so submitBtnClick must set it first.
	 */
	private String barCode = "";
	private String alertMessage;
	private EditText barcodeName;
	private EditText barcodeText;
	private DialogUtils dialogUtils;
	private RewardService rewardService;
	/**
	 * One observer instance registered on both the barcode and reward services in
	 * activityInitialzation.
	 */
	private BarCodeHandler barCodeHandlerl;
	private BarcodeService barcodeService;
	/**
	 * Value of the "from" extra, or empty; when non-empty it blocks the automatic redirect in
	 * onCreate and makes back return to the barcode list.
	 */
	private String fromTag;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the redirect check below, which reads fromTag.
		getExtras();
		super.init(this);
		GymManager.CURRENT_OPEN_ACTIVITY =getClass().getName().toString();
		createNameFieldInBarcodeTable();
		// Forwards to the list only when the membership table exists, the card count is above
		// zero, there is no "from" extra, and the selected gym has at least one card.
		// isBarcodeAlreadyExistForChain is true only when that gym has zero cards.
		if (isMemberShipCardExist() && countCard() > 0
				&& TextUtils.isEmpty(fromTag) && !isBarcodeAlreadyExistForChain()) {
			Intent i = new Intent(this, MultipleBarcodeActivity.class);
			startActivity(i);
			finish();
		} else {
			requestMembershipCard();
			Utilities.redirectToNotificationsPageIfAny(gymManager,this);
		}

	}
	 private void getExtras() {
	 	Bundle bundle = getIntent().getExtras();
		 if(bundle != null){
		 	fromTag = bundle.getString("from");
		}else{
		 	fromTag = "";
		}
	}

	/**
	 * Adds the name column to existing databases before any insert passes a name.
	 */
	@SuppressWarnings("sync-override")
	private void createNameFieldInBarcodeTable() {
		// Create "name" Field in Membershi Table if "name" field not exist in
		// existing data base.
		if(!gymManager.isNameColumnExistInMemberShipTable()){
			gymManager.createNameColumn();
		}
		
	}

	private void requestMembershipCard() {

		secondTitle = getResources().getString(R.string.title_activity_bar_code_activity);
		checkMembershipCard(selectedGym);
		// checkMembershipCard must run first, since barcodeIds is only created there.
		setMemberCardTitle(true, "", barcodeIds.size());

		// Business Layer
		gymManager.setRunningActivity(this);
		// Container, which will set the layout of current Activity
		View contentView = getLayoutInflater().inflate(R.layout.activity_bar_code_activity, mDrawerLayout, false);

		// Any earlier content view tagged removeViewId is taken out, so calling this again
		// replaces the form instead of stacking a second copy.
		View currentView = findViewById(R.id.removeViewId);
		
		if (currentView != null)
			mDrawerLayout.removeView(currentView);

		contentView.setId(R.id.removeViewId);

		// Index 0 keeps the form as the drawer's main content, below the drawer panels.
		mDrawerLayout.addView(contentView, 0);
		contentView.findViewById(R.id.barcode_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

		gymConfig = GymConfig.getInstance();

		barcodeText = (EditText) findViewById(R.id.bar_code_text);
		barcodeName = (EditText) findViewById(R.id.bar_code_text_name);
		Utilities.setCustomBorder(barcodeText);
		Utilities.setCustomBorder(barcodeName);
		barcodeText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		barcodeName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
		dialogUtils = new DialogUtils(getCurrentContext());

		TextView tv  = (TextView) findViewById(R.id.tvBarcodeTitle);
		tv.setTextColor(appTextColor);

		tv  = (TextView) findViewById(R.id.instructions);
		tv.setTextColor(appTextColor);
		
		MiGymButton migym = (MiGymButton) findViewById(R.id.add_bar_code_button);
		
		migym.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitBtnClick();
			}
		});

	}
	
	private void checkMembershipCard(Gym gym) {

		// additionInfo is never read; the count is only logged.
		barcodeIds = new ArrayList<String>();
		List<String> additionInfo = new ArrayList<String>();
		// Load The Cards for Gym if Not Loaded
		gymManager.loadMembershipCardForGym(gym);
		List<MembershipCard> cards = gym.getMembershipCards();
		int countOfCards = gymManager.countOfMembershipCards();
		Log.d("membership card", "num of cards: " + countOfCards);
		if (cards != null && cards.size() > 0) {
			// Create array from string
			for (int i = 0; i < cards.size(); i++) {
				MembershipCard card = cards.get(i);
				if (!barcodeIds.contains(card.getMembershipNumber())) {
					barcodeIds.add(card.getMembershipNumber().toString().toUpperCase(Locale.getDefault()));
				}
			}
		}

	}
	
	public void onStart() {
		super.onStart();
		gymConfig = GymConfig.getInstance();
		String flurryKey = gymConfig.getFlurry_product_key();
		// Analytics start only when a Flurry key is configured; onStop ends the session.
		if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
			new FlurryAgent.Builder()
									.withLogEnabled(true)
									.withLogLevel(Log.INFO)
									.build(this,flurryKey);
			FlurryAgent.onStartSession(this);
			FlurryAgent.onPageView();
			flurryForBarcode();
		}
	}

	private void flurryForBarcode() {
		Map<String, String> params = new HashMap<String, String>();
		// Reports whether the membership table exists, plus the gym name when running as the
		// aggregate app.
		if (isMemberShipCardExist()) {
			params.put("Card Exists", "Yes");
		} else {
			params.put("Card Exists", "No");
		}
		if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null){
			params.put("location",GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("View membership card screen", params);
	}

	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	private void submitBtnClick() {
		// Normalised the same way as barcodeIds: trimmed and upper-cased with the default locale.
		// The name field is kept as typed.
		barCode = barcodeText.getText().toString().trim().toUpperCase(Locale.getDefault());
		name = barcodeName.getText().toString();

		// To check whether Barcode is empty or not and blocking non
		// alphanumeric characters
		if (TextUtils.isEmpty(barCode) || !checkBarcodeIsAlpha(barCode)) {
			alertMessage = getResources().getString(R.string.barcode_valid_no);
			dialogUtils.createOkAlert(alertMessage, "");
		} else if (!isBarcodeAlreadyExist(barCode)) {
			Map<String, String> params = new HashMap<String, String>();
			if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null){
				params.put("location",GymConstants.GYM_NAME);
			}
			FlurryAgent.logEvent(getResources().getString(R.string.bar_code_hint), params);
			// Tells serverResponse that the next observer result is the registration reply.
			GymConstants.key = GymConstants.REGISTER_USER;
			Utilities.checkkeyBoardVisible(getCurrentContext(), barcodeText);
			if (gymConfig.isGamification_enabled()) {
				startGamification();
			} else {
				registerBarcodeToServer(barCode);
			}
		}
	}

	/**
	 * Method checks whether the barcode is alphanumeric or Not
	 * 
	 * @param barCode
	 *            -- Barcode which has alphanumeric characters
	 * @return false -- If the barcode has any one kind of special character
	 */
	private boolean checkBarcodeIsAlpha(String barCode) {
		// The CAC cloud directory has its own allowed-character rule; every other directory uses
		// Utilities.isAlpha.
		return gymConfig.getCloud_db_directory().equalsIgnoreCase(
				 GymConstants.CAC) ? Utilities.isAlphaCAC(barCode)
				: Utilities.isAlpha(barCode);
	}

	@SuppressWarnings("sync-override")
	private void insertToMemberShipTable(String barCode,String name) {

		// Nothing is stored when the membership table does not exist, yet callers still navigate
		// to the list.
		if (isMemberShipCardExist()) {
			// Insert the Barcoder Registered or Existed AS First
			// Membership Card
			gymManager.insertMembershipCard(selectedGym, barCode, null,name);
		} 

	}

	private void registerBarcodeToServer(String barCode) {
		// Validate the barcode with the server before saving it
		if (gymConfig.isValidate_barcode()) {
			if (Utilities.internetOn(getCurrentContext()))
				new BarcodeRegisterTask(getCurrentContext(), barCode,
						new BarcodeRegisterHandler(barCode)).execute();
		}
		// Save right away and register without waiting for the result
		else {
			// Without validation, the card is stored and the screen left at once; the task gets no
			// callback, so its reply is ignored.
			goToBarcodeViewAndInsert(barCode);
			new BarcodeRegisterTask(getCurrentContext(), barCode, null)
					.execute();
		}
	}

	private void doAfterBarcodeRegisterTask(int httpCode, String barCode) {

		// Only the validated flow depends on the server's answer
		if (gymConfig.isValidate_barcode()) {
			// Only 200 and 409 are handled; any other status leaves the user on the form with no
			// message.
			switch (httpCode) {
			// ========= The Barcode Success ==========
			case 200:
				if (!Preferences.isMembershipCardExist(getCurrentContext()))
					Preferences.setIsMembershipCardExist(true,
							getCurrentContext());
				goToBarcodeViewAndInsert(barCode);
				break;
			// ========== The Barcode Fail ===========
			case 409:
				/* Displaying an alert with error message */
				// ============ Showing Alert Dialog ================
				String msg ="";
				// Checking for CPY brand and changing the message automatically.
				if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance()
						.getCloud_db_directory())){
					msg = getString(R.string.barcode_exist)
							+ getString(R.string.barcode_exist_gym);
				}else{
					msg = getString(R.string.barcode_exist)
							+ " - " + selectedGym.getName() + " "
							+ getString(R.string.barcode_exist_gym);
				}
				showAlertDialog(R.string.barcode_dialog_create_error_title,
						msg, null, null);
				break;
			}
		} else {
			// Reached only if validation is off by the time the reply arrives.
			goToBarcodeViewAndInsert(barCode);

		}
	}

	private void goToBarcodeViewAndInsert(String barCode) {
		// Uses the name captured at the last submit together with the barcode passed in.
		insertToMemberShipTable(barCode,name);
		toMultipleBarcodeView();
	}

	/**
	 * Return True or False whether Membership Table exists or not
	 */
	@SuppressWarnings("sync-override")
	private Boolean isMemberShipCardExist() {
		return gymManager.isMemberShipTableExist();

	}

	private void toMultipleBarcodeView() {
		
		Intent barcodeIntent = new Intent(this, MultipleBarcodeActivity.class);
		// finish() removes the form from the back stack, so back from the list does not return to
		// it.
		startActivity(barcodeIntent);
		// Closing the current activity since, barcode is registered with
		// server
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

	}

	/**
	 * Observer for both services. Unless key is EARN_POINTS, the data is cast to Integer as
	 * points; during EARN_POINTS the data is ignored and 0 is passed on.
	 */
	class BarCodeHandler implements Observer {

		BarCodeHandler() {
		}

		/**
		 * Called when the barcode or reward service reports a result
		 */

		public void update(Observable observable, Object data) {
			if (!GymConstants.key.trim()
					.equalsIgnoreCase(GymConstants.EARN_POINTS)) {
				Integer points = (Integer) data;
				serverResponse(points);
			} else {
				serverResponse(0);
			}
		}

	}

	/**
	 * Keeps the barcode that was sent, so the reply is matched to that request rather than to a
	 * later edit of barCode.
	 */
	class BarcodeRegisterHandler implements BarcodeRegisterTask.BarcodeServerCallback {

		private String barcode;

		public BarcodeRegisterHandler(String barcode) {
			this.barcode = barcode;
		}

		@Override
		public void onResponse(int httpCode, String response) {
			doAfterBarcodeRegisterTask(httpCode, barcode);

		}

	}

	// ================== Gamification part =======================
	private void startGamification() {
		// Offline, nothing happens. On first launch, or before any barcode has been registered,
		// BarcodeService registers the user and replies via the observer. Otherwise this falls
		// back to the plain server registration.
		if (Utilities.internetOn(getCurrentContext())) {

			if (Preferences.isFirstTime(getCurrentContext())
					|| !Preferences.isBarcode(getCurrentContext())) {
				barcodeService.registerUserWithBarcode(barCode.toString()
						.trim(), getCurrentContext());
			} else {
				registerBarcodeToServer(barCode);

			}
		}

	}

	private void earnPoints() {
		rewardService.earnPoints(this, "");
	}

	private int countCard(){
		return gymManager.countOfMembershipCards();
		}
	
	/**
	 * Returning false tells the base class not to go home, because onBackkeyPressed has already
	 * opened the barcode list.
	 */
	@Override
	protected  boolean shouldGoHomeOnBackPress() {
//		Barcode-->virtual barcode display--->back pressed---> to go barcode

		if (!TextUtils.isEmpty(fromTag)) {
			// Opened from another screen: go back to the barcode list
			onBackkeyPressed();
			return  false;
		} else {
			// Otherwise go home
			return  true;
		}
	}

	private void onBackkeyPressed() {


		Intent barcodeIntent = new Intent(this, MultipleBarcodeActivity.class);
		startActivity(barcodeIntent);
		finish();
		overridePendingTransition(R.anim.slide_right_in,
				R.anim.slide_right_out);

	}


	/**
	 * New service instances get any existing observers removed before the handler is added, so
	 * each service reports only to this screen.
	 */
	@Override
	public void activityInitialzation() {
		
		barCodeHandlerl = new BarCodeHandler();
		barcodeService = new BarcodeService(getCurrentContext());
		rewardService = new RewardService(getCurrentContext());
		if (rewardService.countObservers() > 0) {
			rewardService.deleteObservers();
		}
		rewardService.addObserver(barCodeHandlerl);
		if (barcodeService.countObservers() > 0) {
			barcodeService.deleteObservers();
		}
		barcodeService.addObserver(barCodeHandlerl);
		// requestMembershipCard later adds and removes the form view on this drawer.
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

	}
	@Override
	public void refreshScreen() {
		
		
	}
	
	//Check's whether the barcode already exixt or not
	private boolean isBarcodeAlreadyExist(String barcode){
		
		// Returns false when the membership table does not exist. Otherwise the gym's cards are
		// reloaded and the raw membership numbers compared to the given code with exact string
		// equality; on a match the alert is shown here and true returned.
		boolean isExist = false;
		if(isMemberShipCardExist()){
			List<String> memebershipCardList = new ArrayList<String>();
			List<String> additionInfo = new ArrayList<String>();
			gymManager.loadMembershipCardForGym(selectedGym);
			List<MembershipCard> cards = selectedGym.getMembershipCards();
			for (MembershipCard card:cards){
				memebershipCardList.add(card.getMembershipNumber());
			}
			if(memebershipCardList.contains(barcode)){
				String msg = "";
				// Checking for CPY brand and changing the message automatically.
				if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance()
						.getCloud_db_directory())){
					msg = getString(R.string.barcode_exist)
							+ getString(R.string.barcode_exist_gym);
				}else{
					msg = getString(R.string.barcode_exist)
							+ "-" + selectedGym.getName() + " "
							+ getString(R.string.barcode_exist_gym);
				}
				// ============ Showing Alert Dialog ================
				showAlertDialog(R.string.barcode_dialog_create_error_title, msg,
						null, null);
				isExist = true;
			}
		}
		return isExist;
	}
	
	/**
	 * Specifically for Chain entity, this will check whether the Card was inserted into
	 * the Membership Table or Not
	 */
	private boolean isBarcodeAlreadyExistForChain(){
		// Despite the name, this is true only when the membership table exists and the selected
		// gym has zero cards after loading.
		boolean isExist = false;
		if(isMemberShipCardExist()){
			List<String> additionInfo = new ArrayList<String>();
			gymManager.loadMembershipCardForGym(selectedGym);
			List<MembershipCard> cards = selectedGym.getMembershipCards();
			if(cards.size() == 0) isExist = true;
		}
		return isExist;
	}
	
	/* Method to change the screen view based on Server Response*/
	private void serverResponse(int points) {
		// With key REGISTER_USER, the barcode flag is set first. Non-zero points store the card
		// and leave at once. Zero points switch key to EARN_POINTS and request points. Example:
		// registration replies 0, so key becomes EARN_POINTS and earnPoints runs. Its reply
		// reaches update, which passes 0, and the EARN_POINTS branch then stores the card and
		// opens the list.
		if (GymConstants.key.trim()
				.equalsIgnoreCase(GymConstants.REGISTER_USER)) {
			Preferences.setIsBarcode(true,getCurrentContext());
			if (points == 0) {
				GymConstants.key="";
				GymConstants.key = GymConstants.EARN_POINTS;
				earnPoints();
			} else {
				insertToMemberShipTable(barCode,name);
				toMultipleBarcodeView();
			}

		} else if (GymConstants.key.trim()
				.equalsIgnoreCase(GymConstants.EARN_POINTS)) {
			insertToMemberShipTable(barCode,name);
			toMultipleBarcodeView();
		}
	}
	
}
