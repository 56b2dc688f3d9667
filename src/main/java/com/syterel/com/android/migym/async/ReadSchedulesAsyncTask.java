/*
 * Reads one gym's schedule from the database off the UI thread and tells the rest of the app when
 * it is done. onPreExecute raises the static running flag on the UI thread, doInBackground reads
 * while holding the shared database lock, and onPostExecute lowers the flag and sends the
 * completion broadcast. Other code can check the flag or wait for the broadcast.
 */
package com.syterel.com.android.migym.async;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

/**
 * Reads a large schedule (GymConstants.MAX_ALLOWED_COUNT_FOR_SYNC_LOADING events or more) of a gym
 * off the UI thread with MasterDAO.readSchedulesForGym, then broadcasts
 * READ_SCHEDULES_ASYNC_COMPLETED, whether the read found events or not. IS_READ_SCHEDULES_ASYNC_RUNNING
 * is true from execute() until that broadcast.
 */
public class ReadSchedulesAsyncTask extends AsyncTask<Void, Void, Boolean> {

    public static final String READ_SCHEDULES_ASYNC_COMPLETED = "com.syterel.com.android.migym.READ_SCHEDULES_ASYNC_COMPLETED";
    /**
     * The shown code sets and clears this only in the UI-thread callbacks, so UI-thread readers
     * see it change in step with the broadcast.
     */
    public static boolean IS_READ_SCHEDULES_ASYNC_RUNNING = false;

    private Context context;
    private Gym gym;
    private MasterDAO masterDAO;

    public ReadSchedulesAsyncTask(Context context, Gym gym, MasterDAO masterDAO) {
        this.context = context;
        this.gym = gym;
        this.masterDAO = masterDAO;
    }

    @Override
    protected void onPreExecute() {
        IS_READ_SCHEDULES_ASYNC_RUNNING = true;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The lock is held across open, read and close, so any other code synchronized on
        // lockObject waits until this connection is closed.
        synchronized (DatabaseHandler.lockObject) {
            SQLiteDatabase db = masterDAO.openDataBase(Utilities.getDataBasePath(context), Utilities.DATABASE_NAME);
            try {
                masterDAO.readSchedulesForGym(gym, db);
                return true;
            } catch (Exception e) {
                Crashlytics.log(Log.ERROR, "ReadSchedulesAsyncTask readSchedulesForGym", e.getMessage());
                return false;
            } finally {
                // Runs after both the successful read and the logged failure, so the connection is
                // always closed before the lock is let go.
                masterDAO.closeDataBase(db);
            }
        }
    }

    @Override
    protected void onPostExecute(Boolean isRead) {
        // isRead is not consulted: the flag drops and the broadcast goes out even when the read
        // threw.
        IS_READ_SCHEDULES_ASYNC_RUNNING = false;
        Intent completed = new Intent(READ_SCHEDULES_ASYNC_COMPLETED);
        // setPackage limits delivery to receivers inside this app.
        completed.setPackage(context.getPackageName());
        context.sendBroadcast(completed);
    }
}
