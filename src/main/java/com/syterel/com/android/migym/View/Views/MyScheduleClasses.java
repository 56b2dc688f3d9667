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

/**
 * My Schedule step that chooses the classes to follow, among the classes of the locations chosen
 * in MyScheduleDialog.
 */
public class MyScheduleClasses extends Fragment {

	public static final String TAG = "tagMyScheduleClasses";
	private ListView classesView;
	private MultiSelectAdapter adapter;

	private static final String EXTRA_SELECTED_CLASSES = "selectedClassNames";

	private List<String> classes;
	private ClassesListener listener;

	/**
	 * The selected names travel in the arguments bundle, so they are still there when the system
	 * re-creates the fragment.
	 */
	public static MyScheduleClasses newInstance(ArrayList<String> selectedClasses) {

		MyScheduleClasses fragment = new MyScheduleClasses();

		Bundle args = new Bundle();
		args.putStringArrayList(EXTRA_SELECTED_CLASSES, selectedClasses);
		fragment.setArguments(args);

		return fragment;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ArrayList<String> previousSelected = getArguments().getStringArrayList(EXTRA_SELECTED_CLASSES);

		GymManager gymManager = GymManager.getInstance(getActivity());
		// This fragment must be a child of MyScheduleDialog; class names are read only for the
		// locations chosen there.
		classes = gymManager.readClassNamesForGyms(((MyScheduleDialog) getParentFragment()).getChosenLocations());

		adapter = new MultiSelectAdapter(getActivity(), R.id.list_item_single_label, classes, previousSelected);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_myschedule_choice_list, container, false);

		v.setBackgroundColor(Utilities.getSecondaryColor());

		classesView = (ListView) v.findViewById(R.id.myschedule_list);
		classesView.setAdapter(adapter);

		MiGymButton doneButton = (MiGymButton) v.findViewById(R.id.myschedule_list_done_button);
		doneButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<String> selectedClasses = adapter.getSelectedRows();

				// setClassesListener must have been called before Done is tapped.
				listener.classesChosen(selectedClasses);
			}
		});

		return v;
	}

	/**
	 * Takes Object so a host can pass itself. It must implement ClassesListener, or the cast
	 * throws ClassCastException.
	 */
	public void setClassesListener(Object classesListener) {
		this.listener = (ClassesListener) classesListener;
	}

	public interface ClassesListener {
		public void classesChosen(List<String> selectedClasses);
	}
}
