/*
 * Shows the instructor names for the gyms chosen in the parent MyScheduleDialog as a multi-select
 * list, with earlier choices already checked, and passes the checked names to an
 * InstructorsListener when the done button is tapped. newInstance puts the previous selection in
 * the arguments bundle. onCreate loads the names and builds the adapter, and onCreateView binds
 * that adapter to the list. The fragment must be a child of MyScheduleDialog, and
 * setInstructorsListener must be called before the done button is used.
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
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.adapters.MultiSelectAdapter;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class MyScheduleInstructors extends Fragment {
	
	public static final String TAG = "tagMyScheduleInstructors";
	private ListView instructorsView;
	private MultiSelectAdapter adapter;
	
	private static final String EXTRA_SELECTED_INSTRUCTORS = "selectedInstructorNames";

	private List<String> instructors;
	private InstructorsListener listener;
	
	public static MyScheduleInstructors newInstance(ArrayList<String> selectedInstructors) {
		
		MyScheduleInstructors fragment = new MyScheduleInstructors();
		
		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_SELECTED_INSTRUCTORS, selectedInstructors);
		fragment.setArguments(args);
		
		return fragment;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Whatever newInstance stored, including null, goes straight to the adapter as the
		// pre-checked set.
		ArrayList<String> previousSelected = getArguments().getStringArrayList(EXTRA_SELECTED_INSTRUCTORS);
		
		GymManager gymManager = GymManager.getInstance(getActivity());
		// The cast throws ClassCastException if the parent fragment is not a MyScheduleDialog. The
		// names are limited to the locations picked in that dialog.
		instructors = gymManager.readInstructorNamesForGyms(((MyScheduleDialog)getParentFragment()).getChosenLocations());
		
		adapter = new MultiSelectAdapter(getActivity(), R.id.list_item_single_label, instructors, previousSelected);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.dialog_myschedule_choice_list, container, false);
		
		v.setBackgroundColor(Utilities.getSecondaryColor());
		
		instructorsView = (ListView) v.findViewById(R.id.myschedule_list);
		instructorsView.setAdapter(adapter);
		
		MiGymButton doneButton = (MiGymButton) v.findViewById(R.id.myschedule_list_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked rows are read at tap time, so the listener gets the selection as it
				// stands at that moment.
				List<String> selectedInstructors = adapter.getSelectedRows();
				
				listener.instructorsChosen(selectedInstructors);
			}
		});
		
		return v;
	}

	/**
	 * Takes an Object so a host can pass itself in. Anything that does not implement
	 * InstructorsListener throws ClassCastException here, not later when done is tapped.
	 */
	public void setInstructorsListener(Object instructorsListener) {
		this.listener = (InstructorsListener)instructorsListener;
	}
	
	public interface InstructorsListener {
		public void instructorsChosen(List<String> selectedInstructors);
	}
}
