package com.syterel.com.android.migym.View.Views;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The root view of MyScheduleDialog. Every listener casts getParentFragment to MyScheduleDialog,
 * so it must only be added as that dialog's child.
 */
public class MyScheduleFragment extends Fragment {

    public static final String TAG = "tagMyScheduleStartFragment";

    private static final String EXTRA_CHOSEN_LOCATIONS = "extraValidLocationsWereChosen";

    // used in My Schedule actions
    private MiGymButton chooseLocationsButton;
    private MiGymButton chooseClassesButton;
    private MiGymButton chooseInstructorsButton;
    private ProgressBar progress;
    // only enable when a valid location has been selected; if there is only one gym, that qualifies
    private boolean locationsWereChosen;
    // filter for showing only free classes
    private CheckBox onlyFreeCheckbox;

    // used for modal closing, defaults
    private MiGymButton setButton;
    private MiGymButton cancelButton;

    // app specific colors to use in UI
    private GymConfig gymConfig;
    private int appTextColor;
    // separates the choice buttons from the set and cancel buttons
    private View dividerLine;

    /* Construction, Instantiation, and Initialization */

    /**
     * Return a new instance of MyScheduleFragment, and specify whether valid locations
     * were selected or removed to enable other view fields accordingly.
     */
    public static MyScheduleFragment newInstance(boolean validLocationsChosen) {
        MyScheduleFragment f = new MyScheduleFragment();
        // Supply whether locations were chosen as an argument.
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_CHOSEN_LOCATIONS, validLocationsChosen);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This defaults to false when the argument is missing, which leaves the instructor, class
        // and free-class views disabled.
        locationsWereChosen = getArguments().getBoolean(EXTRA_CHOSEN_LOCATIONS, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_myschedule_create, container, false);
        v.setBackgroundColor(Utilities.getSecondaryColor());

        // get gym config to customize modal based on gym's unique characteristics and design
        gymConfig = GymConfig.getInstance();
        appTextColor = gymConfig.getTheme_text_color();

        progress = (ProgressBar) v.findViewById(R.id.myschedule_progressbar);
        chooseLocationsButton = (MiGymButton) v.findViewById(R.id.myschedule_choose_locations_button);
        chooseInstructorsButton = (MiGymButton) v.findViewById(R.id.myschedule_choose_instructors_button);
        chooseClassesButton = (MiGymButton) v.findViewById(R.id.myschedule_choose_classes_button);
        onlyFreeCheckbox = (CheckBox) v.findViewById(R.id.myschedule_free_classes_check);
        // Later steps override this color. updateViewsIfChosenLocations sets white or the tertiary
        // color.
        onlyFreeCheckbox.setTextColor(appTextColor);

        setButton = (MiGymButton) v.findViewById(R.id.myschedule_set_button);
        cancelButton = (MiGymButton) v.findViewById(R.id.myschedule_cancel_button);

        dividerLine = v.findViewById(R.id.myschedule_divider_line);

        // set appearance specific properties of local fields
        ((TextView) v.findViewById(R.id.myschedule_choose_instructions)).setTextColor(appTextColor);
        ((TextView) v.findViewById(R.id.my_schedule_title)).setTextColor(appTextColor);

        setViewAppearances();
        // Listeners are attached before setViewSpecialAppearance, so setChecked there reports the
        // stored free-class value back to the dialog. It writes the same value again.
        setViewListeners();
        // This must run last: it sets the enabled state and pulls the current selections from the
        // dialog.
        setViewSpecialAppearance();

