/*
 * Shows a gym's schedule as one list grouped by day, built from all of the selected gym's events,
 * the user's own schedule or one subcategory, depending on the category passed to
 * loadAdapterWithData. Each load attaches an EventByDateAdapter to the pull-to-refresh list and
 * then fills it through loadEventsForQuery or loadEventsExcludingQuery, which insert a separator
 * row whenever the ten-character day prefix of an event's start date changes. Filtering rebuilds
 * the adapter from the cached events field rather than reloading data, and a search with no result
 * falls back to the unfiltered list. After resume or refresh, a delayed task scrolls the list to
 * the first event still to come.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.AsyncDownload;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.MigymException;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.adapters.EventByDateAdapter;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ScheduleByDateFragment extends BaseScheduleFragment {
    /**
     * Argument key whose value names the subcategory that loadCategoricalSchedule asks GymManager
     * for.
     */
    public static String KEY_PARENT_CATEGORY = "subcategoryParent";
    /**
     * One background thread shared by every instance of this fragment; it only times the delay in
     * scrollToCurrentDate, and the scroll itself is handed back to the UI thread.
     */
    private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
    /**
     * Events from the most recent load; the filter methods rebuild the list from this cache, so a
     * load must have filled it before any filter call can show rows.
     */
    public ArrayList<Event> events = null;
    /**
     * Hosting activity, cleared in onPause and restored in onResume or lazily by getInstance; the
     * delayed scroll and the offline branch of refreshDatabase test it for null.
     */
    private Context instance;
    private GymManager gymManager;
    private GymConfig gymConfig;
    /**
     * Set to true only by the My Schedule load and never reset here, so every later filter adapter
     * of this instance keeps showing locations.
     */
    private boolean shouldDisplayLocations = false;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        setUserVisibleHint(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Context and singletons are captured before the base class builds the view, so they are
        // set for any load that follows.
        instance = getActivity();
        gymManager = GymManager.getInstance(instance);
        gymConfig = GymConfig.getInstance();
        View v = super.onCreateView(inflater, container, savedInstanceState);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();

        Map<String, String> params = new HashMap<String, String>();
        // The location parameter is sent only for the aggregate app and only when a gym name is
        // known; otherwise the event is logged with an empty map.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.GYM_NAME != null) {
            params.put("location", GymConstants.GYM_NAME);
        }
        FlurryAgent.logEvent("View schedule screen by date", params);
    }

    @Override
    public void onPause() {
        super.onPause();
        // With the context gone, a scroll task that fires while the fragment is paused does
        // nothing.
        this.instance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        instance = getActivity();
        Log.d("TEST>>>>>>", "TEST>>>>>>>onResume");
        // Every resume moves the list back to upcoming events once the 800 ms delay has passed.
        scrollToCurrentDate();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void updatePageIndicator(int currentPage, int totalPages) {
        // Don't need page indication on by date view.
    }

    /**
     * Waits 800 ms on the shared worker thread, then, if the fragment has not been paused in the
     * meantime, scrolls on the UI thread to the first event after the current time.
     */
    public void scrollToCurrentDate() {
        Runnable task = new Runnable() {
            public void run() {
                // Scroll on the UI thread after a short delay
                if (instance != null) {
                    ((Activity) instance).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            smoothScrollToDate(new Date());
                        }
                    });
                }
            }
        };
        worker.schedule(task, 800, TimeUnit.MILLISECONDS);
    }

    @Override
    protected void loadAdapterWithData(GymConstants.ScheduleCategory category) {
        // Only these three categories attach an adapter; any other category leaves the previous
        // adapter and events in place, while the refresh listener and the fill below run in every
        // case.
        if (category == GymConstants.ScheduleCategory.BY_DATE) {
            loadByDateSchedule();
        } else if (category == GymConstants.ScheduleCategory.MY_SCHEDULE) {
            loadMyScheduleList();
        } else if (category == GymConstants.ScheduleCategory.SUBCATEGORY) {
            loadCategoricalSchedule();
        }
        customList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Your code to refresh the list contents goes here
                refreshDatabase();
                // The scroll is queued as soon as the download has been started, not after it
                // finishes, so it uses the list as it stands when the 800 ms delay ends.
                scrollToCurrentDate();
            }
        });
        // Fills the adapter attached above from events; with no events this shows the coming-soon
        // view and the failure is only logged to Crashlytics.
        catchBlankScheduleEventException();
    }

    private void loadByDateSchedule() {
        // The cast requires getAllEvents to return an ArrayList, and the removal below works on
        // the very list object returned here.
        events = (ArrayList<Event>) gymManager.getSelectedGym().getAllEvents();
        if (events != null && events.size() > 0) {
            // For one app build, identified by its app_name string, events in two named categories
            // are dropped before display.
            if (getResources().getString(R.string.app_name).equalsIgnoreCase("Y of Metro Chi")) {
                for (int i = 0; i < events.size(); i++) {
                    if (events.get(i).getCategoryName().equalsIgnoreCase("Open Gym") || events.get(i).getCategoryName().equalsIgnoreCase("Open Lap/Swim")) {
                        // Stepping i back after a removal keeps the element that shifted into slot
                        // i from being skipped; removing index 2 of five moves the old index 3 to
                        // 2, and the loop checks index 2 again.
                        events.remove(i);
                        i--;
                        continue;
                    }
                    // An empty adapter is attached for each kept event in this loop; the fill step
                    // writes into whichever one was attached last.
                    eventadapter = new EventByDateAdapter(getInstance(), R.layout
                            .schedule_list_item_by_date, new ArrayList<Event>(), gymName, false);
                    customList.setAdapter(eventadapter);
                }
            } else {
                eventadapter = new EventByDateAdapter(getInstance(), R.layout
                        .schedule_list_item_by_date, new ArrayList<Event>(), gymName, false);
                customList.setAdapter(eventadapter);
            }
        }
    }

    /**
     * Returns without scrolling unless the current adapter is an EventByDateAdapter. The search
     * stops at the first match; if nothing matches, position stays 0 and the list scrolls to its
     * top.
     */
    public void smoothScrollToDate(Date date) {
        if (eventadapter instanceof EventByDateAdapter) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
            long dateInMilliSecond = new Date().getTime();
            int position = 0;
            for (int index = 0, total = eventadapter.getCount(); index < total; index++) {
                Event event = eventadapter.getItem(index);
                // When date is today, the target is the first row whose start time is later than
                // now; with rows at 9:00, 11:00 and 14:00 and a current time of 10:30, index 1 is
                // chosen. This branch does not check the row's view type.
                if (fmt.format(date).equals(fmt.format(new Date()))) {
                    if (dateInMilliSecond - event.getStartingDate().getTime() < 0) {
                        position = index;
                        break;
                    }
                } else {
                    // For any other day only rows of view type 0 count, and the first one starting
                    // on that calendar day or later is chosen.
                    if (eventadapter.getItemViewType(index) == 0 && (fmt.format(date)
                            .equals(fmt.format(event.getStartingDate())) ||
                            event.getStartingDate().after(date))) {
                        position = index;
                        break;
                    }
                }
            }
            AbsListView listView = customList.getRefreshableView();
            if (listView != null) {
                // Scrolls to one row past the index found, flush with the top, over 200 ms.
                smoothScrollToPositionFromTopWithBugWorkAround(listView, position + 1, 0, 200);
            }
        }
    }

    /**
     * Starts the scroll, then, the next time the list goes idle, unregisters its listener and
     * issues the same scroll once more, so a scroll that stopped away from its target gets a
     * second pass. Any scroll listener the list already had is replaced.
     */
    private void smoothScrollToPositionFromTopWithBugWorkAround(final AbsListView listView, final
    int position, final int offset,
                                                                final int duration) {
        listView.smoothScrollToPositionFromTop(position, offset, duration);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    listView.setOnScrollListener(null);
                    listView.smoothScrollToPositionFromTop(position, offset, duration);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int
                    visibleItemCount, int totalItemCount) {
            }
        });

    }

    private void loadMyScheduleList() {
        shouldDisplayLocations = true;
        // The cast requires readEventsForMySchedule to return an ArrayList.
        events = (ArrayList<Event>) gymManager.readEventsForMySchedule();
        if (events != null && events.size() > 0) {
            eventadapter = new EventByDateAdapter(getInstance(), R.layout
                    .schedule_list_item_by_date, new ArrayList<Event>(), gymName, shouldDisplayLocations);
            customList.setAdapter(eventadapter);
        }
    }

    private void loadCategoricalSchedule() {
        // For this category the arguments bundle must exist and carry KEY_PARENT_CATEGORY; a
        // missing bundle throws here.
        String categoryName = getArguments().getString(KEY_PARENT_CATEGORY);
        events = gymManager.getEventsByCategory(gymManager.getSelectedGym(),
                categoryName);
        if (events != null && events.size() > 0) {
            eventadapter = new EventByDateAdapter(getInstance(), R.layout
                    .schedule_list_item_by_date, new ArrayList<Event>(), gymName, false);
            customList.setAdapter(eventadapter);
        }
    }

    private void loadEvents() throws MigymException {

        // The unfiltered load sends the empty query through the same matcher that the search
        // filter uses.
        loadEventsForQuery("");
    }

    /**
     * Adds every event whose class name does not contain the query; the match is case-sensitive.
     * Day grouping keys on the first ten characters of the start date, compared with the static
     * GymConstants.dateDefault. That value is reset at the start of each load, so events must
     * arrive ordered by start date to get one separator per day. With no events, the coming-soon
     * view is shown and the exception is thrown; callers only log it.
     */
    private void loadEventsExcludingQuery(String query) throws MigymException {
        if (events != null && events.size() > 0) {
            ((SchedulesActivity) Utilities.currentActivity).enableToolbar(true);
            GymConstants.dateDefault = "";
            for (Event item : events) {
                if (!item.getClassName().contains(query)) {
                    if (!GymConstants.dateDefault.equalsIgnoreCase(item.getStartDate().substring(0, 10))) {
                        GymConstants.dateDefault = item.getStartDate().substring(0, 10);
                        eventadapter.add(item);
                        eventadapter.addSeparatorItem(item);
                    }
                    eventadapter.add(item);
                }
            }
        } else {
            // Disable the filter images
            SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
            schedulesActivity.disableToolbarItems();

            //Change the text background color
            comingSoonLayout.setBackgroundColor(Utilities.getBackgroundColor());
            //Text visibility
            comingSoonLayout.setVisibility(View.VISIBLE);
            // Set the visibility of the coming soon text view
            textviewComingSoon.setVisibility(View.VISIBLE);
            //Text color
            textviewComingSoon.setTextColor(GymConfig.getInstance().getTheme_text_color());

            //Hide the list
            customList.setVisibility(View.GONE);
            throw new MigymException("Events are not loaded");
        }
    }

    /**
     * Uses the same day grouping as loadEventsExcludingQuery, but keeps the events that
     * eventContainsSearchQuery accepts. On each new day the event is added, marked as a separator
     * and added again, so the day's first event supplies both the separator row and its own row;
     * substring(0, 10) needs start dates at least ten characters long.
     */
    private void loadEventsForQuery(String query) throws MigymException {
        if (events != null && events.size() > 0) {
            ((SchedulesActivity) Utilities.currentActivity).enableToolbar(true);
            // dateDefault is a static field shared with other code, so clearing it here makes the
            // first kept event always open a new day.
            GymConstants.dateDefault = "";
            for (Event item : events) {
                if (this.eventContainsSearchQuery(item, query)) {
                    if (!GymConstants.dateDefault.equalsIgnoreCase(item.getStartDate().substring(0, 10))) {
                        GymConstants.dateDefault = item.getStartDate().substring(0, 10);
                        eventadapter.add(item);
                        eventadapter.addSeparatorItem(item);
                    }
                    eventadapter.add(item);
                } else {
                    // Rejected events are taken out of the adapter rather than just skipped.
                    eventadapter.remove(item);
                }
            }
        } else {
            // Disable the filter images
            SchedulesActivity schedulesActivity = (SchedulesActivity) Utilities.currentActivity;
            schedulesActivity.disableToolbarItems();

            //Change the text background color
            comingSoonLayout.setBackgroundColor(Utilities.getBackgroundColor());
            //Text visibility
            comingSoonLayout.setVisibility(View.VISIBLE);
            // Set the visibility of the coming soon text view
            textviewComingSoon.setVisibility(View.VISIBLE);
            //Text color
            textviewComingSoon.setTextColor(GymConfig.getInstance().getTheme_text_color());

            //Hide the list
            customList.setVisibility(View.GONE);
            // Every caller shown only logs this exception, so the coming-soon view set above is
            // what the user sees.
            throw new MigymException("Events are not loaded");
        }
    }

    private void catchBlankScheduleEventException() {
        try {
            this.loadEvents();
        } catch (MigymException e) {
            Crashlytics.log(Log.ERROR, "ByDate", "Events are not loaded.");
        }
    }

    /**
     * Online with the first download finished, it starts AsyncDownload and leaves the refresh
     * indicator running, and refreshSchedules is what ends it. Online before that download
     * finishes, it only ends the indicator after one second. Offline, it ends the indicator and
     * shows a toast, but only while the fragment has a context.
     */
    private void refreshDatabase() {
        CheckConnectivity check = new CheckConnectivity();
        Boolean conn = check.checkNow(instance);
        if (conn == true) {
            if (Utilities.initialDownloadFinished) {
                AsyncDownload asyncDownload = new AsyncDownload(instance);
                asyncDownload.execute("");
            } else {
                Log.d("Loading", "Progress");
                new Handler().postDelayed(
                        new Runnable() {
                            public void run() {
                                customList.onRefreshComplete();

                            }
                        }, 1000);
            }

        } else {
            if (instance != null) {
                customList.onRefreshComplete();
                Toast.makeText(instance, getResources().getString(R.string.no_network), Toast
                        .LENGTH_LONG).show();
            }
        }

    }

    /**
     * Restores the context from the activity after onPause has cleared it; the result is still
     * null while the fragment is detached.
     */
    private Context getInstance() {
        if (instance == null) {
            instance = getActivity();
        }
        return instance;
    }

    /**
     * Ends the pull-to-refresh indicator only when the list exists and the current activity is
     * exactly SchedulesActivity, not a subclass.
     */
    public void refreshSchedules() {
        if (customList != null && SchedulesActivity.class.equals(Utilities.currentActivity.getClass())) {
            customList.onRefreshComplete();
        }
    }

    /**
     * Shows only events which contain the query phrase
     *
     * @param query
     */
    @Override
    public void filterEventsForQuery(String query) {
        // Does nothing until a load has attached an adapter. The old adapter is emptied and
        // replaced by a new one that the query fill writes into; checkForResults then reverts to
        // the full list if nothing matched.
        if (eventadapter != null) {
            eventadapter.clear();
            isFiltered = true;
            eventadapter = new EventByDateAdapter(getInstance(), R.layout
                    .schedule_list_item_by_date, new ArrayList<Event>(), gymName, shouldDisplayLocations);
            customList.setAdapter(eventadapter);
            try {
                loadEventsForQuery(query);
            } catch (MigymException e) {
                Log.e(ScheduleByDateFragment.class.getName(), e.toString());
            }
            checkForResults(query);
        }
    }

    /**
     * Shows only events which do not contain the query phrase
     *
     * @param query
     */
    @Override
    public void filterEventsExcludingQuery(String query) {
        // Unlike filterEventsForQuery, this sets no isFiltered flag and does not check for an
        // empty result.
        if (eventadapter != null) {
            eventadapter.clear();
            eventadapter = new EventByDateAdapter(getInstance(), R.layout
                    .schedule_list_item_by_date, new ArrayList<Event>(), gymName, shouldDisplayLocations);
            customList.setAdapter(eventadapter);
            try {
                loadEventsExcludingQuery(query);
            } catch (MigymException e) {
                Log.e(ScheduleByDateFragment.class.getName(), e.toString());
            }
        }
    }

    @Override
    public void unfilterEvents() {
        if (eventadapter != null) {
            eventadapter.clear();
            clearFilterText();
            isFiltered = false;
            // The unfiltered adapter is built with locations shown, whatever
            // shouldDisplayLocations holds.
            eventadapter = new EventByDateAdapter(getInstance(), R.layout
                    .schedule_list_item_by_date, new ArrayList<Event>(), gymName, true);
            customList.setAdapter(eventadapter);
            try {
                loadEvents();
            } catch (MigymException e) {
                Log.e(ScheduleByDateFragment.class.getName(), e.toString());
            }
        }
    }

    /**
     * A count below one means the query matched nothing; the user gets an alert and the full list
     * is restored.
     */
    private void checkForResults(String query) {
        if (eventadapter != null) {
            if (eventadapter.getCount() < 1) {
                String message = getString(R.string.schedule_filter_none_message);
                ((BaseSherlockActivity) getActivity()).showAlertDialog(query, message, null, null);
                unfilterEvents();
            }
        }
    }


}
