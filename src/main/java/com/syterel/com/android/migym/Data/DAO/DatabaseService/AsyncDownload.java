/*
 * Runs the remote database download off the main thread and then refreshes whichever screen is
 * current. doInBackground asks DownloadandUnzipManager to fetch the database and records in
 * needRefresh whether the data must be reread. onPostExecute then either reloads all gyms through
 * GymManager or refreshes the schedule views, and rereads the gym configuration. It shows a
 * connectivity message on a false result and refreshes the current screen a second time.
 * Utilities.initialDownloadFinished and Utilities.currentActivity are static state shared with
 * other classes and read or written here.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.ContactUsActivity;
import com.syterel.com.android.migym.View.Views.LocationActivity;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.View.Views.ScheduleByDateFragment;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.crashlytics.android.Crashlytics;

import java.net.UnknownHostException;

import org.apache.http.client.ClientProtocolException;

public class AsyncDownload extends AsyncTask<String, Void, Boolean> {

    private Context instance;
    /**
     * Set by doInBackground and read again by onPostExecute; stays false when the download is
     * skipped or one of the caught exceptions occurs.
     */
    private boolean needRefresh = false;
    private DownloadandUnzipManager downloadDB;

    public AsyncDownload(Context activity) {
        instance = activity;
    }


    @Override
    public Boolean doInBackground(String... params) {

        try {

            // onPreExecute has already set this flag to true, so the download runs unless another
            // thread clears it before this point.
            if(Utilities.initialDownloadFinished) {

                downloadDB = new DownloadandUnzipManager(GymManager.getInstance(instance).getApplicationContext());
                needRefresh = downloadDB.downloadDatabaseFromRemoteLocation();
            }
        } catch (IllegalStateException ie) {
            Utilities.initialDownloadFinished = true;
            needRefresh = false;
            Crashlytics.log(Log.ERROR, "IllegalStateException DataBaseDownloadService doInBackground", ie.getMessage());
        } catch (ClientProtocolException ce) {
            Utilities.initialDownloadFinished = true;
            needRefresh = false;
            Crashlytics.log(Log.ERROR, "ClientProtocolException DataBaseDownloadService doInBackground", ce.getMessage());
        } catch (UnknownHostException ue) {
            Utilities.initialDownloadFinished = true;
            needRefresh = false;
            Crashlytics.log(Log.ERROR, "UnknownHostException DataBaseDownloadService doInBackground", ue.getMessage());
        }

        return needRefresh;

    }

    @Override
    public void onPostExecute(Boolean result) {
        try {
            // true reloads every gym from the newly downloaded data; false only refreshes the
            // visible schedule views.
            if (needRefresh == true) {
                Log.d("DownloadandUnzipManager", "Need to read the SQL data again.");

                GymManager gymManager = GymManager.getInstance(instance);
                gymManager.updateAllGyms();

            } else {
                refreshSchedule();
            }
        } catch (Exception ex) {
            Crashlytics.log(Log.ERROR, " updateAllGyms AsyncDownload", ex.getMessage());
        }

        StartUpManager instance1 = new StartUpManager(
                instance);
        instance1 .readreadGymConfigrationsFromPlist();

        // result carries the same value as needRefresh, so any false outcome, including a download
        // that needed no reread, shows the connectivity message.
        if(!result){

            CheckConnectivity connectivity=new CheckConnectivity();
            connectivity.connectivityMessage(Utilities.currentActivity);
        }
        // LocationActivity is refreshed directly; any other screen goes through refreshSchedule,
        // which may then run a second time after the else branch above.
        if (LocationActivity.class.equals(Utilities.currentActivity.getClass())) {
            LocationActivity locationScreen = (LocationActivity) Utilities.currentActivity;
            locationScreen.refreshScreen();
        } else {

            refreshSchedule();

        }
        Utilities.initialDownloadFinished = true;

    }

    /**
     * Picks the refresh by the exact class of the current activity, so subclasses do not match:
     * MiGym and ContactUsActivity are left alone, and the schedule screen is refreshed through
     * newly created fragment and activity objects. Any other screen must be a BaseSherlockActivity
     * or the cast throws ClassCastException.
     */
    private void refreshSchedule() {
        ScheduleByDateFragment scheduleByDateFragment = new ScheduleByDateFragment();
        SchedulesActivity scheduleActivity = new SchedulesActivity();
        
        if (!MiGym.class.equals(Utilities.currentActivity.getClass()) &&
                !ContactUsActivity.class.equals(Utilities.currentActivity.getClass())) {
        	
            if (SchedulesActivity.class.equals(Utilities.currentActivity.getClass())) {
                scheduleByDateFragment.refreshSchedules();
                scheduleActivity.refreshActivity();

            } else if (LocationActivity.class.equals(Utilities.currentActivity.getClass())) {
                LocationActivity locationScreen = (LocationActivity) Utilities.currentActivity;
                locationScreen.refreshScreen();
            } else {
                BaseSherlockActivity baseActivity = (BaseSherlockActivity) Utilities.currentActivity;
                baseActivity.refreshScreen();
            }

        }


    }

    @Override
    public void onPreExecute() {
        // Set before the background step runs so the flag check in doInBackground passes.
        Utilities.initialDownloadFinished = true;

    }


    @Override
    public void onCancelled() {
        super.onCancelled();

    }
}
