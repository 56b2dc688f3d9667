/*
 * Shows the booking confirmation at the end of the reservation flow: the success text followed by
 * the class name, a button that adds the selected event to the device calendar and logs the action
 * to Flurry, and a done button that returns to the schedule activity. The class name comes only
 * from the one-argument constructor, and selectedEvent comes from init() in onCreate.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class EZFacilityMindbodyPurchaseCompleteFragment extends EZFacilityMindbodyParentFragment {

	private Button	done;
	private Button	addToCalendar;
	private TextView textClassBooked;
	/**
	 * Kept across configuration changes by setRetainInstance; with the no-argument constructor it
	 * stays null.
	 */
	private String className;

	public EZFacilityMindbodyPurchaseCompleteFragment(String className) {
		this.className = className;
	}

	public EZFacilityMindbodyPurchaseCompleteFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Registers this screen globally; the parent's onDestroy clears it when this instance is
		// destroyed.
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseCompleteFragment";
		View layView = inflater.inflate(R.layout.activity_mindbody_purchase_complete_activity, container, false);
		layView.findViewById(R.id.mindbody_purchase_complete_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		return layView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		done = (Button) view.findViewById(R.id.btn_purchase_complete_done);
		textClassBooked = (TextView)view.findViewById(R.id.mindbody_book_success_class_name);
		// The name is appended straight after the success string with no separator, so any spacing
		// must come from the string resource.
		textClassBooked.setText(getResources().getString(R.string.mindbody_book_successfully_booked)+className);
		textClassBooked.setTextColor(appTextColor);
		addToCalendar = (Button) view.findViewById(R.id.btn_purchase_complete_add_calendar);
		Utilities.setButtonBackground(done, getActivity());
		setOnClickListener();
	}

	private void setOnClickListener() {
		addToCalendar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addToCalendar();
			}
		});
		done.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				backScheduleScreen();
			}
		});
	}

	/**
	 * Uses the event captured by init(); the analytics call runs after the calendar call returns.
	 */
	private void addToCalendar() {
		CalenderEvents calenderEvents = new CalenderEvents(getActivity());
		calenderEvents.addToCalender(selectedEvent);
		calendarFlurryData(className);
	}

	public void calendarFlurryData(String className) {
		Map<String, String> articleParams = new HashMap<String, String>();
		Map<String, String> articleParams1 = new HashMap<String, String>();
		articleParams.put("ClassName", className);
		articleParams.put("from", "Schedule Screen");
		// location is added only in the aggregate app and only when a gym name is set; otherwise
		// the event carries just ClassName and from.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			articleParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Add to calendar", articleParams);
	}

	/**
	 * Does the same as the parent's toScheduleScreen: starts a new schedule activity, finishes
	 * this one and slides right.
	 */
	public void backScheduleScreen() {
		Intent i = new Intent(getActivity(), SchedulesActivity.class);
		startActivity(i);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
