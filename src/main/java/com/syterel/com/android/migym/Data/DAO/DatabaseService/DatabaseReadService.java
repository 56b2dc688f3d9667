/*
 * Starts one background read of the chain's configuration as soon as it is constructed and reports
 * back once through java.util.Observable. The constructor registers the observer and then runs the
 * inner AsyncTask. Its doInBackground does StartUpManager's plist read, and its onPostExecute
 * hands the response code to the observer on the UI thread and then drops it.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.crashlytics.android.Crashlytics;

import java.util.Observable;
import java.util.Observer;

/**
 * Reads the chain's settings (plist, local databases, chain features) off the UI thread as soon as
 * it is created, then tells its observer, on the UI thread, with
 * GymConstants.DOWNLOAD_DATABASE_RESPONSE_CODE.
 */
public class DatabaseReadService extends Observable {

    private Context context;

    public DatabaseReadService(Context context, Observer observer) {
        this.context = context;
        addObserver(observer);
        // The observer is added before the task starts, so it is already registered when
        // onPostExecute delivers the result.
        new DatabaseReadTask().execute();
    }

    class DatabaseReadTask extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                StartUpManager startUpManager = new StartUpManager(context);
                startUpManager.readreadGymConfigrationsFromPlist();
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "Exception DatabaseReadService doInBackground", e.getMessage());
            }
            // Reached whether or not the read threw, so the observer cannot tell a failed read
            // from a successful one.
            return GymConstants.DOWNLOAD_DATABASE_RESPONSE_CODE;
        }

        @Override
        protected void onPostExecute(Integer responseCode) {
            // Observable.notifyObservers does nothing unless the changed flag is set first.
            setChanged();
            notifyObservers(responseCode);
            clearChanged();
            // Removing the observers after the single notification means each instance reports at
            // most once.
            deleteObservers();
        }
    }

}
