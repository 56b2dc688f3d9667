/*
 * Runs a four-step goal-creation wizard for a logged-in member. An intro screen with create and
 * cancel buttons comes first, then fragments for goal type, target, period and name, each swapped
 * into one container. Each step's fragment calls back into the hosting activity, which stores the
 * choice in a field and replaces the container with the next step's fragment. The name step
 * submits all four stored values to the goal service. The static nested fragments reach shared
 * state through the activity cast from getActivity() and through four static breadcrumb views that
 * mark the current step; after the server call, or on going back, the activity finishes and opens
 * the dashboard or the goal center.
 */
package com.syterel.com.android.migym.galaxy.goal;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputFilter;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyUtils;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.android.migym.galaxy.models.CreateGoal;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * CreateGoalActivity is the activity that deal with creating goal process.
 */
public class CreateGoalActivity extends GalaxyActivity  {

	private static final String TAG = CreateGoalActivity.class.getSimpleName();

	/**
	 * The four breadcrumb views in step order; setCrumbAsPostiion resets every entry's colours
	 * before highlighting the current one.
	 */
	private ArrayList<TextView> crumbs;
	private LinearLayout crumbLayout;
	/**
	 * Static so the static nested fragment classes can hand it to setCrumbAsPostiion from onStart;
	 * it and the three crumbs below hold whatever views the latest setupViews call found.
	 */
	private static TextView crumbType;
	private static TextView crumbTarget;
	private static TextView crumbPeriod;
	private static TextView crumbName;
	private RelativeLayout noGoalMessageBox;
	private ImageView noGoalImage;
	private GalaxyButton createGoal;
	private GalaxyButton cancelGoal;
	/**
	 * Choices collected one per step and all read together by submitGoal, so type, target, period
	 * and name must each be set by the step methods before submission; goalIterCount receives the
	 * period choice "1" to "4".
	 */
	private String goalType;
	private String goalTarget;
	private String goalIterCount;
	private String goalName;
	/**
	 * Class name of the calling activity from the "FROM" extra; it stays null when the intent
	 * carries none, and onBackKeyEvent then falls back to the dashboard.
	 */
	private String from;
	private FragmentManager fm;
	/**
	 * Built once in onCreate and reused every time the create button is pressed, while the later
	 * step fragments are created anew at each step.
	 */
	private Fragment createTypeStep1Fragment;
	private Fragment createTargetStep2Fragment;
	private Fragment createPeriodStep3Fragment;
	private Fragment createNameStep4Fragment;


	/****************************************************************************
	 * LIFECYCLE METHODS
	 ***************************************************************************/

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without a logged-in account the activity opens the login screen and finishes, skipping
		// all view setup, so none of the fields below are initialised on that path.
		if(!NetpulseAccount.getInstance().isLoggedIn()) {
			Log.e(TAG, "User is not logged-in");
			// user is not authenticated navigate them to the login Activity
			Intent i = new Intent(CreateGoalActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		} else {
			// enable side bar content
			secondTitle = getResources().getString(R.string.title_activity_goal);
			super.init(CreateGoalActivity.this);
			GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
			GymManager.getInstance(this).setRunningActivity(CreateGoalActivity.this);
			// Inflated with attachToRoot false and then added as the first child of the drawer
			// layout, ahead of the children it already has.
			View view = getLayoutInflater().inflate(R.layout.galaxy_goal_create, mDrawerLayout, false);
			mDrawerLayout.addView(view, 0);

			// The fragment manager and the first step's fragment must exist before setupListeners,
			// because the create button's handler uses both.
			fm = getSupportFragmentManager();
			createTypeStep1Fragment = new GoalTypeFragment();


			addBackButton();

			// setupViews must run before setupListeners, which sets handlers on the buttons it
			// looks up.
			setupViews();
			setupListeners();
			getExtras();
			// check if notifications center
			Utilities.redirectToNotificationsPageIfAny(gymManager, CreateGoalActivity.this);

		}

	}


