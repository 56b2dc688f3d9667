package com.syterel.com.android.migym.View.Views;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.LocationData;
import com.syterel.com.android.migym.gps.service.GPSLocationServiceImpl;
import com.syterel.com.migym.memberme.R;
import com.parse.ParsePush;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * Hosts the My Schedule flow in R.id.dialog_placeholder. MyScheduleFragment is the root on the
 * child back stack, and the three picker fragments report back through the listener interfaces.
 * Selections live only in these fields until setSchedule writes them to preferences.
 */
public class MyScheduleDialog extends DialogFragment implements MyScheduleLocations.LocationsListener, MyScheduleClasses.ClassesListener, MyScheduleInstructors.InstructorsListener {

    public static final String TAG = "MyScheduleDialogFragment";

    private static final String EXTRA_WINDOW_WIDTH = "extraWindowWidth";
    private static final String EXTRA_WINDOW_HEIGHT = "extraWindowHeight";
    /**
     * Fractions of the screen size passed to newInstance. For example, 1080x1920 gives a 972x1344
     * modal.
     */
    private static final float PERCENT_OF_WINDOW_WIDTH = .90f;
    private static final float PERCENT_OF_WINDOW_HEIGHT = .70f;


    // the screen's dimensions will be used to determine the size of this modal
    private int screenWidth;
    private int screenHeight;

    // the user's current selections; null when nothing has been selected yet
    private List<String> selectedInstructors = null;
    private List<String> selectedClasses = null;
    private List<Gym> selectedLocations = null;
    private List<Gym> removedLocations = null;
    private boolean isOnlyFreeSelected;

    // contains the user's last known location coordinates
    private GPSLocationServiceImpl locationProvider;
    private double deviceLongitude;
    private double deviceLatitude;
    private boolean locationUpdatesPaused;

    /* Construction, Instantiation, and Intialization */

    /**
     * Create a new instance of MyScheduleDialogFragment
     *
     * @param windowX the width of the screen used by the device
     * @param windowY the height of the screen used by the device
     */
    public static MyScheduleDialog newInstance(int windowX, int windowY) {
        MyScheduleDialog f = new MyScheduleDialog();
        // Supply the screen dimensions as arguments.
        Bundle args = new Bundle();
        args.putInt(EXTRA_WINDOW_HEIGHT, windowY);
        args.putInt(EXTRA_WINDOW_WIDTH, windowX);
        f.setArguments(args);
        // The dialog starts non-cancelable so the back key can step back through the child
        // fragments before it closes the dialog.
        f.setCancelable(false);
        return f;
    }

