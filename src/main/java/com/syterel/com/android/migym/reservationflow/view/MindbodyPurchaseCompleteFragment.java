/*
 * Confirmation screen shown after a successful booking: it shows the booked class name and lets
 * the user add selectedEvent to the device calendar, logging that with FlurryAgent. The event
 * comes from init() in onCreate, so it is whichever event GymManager holds as selected when this
 * screen is created. The done button starts SchedulesActivity and finishes the hosting activity,
 * as toScheduleScreen does.
 */
package com.syterel.com.android.migym.reservationflow.view;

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

public class MindbodyPurchaseCompleteFragment extends MindbodyParentFragment {
	private Button addToCalendar,done;
	private String className;
	private TextView textClassBooked;
	private boolean isReservationList= false;
	public MindbodyPurchaseCompleteFragment(){
		
	}
	public MindbodyPurchaseCompleteFragment(String className,boolean isReservationList){
		this.className=className;
		this.isReservationList=isReservationList;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		super.init();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(
				R.layout.activity_mindbody_purchase_complete_activity, container, false);
		v.findViewById(R.id.mindbody_purchase_complete_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		return v;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		done=(Button)view.findViewById(R.id.btn_purchase_complete_done);
		textClassBooked=(TextView)view.findViewById(R.id.mindbody_book_success_class_name);
		// The resource text is joined directly to className; with the no-argument constructor
		// className is null and the text ends in "null".
		textClassBooked.setText(getResources().getString(R.string.mindbody_book_successfully_booked)+className);
		textClassBooked.setTextColor(appTextColor);
		addToCalendar=(Button)view.findViewById(R.id.btn_purchase_complete_add_calendar);
		Utilities.setButtonBackground(done, getActivity());
		setOnClickListener();
	}
	private void setOnClickListener(){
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
	 * The calendar entry is built from selectedEvent, while the logged class name is the header
	 * passed in, so the two come from different sources.
	 */
	private void addToCalendar() {
		CalenderEvents  calenderEvents = new CalenderEvents(getActivity());
		calenderEvents.addToCalender(selectedEvent);
		calendarFlurryData(className);
	}
	/**
	 * Logs "Add to calendar" with the class name and a fixed "Schedule Screen" origin.
	 */
	public void calendarFlurryData(String className) {
		Map<String, String> flurryParams = new HashMap<String, String>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("ClassName", className);
		params.put("from", "Schedule Screen");
		// Location is added only in the aggregate app and only when a gym name is set, so the
		// event has two or three parameters.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
			params.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Add to calendar", params);
	}
	private void backScheduleScreen() {
		startActivity(new Intent(getActivity(),SchedulesActivity.class));
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
}