        return v;
    }

    /**
     * Update the Assign Classes button with the chosen classes.
     */
    public void setClassesText(List<String> chosenClasses) {

        // if classes have been chosen, the text in the choose button is overwritten
        if (chosenClasses != null && chosenClasses.size() > 0) {
            // The default label is passed as a one-element list, so it shows without separators.
            setButtonTextWithChoices(chooseClassesButton, chosenClasses);
        }
        // if no classes are selected, the default text is shown
        else {

            List<String> defaultText = new ArrayList<String>();
            defaultText.add(getString(R.string.myschedule_choose_classes_button));
            setButtonTextWithChoices(chooseClassesButton, defaultText);
        }
    }

    /**
     * Update the choose instructors button with the chosen instructors.
     */
    public void setInstructorsText(List<String> chosenInstructors) {

        // if instructors have been chosen, the text in the choose button is overwritten
        if (chosenInstructors != null && chosenInstructors.size() > 0) {
            setButtonTextWithChoices(chooseInstructorsButton, chosenInstructors);
        }

        // if no instructors are selected, the default text is shown
        else {

            List<String> defaultText = new ArrayList<String>();
            defaultText.add(getString(R.string.myschedule_choose_instructors_button));
            setButtonTextWithChoices(chooseInstructorsButton, defaultText);
        }
    }

    /**
     * Update the locations button with the names of the chosen gyms.
     */
    public void setLocationsButtonText(List<Gym> chosenLocations) {

        // if locations have been chosen, the text in the choose button is overwritten and the other views are enabled
        if (chosenLocations != null && chosenLocations.size() > 0) {

            List<String> names = new ArrayList<String>();
            for (Gym g : chosenLocations) {
                names.add(g.getName());
            }

            setButtonTextWithChoices(chooseLocationsButton, names);
            // Instructors, classes and the free checkbox follow whether any location is chosen.
            updateViewsIfChosenLocations(true);
        }
        // if no location are selected, the default text is shown and the other views are disabled
        else {
            List<String> defaultText = new ArrayList<String>();
            defaultText.add(getString(R.string.myschedule_choose_locations_button));
            setButtonTextWithChoices(chooseLocationsButton, defaultText);
            updateViewsIfChosenLocations(false);
        }
    }

    /**
     * Update the three main buttons.
     */
    public void setAllButtonText(List<Gym> chosenLocations, List<String> chosenInstructors, List<String> chosenClasses, boolean isChecked) {

        // update the button text for chosen locations, instructors, and classes
        setLocationsButtonText(chosenLocations);
        setInstructorsText(chosenInstructors);
        setClassesText(chosenClasses);
        // setChecked fires the change listener only when the state differs, which updates the
        // dialog's flag.
        onlyFreeCheckbox.setChecked(isChecked);
    }

    /**
     * Display or hide the progress spinner.
     *
     * @param shouldShow if true, show progress spinner; otherwise, hide it
     */
    public void showProgressSpinner(boolean shouldShow) {

        if (shouldShow) {

            progress.setVisibility(View.VISIBLE);
        }
        else {

            // GONE also removes the spinner's space from the layout.
            progress.setVisibility(View.GONE);
        }
    }

    /*  Item Setup and Appearance */

    /**
     * Based on app configuration specific settings, set the colors and visibility
     * of the display items.
     */
    private void setViewAppearances() {

        // divider line seperates buttons from cancel and set buttons
        dividerLine.setBackgroundColor(Utilities.getPrimaryColor());
        chooseLocationsButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);
        chooseInstructorsButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);
        chooseClassesButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);

        cancelButton.setBackgroundAndTextColor(Utilities.getTertiaryColor(), appTextColor);
        onlyFreeCheckbox.setTextColor(appTextColor);

        // The checkbox is hidden by config, but updateViewsIfChosenLocations still toggles its
        // enabled state.
        if (!gymConfig.isMyScheduleFreeClassFilterEnabled()) {

            onlyFreeCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * Add click listeners for all My Schedule buttons. Dispatch click events to the parent
     * My Schedule Dialog.
     */
    private void setViewListeners() {

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                // Cancel only dismisses. Unsaved selections and push subscriptions are left
                // untouched.
                parent.closeModal();
            }
        });

        setButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                parent.setSchedule();
            }
        });

        chooseLocationsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                parent.chooseLocations();
            }
        });

        chooseInstructorsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                parent.chooseInstructors();
            }
        });

        chooseClassesButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                parent.chooseClasses();
            }
        });

        onlyFreeCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean isChecked) {
                MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
                parent.setIsFreeClassesChecked(isChecked);
            }
        });
    }

    /**
     * For the given MyScheduleButton, set its text to reflect the list of choices provided.
     *
     * @param button used with the corresponding set of choices
     * @param choices the list of choices that will be set to the corresponding button
     */
    private void setButtonTextWithChoices(MiGymButton button, List<String> choices) {

        // Only a capacity hint. The builder grows as names are appended.
        StringBuilder buttonText = new StringBuilder(choices.size() * 2);
        // The separator is empty for the first item, so there is no leading comma. ["A", "B", "C"]
        // gives "A, B, C", and an empty list gives "".
        String seperator = "";
        for (String str : choices) {

            buttonText.append(seperator);
            seperator = ", ";
            buttonText.append(str);
        }

        button.setText(buttonText.toString());
    }

    /**
     * Some elements of the view are conditioned in their appearance based on configuration settings
     * and the current conditions.  Set those attributes here.
     */
    private void setViewSpecialAppearance() {

        // if only one gym is defined, display that gym; user must still manually commit the selections to store the gym
        if (GymConfig.getInstance().isOnlyOneGym()) {
            // A single gym is shown right away. Preferences change only when Set is pressed.
            setLocationsButtonText(GymManager.getInstance(getActivity()).readAllGyms());
        }

        // updateButtonText below runs next and re-derives text and enabled state from the dialog's
        // selections, so it has the final say.
        updateViewsIfChosenLocations(locationsWereChosen);
        updateButtonText();
    }

    private void updateButtonText() {

        MyScheduleDialog parent = (MyScheduleDialog) getParentFragment();
        parent.updateAllButtonText();
    }

    private void updateViewsIfChosenLocations(boolean isLocationVerified) {

        // if the selected location is valid, enable relevant views
        if (isLocationVerified) {

            chooseInstructorsButton.enable();
            chooseClassesButton.enable();
            onlyFreeCheckbox.setEnabled(true);
            // Enabled text is white, overriding appTextColor.
            onlyFreeCheckbox.setTextColor(Color.WHITE);
        }
        // if the selected location is not valid, disable relevant views
        else {

            chooseInstructorsButton.disable();
            chooseClassesButton.disable();
            onlyFreeCheckbox.setEnabled(false);
            // Disabled text uses the tertiary color, matching the choice buttons' background
            // color.
            onlyFreeCheckbox.setTextColor(Utilities.getTertiaryColor());
        }
    }
}
