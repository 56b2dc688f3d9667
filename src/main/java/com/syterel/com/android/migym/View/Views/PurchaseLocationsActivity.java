package com.syterel.com.android.migym.View.Views;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.adapters.SearchAdapter;
import com.syterel.com.android.migym.service.GPSTracker;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the pass screens (travel pass, reciprocal pass): a header the subclass fills in, a
 * search field with its button, and the list of partner locations. On start it looks for the
 * device position and hands it to the subclass, which asks for the locations near it; a search
 * text asks for locations by name instead. Picking a row hands the location to the subclass.
 */
public abstract class PurchaseLocationsActivity extends BaseSherlockActivity {

    protected View header;
    protected TextView headerTitle;
    protected TextView headerContent;
    protected View searchButton;
    protected EditText searchField;

    private ListView locationList;
    private List<Gym> locations = new ArrayList<Gym>();

    /**
     * Fills in the header and sets the search button's action. Runs once the views exist and the
     * progress dialog is set up.
     */
    protected abstract void populateViews();

    /**
     * The device position, or null when there is none.
     */
    protected abstract void onDeviceLocationReceived(LatLng location);

    protected abstract void onSelectedLocation(Gym gym);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // populateViews may show the progress dialog, which init sets up last.
        populateViews();
        // The header title the subclass set names the pass, e.g. "Day pass".
        CharSequence passName = headerTitle.getText();
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + passName;
            } else {
                secondTitle = selectedGym.getName() + " " + passName;
            }
        } else {
            secondTitle = passName.toString();
        }
        setTitle();
        determineDeviceLocation();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_purchase_locations, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.purchase_locations_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);

        header = findViewById(R.id.purchase_locations_header);
        headerTitle = (TextView) findViewById(R.id.purchase_locations_header_title);
        headerContent = (TextView) findViewById(R.id.purchase_locations_header_content);
        searchField = (EditText) findViewById(R.id.purchase_locations_search_field);
        searchButton = findViewById(R.id.purchase_locations_search_button);
        Utilities.setCustomBorder(searchField);
        // The keyboard's search key does what the search button does.
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    searchButton.performClick();
                    return true;
                }
                return false;
            }
        });

        locationList = (ListView) findViewById(R.id.purchase_locations_list);
        locationList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onSelectedLocation(locations.get(position));
            }
        });
    }

    /**
     * Shows the locations and closes the progress dialog.
     *
     * @param maxRows        at most this many rows, or -1 for all
     * @param emptyTitle     title of the alert shown for an empty list, null for the default one
     * @param emptyMessage   text of that alert, null for the default one
     * @param sortByDistance nearest first (the locations carry their distance)
     */
    protected void loadLocationList(List<Gym> gyms, int maxRows, String emptyTitle, String emptyMessage,
                                    boolean sortByDistance) {
        progressDialog.dismiss();
        List<Gym> shown = new ArrayList<Gym>(gyms);
        if (sortByDistance) {
            Utilities.sortListByDistance(shown);
        }
        if (maxRows >= 0 && shown.size() > maxRows) {
            shown = new ArrayList<Gym>(shown.subList(0, maxRows));
        }
        locations = shown;
        locationList.setAdapter(new SearchAdapter(getCurrentContext(), locations));

        if (locations.isEmpty()) {
            showAlertDialog(emptyTitle != null ? emptyTitle : getString(R.string.dialog_purchase_no_locations_title),
                    emptyMessage != null ? emptyMessage : getString(R.string.dialog_purchase_no_locations),
                    null, null);
        }
    }

    /**
     * The newest position fix of the device, or null when location is off, not granted or not
     * known yet.
     */
    protected void determineDeviceLocation() {
        GPSTracker tracker = new GPSTracker(getCurrentContext());
        Location location = tracker.getLocation();
        if (location != null) {
            onDeviceLocationReceived(new LatLng(tracker.getLatitude(), tracker.getLongitude()));
        } else {
            onDeviceLocationReceived(null);
        }
    }

    protected void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.hideSoftInputFromWindow(searchField.getWindowToken(), 0);
        }
    }

    @Override
    public void refreshScreen() {
        // The locations come from the purchase service, not from the chain database.
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
