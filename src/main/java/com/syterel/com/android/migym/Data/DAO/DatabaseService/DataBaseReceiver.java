/*
 * Receives the DataBaseDownloadService result on the handler's thread and turns it into screen
 * updates. onReceiveResult reads the "refresh" and "isPush" flags. Normal results reload gyms when
 * needed and refresh the current activity. Push results reload gyms for push, reread the gym
 * configuration, and either synchronize the gym named by GymConstants.gymId or open MiGym.
 * setParentContext must be called before a result arrives, because the GymManager, StartUpManager
 * and intent calls use the static context it stores; both paths end by marking the initial
 * download finished.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.View.Views.ContactUsActivity;
import com.syterel.com.android.migym.View.Views.FavouriteActivity;
import com.syterel.com.android.migym.View.Views.LocationActivity;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.android.migym.View.Views.ScheduleByDateFragment;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.SearchScreenActivity;
import com.syterel.com.android.migym.async.SynchronizationTask;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class DataBaseReceiver extends ResultReceiver {

    private Boolean needRefresh;
    /**
     * Changed only when a result bundle carries the isPush key, so otherwise it keeps the value
     * from the previous result.
     */
    private boolean isPush=false;
    /**
     * Static, so a context set through any instance is shared by all instances.
     */
    private static Context activityContext=null;

    public DataBaseReceiver(Handler handler) {

        super(handler);
    }

    public void setParentContext(Context context){
        activityContext=context;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {

        super.onReceiveResult(resultCode, resultData);

        // Results with any other code are ignored.
        if ((resultCode == GymConstants.DOWNLOAD_REQUEST)) {
            // In the aggregate app the downloaded flag is overridden: gyms are always reloaded and
            // the download-service flag in Utilities is cleared.
            if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                Utilities.SQLITE_DOWNLOAD_SERVICE = false;
                needRefresh = true;
            }else{
                needRefresh = resultData.getBoolean("refresh");

            }
            if(resultData.containsKey("isPush")){
                isPush = resultData.getBoolean("isPush");
            }
            if(isPush){
                publishPushResults(isPush);
            }else{
                publishResults();
            }
        }

    }

    private void publishResults() {
        try {
            if (needRefresh == true) {
                Log.d("DownloadandUnzipManager", "Need to read the SQL data again.");
                GymManager gymManager = GymManager.getInstance(activityContext);
                gymManager.updateAllGyms();

                // LocationActivity is refreshed here and again inside refreshSchedule, which also
                // matches that class.
                if (LocationActivity.class.equals(Utilities.currentActivity.getClass())) {
                    LocationActivity locationScreen = (LocationActivity) Utilities.currentActivity;
                    locationScreen.refreshScreen();
                    refreshSchedule();
                } else {
                    refreshSchedule();
                }
            } else {
                refreshSchedule();
            }
        } catch (Exception ex) {
            Crashlytics.log(Log.ERROR, " updateAllGyms DataBaseReceiver", ex.getMessage());
        }
        
        Utilities.initialDownloadFinished = true;
        // In the aggregate app, SQLITE_DOWNLOAD_FAVOURITE decides which screen's static progress
        // dialog is dismissed: the favourites screen or the search home screen.
        if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            if(GymConstants.SQLITE_DOWNLOAD_FAVOURITE){
                FavouriteActivity.hideProgressDialog();
            }else{
                SearchScreenActivity.hideProgressDialogHome();
            }
        }
    }

    /**
     * Chooses the refresh by the exact class of the current activity: MiGym and ContactUsActivity
     * are skipped. Any screen that is neither the schedule nor the location screen must be a
     * BaseSherlockActivity or the cast throws.
     */
    private void refreshSchedule() {
        ScheduleByDateFragment scheduleByDateFragment = new ScheduleByDateFragment();
        SchedulesActivity scheduleActivity = new SchedulesActivity();
        if (!MiGym.class.equals(Utilities.currentActivity.getClass())&&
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




    private void publishPushResults(boolean isPush) {
        try {
            //Need to read the SQL data again
            Log.d("DownloadandUnzipManager", "Need to read the SQL data again.");
            GymManager gymManager = GymManager.getInstance(activityContext);
            gymManager.updateAllGymsForPush();

            StartUpManager startUpManager = new StartUpManager(
                    activityContext);
            startUpManager.readreadGymConfigrationsFromPlist();
            // A gym id that matches no stored gym sends the user to MiGym instead of starting a
            // synchronization.
            Gym gym = gymManager.getGymFromGymId(GymConstants.gymId);
            if (gym != null) {
                gym.getName();
                selectedGym(gym);
                // Stores the selected gym's result id in shared static state for other screens to
                // read.
                GymConstants.GYM_RESULT_ID = gym.getGymResultId();
            }else{
                Intent intent=new Intent(activityContext, MiGym.class);
                activityContext.startActivity(intent);
            }
            
        } catch (Exception ex) {
            // On any failure the app falls back to MiGym, initializes Crashlytics with the shared
            // context and then logs the error.
            Intent intent=new Intent(activityContext, MiGym.class);
            activityContext.startActivity(intent);
            Fabric.with(activityContext, new Crashlytics());
            Crashlytics.log(Log.ERROR, " updateAllGyms DataBaseReceiver", ex.getMessage());
        }
        
        Utilities.initialDownloadFinished = true;
        if(GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            if(GymConstants.SQLITE_DOWNLOAD_FAVOURITE){
                FavouriteActivity.hideProgressDialog();
            }else{
                SearchScreenActivity.hideProgressDialogHome();
            }
        }
    }
    
    /**
     * Starts a SynchronizationTask for the given gym using the shared parent context.
     */
    public void selectedGym(Gym gym){
		 SynchronizationTask syncTask = new SynchronizationTask(gym, activityContext);
		 syncTask.execute();		 
	}
}
