package com.syterel.com.android.migym.async;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.View.Views.HomeActivity;

/**
 * After a push-triggered database download: makes the push's gym the selected gym, reads its
 * schedule off the UI thread, then opens HomeActivity, which opens the pushed news page
 * (GymConstants.pageId) or admin notification (GymConstants.adminNotification).
 */
public class SynchronizationTask extends AsyncTask<Void, Void, Void> {

    private Gym gym;
    private Context context;

    public SynchronizationTask(Gym gym, Context context) {
        this.gym = gym;
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        GymManager.getInstance(context).setSelectedGymAndRead(gym);
        Preferences.setSelectedGymIDInPreference(context, gym.getGymResultId());
        GymConstants.GYM_ID = gym.getGymResultId();
        GymConstants.GYM_NAME = gym.getName();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Intent home = new Intent(context, HomeActivity.class);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(home);
    }
}
