/*
 * Shows the selected gym's schedule as an expandable list with one group per instructor and that
 * instructor's events as its children. onCreateView takes the gym, gym name and category from the
 * fragment arguments; onViewCreated saves the category to preferences and builds the data. A build
 * fills two fields, the instructor list and a map from instructor to events, which
 * updateCategoryAdapter sorts and hands to a new ScheduleExpandableListAdapter. The search,
 * exclusion and clear filters each rebuild both fields from the gym and redraw, and a search that
 * leaves no instructors falls back to the full list.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.adapters.ScheduleExpandableListAdapter;
import com.syterel.com.android.migym.async.ReadSchedulesAsyncTask;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ScheduleByInstructorFragment extends BaseScheduleFragment {

    /**
     * This field hides the base class's textviewComingSoon, so code in this class works on the
     * view found in onCreateView.
     */
    TextView textviewComingSoon;
    private ExpandableListView elistview;
    /**
     * Instructor names to show; each build replaces it with only the instructors that kept at
     * least one event, and it is sorted in place before display.
     */
    private List<String> mInstructors;
    /**
     * Events per instructor under the current filter, kept in insertion order.
     */
    private Map<String, List<Event>> mEventMap;
    private ScheduleExpandableListAdapter instructorAdapter;
    private Gym selectedGym;
    private GymConfig gymConfig;
    private LayoutInflater minflater;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Kept so that updateCategoryAdapter can pass it to each new adapter.
        minflater = inflater;
        View v = minflater.inflate(R.layout.schedule_expandablelistview, container, false);

        gymConfig = GymConfig.getInstance();
        int appTextColor = gymConfig.getTheme_text_color();

        textviewComingSoon = (TextView) v.findViewById(R.id.textview_schedule_coming_soon);
        textviewComingSoon.setTextColor(appTextColor);
        elistview = (ExpandableListView) v.findViewById(R.id.List);
        //Set the transparent drawable
        elistview.setBackgroundColor(Utilities.getBackgroundColor());
        // Children get no divider, while groups are separated by 5-pixel bars in the theme text
        // color.
        elistview.setChildDivider(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        elistview.setDivider(new ColorDrawable(appTextColor));
        elistview.setDivider(new ColorDrawable(appTextColor));
        elistview.setDividerHeight(5);

        v.findViewById(R.id.content_frame).setBackgroundColor(Utilities.getBackgroundColor());

        // The arguments must hold the gym, its name and the category; the gym supplies the
        // instructor lists and the name handed to the adapter.
        selectedGym = (Gym) getArguments().getSerializable(getGym);
        gymName = getArguments().getString(BaseScheduleFragment.getNameOfGym);
        gymName = getArguments().getString(BaseScheduleFragment.getNameOfGym);
        category = (GymConstants.ScheduleCategory) getArguments().getSerializable(BaseScheduleFragment.getCategory);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        GymConstants.ScheduleCategory category = (GymConstants.ScheduleCategory) getArguments().getSerializable(BaseScheduleFragment
                .getCategory);
        // The category is stored in preferences before loading; the load itself does not use it.
        Preferences.setselectedCategoryInPreference(getActivity(), category);
        loadAdapterWithData(category);
        Log.d("TEST>>>>>>", "TEST>>>>>>>ONVIEWCR SCHDATEFRGMNT");

    }

    @Override
    public void onStart() {
        super.onStart();

        Map<String, String> params = new HashMap<String, String>();
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("View schedule screen by instructor", params);
    }

    @Override
    public void updatePageIndicator(int currentPage, int totalPages) {
        // Don't need page indication on by instructor view.
    }

    @Override
    protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {

        // The category is ignored: every category builds the full instructor map from the empty
        // query.
        this.buildEventMap();
        updateCategoryAdapter();

    }

    protected void updateCategoryAdapter() {
        // Emptiness is judged from GymManager's selected gym, while the groups come from
        // selectedGym taken from the arguments.
        List<Event> events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
        if (events == null || events.size() == 0) {
            SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
            schedulesActivity.disableToolbarItems();
            // Set the visibility of the coming soon text view
            textviewComingSoon.setVisibility(View.VISIBLE);
            //Setting text
            if (ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING) {
                textviewComingSoon.setText(R.string.placeholder_loading_text);
            } else {
                textviewComingSoon.setText(R.string.placeholder_text_coming_soon);

            }

            //Hide the list
            elistview.setVisibility(View.GONE);
        } else {
            // With events but no instructors, only the list is hidden; the coming-soon text and
            // the toolbar keep their earlier state.
            if (mInstructors == null || mInstructors.size() <= 0) {
                elistview.setVisibility(View.GONE);
            } else {
                SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
                schedulesActivity.enableToolbar(false);
                textviewComingSoon.setVisibility(View.GONE);
                elistview.setVisibility(View.VISIBLE);
                // Names are sorted alphabetically and case-sensitively in place before a new
                // adapter is built on the list and the map.
                Collections.sort(mInstructors);
                instructorAdapter = new ScheduleExpandableListAdapter(this, mInstructors, mEventMap,
                        selectedGym.getName());

                instructorAdapter.setInflater(minflater, getActivity());

                elistview.setAdapter(instructorAdapter);

            }

        }
    }

    /**
     * Takes the gym's instructor names, reading the gym's events first if none are cached, and
     * keeps each instructor with at least one event that eventContainsSearchQuery accepts. Any
     * exception is only logged, leaving the fields as far as the build got; if the gym still has
     * no instructor list, mInstructors stays null with an empty map.
     */
    protected void buildEventMapForQuery(String query) {
        try {
            mInstructors = new ArrayList<String>();
            mInstructors = selectedGym.getEventsByInstructor();
            mEventMap = new LinkedHashMap<String, List<Event>>();
            if (mInstructors == null) {
                GymManager.getInstance(getActivity()).readEventsForGym(selectedGym);

                mInstructors = selectedGym.getEventsByInstructor();
            }
            List<String> matches = new ArrayList<String>();
            List<String> instructorSubset = new ArrayList<String>();
            if (mInstructors != null && mInstructors.size() > 0) {
                for (String instructor : mInstructors) {
                    List<Event> eventsByInstructor = GymManager.getInstance(getActivity())
                            .getEventsByInstructor
                                    (selectedGym, instructor);
                    List<Event> filteredEvents = new ArrayList<Event>();
                    for (Event e : eventsByInstructor) {
                        if (this.eventContainsSearchQuery(e, query)) {
                            filteredEvents.add(e);
                        }
                    }
                    if (filteredEvents.size() > 0) {
                        mEventMap.put(instructor, filteredEvents);
                        instructorSubset.add(instructor);
                    }
                }
                // If there are matches, use that instead of the copy of the entire list
                mInstructors = instructorSubset;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e
                    .getMessage());
        }
    }

    /**
     * Same build as buildEventMapForQuery, except that an event is kept when its class name does
     * not contain the query, compared case-sensitively.
     */
    protected void buildEventMapExcludingClassQuery(String query) {
        try {
            mInstructors = new ArrayList<String>();
            mInstructors = selectedGym.getEventsByInstructor();
            mEventMap = new LinkedHashMap<String, List<Event>>();
            if (mInstructors == null) {
                GymManager.getInstance(getActivity()).readEventsForGym(selectedGym);

                mInstructors = selectedGym.getEventsByInstructor();
            }
            List<String> matches = new ArrayList<String>();
            List<String> instructorSubset = new ArrayList<String>();
            if (mInstructors != null && mInstructors.size() > 0) {
                for (String instructor : mInstructors) {
                    List<Event> eventsByInstructor = GymManager.getInstance(getActivity())
                            .getEventsByInstructor
                                    (selectedGym, instructor);
                    List<Event> filteredEvents = new ArrayList<Event>();
                    for (Event e : eventsByInstructor) {
                        if (!e.getClassName().contains(query)) {
                            filteredEvents.add(e);
                        }
                    }
                    if (filteredEvents.size() > 0) {
                        mEventMap.put(instructor, filteredEvents);
                        instructorSubset.add(instructor);
                    }
                }
                // If there are matches, use that instead of the copy of the entire list
                mInstructors = instructorSubset;
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "loadAdapterWithData ScheduleByActivityFragment loadAdapterWithData", e
                    .getMessage());
        }
    }

    protected void buildEventMap() {
        buildEventMapForQuery("");
    }

    @Override
    public void filterEventsForQuery(String query) {
        // A search that leaves no instructors shows an alert and restores the unfiltered list
        // through checkForResults.
        isFiltered = true;
        this.buildEventMapForQuery(query);
        updateCategoryAdapter();
        checkForResults(query);
    }

    @Override
    public void filterEventsExcludingQuery(String query) {
        // Exclusion sets no filtered flag and never falls back, so excluding every class leaves
        // the list hidden.
        this.buildEventMapExcludingClassQuery(query);
        updateCategoryAdapter();
    }

    @Override
    public void unfilterEvents() {
        clearFilterText();
        isFiltered = false;
        this.buildEventMap();
        updateCategoryAdapter();
    }

    /**
     * Groups streamed events by instructor: when the instructor name changes, compared
     * case-insensitively, the event is added, marked as a separator and added again, so events
     * must arrive ordered by instructor to get one header each.
     */
    class AsynEventLoadInstructor extends AsynEventLoad {
        String instructor;

        public AsynEventLoadInstructor(ArrayList<Event> scheduleDatas) {
            super(scheduleDatas);
        }

        @Override
        protected void onProgressUpdate(Event... item) {

            if (instructor == null || !item[0].getInstructorName().equalsIgnoreCase(instructor)) {
                instructor = item[0].getInstructorName();
                eventadapter.add(item[0]);
                eventadapter.addSeparatorItem(item[0]);
            }
            eventadapter.add(item[0]);
        }
    }

    private void checkForResults(String query) {
        // A null list, as left by a build that found no instructors, shows no alert; only an empty
        // one does.
        if (mInstructors != null && mInstructors.size() < 1) {
            String message = getString(R.string.schedule_filter_none_message);
            ((BaseSherlockActivity) getActivity()).showAlertDialog(query, message, null, null);
            unfilterEvents();
        }
    }

}
