package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

/**
 * The partner locations a member of this chain may visit with the reciprocal pass (the chain's
 * alternative to selling day passes), found by device position or by search like the travel pass
 * locations. Nothing is bought: picking a location shows the pass for it, to be shown at that
 * location's front desk together with the member card.
 */
public class ReciprocalPassLocationsActivity extends PurchaseLocationsActivity implements PurchaseService.LocationsResponse {

    private PurchaseService service;
    /**
     * Results of a position search carry their distance and are listed nearest first.
     */
    private boolean isProximitySearch;
    private LatLng deviceLocation;

    @Override
    protected void populateViews() {
        header.setBackgroundColor(Utilities.getPrimaryColor());
        headerTitle.setText(R.string.purchase_reciprocalpass_header_title);
        headerContent.setText(R.string.purchase_reciprocalpass_header_content);
        headerTitle.setTextColor(appTextColor);
        headerContent.setTextColor(appTextColor);
        searchButton.setOnClickListener(new SearchClickListener());
        progressDialog.show();
    }

    @Override
    public void activityInitialzation() {
        super.activityInitialzation();
        service = new PurchaseService(getCurrentContext(), gymConfig.getCloud_db_directory());
    }

    @Override
    public void onReceivedLocations(Gym[] locations, VolleyError error) {
        if (locations != null) {
            if (isProximitySearch && deviceLocation != null) {
                setDistances(locations);
            }
            loadLocationList(Arrays.asList(locations), -1,
                    getString(R.string.reciprocal_pass_no_locations_title),
                    getString(R.string.reciprocal_pass_no_locations), isProximitySearch);
        } else {
            progressDialog.dismiss();
            showAlertDialog(R.string.reciprocal_pass_no_locations_title, R.string.reciprocal_pass_no_locations, null, null);
        }
    }

    @Override
    protected void onDeviceLocationReceived(final LatLng location) {
        if (location != null) {
            isProximitySearch = true;
            deviceLocation = location;
            service.getLocationsByProximity(this, location);
        } else {
            progressDialog.dismiss();
            final GPSUtilityAgent gps = new GPSUtilityAgent(getCurrentContext());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!gps.checkGpsStatus()) {
                        showAlertDialog(R.string.dialog_gps_off_title, R.string.dialog_purchase_gps_off_text, null, null);
                    } else {
                        showAlertDialog(R.string.reciprocal_pass_no_locations_title, R.string.reciprocal_pass_no_locations,
                                null, null);
                    }
                }
            });
        }
    }

    /**
     * Distance of each location from the device, for the list and its order.
     */
    private void setDistances(Gym[] locations) {
        String countryCode = getResources().getConfiguration().locale.getCountry();
        for (Gym gym : locations) {
            try {
                Utilities.setGymDistance(gym, deviceLocation.latitude, deviceLocation.longitude, countryCode);
            } catch (RuntimeException e) {
                // A location without usable coordinates keeps no distance.
                Log.d("ReciprocalPass", "No distance for " + gym.getName() + ": " + e.getMessage());
            }
        }
    }

    /**
     * The pass: the partner location, the member's home club, and a way to the member card when
     * the chain has member cards.
     */
    @Override
    protected void onSelectedLocation(Gym gym) {
        StringBuilder message = new StringBuilder();
        if (!TextUtils.isEmpty(gym.getAddress())) {
            message.append(gym.getAddress().trim());
        }
        String cityState = joinNonEmpty(gym.getCity(), gym.getState());
        if (cityState.length() > 0) {
            message.append("\n").append(cityState);
        }
        message.append("\n\n").append(String.format(getString(R.string.reciprocal_pass_instructions),
                selectedGym != null ? selectedGym.getName() : getString(R.string.app_name)));

        AlertDialog.Builder passDialog = new AlertDialog.Builder(this)
                .setTitle(getString(R.string.reciprocal_pass_title) + ": " + gym.getName())
                .setMessage(message.toString())
                .setPositiveButton(R.string.ok, null);
        if (gymConfig.isBarcode_enabled()) {
            passDialog.setNegativeButton(R.string.slider_barcode_title, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startActivity(new Intent(ReciprocalPassLocationsActivity.this, BarcodeCreateActivity.class));
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
                }
            });
        }
        if (!isFinishing()) {
            passDialog.show();
        }
    }

    private String joinNonEmpty(String first, String second) {
        StringBuilder joined = new StringBuilder();
        if (!TextUtils.isEmpty(first)) {
            joined.append(first.trim());
        }
        if (!TextUtils.isEmpty(second)) {
            if (joined.length() > 0) {
                joined.append(", ");
            }
            joined.append(second.trim());
        }
        return joined.toString();
    }

    /*
     * Empty search text searches near the device again; other text searches by name.
     */
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            progressDialog.show();
            String searchText = searchField.getText().toString().trim();
            if (TextUtils.isEmpty(searchText)) {
                determineDeviceLocation();
            } else {
                isProximitySearch = false;
                service.getLocationsBySearch(ReciprocalPassLocationsActivity.this, searchText);
            }
            hideKeyboard();
        }
    }
}