	/**
	 * Replaces the inherited drawer toggle with one whose indicator image comes from
	 * Utilities.backButton(); opening or closing the drawer swaps the action bar title between
	 * mDrawerTitle and mTitle and rebuilds the options menu.
	 */
	private void addBackButton() {
		// implement side menu
		mDrawerToggle = new ActionBarDrawerToggle(CreateGoalActivity.this, mDrawerLayout, /* nav drawer image to replace 'Up' caret */
				Utilities.backButton(), /* "open drawer" description for accessibility */
				R.string.drawer_open, /* "close drawer" description for accessibility */
				R.string.drawer_close) {
			@Override
			public void onDrawerClosed(View drawerView) {
				getSupportActionBar().setTitle(mTitle);
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onDrawerOpened(View drawerView) {
				getSupportActionBar().setTitle(mDrawerTitle);
				supportInvalidateOptionsMenu();
			}
		};

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The home/up item is handled exactly like the hardware back key; every other item goes to
		// GalaxyActivity.
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackKeyEvent();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}

		return result;
	}

	/**
	 * Reads the "FROM" extra, leaving from null when the extra is absent.
	 */
	private void getExtras() {
		Intent search = getIntent();
		if (search != null) {
			from = search.getStringExtra("FROM");
		}
	}

	/****************************************************************************
	 * VIEW INTIALIZATION METHODS
	 ***************************************************************************/

	/**
	 * Initializes view references
	 */
	private void setupViews() {

		// Puts the screen into its intro state: image and message box shown, breadcrumb hidden
		// until the first step starts.
		createGoal = (GalaxyButton) findViewById(R.id.g_goal_button_create_setup);
		cancelGoal = (GalaxyButton) findViewById(R.id.g_goal_button_cancel_setup);
		noGoalImage = (ImageView) findViewById(R.id.g_goal_nogoal_img);
		noGoalImage.setVisibility(View.VISIBLE);

		noGoalMessageBox = (RelativeLayout) findViewById(R.id.g_goal_nogoal_messagebox);
		noGoalMessageBox.setVisibility(View.VISIBLE);

		crumbLayout = (LinearLayout) findViewById(R.id.g_goal_create_breadcrumb);
		// INVISIBLE rather than GONE matters here, since setCrumbAsPostiion fades the layout in
		// only when its visibility is exactly INVISIBLE.
		crumbLayout.setVisibility(View.INVISIBLE);

		crumbType = (TextView) findViewById(R.id.g_goal_crumb_type);
		crumbTarget = (TextView) findViewById(R.id.g_goal_crumb_target);
		crumbPeriod = (TextView) findViewById(R.id.g_goal_crumb_period);
		crumbName = (TextView) findViewById(R.id.g_goal_crumb_name);

		// List order matches the step order, though the highlighting only depends on which view is
		// passed in.
		crumbs = new ArrayList<TextView>();
		crumbs.add(crumbType);
		crumbs.add(crumbTarget);
		crumbs.add(crumbPeriod);
		crumbs.add(crumbName);

	}


