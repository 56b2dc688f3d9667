package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The chain's gym list. Picking a gym makes it the selected gym (its events are read, its id is
 * stored) and opens the first screen the same way the splash screen does. It has no drawer: it is
 * the first screen of a chain with several gyms until one is chosen, and the screen that back
 * leads to from the schedule of such chains, so back leaves the app from here.
 */
public class LocationActivity extends SherlockFragmentActivity {

    private GymManager gymManager;
    private GymConfig gymConfig;
    private ListView locationList;
    private TextView placeholderText;
    private LocationAdapter locationAdapter;
    private List<Gym> gyms = new ArrayList<Gym>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The database download receivers look for this screen through currentActivity to call
        // refreshScreen.
        Utilities.currentActivity = this;
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        gymManager = GymManager.getInstance(this);
        gymConfig = GymConfig.getInstance();

        setContentView(R.layout.activity_location);
        setTitle();

        findViewById(R.id.location_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        placeholderText = (TextView) findViewById(R.id.location_placeholder);
        placeholderText.setTextColor(gymConfig.getTheme_text_color());
        locationList = (ListView) findViewById(R.id.location_list);
        locationAdapter = new LocationAdapter();
        locationList.setAdapter(locationAdapter);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectGym(gyms.get(position));
            }
        });

        showGyms(gymManager.getAllGyms());
        // The aggregate app's search and favourite screens leave their pick in GYM_RESULT_ID and
        // open this screen once its chain is read: the pick is taken once, as a tap on its row.
        String pick = GymConstants.GYM_RESULT_ID;
        GymConstants.GYM_RESULT_ID = null;
        for (Gym gym : gyms) {
            if (GymConstants.AggregateApp.equals(GymConstants.SELECT_APP) && gym.getGymResultId().equals(pick)) {
                selectGym(gym);
            }
        }
    }

    /**
     * Two-title bar as on the other screens: app name and "Locations", in the brand colours.
     */
    private void setTitle() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));
        TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.app_name));
        mainTitle.setTextColor(Utilities.textColor());
        TextView subTitle = (TextView) findViewById(R.id.action_bar_title2);
        subTitle.setText(getResources().getString(R.string.slider_location_title));
        subTitle.setTextColor(Utilities.textColor());
        findViewById(R.id.tvAddBarcode).setVisibility(View.GONE);
    }

    /**
     * Reads the gyms again; called after a database download replaced the chain's data.
     */
    public void refreshScreen() {
        final List<Gym> readGyms = gymManager.readAllGyms();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showGyms(readGyms);
            }
        });
    }

    private void showGyms(List<Gym> allGyms) {
        gyms = new ArrayList<Gym>();
        if (allGyms != null) {
            gyms.addAll(allGyms);
        }
        locationAdapter.notifyDataSetChanged();
        if (gyms.isEmpty()) {
            locationList.setVisibility(View.GONE);
            placeholderText.setVisibility(View.VISIBLE);
        } else {
            placeholderText.setVisibility(View.GONE);
            locationList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Same steps as MiGym.displayGyms once the gym is known.
     */
    private void selectGym(Gym gym) {
        gymManager.setSelectedGymAndRead(gym);
        Preferences.setSelectedGymIDInPreference(this, gym.getGymResultId());
        // GymManager.getSelectedGym and the home gallery read the gym back from this file.
        Utilities.saveStringsToFile(gym.getGymResultId(), "resultid", this);
        GymConstants.GYM_ID = gym.getGymResultId();
        GymConstants.GYM_NAME = gym.getName();

        try {
            String defScreen = Preferences.getDefaultScreenFromPreference(this);
            if (!TextUtils.isEmpty(defScreen)) {
                startActivity(new Intent(this, Class.forName(Utilities.getDefaultActivity(defScreen))));
            } else if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())) {
                Preferences.saveDefaultScreenToPreference(this,
                        getResources().getString(R.string.slider_schedule_title));
                startActivity(new Intent(this, SchedulesActivity.class));
            } else {
                Preferences.saveDefaultScreenToPreference(this,
                        getResources().getString(R.string.slider_home_title));
                startActivity(new Intent(this, HomeActivity.class));
            }
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * One row a gym: its name and its address line.
     */
    private class LocationAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return gyms.size();
        }

        @Override
        public Gym getItem(int position) {
            return gyms.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            Gym gym = getItem(position);
            TextView name = (TextView) convertView.findViewById(android.R.id.text1);
            TextView address = (TextView) convertView.findViewById(android.R.id.text2);
            name.setText(gym.getName());
            name.setTextColor(gymConfig.getTheme_text_color());
            address.setText(addressLine(gym));
            address.setTextColor(gymConfig.getTheme_text_color());
            return convertView;
        }

        private String addressLine(Gym gym) {
            StringBuilder line = new StringBuilder();
            String[] parts = {gym.getAddress(), gym.getCity(), gym.getState()};
            for (String part : parts) {
                if (!TextUtils.isEmpty(part)) {
                    if (line.length() > 0) {
                        line.append(", ");
                    }
                    line.append(part.trim());
                }
            }
            return line.toString();
        }
    }
}
