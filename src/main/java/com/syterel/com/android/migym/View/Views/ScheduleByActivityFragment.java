/*
 * A schedule page that groups the gym's events by category in an expandable list.
 * buildEventMapForQuery fills mGroups and mEventMap from two overridable hooks, readGroupNames and
 * readEventsForGroup, and updateGroupAdapter then shows a loading or coming-soon text, an empty
 * list or the sorted groups. Each filter method runs that same pair of calls with a query or
 * exclusion. onCreateView must run first because it sets selectedGym and category from the
 * arguments, and the page assumes its host is a SchedulesActivity.
 */
package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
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

/**
 * Shows the gym's events in an expandable list with one group per activity (the event's
 * category), sorted by name. The arguments carry the gym under getGym and the category under
 * getCategory.
 */
public class ScheduleByActivityFragment extends BaseScheduleFragment {

    TextView textviewComingSoon;
    private ExpandableListView elistview;
    /**
     * Group names in the order they were built; updateGroupAdapter sorts them in place before
     * showing them.
     */
    private List<String> mGroups;
    /**
     * Each kept group name maps to its non-empty event list; the keys are always the same names as
     * mGroups.
     */
    private Map<String, List<Event>> mEventMap;
    private ScheduleExpandableListAdapter groupAdapter;
    protected Gym selectedGym;
    private LayoutInflater minflater;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        minflater = inflater;
        View v = minflater.inflate(R.layout.schedule_expandablelistview, container, false);

        // The theme text color is used for the placeholder text and also as the group divider
        // color.
        int appTextColor = GymConfig.getInstance().getTheme_text_color();

        textviewComingSoon = (TextView) v.findViewById(R.id.textview_schedule_coming_soon);
        textviewComingSoon.setTextColor(appTextColor);
        elistview = (ExpandableListView) v.findViewById(R.id.List);
        elistview.setBackgroundColor(Utilities.getBackgroundColor());
        // Children get no divider, while groups are separated by 5-pixel lines in the text color.
        elistview.setChildDivider(new ColorDrawable(Color.TRANSPARENT));
        elistview.setDivider(new ColorDrawable(appTextColor));
        elistview.setDividerHeight(5);

        v.findViewById(R.id.content_frame).setBackgroundColor(Utilities.getBackgroundColor());

