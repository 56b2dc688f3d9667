/*
 * Abstract base for schedule list pages. onCreateView inflates the pull-to-refresh list, reads the
 * gym name and category from the fragment arguments into static fields, and shows a loading or
 * coming-soon text when the selected gym has no events. onViewCreated stores the category and
 * hands it to the subclass's loadAdapterWithData. Subclasses supply filtering and page indicators.
 * eventContainsSearchQuery merges booking data into an event and matches a query. AsynEventLoad
 * feeds events into the adapter with date separators, keyed on the shared
 * GymConstants.dateDefault.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.adapters.EventAdapter;
import com.syterel.com.android.migym.async.ReadSchedulesAsyncTask;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.migym.memberme.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseScheduleFragment extends SherlockFragment {

	/**
	 * Static, so all schedule fragments share one category; each onCreateView overwrites it with
	 * its own argument.
	 */
	protected static GymConstants.ScheduleCategory category;
	protected ImageButton myScheduleButton;
	protected EventAdapter eventadapter;
	public static String gymName = "";
	/**
	 * Argument keys callers must use in the bundle read by onCreateView.
	 */
	public static String getNameOfGym = "getNameOfGym", getGym = "getGym",
			getCategory = "getCategory";
	protected  PullToRefreshListView customList;
	protected boolean isFiltered = false;
	private GymConfig miGymConfig;
	FrameLayout comingSoonLayout;
	TextView textviewComingSoon;

	protected abstract void loadAdapterWithData(
			GymConstants.ScheduleCategory category);

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		this.setUserVisibleHint(true);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.schedule_listview, container, false);
		customList = (PullToRefreshListView) v
				.findViewById(R.id.List);
		customList.setBackgroundColor(Utilities.getBackgroundColor());
		v.findViewById(R.id.content_frame).setBackgroundColor(Utilities.getBackgroundColor());

		// The fragment must be created with arguments; getArguments() is dereferenced with no null
		// check.
		gymName = getArguments().getString(getNameOfGym);
		category = (GymConstants.ScheduleCategory) getArguments()
				.getSerializable(getCategory);
		
		List<Event> events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
			 comingSoonLayout = (FrameLayout) v.findViewById(R.id.coming_soon_layout_frame);
			 textviewComingSoon = (TextView) v.findViewById(R.id.textview_schedule_coming_soon);

			//Showing the Text if Schedules is empty
			if(events == null || events.size() == 0){
				if(ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING)
					textviewComingSoon.setText(R.string.placeholder_loading_text);
				else
					textviewComingSoon.setText(R.string.placeholder_text_coming_soon);
				textviewComingSoon.setVisibility(View.VISIBLE);
			}

		return v;
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);

	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	
		// The category is saved to preferences before the subclass loads data for it.
		Preferences.setselectedCategoryInPreference(getActivity(),category);
		// Load Data Based on selected categories
		loadAdapterWithData(category);

	}
	
	public  void showMyScheduleDialog() {
		// Any dialog already shown under the same tag is removed in the same transaction, so only
		// one stays open; the screen size in pixels is passed to the new dialog.
		FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
	    Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("MyScheduleDialogFragment");
	    if (prev != null) {ft.remove(prev);}
	    ft.addToBackStack(null);
	    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		int height = displayMetrics.heightPixels;
		int width = displayMetrics.widthPixels;
		// Create and show the dialog
		MyScheduleDialog newFragment = MyScheduleDialog.newInstance(width, height);
		newFragment.show(ft, "MyScheduleDialogFragment");
	}


	protected String getPageIndicatorString(int currentPage, int totalPages) {
		// The resource text serves only as an on/off switch; the shown text is always the fixed
		// English format. With currentPage 1 and totalPages 5 the result is "Schedule 2 of 5",
		// since pages are zero-based.
		String ret = getResources().getString(R.string.schedule_page_indicator_label);
		if (TextUtils.isEmpty(ret)) {
			ret = "";
		} else {
			ret = String.format("Schedule %s of %s", 
					String.valueOf(currentPage + 1), String.valueOf(totalPages));
		}
		return  ret;
	}

	/**
	 * Updating Page Indicator for PageView and it's not applicable for single page schedule
	 * @param currentPage -- Current Page
	 * @param paggingStatus -- Total pages in Pager
	 * 
	 */
	public abstract void updatePageIndicator(int currentPage, int paggingStatus);

	public void clearFilterText(){

	};

	public boolean isFiltered() {
		return isFiltered;
	}

	public void filterEvents(String query){
		filterEventsForQuery(query);;

	}

	public void unfilterEvent(){
		unfilterEvents();;

	}
	
	public abstract void unfilterEvents();
	public abstract void filterEventsForQuery(String query);

	public abstract void filterEventsExcludingQuery(String query);


	/**
	 * doInBackground only hands each event to publishProgress; all adapter changes happen on the
	 * UI thread.
	 */
	class AsynEventLoad extends AsyncTask<Void, Event, String> {

		private ArrayList<Event> scheduleDatas;

		public AsynEventLoad(ArrayList<Event> scheduleDatas) {
			super();
			this.scheduleDatas = scheduleDatas;
		}

		@Override
		protected String doInBackground(Void... params) {
			for (Event item : scheduleDatas) {
				publishProgress(item);
				
			}
			return null;
		}




		@Override
		protected void onProgressUpdate(final Event... item) {

			Activity activity = getActivity();
			// Skips updates once the fragment is detached from its activity.
			if (activity == null) {
				return;
			}
			activity.runOnUiThread(new Runnable() { 
				public void run() { 
					// Compares the first 10 characters of the start date, so it must be at least
					// that long. On a new day the event is added once as the header item and once
					// as a separator, then again as a row. A same-day event adds one row.
					// dateDefault is static and keeps its value across loads.
					if(!GymConstants.dateDefault.equalsIgnoreCase(item[0]
							.getStartDate().substring(0, 10))){
						GymConstants.dateDefault=item[0]
								.getStartDate().substring(0, 10);
						// Is_SUB_HEADER
						eventadapter.add(item[0]);
						// SUB_HEADER
						eventadapter.addSeparatorItem(item[0]);
					}

					eventadapter.add(item[0]); 

				} 
			});

		}

	}

	

	/**
	 * Side effect: when the class appears in GymConstants.listOfBookedClasses, the event's
	 * hide-full flag and free slots are overwritten with the booking data before matching.
	 */
	protected boolean eventContainsSearchQuery(Event event, String query) {
		// If the class is booked, update the
		// hide full session and slots available of the Event from booking
		// information.
		if (event.getCmsEventId() != null) {
			// populate the hide full session and available slots
			MindbodyReservationList bookedEvent = GymConstants.listOfBookedClasses
					.get(event.getCmsEventId());
			if (bookedEvent != null) {
				event.setHideFullSession(bookedEvent.isHideFullSession());
				event.setSlotsAvailable(bookedEvent.getSlotsAvailable());
			}
		}
		// An empty query matches every event not hidden as full. Otherwise the lower-cased query
		// is searched in the description, instructor and class name; for example "yoga" matches
		// "Power Yoga". Hidden full events never match.
		if (TextUtils.isEmpty(query) &&  !isEventUnderHideFullSessionsCategory(event)) {
			return true;
		} else {
			String sQuery = query.toLowerCase();
			String eventDescription = event.getClassDescription()
					.toLowerCase();
			String instructorName = event.getInstructorName().toLowerCase();
			String className = event.getClassName()
					.toLowerCase();

			if ((eventDescription.contains(sQuery) || instructorName
					.contains(sQuery) || className.contains(sQuery)) && !isEventUnderHideFullSessionsCategory(event)) {
				return true;
			}
		}
		return false;
	}
	
	private boolean isEventUnderHideFullSessionsCategory(Event event ) {
		boolean isInHideFullSessions = false;
		// Hidden only when the hide flag is set and no slots remain, so 0 or negative slots count
		// as full.
		if (event.isHideFullSession() && event.getSlotsAvailable() <= 0) {
			isInHideFullSessions = true;
		}
		return  isInHideFullSessions;
	}

}
