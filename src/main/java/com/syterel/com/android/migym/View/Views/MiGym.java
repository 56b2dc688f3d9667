/*
 * Runs the splash screen that decides which screen the app opens first. onCreate resets shared
 * GymConstants state, loads the gym config, resolves the remembered gym ID and starts push and
 * database work. For the aggregate app, a fixed delay leads to favourites or search. For other
 * apps, the database-read callback starts a timer; that leads to the optional rate dialog and then
 * to onNewIntent(getIntent()), which opens the notification screen, a login or gamification flow,
 * the location picker or the default gym screen. onNewIntent serves as the shared "continue" step,
 * called both by the system and directly from the timer, the dialog buttons and onActivityResult.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Business.SearchManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.DatabaseReadService;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.service.SplashScreenService;
import com.syterel.com.android.migym.trp.login.service.TRPLoginService;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParsePush;
import com.parse.SaveCallback;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Splash screen. It reads the gym database, subscribes to push notifications
 * and decides whether to go to the home screen, the schedule screen, or the
 * screen for selecting the gym location. If the gym has already been selected
 * (for multiple locations) or there is only one gym, it goes to the respective
 * screen.
 * 
 */
public class MiGym extends Activity {

	/** ID of the selected Gym */
	private String favoriteGymID;

	private String lastSelectedGymID;
	/**
	 * Gym ID actually used for routing: the favourite ID when non-empty, else the last selected
	 * ID; it stays null when both are empty, which checkforFavorite treats as "no gym chosen yet".
	 */
	private String lastSelectedGymId;
	private GymConfig gymConfig;
	private ProgressBar progressBar;
	private ArrayList<AdminNotification> adminNotificationArray;
	private MiGym instance;
	private GymManager gymManager;
	private CheckConnectivity connectivity;
	AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Delay in milliseconds before the aggregate app leaves the splash screen.
	 */
	private static int SPLASH_TIME_OUT = 3000;