	/****************************************************************************
	 * VIEW INTIALIZATION METHODS
	 ***************************************************************************/
	/**
	 * Sets listeners on views
	 */
	private void setupListeners() {

		// Create starts step one; cancel calls restartActivity from GalaxyActivity to bring the
		// screen back to its intro state.
		createGoal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// goes to the first step fragment to continue the process
				switchToGoalType();
			}
		});

		cancelGoal.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// restart activity
				restartActivity();
			}
		});

	}

	/****************************************************************************
	 * VIEW METHODS
	 ***************************************************************************/

	/**
	 * Switch the cancel button to be shown instead of the create button
	 */
	private void showCancelButton() {
		// switch to new choices
		createGoal.setVisibility(View.INVISIBLE);
		cancelGoal.setVisibility(View.VISIBLE);
	}

	/**
	 * Fades out the image and text messages and starts the goal type fragment
	 */
	private void switchToGoalType() {

		// The image is set INVISIBLE when its fade ends so it does not reappear after the
		// animation; the message box only gets the slide-out animation and its visibility is not
		// changed here.
		Animation fadeAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				noGoalImage.setVisibility(View.INVISIBLE);
			}
		});
		noGoalImage.setAnimation(fadeAnimation);
		noGoalImage.startAnimation(fadeAnimation);

		Animation slideLeftAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_left_out);
		noGoalMessageBox.setAnimation(slideLeftAnimation);
		noGoalMessageBox.startAnimation(slideLeftAnimation);

		showCancelButton();

		// Unlike the later steps, this replace is not added to the back stack, so the type step
		// forms the base of the fragment stack.
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.replace(R.id.g_goal_create_fragcontainer, createTypeStep1Fragment);
		ft.commit();

	}

	/****************************************************************************
	 * VIEW INTERACTION
	 **************************************************************************/

	/**
	 * Sets the goal type and shows the next fragment
	 * 
	 * @param type
	 */
	public void setGoalTypeAndContinue(String type) {
		// Creates a fresh target fragment and passes the type in its arguments; the fragment picks
		// its four presets and labels from it, for example "Time" gives 00:30, 01:00, 01:30 and
		// 02:00.
		goalType = type;

		createTargetStep2Fragment = new GoalTargetFragment();

		Bundle arg = new Bundle();
		arg.putString(GoalTargetFragment.GOAL_TYPE_KEY, goalType);
		createTargetStep2Fragment.setArguments(arg);

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		// Adding to the back stack before replace lets a back-stack pop return to the previous
		// step's fragment.
		ft.addToBackStack(null);
		ft.replace(R.id.g_goal_create_fragcontainer, createTargetStep2Fragment);
		ft.commit();
	}

	/**
	 * Reached either from a preset row in GoalTargetFragment or from validateGoalParams after the
	 * custom dialog; for Time the target is already the value produced by
	 * GalaxyUtils.getMinutesFromHourAndMin.
	 */
	public void setGoalTargetAndContinue(String target) {
		goalTarget = target;

		createPeriodStep3Fragment = new GoalPeriodFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.addToBackStack(null);
		ft.replace(R.id.g_goal_create_fragcontainer, createPeriodStep3Fragment);
		ft.commit();
	}

	/**
	 * The period string is the row number, "1" to "4", sent by GoalPeriodFragment.
	 */
	public void setGoalPeriodAndContinue(String period) {
		goalIterCount = period;

		createNameStep4Fragment = new GoalNameFragment();

		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.addToBackStack(null);
		ft.replace(R.id.g_goal_create_fragcontainer, createNameStep4Fragment);
		ft.commit();
	}

	/**
	 * Sets the name of the goal entered and starts the goal creation process
	 * 
	 * @param name
	 */
	public void setGoalNameAndSubmit(String name) {
		// The last step shows no further fragment and goes straight to submission.
		goalName = name;
		submitGoal();
	}

	/****************************************************************************
	 * VIEW INTERACTION AND UPDATING
	 ***************************************************************************/

	/**
	 * Submits the goal to the server and makes a get goal request if successful
	 */
	private void submitGoal() {
		// The constructor takes name, type, period, target, which is a different order from the
		// one the steps collect them in.
		CreateGoal cg = new CreateGoal(goalName, goalType, goalIterCount, goalTarget);

		// The progress indicator is hidden in the error path; the success path ends in
		// toDashboard, which leaves this screen.
		showProgress();
		GoalServices.createNewGoal(NetpulseAccount.getInstance().uuid, cg, new AsyncCallback() {

			public void onError(Integer statusCode, Object context) {
				hideProgress();
				// Status code 1 picks the no-connection message and any other code the generic
				// one; the dialog has no listener, so the user stays on the name step and can
				// press create again.
				switch (statusCode) {
				// NETWORK_ERROR
				case 1:
					createAndShowDialog(R.string.g_goal_create, R.string.g_dialog_no_connection, null);
					break;
				// GENERIC_ERROR
				default:
					createAndShowDialog(R.string.g_goal_create, R.string.g_dialog_generic, null);
					break;
				}
			}

			public void onCompletion(Object result) {
				// After creation, the active goal is fetched, and both outcomes go to the
				// dashboard; the fetched result is not used here.
				GoalServices.getActiveGoal(getCurrentContext(), NetpulseAccount.getInstance().uuid, new AsyncCallback() {

					@Override
					public void onError(Integer statusCode, Object context) {

						// if get active goal fails we should open the dashboard,
						// the goals will be created and pulled on the dashboard
						toDashboard();
					}

					@Override
					public void onCompletion(Object result) {
						toDashboard();
					}

				});
			}
		});
	}

	/**
	 * Switches the bread crumb location. If crumb parameter passed is null, the fades the layout out.
	 * 
	 * @param crumb
	 */
	private void setCrumbAsPostiion(TextView crumb) {

		// Example: in the target step, every crumb is first reset to a light background with dark
		// text, then crumbTarget is inverted to a dark background with light text.
		if (crumb == null) {
			// fade out the bread crumb
			fadeOut(crumbLayout);
		} else {
			// if needed fade in
			if (crumbLayout.getVisibility() == View.INVISIBLE) {
				fadeIn(crumbLayout);
			}

			for (TextView c : crumbs) {
				c.setBackgroundColor(getResources().getColor(R.color.lightGrey));
				c.setTextColor(getResources().getColor(R.color.darkGrey));
			}

			crumb.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			crumb.setTextColor(getResources().getColor(R.color.lightGrey));
		}

	}

	/**
	 * Shows a target creation dialog based on the goal type
	 */
	private void createAndShowTargetDialog() {
		// Builds the custom-target dialog for the current type: Workout, Calories and Distance
		// share the single-field layout, while Time uses separate hour and minute fields.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.g_goal_create);
		LayoutInflater inflater = getLayoutInflater();
		LinearLayout dialogLayout = null;

		EditText one, two;
		one = two = null;

		if (goalType.equalsIgnoreCase("Workout")) {
			dialogLayout = (LinearLayout) inflater.inflate(R.layout.galaxy_dialog_target, null);
			one = (EditText) dialogLayout.findViewById(R.id.g_goal_create_target);
		} else if (goalType.equalsIgnoreCase("Calories")) {
			dialogLayout = (LinearLayout) inflater.inflate(R.layout.galaxy_dialog_target, null);
			one = (EditText) dialogLayout.findViewById(R.id.g_goal_create_target);
		} else if (goalType.equalsIgnoreCase("Time")) {
			dialogLayout = (LinearLayout) inflater.inflate(R.layout.galaxy_dialog_target_time, null);

			one = (EditText) dialogLayout.findViewById(R.id.g_goal_create_target_hour);
			two = (EditText) dialogLayout.findViewById(R.id.g_goal_create_target_min);
			// One shared LengthFilter array limits both the hour and minute fields to at most two
			// characters each.
			InputFilter[] FilterArray = new InputFilter[1];
			FilterArray[0] = new InputFilter.LengthFilter(2);
			one.setFilters(FilterArray);
			two.setFilters(FilterArray);

		} else if (goalType.equalsIgnoreCase("Distance")) {
			dialogLayout = (LinearLayout) inflater.inflate(R.layout.galaxy_dialog_target, null);
			one = (EditText) dialogLayout.findViewById(R.id.g_goal_create_target);
		}
		builder.setView(dialogLayout);
		// Final copies let the click listener capture the fields; secondText stays null except for
		// Time.
		final EditText firstText = one;
		final EditText secondText = two;

		// The dialog has only a positive button; invalid input then shows a warning and the user
		// has to reopen the custom row to try again.
		builder.setPositiveButton(R.string.g_dialog_positive, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				validateGoalParams(firstText, secondText);
			}
		});

		builder.show();

	}

	/**
	 * Validates user entered parameters. In case of time, validates hours and minutes. In case of all OK, creates the goal. or creates any other
	 * type of goal.
	 * 
	 * @param text
	 * @param textTwo
	 */
	private void validateGoalParams(EditText text, EditText textTwo) {

		// Each type's text goes through its own GalaxyUtils check; valid input moves on to the
		// period step, invalid input shows a type-specific warning and the wizard stays on the
		// target step.
		if (goalType.equalsIgnoreCase("Workout")) {
			if (GalaxyUtils.isValiedWorkouts(text.getText().toString())) {
				setGoalTargetAndContinue(text.getText().toString());

			} else {
				createAndShowDialog(R.string.g_goal_create_warning, R.string.g_goal_create_type_workout, null);
			}
		} else if (goalType.equalsIgnoreCase("Calories")) {
			if (GalaxyUtils.isValiedCalories(text.getText().toString())) {
				setGoalTargetAndContinue(text.getText().toString());

			} else {
				createAndShowDialog(R.string.g_goal_create_warning, R.string.g_goal_create_type_calory, null);
			}
		} else if (goalType.equalsIgnoreCase("Distance")) {
			if (GalaxyUtils.isValiedDistance(text.getText().toString())) {
				setGoalTargetAndContinue(text.getText().toString());
			} else {
				createAndShowDialog(R.string.g_goal_create_warning, R.string.g_goal_create_type_distance, null);
			}
		} else if (goalType.equalsIgnoreCase("Time")) {
			// Time validates hours and minutes together and then combines them with
			// getMinutesFromHourAndMin, the same helper the preset time rows use, so both paths
			// send the target in the same form.
			if (GalaxyUtils.isValiedMinutesHours(text.getText().toString(), textTwo.getText().toString())) {

				String minutes = GalaxyUtils.getMinutesFromHourAndMin(text.getText().toString(), textTwo.getText().toString());
				setGoalTargetAndContinue(minutes);
			} else {
				createAndShowDialog(R.string.g_goal_create_warning, R.string.g_goal_create_type_time, null);
			}
		}

	}

	/****************************************************************************
	 * UTILITY METHODS
	 ***************************************************************************/

	/**
	 * Based on the from origin, go back
	 */
	private void onBackKeyEvent() {
		// Compares the trimmed FROM value, ignoring case, with GoalCenterActivity's full class
		// name; in both branches the next screen is started, this one finished, and a slide-right
		// transition applied.
		if ((from != null) && (from.toString().trim().equalsIgnoreCase(GoalCenterActivity.class.getName()))) {
			startActivity(new Intent(CreateGoalActivity.this, GoalCenterActivity.class));
			finish();

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		} else {
			startActivity(new Intent(CreateGoalActivity.this, DashboardActivity.class));
			finish();

			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always leaves the wizard through onBackKeyEvent, whatever step is shown,
		// and every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKeyEvent();
		}
		return false;
	}

	/****************************************************************************
	 * CREATE GOAL FRAGMENTS CLASSES
	 ***************************************************************************/

	/**
	 * The fragment class used for choosing the goal type
	 */
	public static class GoalTypeFragment extends Fragment {

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// setRetainInstance(true), used by all four step fragments, keeps the fragment object
			// across activity re-creation, while onCreateView still rebuilds its views each time.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.galaxy_goal_create_choice, container, false);

			setupViews(rootView);
			setupListeners(rootView);

			return rootView;
		}

		@Override
		public void onStart() {
			// Highlights the type crumb each time this fragment starts, which is how the
			// breadcrumb follows the visible step.
			super.onStart();
			((CreateGoalActivity) getActivity()).setCrumbAsPostiion(crumbType);
		}

		/**
		 * Fills the shared choice layout's first four rows with the goal-type labels and icons,
		 * plus the step-one message.
		 */
		public void setupViews(View rootView) {
			TextView workouts, calories, time, distance, message;

			workouts = (TextView) rootView.findViewById(R.id.g_goal_create_text1);
			calories = (TextView) rootView.findViewById(R.id.g_goal_create_text2);
			time = (TextView) rootView.findViewById(R.id.g_goal_create_text3);
			distance = (TextView) rootView.findViewById(R.id.g_goal_create_text4);
			message = (TextView) rootView.findViewById(R.id.g_goal_create_message);

			ImageView workoutsI = (ImageView) rootView.findViewById(R.id.g_goal_create_img1);
	   		ImageView caloriesI = (ImageView) rootView.findViewById(R.id.g_goal_create_img2);
	   		ImageView timeI = (ImageView) rootView.findViewById(R.id.g_goal_create_img3);
	   		ImageView distanceI = (ImageView) rootView.findViewById(R.id.g_goal_create_img4);
			
			workouts.setText(R.string.g_goal_type_workout);
			workoutsI.setImageResource(R.drawable.number_of_workouts_icon);
			calories.setText(R.string.g_goal_type_calorie);
			caloriesI.setImageResource(R.drawable.calories_icon);
			time.setText(R.string.g_goal_type_time);
			timeI.setImageResource(R.drawable.time_icon);
			distance.setText(R.string.g_goal_type_distance);
			distanceI.setImageResource(R.drawable.distance_icon);

			message.setText(R.string.g_goal_label_step1);

			
		}

		/**
		 * Each row sends an exact type string, "Workout", "Calories", "Time" or "Distance";
		 * GoalTargetFragment matches these with case-sensitive equals, so the spelling must stay
		 * the same.
		 */
		public void setupListeners(View rootView) {
			RelativeLayout workout, calories, time, dist;
			workout = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice1);
			workout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalTypeAndContinue("Workout");
				}
			});
			calories = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice2);
			calories.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalTypeAndContinue("Calories");
				}
			});
			time = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice3);
			time.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalTypeAndContinue("Time");
					
				}
			});
			dist = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice4);
			dist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalTypeAndContinue("Distance");
					
				}
			});

		}

	}

	/**
	 * The fragment class for choosing the target for the goal
	 * 
	 */
	public static class GoalTargetFragment extends Fragment {

		/**
		 * Argument key under which setGoalTypeAndContinue passes the chosen type.
		 */
		public static final String GOAL_TYPE_KEY = "goal_type_key";
		/**
		 * The four preset target strings for the type; they stay null if the type matches none of
		 * the four names.
		 */
		private String opOne, opTwo, opThree, opFour, goalType;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.galaxy_goal_create_choice, container, false);

			// setupOptions must run before setupViews and setupListeners, since both read the
			// preset fields it fills.
			goalType = getArguments().getString(GOAL_TYPE_KEY);

			setupOptions();
			setupViews(rootView);
			setupListeners(rootView);

			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			((CreateGoalActivity) getActivity()).setCrumbAsPostiion(crumbTarget);
		}

		/**
		 * Time presets are "hh:mm" strings that are split into hours and minutes only when a row
		 * is chosen.
		 */
		public void setupOptions() {
			if ("Workout".equals(goalType)) {
				opOne = "1";
				opTwo = "2";
				opThree = "3";
				opFour = "4";
			} else if ("Calories".equals(goalType)) {
				opOne = "300";
				opTwo = "600";
				opThree = "900";
				opFour = "1200";
			} else if ("Time".equals(goalType)) {
				opOne = "00:30";
				opTwo = "01:00";
				opThree = "01:30";
				opFour = "02:00";
			} else if ("Distance".equals(goalType)) {
				opOne = "2";
				opTwo = "5";
				opThree = "10";
				opFour = "20";
			}
		}

		public void setupViews(View rootView) {

			TextView entry1, entry2, entry3, entry4, entry5, message;
			entry1 = (TextView) rootView.findViewById(R.id.g_goal_create_text1);
			entry2 = (TextView) rootView.findViewById(R.id.g_goal_create_text2);
			entry3 = (TextView) rootView.findViewById(R.id.g_goal_create_text3);
			entry4 = (TextView) rootView.findViewById(R.id.g_goal_create_text4);
			entry5 = (TextView) rootView.findViewById(R.id.g_goal_create_text5);
			message = (TextView) rootView.findViewById(R.id.g_goal_create_message);

			// tail is a space plus the type's unit label appended to each preset, for example
			// "300" plus tail for the first Calories row.
			String tail = "";
			ImageView customI = (ImageView) rootView.findViewById(R.id.g_goal_create_img5);
			if ("Workout".equals(goalType)) {
				tail = " " + getString(R.string.g_goal_target_workout);
				customI.setImageResource(R.drawable.number_of_workouts_icon);
				message.setText(R.string.g_goal_label_step2_workout);
			} else if ("Calories".equals(goalType)) {
				tail = " " + getString(R.string.g_goal_target_calorie);
				customI.setImageResource(R.drawable.calories_icon);
				message.setText(R.string.g_goal_label_step2_calorie);
			} else if ("Time".equals(goalType)) {
				tail = " " + getString(R.string.g_goal_target_time);
				customI.setImageResource(R.drawable.time_icon);
				message.setText(R.string.g_goal_label_step2_time);
			} else if ("Distance".equals(goalType)) {
				tail = " " + getString(R.string.g_goal_target_distance);
				customI.setImageResource(R.drawable.distance_icon);
				message.setText(R.string.g_goal_label_step2_distance);
			}

			// The first Workout preset, "1", takes the singular label, while "2", "3" and "4" use
			// the shared tail.
			if ("Workout".equals(goalType)) {
				// singular label for the first workout option
				String tailForOne = " " + getString(R.string.g_goal_target_workout_one);
				entry1.setText(opOne + tailForOne);
			} else {
				entry1.setText(opOne + tail);
			}
			entry2.setText(opTwo + tail);
			entry3.setText(opThree + tail);
			entry4.setText(opFour + tail);

			// fifth entry lets the user enter a custom target
			entry5.setText(R.string.g_goal_target_custom);
		}

		public void setupListeners(View rootView) {

			RelativeLayout one, two, three, four, custom;
			one = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice1);
			one.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					targetSelectionAndContinue(opOne);
				}
			});

			two = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice2);
			two.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					targetSelectionAndContinue(opTwo);
				}
			});

			three = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice3);
			three.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					targetSelectionAndContinue(opThree);
				}
			});

			four = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice4);
			four.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					targetSelectionAndContinue(opFour);
				}
			});

			custom = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice5);
			// This step explicitly shows the fifth row, the custom entry, which the other steps
			// that use the same layout do not do.
			custom.setVisibility(View.VISIBLE);
			custom.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).createAndShowTargetDialog();
				}
			});

		}

		/**
		 * Example: the Time preset "01:30" splits into "01" and "30" before conversion; other
		 * types pass the preset as it is, such as "600" for Calories.
		 */
		private void targetSelectionAndContinue(String option) {
			if ("Time".equals(goalType)) {
				String[] time = option.split(":");
				((CreateGoalActivity) getActivity()).setGoalTargetAndContinue(GalaxyUtils.getMinutesFromHourAndMin(time[0], time[1]));
			} else {
				((CreateGoalActivity) getActivity()).setGoalTargetAndContinue(option);
			}
		}

	}

	/**
	 * The fragment class for choosing the period of the goal iteration
	 * 
	 */
	public static class GoalPeriodFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.galaxy_goal_create_choice, container, false);

			setupViews(rootView);
			setupListeners(rootView);

			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onStart() {
			super.onStart();
			((CreateGoalActivity) getActivity()).setCrumbAsPostiion(crumbPeriod);
		}

		/**
		 * Labels the four period rows and sets the step-three message.
		 */
		public void setupViews(View rootView) {
			TextView one, two, three, four, message;

			one = (TextView) rootView.findViewById(R.id.g_goal_create_text1);
			two = (TextView) rootView.findViewById(R.id.g_goal_create_text2);
			three = (TextView) rootView.findViewById(R.id.g_goal_create_text3);
			four = (TextView) rootView.findViewById(R.id.g_goal_create_text4);
			message = (TextView) rootView.findViewById(R.id.g_goal_create_message);

			one.setText(R.string.g_goal_period_one);
			two.setText(R.string.g_goal_period_two);
			three.setText(R.string.g_goal_period_three);
			four.setText(R.string.g_goal_period_four);

			message.setText(R.string.g_goal_label_step3);
		}

		/**
		 * The four rows send "1" to "4" in order; the local names are just the four row views.
		 */
		public void setupListeners(View rootView) {
			RelativeLayout workout, calories, time, dist;
			workout = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice1);
			workout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalPeriodAndContinue("1");
				}
			});
			calories = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice2);
			calories.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalPeriodAndContinue("2");
				}
			});
			time = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice3);
			time.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalPeriodAndContinue("3");
				}
			});
			dist = (RelativeLayout) rootView.findViewById(R.id.g_goal_create_choice4);
			dist.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					((CreateGoalActivity) getActivity()).setGoalPeriodAndContinue("4");
				}
			});

		}

	}

	/**
	 * The fragment class to get a name for the goal
	 * 
	 */
	public static class GoalNameFragment extends Fragment {

		/**
		 * Set in onCreateView and read later by onStart and by the create button's handler.
		 */
		EditText nameEdit;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.galaxy_goal_create_name, container, false);

			nameEdit = (EditText) rootView.findViewById(R.id.g_goal_create_name);

			setupViews(rootView);
			setupListeners(rootView);

			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onStart() {
			// onCreateView has already assigned nameEdit, so the keyboard can be shown for it here
			// before the name crumb is highlighted.
			super.onStart();
			((CreateGoalActivity) getActivity()).showKeyboard(nameEdit);
			((CreateGoalActivity) getActivity()).setCrumbAsPostiion(crumbName);
		}

		public void setupViews(View rootView) {
			((TextView) rootView.findViewById(R.id.g_goal_create_message)).setText(R.string.g_goal_label_step4);
		}

		public void setupListeners(View rootView) {
			GalaxyButton create = (GalaxyButton) rootView.findViewById(R.id.g_goal_create_button_create);
			create.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					// Names that are empty or whitespace-only are refused, but accepted text is
					// submitted untrimmed, so "  Run " is sent with its spaces.
					if (nameEdit.getText().toString().trim().length() > 0) {
						((CreateGoalActivity) getActivity()).setGoalNameAndSubmit(nameEdit.getText().toString());
					} else {
						createAndShowDialogNotName(R.string.g_goal_create_warning, R.string.g_goal_create_no_name, null);
					}
				}
			});
		}

		/**
		 * Builds its own dialog on the host activity with a single positive button; with the null
		 * listener used here the button just dismisses it.
		 */
		protected void createAndShowDialogNotName(int titleId, int messageId, DialogInterface.OnClickListener listener) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle(titleId);
			builder.setMessage(messageId);
			builder.setPositiveButton(R.string.g_dialog_positive, listener);

			AlertDialog alert = builder.create();
			alert.show();
		}

	}

}