    /**
     * Set the modal style and read the screen dimensions from the arguments.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set modal style
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);

        // retrieve screen dimensions for modal
        Bundle args = getArguments();
        // getInt returns 0 for a missing key, which would give a zero-sized modal in onResume.
        screenWidth = args.getInt(EXTRA_WINDOW_WIDTH);
        screenHeight = args.getInt(EXTRA_WINDOW_HEIGHT);
    }

    /**
     * Set the dimensions of the dialog window as a percentage of the screen's.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (locationUpdatesPaused) {
            locationUpdatesPaused = false;
            if (deviceLatitude == 0 && deviceLongitude == 0) {
                startLocationProvider();
            }
        }

        // set the dimensions of this modal
        Window window = getDialog().getWindow();
        // The cast truncates toward zero. For example, 1081 * .90 = 972.9 becomes 972.
        int modalWidth = (int) (screenWidth * PERCENT_OF_WINDOW_WIDTH);
        int modalHeight = (int) (screenHeight * PERCENT_OF_WINDOW_HEIGHT);
        window.setLayout(modalWidth, modalHeight);
        window.setGravity(Gravity.CENTER);

        // This runs on every onResume and replaces the previous listener. onKey sees both key down
        // and key up for one press. Popping to the root tag a second time pops nothing, so the
        // repeat does no harm.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // only close the dialog when back is pressed on the first view of dialog
                    if (isMyScheduleFragmentVisible()) {
                        // handled stays false here, so the dialog's own back handling runs and,
                        // now cancelable, dismisses it.
                        setCancelable(true);
                    }
                    // don't close dialog when back is pressed, move back to the previous view
                    else {
                        setCancelable(false);
                        popToMyScheduleFragment();
                        handled = true;
                    }
                }
                return handled;
            }
        });
    }

    /**
     * Inflate the layout for this modal.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_myschedule_container, container, false);
        v.setBackgroundColor(Utilities.brandColor());

        // read the data that has been serialized previously - setupDataForDialog must come before start fragment
        setupDataForDialog();

        // launch the first fragment
        startMyScheduleFragment();
        startLocationProvider();

        return v;
    }

    @Override
    public void onPause() {
        // Updates stopped here are started again by onResume if no location has arrived yet.
        if (locationProvider != null) {
            locationProvider.removeLocationUpdates();
            locationUpdatesPaused = true;
        }
        super.onPause();
    }

    /**
     * Start the initial schedule fragment.  Only called when the dialog is first created.  All other
     * fragments will be pushed onto this one and popped off as necessary.
     */
    private void startMyScheduleFragment() {
        // The entry is named with MyScheduleFragment.TAG so popBackStackImmediate(TAG, 0) can
        // return to it while keeping it.
        boolean chosenLocations = false;

        if ((selectedLocations != null) && (selectedLocations.size() > 0)) {
            chosenLocations = true;
        }
        MyScheduleFragment buildMySchedule = MyScheduleFragment.newInstance(chosenLocations);

        getChildFragmentManager()
                .beginTransaction()
                .addToBackStack(MyScheduleFragment.TAG)
                .replace(R.id.dialog_placeholder, buildMySchedule, MyScheduleFragment.TAG)
                .commit();
    }

    /*  Fragment Launching */

