/*
 * Shows the selected gym's past group-fitness classes in a list grouped by day and lets the member
 * tick the ones attended. On save it posts one manual workout per ticked class. If the user is not
 * logged in, it sends them to the login screen. Otherwise onCreate loads past events, builds the
 * row and section adapters, binds the list and wires the save button. The checkbox listener writes
 * both the Event's isSelected flag and a name-and-start map. The save path walks those flags,
 * starts one WorkoutServices task per class and keeps it in asyncMap. isAsyncQueFinshed decides
 * when to hide progress and return to the record-workout landing screen.
 */
package com.syterel.com.android.migym.galaxy.recordworkout;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyUtils;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.android.migym.galaxy.adapters.Sectionizer;
import com.syterel.com.android.migym.galaxy.adapters.SimpleSectionAdapter;
import com.syterel.com.android.migym.galaxy.models.CreateWorkout;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.android.migym.galaxy.workout.WorkoutServices;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class GroupFitnessActivity extends GalaxyActivity {

    private static final String TAG = GroupFitnessActivity.class.getSimpleName();

    /**
     * Parses and formats the events' start and end strings. It is used for section titles and for
     * the duration of each posted workout.
     */
    private static final String DB_CALENDAR_FORMAT      = "yyyy-MM-dd HH:mm";
    private static final String DATE_SECTION_FORMAT     = "EEE, MMM dd yyyy";
    /**
     * Category id sent with each posted class workout. Calories are estimated as duration in
     * minutes times the per-minute figure.
     */
    private static final int    CATEGORY_ID_FOR_EXERCISE_CLASS  = 5;
    private static final int    CALORIE_PER_MINUTE_FOR_CLASS    = 7;

    private GroupFitnessAdapter             classAdapter;
    private SimpleSectionAdapter<Event>     sectionAdapter;
    private ArrayList<Event>                classes;
    /**
     * Keys are class name plus space plus start string, added on tick and removed on untick. The
     * map is only used to decide whether save does anything and in createErrorDialog.
     */
    private HashMap<String, Boolean>        checkBoxCheckedMap;
    /**
     * Holds every submission task by the same name-and-start key, so the completion check can
     * count unfinished tasks.
     */
    private Map<String, BaseAsyncTask>      asyncMap;
    private SimpleDateFormat                formatter = new SimpleDateFormat(DB_CALENDAR_FORMAT, Locale.US);
    /**
     * Starts at 0 and is reset to 0 in createErrorDialog; that method shows its dialog only when
     * the ticked-class count equals this value.
     */
    private int                             numberOfSelectedGroup = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // When not logged in, the activity opens login and finishes, and the else branch is
        // skipped, so no views or data are set up.
        if(!NetpulseAccount.getInstance().isLoggedIn()) {
            Log.e(TAG, "User is not logged-in");
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }else{

            secondTitle = getResources().getString(R.string.title_activity_record);
            super.init(this);
            GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();

            GymManager.getInstance(this).setRunningActivity(this);
            View view = getLayoutInflater().inflate(R.layout.galaxy_record_groupfitness, mDrawerLayout, false);

            // The inflated screen goes in at index 0 so it sits first inside the drawer layout, as
            // the main content under the drawer.
            mDrawerLayout.addView(view, 0);
            addBackButton();
            asyncMap = new HashMap<String, BaseAsyncTask>();
            // Order matters: setupAdapters reads classes filled by setupData, and setupViews and
            // setupListeners look up views in the layout just added.
            setupData();
            setupAdapters();
            setupViews();
            setupListeners();

            // redirect to notifications page if required
            Utilities.redirectToNotificationsPageIfAny(gymManager, this);
        }
    }

    private void addBackButton(){

        // Replaces the drawer toggle with one that shows the back-button icon. Its open and close
        // callbacks swap the action bar title and rebuild the menu.
        mDrawerToggle =new ActionBarDrawerToggle(this, mDrawerLayout, Utilities.backButton(), R.string.drawer_open, R.string.drawer_close) {
            /** Called when a mDrawerLayout has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a mDrawerLayout has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result;

        // Handle item selection
        switch (item.getItemId()) {

            case android.R.id.home:
                // The home icon acts as back here: it goes to the landing screen instead of
                // opening the drawer.
                goToRecordWorKout();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    private void setupData(){

        try{
            // If loading throws, the error is logged and classes, and possibly checkBoxCheckedMap,
            // stay null. setupAdapters and the save listener both check for that.
            GymManager.getInstance(getCurrentContext()).readPastEventsForGym(selectedGym);
            classes            = (ArrayList<Event>) GymManager.getInstance(this).getSelectedGym().getPastEvents();
            checkBoxCheckedMap = new HashMap<String, Boolean>();

        }catch (Exception e){

            Crashlytics.log(Log.ERROR, " GroupFitnessActivity setupData readPastEventsForGym", e.getMessage());
        }
    }

    private void setupAdapters(){
        Event[] events;
        // A null or empty event list becomes an empty array, so the adapter always gets a non-null
        // array.
        if(classes != null && classes.size() > 0){
            events = classes.toArray(new Event[classes.size()]);
        }else{
            events = new Event[0];
        }

        classAdapter = new GroupFitnessAdapter(this, R.layout.galaxy_group_list_item, events);

        // Groups rows by day. A start string such as "yyyy-MM-dd HH:mm" becomes a weekday, month,
        // day and year title. An unparsable start gives an empty title instead of failing.
        Sectionizer<Event> eventDaySectionizer = new Sectionizer<Event>(){
            SimpleDateFormat sectionFormatter = new SimpleDateFormat(DATE_SECTION_FORMAT, Locale.US);
            @Override
            public String getSectionTitleForItem(Event instance) {

                String dateTitle = "";
                try {

                    Date d = formatter.parse(instance.getStartDateInDb());
                    dateTitle = sectionFormatter.format(d);

                } catch (ParseException e) {

                    e.printStackTrace();
                }

                return dateTitle;
            }
        };

        // The section adapter wraps classAdapter and inserts a header row wherever the sectionizer
        // title changes.
        sectionAdapter = new SimpleSectionAdapter<Event>(this, classAdapter, R.layout.galaxy_group_list_header,
                R.id.g_group_list_header, eventDaySectionizer);
    }

    private void setupViews(){

        ListView classList = (ListView) findViewById(R.id.g_record_group_list);
        classList.setAdapter(sectionAdapter);
    }

    private void setupListeners(){

        GalaxyButton save = (GalaxyButton) findViewById(R.id.g_record_group_save);
        save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The map only records which classes are ticked. The submission itself walks
                // the adapter's isSelected flags.
                if (checkBoxCheckedMap != null && checkBoxCheckedMap.size() > 0) {

                    // Progress stays visible until toRecordWorkoutLanding hides it after the
                    // submission tasks complete.
                    showProgress();
                    collectEventsAndSubmitWorkouts();
                }
            }
        });
    }

    private void collectEventsAndSubmitWorkouts(){

        // Walks the adapter's own array, so it sees the isSelected flags set by the row
        // checkboxes, including those of rows scrolled off screen.
        for (Event e:classAdapter.classes){

            if(e.isSelected){

                Integer duration;
                try{

                    // If either date fails to parse, duration falls back to 1 minute.
                    duration = GalaxyUtils.getMinutesBetweenDate(formatter.parse(e.getStartDateInDb()), formatter.parse(e.getEndDateInDb()));
                }catch(ParseException parseException){

                    duration = 1;
                }

                // A 60-minute class gives 60 × 7 = 420 calories; the parse fallback of 1 minute
                // gives 7.
                Integer calories = duration * CALORIE_PER_MINUTE_FOR_CLASS;
                CreateWorkout cw = new CreateWorkout(e.getStartDateInDb(), CATEGORY_ID_FOR_EXERCISE_CLASS,
                        duration.toString(), calories.toString());

                BaseAsyncTask asyncTask = WorkoutServices.postWorkout(cw, NetpulseAccount.getInstance().uuid, new AsyncCallback(){

                    public void onCompletion(Object result) {
                        // Success and error both run the same check, so a failed post still lets
                        // the screen return to landing once the last task is done.
                        if (isAsyncQueFinshed(asyncMap)) {
                            toRecordWorkoutLanding();
                        }
                    }

                    public void onError(Integer httpStatusCode, Object responseMap) {

                        // The error payload is taken to be a String here and is only logged.
                        String errorResponse = (String) responseMap;
                        Log.d("jsonObject", "" + errorResponse);

                        if (isAsyncQueFinshed(asyncMap)) {
                            toRecordWorkoutLanding();}
                    }
                });

                // Tasks are keyed by class name and start, so classes of the same name on other
                // days are each counted.
                asyncTask.setAsyncName(e.getClassName() + " " + e.getStartDateInDb());
                // A second class with the same name and start string would replace the earlier
                // entry, so it would not be counted separately.
                asyncMap.put(asyncTask.getAsyncName(), asyncTask);
            }
        }
    }

    /**
     * Counts the map's tasks whose AsyncTask status is not FINISHED and returns true only when
     * exactly one remains.
     */
    private boolean isAsyncQueFinshed(Map<String, BaseAsyncTask> asyncMap) {

        boolean result = false;
        int countOfPendingTasks = 0;

        Set<Entry<String, BaseAsyncTask>> set = asyncMap.entrySet();
        Iterator<Entry<String, BaseAsyncTask>> it = set.iterator();
        while(it.hasNext()) {
            Map.Entry<String, BaseAsyncTask> pair = (Map.Entry<String, BaseAsyncTask>)it.next();
            if(pair.getValue().getStatus() != AsyncTask.Status.FINISHED){
                countOfPendingTasks++;
            }
        }

        //one task should be left pending
        if (countOfPendingTasks == 1) {
            result = true;
        }

        return result;
    }

    public class GroupFitnessAdapter extends ArrayAdapter<Event> {

        /**
         * Public so collectEventsAndSubmitWorkouts can read the same Event objects whose
         * isSelected flags the checkboxes change.
         */
        public Event[] classes = null;
        int layoutResourceId;
        Context context;

        public GroupFitnessAdapter(Context context, int layoutResourceId, Event[] classes) {

            super(context, layoutResourceId, classes);
            this.layoutResourceId   = layoutResourceId;
            this.context            = context;
            this.classes            = classes;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View row = convertView;
            final Event event = classes[position];
            EventHolder eventHolder = null;

            // A new row gets its holder and one checkbox listener. A recycled row reuses both,
            // which is why the listener reads the position from the checkbox tag rather than
            // capturing it.
            if(row == null){

                LayoutInflater inflater = ((Activity)context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                eventHolder = new EventHolder();

                eventHolder.classTime = (TextView)row.findViewById(R.id.g_group_list_time);
                eventHolder.teacher   = (TextView)row.findViewById(R.id.g_group_list_instructor);
                eventHolder.className = (TextView)row.findViewById(R.id.g_group_list_class);
                eventHolder.didAttendBox = (CheckBox)row.findViewById(R.id.g_group_list_check);
                eventHolder.didAttendBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // The tag is the adapter position last bound to this checkbox, so the flag
                        // and map update go to the event currently shown.
                        int checkBoxPosition = (Integer)buttonView.getTag();
                        classes[checkBoxPosition].isSelected = isChecked;
                        // rows are recycled, so take the event from the current tag position
                        String checkedClassName = classes[checkBoxPosition].getClassName() + " " + classes[checkBoxPosition].getStartDateInDb();
                        // Ticking adds the class key and unticking removes it, so the map size
                        // equals the number of distinct ticked classes.
                        if(isChecked){
                            checkBoxCheckedMap.put(checkedClassName, isChecked);
                        }else if(checkBoxCheckedMap.containsKey(checkedClassName)){
                            checkBoxCheckedMap.remove(checkedClassName);
                        }

                    }
                });

                // The holder is stored in the row tag so later binds can skip the findViewById
                // lookups.
                row.setTag(eventHolder);

            }else{

                eventHolder = (EventHolder)row.getTag();
            }

            eventHolder.classTime.setText(Utilities.convertToCurrentDeviceTimeFormat(event.getStartTime(), context));
            eventHolder.className.setText(event.getClassName());
            eventHolder.teacher.setText(event.getInstructorName());

            // Placeholder classes named "Under Construction" (case-insensitive, after trimming)
            // hide the checkbox and cannot be selected.
            if((event.getClassName().toString().trim()).equalsIgnoreCase("Under Construction")){
                eventHolder.didAttendBox.setVisibility(View.INVISIBLE);
            }else{
                eventHolder.didAttendBox.setVisibility(View.VISIBLE);
                // The tag must be set before setChecked: on a recycled row, setChecked can fire
                // the listener, and it must then write to this event. It writes the same value, so
                // nothing changes.
                eventHolder.didAttendBox.setTag(Integer.valueOf(position));
                eventHolder.didAttendBox.setChecked(event.isSelected);
            }

            return row;
        }

        protected class EventHolder{

            TextView classTime;
            TextView teacher;
            TextView className;
            CheckBox didAttendBox;
        }
    }

    /**
     * Hides progress and shows the workout-exists dialog only when the ticked-class count equals
     * numberOfSelectedGroup, then resets that counter.
     */
    void createErrorDialog(){

        if (checkBoxCheckedMap.size() == numberOfSelectedGroup) {
            hideProgress();
            createAndShowDialog(R.string.g_record_group_fitness, R.string.g_record_group_fitness_workout_exist, null);
            numberOfSelectedGroup = 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event){

        // Back goes to the landing screen. Returning false reports the key as not handled to the
        // caller.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goToRecordWorKout();
        }
        return false;

    }

    private void goToRecordWorKout(){

        // Finishes this screen after starting landing, then plays the slide-right transition.
        startActivity(new Intent(this, RecordWorkoutLandingActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in,R.anim.slide_right_out);
    }

    private void toRecordWorkoutLanding(){

        // Hides the progress shown when saving began, then goes to the landing screen.
        hideProgress();
        goToRecordWorKout();
    }
}
