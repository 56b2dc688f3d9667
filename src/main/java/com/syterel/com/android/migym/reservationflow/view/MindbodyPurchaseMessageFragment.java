package com.syterel.com.android.migym.reservationflow.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * Shown when a booking answers PAYMENT_REQUIRED. Nothing is bought in the app: the member can open
 * the class's reservation page on the web or go back to the schedule. It is the EZFacility message
 * screen on the MindbodyParentFragment base, which MindbodyBaseActivity's back handling expects.
 */
public class MindbodyPurchaseMessageFragment extends MindbodyParentFragment {
	private String eventName;
	private Button btnGoToWebsite;
	private Button btnCancel;
	private TextView textEventName;

	public MindbodyPurchaseMessageFragment(){

	}

	public MindbodyPurchaseMessageFragment(String eventName){
		this.eventName = eventName;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retained so eventName, set only through the constructor, survives a rotation.
		setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (container == null) {
			return null;
		}
		View rootView = inflater.inflate(R.layout.activity_mindbody_purchase_message_activity, container, false);
		rootView.findViewById(R.id.mindbody_purchase_message_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		btnGoToWebsite = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_website);
		btnCancel = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_cancel);
		textEventName = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_class_name);
		textEventName.setText(eventName);
		textEventName.setTextColor(appTextColor);

		TextView textDescOne = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_desc_one);
		textDescOne.setTextColor(appTextColor);
		String name = gymConfig.getChain_name();
		if (TextUtils.isEmpty(name)) {
			name = getResources().getString(R.string.app_name);
		}
		textDescOne.setText(getResources().getString(R.string.mindbody_purchase_message_desc_one).replace("{1}", name));

		Utilities.setButtonBackground(btnCancel, getActivity());
		setOnClickListener();
	}

	private void setOnClickListener(){
		btnGoToWebsite.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goToReservationWebsite();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toScheduleScreen();
			}
		});
	}

	/**
	 * Opens the class's reservation page (Event.getReserve_Class) in the reserve dialog.
	 */
	private void goToReservationWebsite(){
		DialogFragment newFragment = MindbodyReserveDialogFragment.newInstance();
		Bundle args = new Bundle();
		args.putString(MindbodyReserveDialogFragment.reserveUrl, selectedEvent.getReserve_Class());
		newFragment.setArguments(args);
		newFragment.show(getFragmentManager(), "dialog");
	}

}