        selectedGym = (Gym) getArguments().getSerializable(getGym);
        // Read by BaseScheduleFragment.onViewCreated, which stores it and loads the list.
        category = (GymConstants.ScheduleCategory) getArguments().getSerializable(getCategory);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Map<String, String> params = new HashMap<String, String>();
        // The location parameter is sent only for an aggregate app with GYM_NAME set; otherwise
        // the event is logged with an empty map.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent(getFlurryEventName(), params);
    }

    /**
     * Subclasses override this to log their own event name.
     */
    protected String getFlurryEventName() {
        return "View schedule screen by activity";
    }

    @Override
    public void updatePageIndicator(int currentPage, int totalPages) {
        // The page label is shown by SchedulesActivity.
    }

    /**
     * Names of the groups: the gym's activities. An event without a category is in "Others". When
     * the gym's activities have not been read yet, its events are read first.
     */
    protected List<String> readGroupNames() throws Exception {
        GymManager gymManager = GymManager.getInstance(getActivity());
        List<String> activities = gymManager.getCategories(selectedGym);
        // Null means the categories have not been read yet; after readEventsForGym it may still be
        // null, which buildEventMapForQuery treats as no groups.
        if (activities == null) {
            gymManager.readEventsForGym(selectedGym);
            activities = gymManager.getCategories(selectedGym);
        }
        return activities;
    }

    /**
     * Events of one group.
     */
    protected List<Event> readEventsForGroup(String groupName) {
        return GymManager.getInstance(getActivity()).getEventsByCategory(selectedGym, groupName);
    }

    @Override
    protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {
        // Rebuilds with the empty query and no exclusion, the same call unfilterEvents makes.
        buildEventMapForQuery("", false);
        updateGroupAdapter();
    }

    protected void updateGroupAdapter() {
        // Emptiness is judged on all of the selected gym's events, not on the filtered groups.
        List<Event> events = GymManager.getInstance(getActivity()).getSelectedGym().getAllEvents();
        if (events == null || events.size() == 0) {
            // The cast assumes the current activity is a SchedulesActivity.
            SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
            schedulesActivity.disableToolbarItems();
            textviewComingSoon.setVisibility(View.VISIBLE);
            // While the schedule read is still running the text says loading instead of coming
            // soon.
            if (ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING) {
                textviewComingSoon.setText(R.string.placeholder_loading_text);
            } else {
                textviewComingSoon.setText(R.string.placeholder_text_coming_soon);
            }
            elistview.setVisibility(View.GONE);
        } else if (mGroups == null || mGroups.size() <= 0) {
            // A filter matched nothing: the list is hidden without the coming-soon text.
            elistview.setVisibility(View.GONE);
        } else {
            SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
            // The jump-to-date tool only works on by-date pages.
            schedulesActivity.enableToolbar(false);
            textviewComingSoon.setVisibility(View.GONE);
            elistview.setVisibility(View.VISIBLE);
            // String order is case-sensitive, so "Yoga" sorts before "aqua".
            Collections.sort(mGroups);
            // A new adapter is built on every update from the current groups and map.
            groupAdapter = new ScheduleExpandableListAdapter(this, mGroups, mEventMap, selectedGym.getName());
            groupAdapter.setInflater(minflater, getActivity());
            elistview.setAdapter(groupAdapter);
        }
    }

    /**
     * Rebuilds the groups with the events that match the query (or, when excluding, whose class
     * name does not contain it). Groups left without events are dropped.
     */
    protected void buildEventMapForQuery(String query, boolean isExcluding) {
        // Both collections are replaced before the try, so a failure leaves them empty rather than
        // stale, and updateGroupAdapter then hides the list.
        mGroups = new ArrayList<String>();
        mEventMap = new LinkedHashMap<String, List<Event>>();
        try {
            List<String> groupNames = readGroupNames();
            if (groupNames == null) {
                return;
            }
            for (String groupName : groupNames) {
                List<Event> filteredEvents = new ArrayList<Event>();
                for (Event e : readEventsForGroup(groupName)) {
                    // Exclusion is a case-sensitive check on the class name: with the query
                    // "Spin", a "Spin Class" event is left out and a "spin class" event is kept.
                    boolean matches = isExcluding ? !e.getClassName().contains(query) : eventContainsSearchQuery(e, query);
                    if (matches) {
                        filteredEvents.add(e);
                    }
                }
                // Groups without a matching event are skipped, which keeps mGroups and the map
                // keys in step.
                if (filteredEvents.size() > 0) {
                    mEventMap.put(groupName, filteredEvents);
                    mGroups.add(groupName);
                }
            }
        } catch (Exception e) {
            // String.valueOf turns a null message into "null" so the log call always gets text.
            Crashlytics.log(Log.ERROR, "ScheduleByActivityFragment buildEventMapForQuery", String.valueOf(e.getMessage()));
        }
    }

    @Override
    public void filterEventsForQuery(String query) {
        // isFiltered is set before the rebuild.
        isFiltered = true;
        buildEventMapForQuery(query, false);
        updateGroupAdapter();
        checkForResults(query);
    }

    @Override
    public void filterEventsExcludingQuery(String query) {
        // Exclusion neither sets isFiltered nor checks for results, so an empty outcome raises no
        // alert.
        buildEventMapForQuery(query, true);
        updateGroupAdapter();
    }

    @Override
    public void unfilterEvents() {
        clearFilterText();
        isFiltered = false;
        buildEventMapForQuery("", false);
        updateGroupAdapter();
    }

    /**
     * With no match, an alert names the query and the list goes back to unfiltered.
     */
    private void checkForResults(String query) {
        // After a rebuild mGroups is never null; it is empty when no group matched the query.
        if (mGroups != null && mGroups.size() < 1) {
            String message = getString(R.string.schedule_filter_none_message);
            ((BaseSherlockActivity) getActivity()).showAlertDialog(query, message, null, null);
            // The alert uses the query as its title, and the list is then reset to the unfiltered
            // schedule.
            unfilterEvents();
        }
    }
}
