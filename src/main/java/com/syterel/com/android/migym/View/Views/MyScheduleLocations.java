/*
 * Lists every gym as a multi-select list of locations, with gyms whose result ids were chosen
 * before already selected. When the device position is known, the list is sorted nearest first.
 * onCreate reads the arguments, loads and orders the gyms and builds the adapter, and onCreateView
 * binds the adapter and wires the done button. The done button reports through the
 * LocationsListener given to setLocationsListener. It sends the chosen and removed gyms, or only
 * the removed ones when nothing is chosen.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.adapters.MyScheduleLocationsAdapter;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleLocations extends Fragment {
	
	public static final String TAG = "tagMyScheduleLocations";
	private ListView locationsView;
	private MyScheduleLocationsAdapter adapter;
	
	private static final String EXTRA_RESULT_IDS = "selectedGymResultIds";
	private static final String EXTRA_DEVICE_LATITUDE = "extraDeviceLatitude";
	private static final String EXTRA_DEVICE_LONGITUDE = "extraDeviceLongitude";
	
	/**
	 * A value of exactly 0 for either coordinate means "no position" to onCreate.
	 */
	private double deviceLatitude, deviceLongitude;

	private List<Gym> locations;
	private LocationsListener listener;
	
	/**
	 * Parameters come longitude first, then latitude. Each is stored under its own key, so
	 * swapping the arguments at a call site swaps the coordinates.
	 */
	public static MyScheduleLocations newInstance(ArrayList<String> selectedResultIds, double longitude, double latitude) {
		
		MyScheduleLocations fragment = new MyScheduleLocations();
		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_RESULT_IDS, selectedResultIds);
		args.putDouble(EXTRA_DEVICE_LATITUDE, latitude);
		args.putDouble(EXTRA_DEVICE_LONGITUDE, longitude);
		
		fragment.setArguments(args);
		
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ArrayList<String> previousSelection = getArguments().getStringArrayList(EXTRA_RESULT_IDS);
		
		// Missing keys default to 0, which the check below treats as an unknown position.
		this.deviceLatitude = getArguments().getDouble(EXTRA_DEVICE_LATITUDE, 0);
		this.deviceLongitude = getArguments().getDouble(EXTRA_DEVICE_LONGITUDE, 0);
		
		GymManager gymManager = GymManager.getInstance(getActivity());
		locations = gymManager.readAllGyms();
		
		// If readAllGyms returns null, adapter stays null: the list shows nothing and the done
		// button does nothing.
		if(locations != null){
			
			// Distances are computed only when both coordinates are nonzero. A device exactly on
			// the equator or the prime meridian therefore takes the else branch.
			if(deviceLatitude != 0 && deviceLongitude != 0){
				// Each gym gets its distance from the device, with the locale's country code
				// passed along, before the list is sorted on those distances.
				for(Gym gym : locations)
					Utilities.setGymDistance(gym, deviceLatitude, deviceLongitude, getResources().getConfiguration().locale.getCountry());
				
				Utilities.sortListByDistance(locations);
			} else {
				// Without a position, every distance is reset to 0 and the list keeps the order
				// readAllGyms returned.
				for(Gym gym : locations)
					gym.setDistance(0);
			}

			adapter = new MyScheduleLocationsAdapter(getActivity(), R.id.myschedule_locations_item_name, locations, previousSelection);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.dialog_myschedule_choice_list, container, false);
		
		v.setBackgroundColor(Utilities.getSecondaryColor());
		
		locationsView = (ListView) v.findViewById(R.id.myschedule_list);
		locationsView.setAdapter(adapter);
		
		MiGymButton doneButton = (MiGymButton) v.findViewById(R.id.myschedule_list_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Covers the case where onCreate built no adapter because no gyms were read.
				if(adapter == null)
					return;
				List<Gym> selectedLocations = adapter.getSelectedLocations();
				List<Gym> removedLocations = adapter.getRemovedLocations();
				
				// Example: unchecking the only checked gym gives an empty selection and a one-item
				// removed list, so locationsCleared is called with that gym.
				if(selectedLocations.size() > 0){
					listener.locationsChosen(selectedLocations, removedLocations);
				} else {
					listener.locationsCleared(removedLocations);
				}
			}
		});
		
		return v;
	}

	/**
	 * Anything that does not implement LocationsListener throws ClassCastException here.
	 */
	public void setLocationsListener(Object locationsListener) {
		this.listener = (LocationsListener)locationsListener;
	}
	
	public interface LocationsListener {
		public void locationsChosen(List<Gym> selectedLocations, List<Gym> removedLocations);
		public void locationsCleared(List<Gym> removedLocations);
	}

}
