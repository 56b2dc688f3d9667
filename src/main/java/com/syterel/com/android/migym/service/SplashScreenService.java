package com.syterel.com.android.migym.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.View.Views.HomeActivity;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.apache.http.NameValuePair;

/**
 * First start of a gamification (rewards) app, begun by the splash screen with the gym already
 * selected: registers this device with the chain's rewards service (POST
 * api/<cloud dir>/devices/<deviceId>), then, once the service has answered, reads the selected
 * gym's schedule and opens the first screen the way the splash does (saved default screen, else
 * Schedules or Home by the chain's default_screen) and closes the splash.
 */
public class SplashScreenService {

    private Context context;

    public SplashScreenService(Context context) {
        this.context = context;
        String url = GymConstants.api + "/" + GymConfig.getInstance().getCloud_db_directory()
                + GymConstants.devices + Utilities.getDeviceId(context);
        new NetworkService(url, context, new DeviceRegistrationHandler(), new ArrayList<NameValuePair>());
    }

    private void openFirstScreen() {
        try {
            GymManager gymManager = GymManager.getInstance(context);
            gymManager.setSelectedGymAndRead(gymManager.getSelectedGym());

            String defScreen = Preferences.getDefaultScreenFromPreference(context);
            Class<?> firstScreen;
            if (!TextUtils.isEmpty(defScreen)) {
                firstScreen = Class.forName(Utilities.getDefaultActivity(defScreen));
            } else if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(GymConfig.getInstance().getDefault_screen())) {
                Preferences.saveDefaultScreenToPreference(context, context.getString(R.string.slider_schedule_title));
                firstScreen = SchedulesActivity.class;
            } else {
                Preferences.saveDefaultScreenToPreference(context, context.getString(R.string.slider_home_title));
                firstScreen = HomeActivity.class;
            }
            context.startActivity(new Intent(context, firstScreen));
            if (context instanceof Activity) {
                ((Activity) context).finish();
            }
        } catch (ClassNotFoundException e) {
            Crashlytics.log(Log.ERROR, "SplashScreenService openFirstScreen", e.getMessage());
        }
    }

    class DeviceRegistrationHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            Log.d("SplashScreenService", "Device registration answered: " + data);
            Preferences.setFirstTime(context, false);
            openFirstScreen();
        }
    }
}