    /**
     * Launch the fragment that shows the choose Locations view. Typically, this is initiated by
     * the MyScheduleFragment.
     */
    public void chooseLocations() {

        // The picker receives null rather than an empty list when nothing was chosen before.
        ArrayList<String> selectedIdsList = null;
        // only take selected gyms into account if there were any previously selected
        if ((selectedLocations != null) && (selectedLocations.size() > 0)) {

            selectedIdsList = new ArrayList<String>();

            for (Gym gym : selectedLocations) {
                selectedIdsList.add(gym.getGymResultId());
            }
        }

        // Both coordinates are still 0 if no location has arrived yet or the lookup failed.
        MyScheduleLocations chooseLocations = MyScheduleLocations.newInstance(selectedIdsList, deviceLongitude, deviceLatitude);
        chooseLocations.setLocationsListener(MyScheduleDialog.this);

        // Picker entries are unnamed. The pop to the root tag removes them.
        getChildFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null)
                .replace(R.id.dialog_placeholder, chooseLocations, "tagMyScheduleLocations")
                .commit();
    }

    /**
     * Return the locations currently chosen for the user's schedule if any were previously
     * chosen, and otherwise return null.
     */
    public List<Gym> getChosenLocations() {
        return selectedLocations;
    }

    /**
     * Launch the fragment that shows the choose Instructor view. Typically, this is initiated by
     * the MyScheduleFragment.
     */
    public void chooseInstructors() {

        ArrayList<String> selectedIdsList = null;
        // only take selected instructors into account if there were any previously selected
        if ((selectedInstructors != null) && (selectedInstructors.size() > 0)) {

            // The picker gets a copy, so its edits do not reach selectedInstructors until
            // instructorsChosen.
            selectedIdsList = new ArrayList<String>(selectedInstructors);
        }

        MyScheduleInstructors chooseInstructors = MyScheduleInstructors.newInstance(selectedIdsList);
        chooseInstructors.setInstructorsListener(MyScheduleDialog.this);

        getChildFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null)
                .replace(R.id.dialog_placeholder, chooseInstructors, "tagMyScheduleInstructors")
                .commit();
    }

    /**
     * Launch the fragment that shows the choose Classes view. Typically, this is initiated by
     * the MyScheduleFragment.
     */
    public void chooseClasses() {

        ArrayList<String> selectedIdsList = null;
        // only take selected classes into account if there were any previously selected
        if ((selectedClasses != null) && (selectedClasses.size() > 0)) {

            selectedIdsList = new ArrayList<String>(selectedClasses);
        }

        MyScheduleClasses assignClasses = MyScheduleClasses.newInstance(selectedIdsList);
        assignClasses.setClassesListener(MyScheduleDialog.this);

        getChildFragmentManager()
                .beginTransaction().setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out, R.anim.slide_right_in, R.anim.slide_right_out)
                .addToBackStack(null)
                .replace(R.id.dialog_placeholder, assignClasses, "tagMyScheduleClasses")
                .commit();
    }

    /*  Configuration Settings */
    public void setIsFreeClassesChecked(boolean isChecked) {
        // This is only stored here. It is written to preferences by setSchedule.
        isOnlyFreeSelected = isChecked;
    }

    /**
     * Serialize My Schedule data; close the modal.
     */
    public void setSchedule() {

        // Push channels are updated before the reset decision, so subscriptions change even when
        // the stored schedule is cleared.
        subscribeOrUnsubscribeMyscheduleLocationsFromParse(selectedLocations, removedLocations);
        // reset the my schedule filter when the current selections should not be used
        if (shouldResetMySchedule()) {

            // clear the stored MyScheduleObjects
            Preferences.setMyScheduleObjects(getActivity(), null, null, null, false);

            // Re-load the information with the list's updated data
            if (getActivity() instanceof SchedulesActivity) {
                // The refresh runs after the preferences write so the activity reloads with the
                // cleared filter.
                SchedulesActivity act = (SchedulesActivity) getActivity();
                act.refreshActivity();
            }

            // no locations and/or no selections are both cases where MySchedule should not be used
            closeModal();
        }

        // store the new selections used to filter events
        else {

            // This is non-null and non-empty here, because shouldResetMySchedule returned false.
            List<String> locationResultIds = new ArrayList<String>();
            for (Gym gym : selectedLocations) {
                locationResultIds.add(gym.getGymResultId());
            }

            // Save schedule settings to preferences
            Preferences.setMyScheduleObjects(getActivity(), locationResultIds, selectedInstructors,
                    selectedClasses, isOnlyFreeSelected);

            // Re-load the information with the list's updated data
            if (getActivity() instanceof SchedulesActivity) {
                SchedulesActivity act = (SchedulesActivity) getActivity();
                act.refreshActivity();
            }

            closeModal();
        }
    }

    /**
     * Determine whether the stored MySchedule settings should be cleared instead of saved.
     */
    private boolean shouldResetMySchedule() {

        // Example: a one-gym app with no instructors and no classes resets, since the gym alone
        // filters nothing. A multi-gym app with any location chosen saves, even with no
        // instructors or classes.
        boolean isOnlyOneGym = GymConfig.getInstance().isOnlyOneGym();
        boolean chosenLocations = (selectedLocations != null) && (selectedLocations.size() > 0);
        boolean chosenInstructors = (selectedInstructors != null) && (selectedInstructors.size() > 0);
        boolean chosenClasses = (selectedClasses != null) && (selectedClasses.size() > 0);

        // no locations, or a single gym without any other selection
        return !chosenLocations || (isOnlyOneGym && !chosenInstructors && !chosenClasses);
    }

    /*  Helper Methods */

    /**
     * Close the dialog.
     */
    public void closeModal() {

        this.dismiss();
    }

    /**
     * Store the chosen locations; if they differ from the previous ones, the chosen instructors
     * and classes are cleared.
     */
    @Override
    public void locationsChosen(List<Gym> gyms, List<Gym> removedGyms) {
        // This is overwritten on every picker callback. Only the last removal list is unsubscribed
        // in setSchedule.
        removedLocations = removedGyms;
        boolean clearOthers = false;

        // On the first choice (selectedLocations null) instructors and classes are never cleared.
        // A different count always clears them.
        if ((selectedLocations != null) && (selectedLocations.size() != gyms.size())) {
            clearOthers = true;
        }

        // Gyms are matched by result id, and order is ignored. For example, old [A, B] and new [B,
        // A] keep the other selections.
        if ((selectedLocations != null) && (!clearOthers)) {

            for (Gym selectedGym : selectedLocations) {

                boolean foundMatch = false;
                for (Gym returnedGym : gyms) {

                    if (returnedGym.getGymResultId().equals(selectedGym.getGymResultId())) {

                        foundMatch = true;
                        break;
                    }
                }

                if (!foundMatch) {
                    clearOthers = true;
                    break;
                }
            }
        }

        // The list reference from the picker is kept as is.
        selectedLocations = gyms;

        // the locations changed, so the previous class and instructor choices no longer apply
        if (clearOthers) {

            selectedClasses = null;
            selectedInstructors = null;
        }

        popToMyScheduleFragment();
        updateAllButtonText();
    }

    /**
     * A user can cancel the choosing of Locations mid selection, and as a result have all selections
     * removed.  Clear all locations, instructions, and classes.
     */
    @Override
    public void locationsCleared(List<Gym> removedGyms) {
        // The lists are cleared in place, so any other holder of these list objects also sees them
        // empty. This needs mutable lists, which is why setupDataForDialog copies into ArrayLists.
        removedLocations=removedGyms;
        if (selectedLocations != null) {
            selectedLocations.clear();
        }

        if (selectedInstructors != null) {
            selectedInstructors.clear();
        }
        if (selectedClasses != null) {
            selectedClasses.clear();
        }
        // for onBackPressed, allows fragment back stack to return to first fragment
        popToMyScheduleFragment();
    }

    @Override
    public void instructorsChosen(List<String> instructorNames) {
        selectedInstructors = instructorNames;

        // for onBackPressed, allows fragment back stack to return to first fragment
        popToMyScheduleFragment();
        updateAllButtonText();
    }

    @Override
    public void classesChosen(List<String> classNames) {
        selectedClasses = classNames;

        // for onBackPressed, allows fragment back stack to return to first fragment
        popToMyScheduleFragment();
    }

    /**
     * This assumes the root fragment is attached. Its own onCreateView calls this during setup.
     */
    public void updateAllButtonText() {

        MyScheduleFragment buildMyScheduleFragment = getMyScheduleFragment();
        buildMyScheduleFragment.setAllButtonText(selectedLocations, selectedInstructors, selectedClasses, isOnlyFreeSelected);
    }

    private void popToMyScheduleFragment() {
        // Flag 0 pops every entry above the root and keeps the root. The immediate pop makes the
        // root current before updateAllButtonText looks it up.
        getChildFragmentManager().popBackStackImmediate(MyScheduleFragment.TAG, 0);
        hideProgressSpinner();
    }

    private boolean isMyScheduleFragmentVisible() {

        Fragment mScheduleStartFragment = getMyScheduleFragment();
        // isVisible is false while a picker has replaced the root in the placeholder.
        return (mScheduleStartFragment != null) && mScheduleStartFragment.isVisible();
    }

    /**
     * Get the main schedule fragment from the child fragment manager.
     */
    private MyScheduleFragment getMyScheduleFragment() {

        // if not null, return the MyScheduleFragment instance stored with the modal's fragment manager
        return (MyScheduleFragment) getChildFragmentManager().findFragmentByTag(MyScheduleFragment.TAG);
    }

    /*  Helper Methods */

    /**
     * Deserialize MyScheduleDialog-related data stored in shared preferences; e.g., selected locations, classes and instructors.
     */
    private void setupDataForDialog() {

        // get gym list from database depending on gym configuration
        GymManager gm = GymManager.getInstance(getActivity());
        // A single-gym app preselects every gym. Stored settings below overwrite this.
        if (GymConfig.getInstance().isOnlyOneGym()) {
            selectedLocations = gm.readAllGyms();
        }

        // do the MyScheduleObjects preferences exist? if they do, attempt read and setup their data
        if (Preferences.doesMyScheduleSettingsExist(getActivity())) {

            // Expected keys are "location_ids", "events" and "instructors".
            Map<String,String[]> myScheduleObjects = Preferences.getMyScheduleObjects(getActivity());

            // if no schedule data could be retrieved, do not overwrite the default objects setup above
            if (myScheduleObjects != null) {

                // grab a list of Gym objects from the retrieved gym ids
                selectedLocations = gm.readGymsForResultIds(Arrays.asList(myScheduleObjects.get("location_ids") ));

                // set selected Classes if they exist in the retrieved My Schedule Settings
                if (myScheduleObjects.containsKey("events")) {
                    // Copied into an ArrayList because Arrays.asList is fixed-size, and
                    // locationsCleared calls clear().
                    selectedClasses = new ArrayList<String>(Arrays.asList(myScheduleObjects.get("events")));
                }

                // set selected Instructors if they exist in the retrieved My Schedule Settings
                if (myScheduleObjects.containsKey("instructors")) {
                    selectedInstructors = new ArrayList<String>(Arrays.asList(myScheduleObjects.get("instructors")));
                }

                // set only shown free class setting
                isOnlyFreeSelected = Preferences.isOnlyShownFreeClasses(getActivity());
            }
        }
    }

    private void startLocationProvider() {
        try {
            LocationData locationData = new LocationData();

            locationData.setContext(this.getActivity());

            this.locationProvider = new GPSLocationServiceImpl(locationData);
            locationProvider.getUserLocation(locationData, new Observer() {
                @Override
                public void update(Observable observable, Object data) {
                    // The observer is expected to pass a Boolean. The unboxing at the if needs it
                    // to be non-null.
                    Boolean isLocationUpdated = (Boolean) data;

                    // Listeners are dropped on the first callback, so only one location result is
                    // used.
                    locationProvider.unRegisterListeners();

                    if (isLocationUpdated) {
                        GymManager gymManager = GymManager.getInstance(getActivity());
                        deviceLongitude = gymManager.getLongitude();
                        deviceLatitude = gymManager.getLatitude();
                    }

                    // A zero in either coordinate counts as unknown, and both are reset so the
                    // pair stays consistent. For example, lat 0 with lon 12.3 becomes 0, 0.
                    if (deviceLatitude == 0 || deviceLongitude == 0 || !isLocationUpdated) {
                        deviceLatitude = 0;
                        deviceLongitude = 0;
                    }

                    locationProvider.removeLocationUpdates();

                    // The spinner is hidden whether or not a location was obtained.
                    hideProgressSpinner();
                }
            });
        } catch (Exception e) {

            // On failure the coordinates stay 0 and the pickers get no device location.
            hideProgressSpinner();
            Log.e("startLocationServices", "" + e.toString());
        }
    }

    /**
     * Hides the progress spinner that exists in the schedule fragment; the location
     * callback calls this method asynchronously.
     */
    private void hideProgressSpinner() {

        // The location callback can arrive after the dialog has left its activity. getActivity is
        // then null and nothing is done.
        if (getActivity() != null) {

            // The spinner belongs to the root fragment's view and is changed on the UI thread.
            getActivity().runOnUiThread(new Thread(new Runnable() {

                @Override
                public void run() {

                    // This is null while the root is not in the child fragment manager.
                    MyScheduleFragment msf = getMyScheduleFragment();
                    if (msf != null) {
                        msf.showProgressSpinner(false);
                    }
                }
            }));
        }
    }

    /**
     * The channel name is ADMIN_CHANNEL, a hyphen and the gym's result id. For example, result id
     * "42" gives ADMIN_CHANNEL + "-42". Every selected gym is subscribed again on each set.
     */
    private void subscribeOrUnsubscribeMyscheduleLocationsFromParse(List<Gym> selectedLocations, List<Gym> removedLocations) {
        // subscribe the gyms the user chose and unsubscribe the ones the user removed
        if (selectedLocations != null && selectedLocations.size() > 0) {

            for (Gym selectedGym : selectedLocations) {

                // subscribe to the gym's push channel
                ParsePush.subscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + selectedGym.getGymResultId());
            }
        }
        // A gym both removed and reselected is subscribed, then unsubscribed, both in the
        // background.
        if (removedLocations != null && removedLocations.size() > 0) {

            for (Gym removedGym : removedLocations) {

                // unsubscribe from the gym's push channel
                ParsePush.unsubscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + removedGym.getGymResultId());
            }
        }
    }
}