	/**
	 * Default text that showRateAlertDialog overwrites with the real package name before
	 * startPlayRater builds the market link.
	 */
	private String APPPNAME = "YOUR-PACKAGE-NAME";
	private String APPTITLE = "YOUR-APP-NAME";
	private TextView feedBackContent;
	private Button contactUsButton, appStoreRateButton, askMeLaterButton;
	private String TAG = "Migym";
	/**
	 * Request code used to recognise the return from the market screen in onActivityResult.
	 */
	private int REQ_CODE = 1;
	private int versionCodePreference = 0;
	/**
	 * Counter values stored when the user taps contact or rate, in place of the "ask me later"
	 * values.
	 */
	private int UPGRADE_LAUNCH_NUMBER = 3;
	private int TOTAL_APP_LAUNCH = 6;
	private int messageCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initialServices, onStart and the delayed check below, since they all
		// read the SELECT_APP value set here.
		selectApp();
		// Clears page and notification state that may remain from an earlier run in the same
		// process.
		GymConstants.pageId = "";
		GymConstants.adminNotification = null;
		Fabric.with(this, new Crashlytics());
		setContentView(R.layout.activity_splash);
		instance = this;
		// Publishes this activity as the shared current activity; onDestroy clears it only if it
		// still points here.
		Utilities.currentActivity = instance;
		initActivity();
		initialServices();
		initialParseService();
		GymConstants.isNeedToRefreshSearch = true;
		gymManager.copyNotificationDB(Utilities.getDataBasePath(getApplicationContext()),
				GymConstants.ADMIN_NOTIFICATION_DB);
		if (GymConstants.SELECT_APP != null) {
			if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {

				// Aggregate apps skip the database read and only wait SPLASH_TIME_OUT before
				// choosing the next screen.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// Re-reads SELECT_APP when the delay ends, so a value changed in the
						// meantime stops the navigation.
						if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {

							startNextScreen();
						}
					}
				}, SPLASH_TIME_OUT);
			}
		}

	}

	private void startNextScreen() {
		// String.split on an empty string gives one empty element, so "" becomes [""] and falls to
		// the search screen, while "a///b" becomes ["a","b"] and opens favourites.
		String[] favGymListJson = Preferences.getFavouriteGym(this).split("///");
		// A pending search-screen flag wins over favourites and is cleared here so it applies to
		// one launch only.
		if (Preferences.getSearchScreen(instance)) {
			Preferences.setSearchScreen(false, instance);
			Intent myIntent = new Intent(instance, SearchScreenActivity.class);
			startActivity(myIntent);
			finish();

		} else if (favGymListJson.length >= 1 && !favGymListJson[0].isEmpty()) {
			Intent myIntent = new Intent(instance, FavouriteActivity.class);
			myIntent.putExtra("Favourite", "Favourite");

			startActivity(myIntent);
			finish();
		} else {
			Intent myIntent = new Intent(instance, SearchScreenActivity.class);
			startActivity(myIntent);
			finish();
		}
	}

	private void selectApp() {
		StartUpManager startUpManager = new StartUpManager(this);
		// The chosen app type decides which start-up path onCreate, onStart and onNewIntent take.
		GymConstants.SELECT_APP = startUpManager.selectAppSettingsFromPlist(this);
	}

	private void initialParseService() {
		ParseInstallation.getCurrentInstallation().saveInBackground();
		/* Subscribe To Push channel for notifications */
		ParsePush.subscribeInBackground("adminNotificationChannel-" + GymConfig.getInstance().getCloud_db_directory(),
				new SaveCallback() {
					@Override
					public void done(ParseException e) {
						if (e == null) {
							Log.d(TAG, "successfully subscribed to the broadcast channel.");
						} else {
							Log.e(TAG, "failed to subscribe for push", e);
						}
					}
				});

	}

	/**
	 * Initialises the activity.
	 */
	private void initActivity() {
		GymManager.packageName = instance.getApplicationInfo().packageName;
		/* Initilize the Gym Config */
		gymManager = GymManager.getInstance(instance);
		gymConfig = GymConfig.getInstance();
		// Marks this as a first-time start in the shared key for screens opened later.
		GymConstants.key = GymConstants.FIRST_TIME;
		// here favoriteGymID will return if any gym id set as a favorite gym
		// else return lastselectedGymID

		// get the favorite Gym id from the preference
		favoriteGymID = Preferences.getFavoriteGymIDFromPreference(instance);

		lastSelectedGymID = Preferences.getLastSelectedGymIDFromPreference(instance);

		Utilities.setLanguageToFiles(instance);
		// TextUtils.isEmpty treats null and "" alike, so a missing preference falls through to the
		// next source.
		if (!TextUtils.isEmpty(favoriteGymID)) {
			lastSelectedGymId = favoriteGymID;
		} else if (!TextUtils.isEmpty(lastSelectedGymID)) {
			lastSelectedGymId = lastSelectedGymID;
		}
		progressBar = (ProgressBar) findViewById(R.id.splashProgress);
		progressBar.setVisibility(View.VISIBLE);

		// Picks the QA or production endpoint set as one group, so the base URL, the MindBody API
		// and the cloud URL always match the same environment.
		if (GymConstants.isQA) {
			GymConstants.URL = GymConstants.BASE_URL_QA;
			GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_TEST;
			GymConstants.cloudURL = GymConstants.S3_URL_QA;
			GymConstants.isQA = true;
		} else {
			GymConstants.URL = GymConstants.BASE_URL_PRODUCTION;
			GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_PRODUCTION;
			GymConstants.cloudURL = GymConstants.S3_URL_PRODUCTION;
			GymConstants.isQA = false;
		}

	}

	private void initialServices() {
		try {
			// If SELECT_APP is unset, the equals call throws and the catch below logs it, so no
			// database read starts.
			if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
				startDatabaseReading();
			}
		} catch (Exception e) {
			Crashlytics.log(6, "MiGym onCreate ", e.getMessage());
		}
	}

	private void startDatabaseReading() {
		new DatabaseReadService(instance, new Observer() {
			@Override
			public void update(Observable observable, final Object data) {
				// The observer receives an Integer status; only the download-finished code moves
				// the splash forward, and any other code leaves the screen waiting.
				int response = (Integer) data;
				if (response == GymConstants.DOWNLOAD_DATABASE_RESPONSE_CODE) {
					// Passes rateDialog false and an empty value, so the timer ends in
					// checkFeedbackFlowExist.
					startTimer(GymConstants.MILLIS_IN_FUTURE_SPLASH, GymConstants.INTERVAL_SPLASH, false, "");
				}
			}
		});
	}

	@Override
	public void onNewIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		// A "notification" extra means the launch came from a push, so routing waits for the
		// notification timer and skips the gym flow.
		if (extras != null && extras.containsKey("notification")) {
			String value = extras.getString("notification");
			startTimer(GymConstants.MILLIS_IN_FUTURE_NOTIFICATION, GymConstants.INTERVAL_NOTIFICATION, false, value);

		} else {
			if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
				startTheDownload();
			}
		}

	}

	private void startTheDownload() {
		// With no gyms in the database, nothing is started and the splash stays on screen.
		List<Gym> gymList = gymManager.getAllGyms();

		if (gymList != null && gymList.size() > GymConstants.ZERO) {
			checkforFavorite(gymList);
		}
	}

	/**
	 * Method to check if favorite gym set Otherwise calls Location screen.
	 * 
	 * @param gymList
	 */
	private void checkforFavorite(List<Gym> gymList) {
		SearchManager searchManager = SearchManager.getInstance(instance);
		try {
			// Branch order sets priority: the gamification first run beats the login first run,
			// and both beat location selection; both first-run paths preselect the gym at index
			// GymConstants.ZERO.
			if (gymConfig.isGamification_enabled() && Preferences.isFirstTime(instance)) {
				searchManager.setSelectedGym(gymList.get(GymConstants.ZERO));
				new SplashScreenService(instance);
			} else if (gymConfig.isLogin_flow_enabled_on_download()
					&& GymConstants.LOGIN_TYPE_STRING.equalsIgnoreCase(gymConfig.getLogin_type().toString().trim())
					&& Preferences.isFirstTime(instance)) {

				dismissProgressBar();
				searchManager.setSelectedGym(gymList.get(GymConstants.ZERO));
				new TRPLoginService(instance);

			} else if (!gymConfig.isOnlyOneGym() && lastSelectedGymId == null) {
				dismissProgressBar();
				Intent myIntent = new Intent(instance, LocationActivity.class);
				startActivity(myIntent);
				finish();
			} else {
				displayGyms(gymList);
			}
		} catch (Exception e) {
			// Any failure in routing, such as an empty list or a null login type, is logged at
			// Log.ERROR (6) and the splash stays open.
			Crashlytics.log(6, "checkforFavorite MiGym setSelectedGym", e.getMessage());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		Fabric.with(this, new Crashlytics());

		if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			startDownlodedService();
		}
		String flurryKey = GymConfig.getInstance().getFlurry_product_key();
		// Flurry runs only when the config has a product key; onStop ends the session either way.
		if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
			new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO).build(this, flurryKey);
			FlurryAgent.setReportLocation(false);
			FlurryAgent.onStartSession(this);
			FlurryAgent.onPageView();
		}

	}

	/**
	 * This method starts the database download service.
	 */
	private void startDownlodedService() {
		// Chooses between the single-gym download service and the aggregator download service by
		// app type.
		if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
			Utilities.startDataBaseDownlodingService(instance);
		} else {
			Utilities.startAggregatorDatabaseDownloadService(instance);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	@Override
	protected void onDestroy() {
		// Clears the shared reference only if no newer activity has already replaced it.
		if (Utilities.currentActivity == this) {
			Utilities.currentActivity = null;
		}
		super.onDestroy();
	}

	/**
	 * If we have more than one Gym then it will fetch the selected gym. Using
	 * the gym id.
	 * 
	 * @param gymList
	 *            - List of Gym in the database.
	 */
	private void displayGyms(List<Gym> gymList) {
		try {
			Gym gym = null;
			// A single-gym app always uses the gym at index GymConstants.ZERO; otherwise the gym
			// is loaded by the resolved ID.
			if (gymConfig.isOnlyOneGym()) {
				gym = gymList.get(GymConstants.ZERO);
			} else {
				// If we have more than one gym then it will fetch lastSelectedGym using id.
				gym = gymManager.readSelectedGym(lastSelectedGymId);
			}
			GymManager.getInstance(instance).setSelectedGymAndRead(gym);

			Preferences.setSelectedGymIDInPreference(instance, gym.getGymResultId());
			String defScreen = Preferences.getDefaultScreenFromPreference(instance);
			// A saved default screen wins; its name is mapped to a class name and started by
			// reflection, so on ClassNotFoundException the trace is printed and the splash is
			// neither finished nor has its progress bar hidden.
			if (!TextUtils.isEmpty(defScreen)) {
				String defaultScreen = Utilities.getDefaultActivity(defScreen);
				startActivity(new Intent(instance, Class.forName(defaultScreen)));
			} else if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())) {
				Preferences.saveDefaultScreenToPreference(instance,
						getResources().getString(R.string.slider_schedule_title));
				startActivity(new Intent(instance, SchedulesActivity.class));
			} else {
				Preferences.saveDefaultScreenToPreference(instance,
						getResources().getString(R.string.slider_home_title));
				startActivity(new Intent(instance, HomeActivity.class));
			}
			dismissProgressBar();
			finish();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

	}

	private void checkFeedbackFlowExist() {
		if (GymConfig.getInstance().isFeedback_flow_enabled()) {
			checkForUpdate();
		} else {
			// With feedback off, the flow continues at once with the launch intent.
			onNewIntent(getIntent());

		}
	}

	private void startTimer(final long miliseconds, final long miliInterval, final boolean rateDialog,
			final String value) {
		// Only onFinish matters; the timer acts as a delay of miliseconds and the ticks do
		// nothing.
		new CountDownTimer(miliseconds, miliInterval) {

			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				MiGym.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// An empty value means a normal launch; then rateDialog chooses between
						// the rate dialog and the feedback check, and any other value is a
						// notification type.
						if ("".equalsIgnoreCase(value)) {
							if (rateDialog) {
								dismissProgressBar();
								try {
									// A null context makes showRateAlertDialog throw, which is
									// logged here, and the flow does not go on.
									showRateAlertDialog(instance);
								} catch (Exception e) {
									Crashlytics.log(android.util.Log.ERROR, "Show Dialog",
											"Context returns null");
								}
							} else {
								checkFeedbackFlowExist();
							}
						} else {
							startNotificationViews(value);
						}
					}
				});

			}
		}.start();
	}

	/**
	 * This method opens the Notification screen when the app in not running
	 * 
	 */
	private void startNotificationViews(String value) {
		// Both notification counters are reset to GymConstants.ZERO before any screen opens, so
		// the counts clear even when the value is not "NotificationMessage".
		Utilities.saveStringsToFile(String.valueOf(GymConstants.ZERO), "notificationnumber", instance);
		Utilities.saveStringsToFile(String.valueOf(GymConstants.ZERO), "adminNotificationNumber", instance);
		// Only "NotificationMessage", in any letter case, opens the admin notification screen;
		// other values leave the splash open.
		if ("NotificationMessage".equalsIgnoreCase(value)) {
			Intent myIntent = new Intent(instance, AdminNotificationActivity.class);
			startActivity(myIntent);
			finish();
		}
	}

	/**
	 * This method hides the progressbar.
	 */
	private void dismissProgressBar() {
		if (progressBar != null && progressBar.isShown()) {
			progressBar.setVisibility(View.GONE);
		}
	}

	private void checkForUpdate() {
		versionCodePreference = Preferences.getVersionCodeFromPreference(instance);
		// A stored version code equal to GymConstants.ZERO means no rate dialog has saved a
		// version yet, so the normal launch threshold applies.
		if (versionCodePreference == GymConstants.ZERO) {
			app_launched(instance, GymConstants.APP_LAUNCH_COUNT, Preferences.getLaunchCount(instance));
		} else {
			checkVersionCodeDiffrence();
		}
	}

	private void startFeedBackActivity(Context activityContext) {
		Intent myIntent = new Intent(activityContext, FeedbackActivity.class);
		activityContext.startActivity(myIntent);
	}

	private void startPlayRater(Context playContext) {
		startActivityForResult(
				new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("market://details?id=" + APPPNAME)), REQ_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from the market link resumes the normal start-up flow instead of the default
		// handling.
		if (requestCode == REQ_CODE) {
			onNewIntent(getIntent());
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/*
	 * Compares the installed version code with the saved one. After an upgrade
	 * the upgrade launch count is used, otherwise the normal launch count.
	 * 
	 */
	private void checkVersionCodeDiffrence() {
		int versionCode = Utilities.getAppVersionCode(instance);
		// A newer installed version than the one saved at the last dialog means an upgrade, so the
		// upgrade counter and threshold are used.
		if (versionCode > versionCodePreference) {
			long launch_count = Preferences.getUpdatedLaunch(instance);
			// app_launched only matches on equality, so a counter already past the threshold would
			// never match; resetting it lets the upgrade prompt fire again.
			if (launch_count > GymConstants.UPDATE_APP_LAUNCH_COUNT) {
				Preferences.setUpgradeLaunchNumber(instance, GymConstants.ZERO);
				launch_count = Preferences.getUpdatedLaunch(instance);

			}
			app_launched(instance, GymConstants.UPDATE_APP_LAUNCH_COUNT, launch_count);
		} else {
			long launch_count = Preferences.getLaunchCount(instance);
			app_launched(instance, GymConstants.APP_LAUNCH_COUNT, launch_count);

		}
	}

	/*
	 * Checks whether the launch count is equal to the launch number. If it
	 * equals then shows the rate dialog, else calls the main screen.
	 */
	public void app_launched(Context mContext, int count, long launch_count) {
		// Exact match only; with count 5, a launch_count of 5 shows the rate dialog after its
		// timer, while 4 or 6 continues straight to routing.
		if (launch_count == count) {
			startTimer(GymConstants.MILLIS_IN_FUTURE_RATE_DIALOG, GymConstants.INTERVAL_RATE_DIALOG, true, "");
		} else {
			onNewIntent(getIntent());
		}
	}

	/**
	 * Shows the rate dialog and saves the current version code.
	 */
	private void showRateAlertDialog(final Context mContext) throws Exception {
		if (mContext != null) {
			try {
				int versionCode = Utilities.getAppVersionCode(mContext);
				// Saving the version here makes later launches go through
				// checkVersionCodeDiffrence instead of the first-install path.
				Preferences.saveVersion(versionCode, mContext);
				final String chainName = gymConfig.getChain_name();
				// The title falls back to the cloud directory with underscores turned into spaces,
				// e.g. "city_gym" becomes "city gym".
				if (TextUtils.isEmpty(chainName)) {
					APPTITLE = gymConfig.getCloud_db_directory().replace("_", " ");
				} else {
					APPTITLE = chainName;
				}

				APPPNAME = getPackageManager().getPackageInfo(getPackageName(), GymConstants.ZERO).packageName;
				View view = ((LayoutInflater) mContext.getApplicationContext()
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.feedback_flow_view, null);
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setView(view);
				final AlertDialog alert = builder.create();
				alert.setCanceledOnTouchOutside(false);
				// Showing on a finishing activity would fail, so the dialog is skipped then, but
				// the views and listeners below are still set up.
				if (!isFinishing()) {
					alert.show();
				}
				alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Swallows back and search so the dialog can only be left through one of
						// its three buttons.
						if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
							return true;
						}
						return false;

					}
				});
				feedBackContent = (TextView) view.findViewById(R.id.text_feedback_content);
				contactUsButton = (Button) view.findViewById(R.id.btn_contact_us);
				appStoreRateButton = (Button) view.findViewById(R.id.btn_app_rater);
				askMeLaterButton = (Button) view.findViewById(R.id.btn_ask_later);
				feedBackContent.setText(APPTITLE + " " + getResources().getString(R.string.feedback_flow_content));
				contactUsButton.setText(getResources().getString(R.string.feedback_flow_contact_us));
				appStoreRateButton.setText(getResources().getString(R.string.feedback_flow_play));
				askMeLaterButton.setText(getResources().getString(R.string.feedback_flow_ask_me_later));
				contactUsButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Contact-us ends the splash and opens feedback, so the start-up flow does
						// not resume here.
						finish();
						startFeedBackActivity(mContext);
						dismissDialog(alert);
						setLaunchCountInPreference(TOTAL_APP_LAUNCH, UPGRADE_LAUNCH_NUMBER, mContext);

					}
				});

				appStoreRateButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens the market for a result; onActivityResult then resumes the
						// start-up flow.
						startPlayRater(mContext);
						dismissDialog(alert);
						setLaunchCountInPreference(TOTAL_APP_LAUNCH, UPGRADE_LAUNCH_NUMBER, mContext);
					}
				});

				askMeLaterButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissDialog(alert);
						onNewIntent(getIntent());
						// Ask-me-later resumes routing at once and stores ASK_ME_LATER_COUNT with
						// an upgrade counter of GymConstants.ZERO, not the contact and rate
						// values.
						setLaunchCountInPreference(GymConstants.ASK_ME_LATER_COUNT, GymConstants.ZERO, mContext);
						Utilities.getAppVersionCode(mContext);
					}
				});

			} catch (PackageManager.NameNotFoundException e1) {
				Crashlytics.log(android.util.Log.ERROR, "MiGym showRateAlertDialog NameNotFoundException ",
						e1.getMessage());
			}
		} else {
			throw new Exception("Window bad token exception in Splash rate dialog");
		}
	}

	/**
	 * This method sets the app launch count and the upgrade launch number in
	 * the preferences.
	 * 
	 * @param totalLaunch
	 *            . The launch count for an install from the store.
	 * @param upgradeNumber
	 *            . The launch count for an upgrade from the store.
	 */
	private void setLaunchCountInPreference(int totalLaunch, int upgradeNumber, Context mContext) {
		// Both counters are written together, so the normal and upgrade thresholds are reset by
		// the same choice.
		Preferences.setLaunchNumber(mContext, totalLaunch);
		Preferences.setUpgradeLaunchNumber(mContext, upgradeNumber);
	}

	private void dismissDialog(AlertDialog alert) {

		// Guards against dismissing a dialog that was never shown because the activity was
		// finishing.
		if (alert != null && alert.isShowing()) {
			alert.dismiss();
		}
	}
}
