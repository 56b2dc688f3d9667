/*
 * Shows the admin notification history as a scrolling list, or a placeholder message when there is
 * nothing to show. The activityInitialzation hook inflates the layout, copies the notification
 * database, resets the stored unread counters and calls detailedHistory. detailedHistory opens a
 * blocking progress dialog and starts an AdminNotificationHistory load. Its observer either purges
 * old entries and builds one row per non-empty message, or shows the placeholder; both paths close
 * the dialog. onStart and onStop open and close a Flurry analytics session when a network and a
 * product key are available.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.adminnotification.AdminNotificationHistory;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class AdminNotificationActivity extends BaseSherlockActivity {

    private TextView notificationTextHeader;
    private TextView notificationTextOne, date, time, notificationTextTwo;
    private LinearLayout notificationLayout;
    /**
     * Starts empty, then is replaced by each gymManager.readNotificationData call;
     * loadNotifications reads it after the old-entry purge.
     */
    private ArrayList<AdminNotification> adminNotifications;
    private Button notificationNumber;
    private DialogUtils dialogUtils;
    private PubNubBroadcastReceiver pubNubBroadcastReceiver;
    /**
     * Created in showDialog and closed by dismissDialog or onDestroy; the null checks cover
     * teardown before detailedHistory has run.
     */
    private ProgressDialog notificationLoadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        super.init(this);

        // Stores this activity's class name in a shared static field on GymManager.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // A gym with a short name prefixes the title with a name: GymConstants.GYM_NAME for an
        // aggregate app configured as a single-gym chain, otherwise the selected gym's own name;
        // without a short name only the plain title string is used.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_notification_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_notification_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_notification_title);
        }
        setTitle();

        Log.d("oncreate", "oncreate Adminnotification Activity");
        Utilities.redirectToNotificationsPageIfAny(gymManager,this);
        // Clears the static pending notification after redirectToNotificationsPageIfAny has had
        // its chance to use it.
        GymConstants.adminNotification = null;
    }

    @Override
    public void activityInitialzation() {
        Log.d("activityInitialzation", "activityInitialzation Adminnotification Activity");

        // Inflated with attachToRoot false and then added at index 0, so the list view becomes the
        // first child of mDrawerLayout rather than being appended after the existing children.
        View v = getLayoutInflater().inflate(R.layout.activity_notification, mDrawerLayout, false);
        Log.d("mDrawerLayout -->", "mDrawerLayout -->" + mDrawerLayout + "view -->" + v);
        mDrawerLayout.addView(v, 0);

        v.findViewById(R.id.admin_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        Utilities.saveStringsToFile(GymConstants.FALSE, GymConstants.ADMIN, getApplicationContext());
        gymManager.setRunningActivity(this);

        ((TextView) findViewById(R.id.recent_notif_text)).setTextColor(gymConfig.getTheme_text_color());
        adminNotifications = new ArrayList<AdminNotification>();

        Utilities.saveStringsToFile(GymConstants.ZERO_STRING, GymConstants.NO_PUSH, getCurrentContext());

        notificationLayout = (LinearLayout) findViewById(R.id.notificationLayout);
        notificationNumber = (Button) findViewById(R.id.notification_number);
        // The count button stays hidden on this screen, and the header text stays hidden until
        // loadNotifications makes it visible.
        notificationNumber.setVisibility(View.GONE);
        findViewById(R.id.recent_notif_text).setVisibility(View.GONE);

        // Runs before detailedHistory, whose callback reads notifications through gymManager.
        copyNotificationDataBase();

        new CheckConnectivity();
        Utilities.saveStringsToFile("0", "adminNotificationNumber", getCurrentContext());
        detailedHistory();
    }

    private void copyNotificationDataBase() {
        Log.d("mDrawerLayout -->", "copyNotificationDataBase");
        gymManager
                .copyNotificationDB(Utilities.getDataBasePath((getCurrentContext())), GymConstants.ADMIN_NOTIFICATION_DB);
    }

    @Override
    protected void onPause() {
        // Leaving the screen marks notifications as seen, so the new-notification flag is cleared
        // on every pause.
        Preferences.setNewNotificationExists(getCurrentContext(), false);
        super.onPause();
    }

    private void unRegisterPubNubBroadcastReceiver() {
        unregisterReceiver(this.pubNubBroadcastReceiver);
    }

    @Override
    public void refreshScreen() {
        /* Do nothing */
    }


    @Override
    public void onDestroy() {
        // Dismissed before super.onDestroy, while the activity's window still exists; a dialog
        // left open on a destroyed activity leaks its window.
        if (notificationLoadingDialog != null && notificationLoadingDialog.isShowing()) {
            notificationLoadingDialog.dismiss();
        }
        super.onDestroy();

        if (pubNubBroadcastReceiver != null) {
            unRegisterPubNubBroadcastReceiver();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling the superclass back handling.
        finish();
    }

    private class PubNubBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    private void showDialog() {
        notificationLoadingDialog = new ProgressDialog(getCurrentContext());
        notificationLoadingDialog.setMessage(getResources().getString(R.string.loading));
        notificationLoadingDialog.setCanceledOnTouchOutside(false);
        // A dialog shown on a finishing activity can fail, so the dialog is only shown when the
        // activity is not finishing; it is still created, so dismissDialog's isShowing check is
        // needed.
        if (!isFinishing()) {
            notificationLoadingDialog.show();
        }

        /**
         * Swallow search and back keys so the progress dialog stays up.
         **/
        notificationLoadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                // Returning true consumes the search and back keys, so together with
                // setCanceledOnTouchOutside(false) the dialog can only be closed by dismissDialog
                // or onDestroy; other keys return false and are handled normally.
                return keyEvent.getKeyCode() == KeyEvent.KEYCODE_SEARCH || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK || keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    private void detailedHistory() {
        showDialog();
        new AdminNotificationHistory(getCurrentContext(), new Observer() {
            public void update(Observable obs, final Object obj) {

                // obj must be a non-null Integer; the cast and unboxing throw on anything else.
                int response = (Integer) obj;

                // GymConstants.ONE means history is available and the list is built; any other
                // code shows the no-message placeholder. Both branches post their UI work with
                // runOnUiThread, so they work on whichever thread delivers update.
                if (GymConstants.ONE == response) {
                    Log.d("detailedHistory", "detailedHistory function ");
                    loadNotifications();
                } else {
                    dismissDialog();
                    displayPlaceholderLayout(getResources().getString(R.string.admin_notification_no_message));
                }
            }
        });
    }


    /**
     * Deletes every stored notification whose date Utilities.isReadyForDeletion accepts, one call
     * per matching date. An exception on one entry is logged to Crashlytics and the loop moves on,
     * so one bad date does not stop the purge.
     */
    private void deleteOneMonthBeforeNotification() {
        gymConfig.getCloud_db_directory().toString().trim();
        adminNotifications = gymManager.readNotificationData();
        for (int i = 0; i < adminNotifications.size(); i++) {

            Long dateNotify = adminNotifications.get(i).getMessageDate();
            try {
                if (Utilities.isReadyForDeletion(dateNotify, getApplicationContext())) {
                    gymManager.deleteTwoDaysBeforeNotification(dateNotify);
                }
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "deleteOneMonthBeforeNotification AdminNotificationActivity ", e.getMessage());
            }
        }


    }

    private void loadNotifications() {
        deleteOneMonthBeforeNotification();
        Log.d("detailedHistory", "loadNotifications function ");
        // Read again after the purge so the rows leave out deleted entries.
        adminNotifications = gymManager.readNotificationData();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LayoutInflater inflater = (LayoutInflater) getCurrentContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                findViewById(R.id.recent_notif_text).setVisibility(View.VISIBLE);

                // A null or empty list shows the placeholder. If the list has entries but every
                // message is empty, no rows are added and no placeholder is shown.
                if (adminNotifications != null && adminNotifications.size() > 0) {

                    for (AdminNotification adminNotification : adminNotifications) {
                        String adminMessage = adminNotification.getAdminMessage();
                        if (!TextUtils.isEmpty(adminMessage)) {

                            // Inflated without a parent because it is added to notificationLayout
                            // only after its fields are filled.
                            View view = inflater.inflate(R.layout.activity_notifications_item, null);

                            notificationTextHeader = (TextView) view.findViewById(R.id.notification_header);
                            notificationTextOne = (TextView) view.findViewById(R.id.notification_text_one);
                            notificationTextTwo = (TextView) view.findViewById(R.id.notification_text_two);
                            notificationTextTwo.setVisibility(View.GONE);
                            notificationTextHeader.setVisibility(View.GONE);

                            date = (TextView) view.findViewById(R.id.notification_date);
                            time = (TextView) view.findViewById(R.id.notification_time);
                            Long messageDate = adminNotification.getMessageDate();
                            String notificationDate = Utilities.getDate(messageDate, getCurrentContext());
                            String format = "MM-dd-yyyy HH:mm";

                            // The time goes through the fixed pattern first, and getTimeString
                            // then turns that text into the displayed time.
                            String notificationTime = Utilities.getDateForNotification(messageDate,getCurrentContext(), format);

                            String timeString = Utilities.getTimeString(notificationTime,getCurrentContext());

                            // Keeps the text before the first space of getDate's result; if that
                            // text has no space, split returns one element and the whole string is
                            // kept.
                            String Date = notificationDate.split(" ")[0];

                            date.setText(Date);
                            time.setText(timeString);

                            notificationTextOne.setText(adminMessage);
                            notificationTextOne.setLinkTextColor(Color.BLUE);
                            // Linkify.ALL makes web addresses, email addresses, phone numbers and
                            // map addresses clickable in blue.
                            Linkify.addLinks(notificationTextOne, Linkify.ALL);

                            notificationLayout.addView(view);
                        }
                    }

                }else{
                    displayPlaceholderLayout(getResources().getString(R.string.admin_notification_no_message));
                }
            }
        });

        // Called after the row-building Runnable is queued. Off the UI thread both Runnables run
        // in posting order, and on the UI thread both run at once, so the dialog closes after the
        // rows are built.
        dismissDialog();
    }

    /**
     * Hides the list container and shows the placeholder frame and text, using the app background
     * colour and the theme text colour.
     */
    private void displayPlaceholderLayout(String message) {

        findViewById(R.id.notificationLayout).setVisibility(View.GONE);

        FrameLayout placeholder_frame = (FrameLayout) findViewById(R.id.placeholder_frame);
        placeholder_frame.setBackgroundColor(Utilities.getBackgroundColor());
        placeholder_frame.setVisibility(View.VISIBLE);

        TextView textview_placeholder = (TextView) findViewById(R.id.textview_placeholder);
        textview_placeholder.setVisibility(View.VISIBLE);
        textview_placeholder.setTextColor(GymConfig.getInstance().getTheme_text_color());
        textview_placeholder.setText(message);
    }

    /**
     * Posted to the UI thread so the Observer callback can call it from any thread. The isShowing
     * check skips a dialog that was never shown because the activity was finishing.
     */
    private void dismissDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (notificationLoadingDialog != null && notificationLoadingDialog.isShowing()) {
                    notificationLoadingDialog.dismiss();
                }
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        CheckConnectivity checkConnectivity = new CheckConnectivity();
        Boolean connected = checkConnectivity.checkNow(getCurrentContext());
        if (connected) {
            String flurryKey = null;
            // Without a gym config, flurryKey stays null and no analytics session starts; instead
            // the configuration is reloaded and all gyms are updated, with any failure only
            // printed.
            if (gymConfig != null) {
                flurryKey = gymConfig.getFlurry_product_key();
            } else {
                checkForNull();
                try {
                    gymManager.updateAllGyms();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // TextUtils.isEmpty already treats null as empty, so the separate null check does not
            // change the outcome.
            if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
                new FlurryAgent.Builder()
                        .withLogEnabled(true)
                        .withLogLevel(Log.INFO)
                        .build(getCurrentContext(), flurryKey);

                // Paired with FlurryAgent.onEndSession in onStop, which runs even when no session
                // was started here.
                FlurryAgent.onStartSession(getCurrentContext());
                FlurryAgent.onPageView();
                FlurryAgent.logEvent("Viewed notification view.");
            }

        } else {
            Log.d("check", "no network");
        }
    }

    /**
     * Reloads the gym configuration through StartUpManager only when the manager's menuStatusArray
     * has not been filled.
     */
    private void checkForNull() {
        if (gymManager.menuStatusArray == null) {
            Log.d("check", "null checked");
            StartUpManager startUpManager = new StartUpManager(this);
            startUpManager.readreadGymConfigrationsFromPlist();
            Log.d("check", "read configuration");
        }

    }

    /**
     * Rebuilds the drawer rows from the singleton GymConfig once a download has finished.
     */
    public void createDrawerRowsAfterDownload() {
        makeDrawerRowsAfterDownload(GymConfig.getInstance());
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(getCurrentContext());
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
