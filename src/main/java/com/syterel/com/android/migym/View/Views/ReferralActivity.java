/*
 * Runs the referral form: it shows a referral code, name, email and phone form with a gym location
 * spinner, checks the input, then makes two server calls in a row, validating the reward and then
 * redeeming it. Both calls report back through ReferralHandler into serverResponse, which uses the
 * static GymConstants.key to tell a validation reply from a redeem reply, so each request sets the
 * key before it is sent. A successful redeem stores the referral code and an expiry date 30 days
 * ahead in Preferences. On later opens a stored date makes the screen show the certificate instead
 * of the form.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.Referral;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.service.ReferralService;
import com.syterel.com.android.migym.service.RewardService;
import com.syterel.com.migym.memberme.R;

import java.util.Calendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class ReferralActivity extends BaseSherlockActivity {

	private EditText referralCode, firstName, lastName, email, phone;
	private GymManager gymManager;
	private TextView textGetOneMonthFree;
	private DialogUtils dialogUtils;
	private LinearLayout scrollLayout, certificateLayout;
	private TextView textReferal, redeemText;
	private String rewardId, gymResultId;
	private String[] referralSplit;
	private Spinner locationSpinner;
	private List<Gym> allGyms;
	private ArrayAdapter<Gym> adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init(this);

		// Records this activity's class name in a static field on GymManager.
		GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();

		// The gym's short name is used as a title prefix only when both the gym and its short name
		// are non-null.
		if(selectedGym!=null && selectedGym.getShortName()!=null){
			secondTitle = selectedGym.getShortName()+" "+getResources().getString(R.string.title_activity_referral);
		} else {
			secondTitle = getResources().getString(R.string.title_activity_referral);
		}

		setTitle();

		Utilities.redirectToNotificationsPageIfAny(gymManager, this);

	}

	@Override
	public void activityInitialzation() {

		View contentView = getLayoutInflater().inflate(R.layout.activity_referral_submission_view, mDrawerLayout,false);
		mDrawerLayout.addView(contentView, 0);
		contentView.findViewById(R.id.referral_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

		TextView txtReferral = (TextView) findViewById(R.id.textRefferalHedder);
		txtReferral.setTextColor(appTextColor);

		TextView txtResstriction = (TextView) findViewById(R.id.textRestrictions);
		txtResstriction.setTextColor(appTextColor);

		gymManager =  GymManager.getInstance(ReferralActivity.this.getCurrentContext());
		gymManager.setRunningActivity(this);
		
		checkGymToNull();
		
		dialogUtils = new DialogUtils(getCurrentContext());

		// needs allGyms, so it runs after checkGymToNull()
		identify(contentView);

		textGetOneMonthFree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Utilities.checkkeyBoardVisible(ReferralActivity.this, email);

				setReferralData();
			}
		});
		
		Utilities.APPLICATIONNAME = getString(R.string.app_name);
		
		// a reward was already redeemed: show the certificate instead of the form
		if(Preferences.getRedeemDate(getCurrentContext())!=null  && !Preferences.getRedeemDate(getCurrentContext()).toString().trim().equalsIgnoreCase(""))
		{
			scrollLayout.setVisibility(View.GONE);
			certificateLayout.setVisibility(View.VISIBLE);
			// The code shown is the one stored by setRedeemData from the form field.
			textReferal.setText(getResources().getString(R.string.referral_ref_code_text) +" "+ Preferences.getRefferalCode(getCurrentContext()).toString().trim());
			redeemText.setText(getResources().getString(R.string.referral_reddem_text)+ " " +Preferences.getRedeemDate(getCurrentContext()));
		}
		
		createLocationSpinner(allGyms);
		
		locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent,
					View view, int pos, long id) {
				
				// Each selection replaces gymResultId, which setReferralDataObject later copies
				// into the Referral.
				Gym selectedGym = (Gym)parent.getItemAtPosition(pos);
				gymResultId = selectedGym.getGymResultId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// With nothing selected, the first gym's id is used, so this depends on the list
				// having at least one entry.
				Gym selectedGym = (Gym)parent.getItemAtPosition(0);
				gymResultId = selectedGym.getGymResultId();
			}
		});
		Log.d("gymEmailAddressonSelected",""+gymResultId);
	}
	
	private void createLocationSpinner(final List<Gym> locations)
    {
        // The adapter and both overrides share the same locations list, so a position indexes the
        // same gym in each.
        adapter = new ArrayAdapter<Gym>(this,
                android.R.layout.simple_list_item_1,locations){	
        		
        	@Override
        	public View getView(int position, View convertView, ViewGroup parent) {
        	  // Each row's text is replaced with the gym's short name in black, in place of the
        	  // ArrayAdapter default text.
        	  View v = super.getView(position, convertView, parent);
        	  ((TextView) v).setText(locations.get(position).getShortName());
        	  ((TextView) v).setTextColor(getResources().getColor((android.R.color.black)));
        	  return v;
        	}

        	@Override
        	public View getDropDownView(int position, View convertView, ViewGroup parent) {
        	  // The open drop-down list gets the same short-name text and black color as the
        	  // closed spinner.
        	  View v =super.getDropDownView(position, convertView, parent);

        	   ((TextView) v).setText(locations.get(position).getShortName());
        	   ((TextView) v).setTextColor(getResources().getColor((android.R.color.black)));
        	   return v;
        	}
        };

        	  adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        	  locationSpinner.setAdapter(adapter);
    }
	
	private void checkGymToNull () {
		
		// The list is read through readAllGyms only when GymManager's list is null or empty, so
		// allGyms comes from one of two sources.
		if(gymManager.getAllGyms()==null || gymManager.getAllGyms().size()==0) {
			allGyms = gymManager.readAllGyms();

		} else {
			Log.d("allGyms", "allGyms else");
			allGyms = gymManager.getAllGyms();
		}

	}
	
	private void identify(View view)
	{

		textGetOneMonthFree = (TextView) findViewById(R.id.textGetMemberShip);
		scrollLayout = (LinearLayout) findViewById(R.id.layoutTopReferral);
		certificateLayout = (LinearLayout) findViewById(R.id.layoutOneMonthCertificate);

		referralCode = (EditText) findViewById(R.id.edTxtReferral);
		firstName = (EditText) findViewById(R.id.edTxtFirstName);
		lastName = (EditText) findViewById(R.id.edTxtLastName);
		email = (EditText) findViewById(R.id.edTxtEmailReferral);
		phone = (EditText) findViewById(R.id.edTxtPhone);

		textReferal = (TextView) findViewById(R.id.text_ref_referal_code);
		redeemText = (TextView) findViewById(R.id.text_ref_redeem);
		locationSpinner = (Spinner) findViewById(R.id.locationSpinner);
		
		if(!allGyms.isEmpty())
			gymResultId = allGyms.get(0).getEmail();
	}

	private void setRedeemData ()
	{
		Preferences.setRefferalCode(getBaseContext(), referralCode.getText().toString().trim());

		// The calendar starts at the current time and is moved forward before it is formatted.
		Calendar cal = Calendar.getInstance();

		scrollLayout.setVisibility(View.GONE);
		certificateLayout.setVisibility(View.VISIBLE);
		textReferal.setText(getResources().getString(R.string.referral_ref_code_text) +" "+ referralCode.getText().toString().trim());
		// the certificate is valid for 30 days from now
		cal.add(Calendar.DATE, 30);
		// Calendar.MONTH counts from 0, hence the +1: a MONTH of 1 plus 1 is formatted as "02".
		// The month and day are zero-padded to two digits, giving mm/dd/yyyy.
		redeemText.setText(getResources().getString(R.string.referral_reddem_text) + " "+String.format("%02d", (cal.get(Calendar.MONTH)+1))+"/"+String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))+"/"+cal.get(Calendar.YEAR));
		// This is the same string shown above, and onCreate's check reads it to show the
		// certificate on later visits.
		Preferences.setRedeemDate(getCurrentContext(), String.format("%02d", (cal.get(Calendar.MONTH)+1))+"/"+String.format("%02d", cal.get(Calendar.DAY_OF_MONTH))+"/"+cal.get(Calendar.YEAR));
		
		// This repeats the rewardId split from setReferralDataObject but leaves rewardId unchanged
		// when the code has no "-".
		if(referralCode.getText().toString().trim().contains("-"))
		{		
			referralSplit = referralCode.getText().toString().trim().split("-");
			rewardId = referralSplit[0];
		}
	}
	
	private void setReferralData() {

		// Each of the five fields must have at least one character before the email format is
		// checked. Length is taken before trimming, so a field holding only spaces passes this
		// check.
		if(referralCode.getText().length()>0 && firstName.getText().length()>0 &&
				lastName.getText().length()>0 && email.getText().length()>0 && phone.getText().length()>0)
		{
			if(Utilities.isValidEmail(email.getText().toString().trim()))
				setReferralDataObject();
			else
			{
				String msg = getResources().getString(R.string.referral_enter_valid_email);
				dialogUtils.createOkAlert(msg,"");
			}
		}
		else
		{
			String title = getResources().getString(R.string.referral_required);
			String msg = getResources().getString(R.string.required_fields_message);
			dialogUtils.createOkAlert(msg,title);
		}
	}

	private void setReferralDataObject() {

		Referral referral  = new Referral();
		// The key is set before the request so that the reply is handled as a validation reply.
		GymConstants.key = GymConstants.VALIDATE_REWARD;
		referral.setReferralCode(referralCode.getText().toString().trim());
		referral.setFirstName(firstName.getText().toString().trim());
		referral.setLastName(lastName.getText().toString().trim());
		referral.setPhoneNumber(phone.getText().toString().trim());
		referral.setEmail(email.getText().toString().trim());
		referral.setGymResultId(gymResultId.toString().trim());
		
		// the reward id is the part of the referral code before the first "-"
		if(referralCode.getText().toString().trim().contains("-"))
		{		
			// "12-AB" gives rewardId "12". A code with no "-" is the reward id as a whole.
			referralSplit = referralCode.getText().toString().trim().split("-");
			rewardId = referralSplit[0];
		}
		else
			rewardId = referralCode.getText().toString().trim();
		
		// When there is no connection, nothing is sent and no message is shown.
		if(Utilities.internetOn(getCurrentContext()))
			validateReward(referral);
	}

	private void redeemReward()
	{
		// The key changes before the redeem request, so its reply goes to the REDEEM_REWARD branch
		// of serverResponse.
		GymConstants.key = GymConstants.REDEEM_REWARD;
		RewardService redeemService = new RewardService(getCurrentContext());
		ReferralHandler rewardHandler = new ReferralHandler();

		// Removes any observers already on the service, so the handler added next is the only one
		// notified.
		if(redeemService.countObservers()>0)
			redeemService.deleteObservers();

		redeemService.addObserver(rewardHandler);
		redeemService.redeemReward(getCurrentContext(),rewardId);
	}

	@Override
	public void refreshScreen() {
		Log.d("refreshScreen","RefreshScreen");
	}

	@Override
	protected boolean shouldGoHomeOnBackPress() {
		return true;
	}

	class ReferralHandler implements Observer {

		@Override
		public void update(Observable oberservable, Object data) {

			// The observed data is cast directly to String, so each service is expected to pass
			// its reply text.
			String response = (String) data;
			serverResponse(response);
		}
	}

	// GymConstants.key tells which request the response belongs to
	private void serverResponse(String response)
	{

		if (GymConstants.key.equalsIgnoreCase(GymConstants.VALIDATE_REWARD))
		{
			if (response.toString().trim().equalsIgnoreCase(GymConstants.TRUE)) {
				// the redeem's own reply comes back here under REDEEM_REWARD
				redeemReward();
				// Returning here keeps the REDEEM_REWARD check below from treating this validation
				// "true" as a redeem reply, because redeemReward has just set the key. It also
				// keeps the key from being cleared before the redeem reply arrives.
				return;
			} else
				dialogUtils.createOkAlert(getResources().getString(R.string.referral_reward_not_validated),"");
		}

		if (GymConstants.key.equalsIgnoreCase(GymConstants.REDEEM_REWARD))
		{
			if (response.toString().trim().equalsIgnoreCase("true"))
			{
				setRedeemData();
			} else
			{
				dialogUtils.createOkAlert(getResources().getString(R.string.referral_cannot_redeem),"");
			}
		}
		// Clearing the key makes any later reply match neither branch until a new request sets it
		// again.
		GymConstants.key = "";
	}

	private void validateReward(Referral referral)
	{
		ReferralService rewardService = new ReferralService(getCurrentContext());
		ReferralHandler rewardHandler = new ReferralHandler();

		// Same observer reset as in redeemReward, with the same handler type, so both replies go
		// to serverResponse.
		if(rewardService.countObservers()>0)
			rewardService.deleteObservers();

		rewardService.addObserver(rewardHandler);
		rewardService.validateReward(referral,getCurrentContext());
	}

}
