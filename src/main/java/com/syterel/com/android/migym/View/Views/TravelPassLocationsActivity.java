/*
 * Lists gyms where a travel pass can be bought, found either near the device or by a text search.
 * In onCreate it first looks for a stored TravelPass transaction and asks the server for its
 * state. A known state updates the record and jumps to the completed-purchase page; an unknown
 * state or a 404 deletes the record. Searches go through PurchaseService: an empty field asks for
 * the device location, then queries by proximity, while text queries by name. Both deliver to
 * onReceivedLocations. Choosing a gym opens pass selection for a result, and a completed purchase
 * is passed back up before this screen finishes.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.VolleyError;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.TransactionManager;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.android.migym.Data.Info.Transaction;
import com.syterel.com.android.migym.gps.GPSUtilityAgent;
import com.syterel.com.android.migym.service.PurchaseService;
import com.syterel.com.migym.memberme.R;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;

public class TravelPassLocationsActivity extends PurchaseLocationsActivity implements PurchaseService.LocationsResponse {
    private PurchaseService service;
    private LatLng deviceLocation;
    /**
     * Used as the request code for pass selection and also as the result code this activity hands
     * its own caller.
     */
    private final int FINISH_REQUEST_CODE = 9;

    @Override
    protected void populateViews() {
        header.setBackgroundColor(Utilities.getPrimaryColor());
        headerTitle.setText(R.string.purchase_travelpass_header_title);
        headerContent.setText(R.string.purchase_travelpass_header_content);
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        checkForExistingPurchase();
    }

    @Override
    public void onReceivedLocations(Gym[] locations, VolleyError error) {
        if (locations != null) {
            // Distances are set only when a device location is known. It persists from any earlier
            // proximity lookup, so a later text search is still measured from that point.
            for (int i = 0; deviceLocation != null && i < locations.length; i++) {
                Utilities.setGymDistance(locations[i], deviceLocation.latitude, deviceLocation.longitude,
                        getResources().getConfiguration().locale.getCountry());
            }
            loadLocationList(Arrays.asList(locations), -1, null, null, false);
        } else {
            progressDialog.dismiss();
            showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
        }
    }

    @Override
    protected void onDeviceLocationReceived(LatLng location) {
        if (location != null) {
            deviceLocation = location;
            // This activity is the callback, so the results arrive in onReceivedLocations.
            service.getLocationsByProximity(this, location);
        } else {
            progressDialog.dismiss();
            // With no location, the dialog tells apart GPS being switched off from GPS being on
            // but finding nothing.
            final GPSUtilityAgent gps = new GPSUtilityAgent(getCurrentContext());
            // Run on UI thread to show dialogs
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!gps.checkGpsStatus()) {
                        showAlertDialog(R.string.dialog_gps_off_title, R.string.dialog_purchase_gps_off_text, null, null);
                    } else {
                        showAlertDialog(R.string.dialog_purchase_no_locations_title, R.string.dialog_purchase_no_locations, null, null);
                    }
                }
            });
        }
    }

    /*
     *  Checks if there is a transaction in processing, successful, failed or expired state for this purchase type.
     *  If a transaction is found, the app checks the status of the purchase and takes appropriate action.
     */
    private void checkForExistingPurchase() {
        // With no matching transaction, nothing happens here and the normal location search runs
        // as usual.
        final Transaction t = TransactionManager.getTransactionForProcessingSuccessfulFailedOrExpiredState(getCurrentContext(), PurchaseType.TravelPass);
        if (t != null) {
            // Query the API for purchase
            setProgressDialogMessage(R.string.dialog_purchase_checking_status);
            progressDialog.show();

            // A local instance separate from the field; the request carries the stored transaction
            // ID and the selected gym's result ID.
            PurchaseService service = new PurchaseService(getCurrentContext(), gymConfig.getCloud_db_directory());
            service.getPurchaseStateForMiGymPurchase(PurchaseType.TravelPass, t.getTransactionId(), selectedGym.getGymResultId(), new PurchaseService.PurchaseStateResponse() {
                @Override
                public void onReceivedState(MiGymPurchaseReceipt receipt) {
                    progressDialog.dismiss();
                    handleSuccessfulStatusResponse(receipt);
                }

                @Override
                public void onError(VolleyError error) {
                    progressDialog.dismiss();
                    handleFailedStatusResponse(error, t);
                }
            });
        }
    }

    // Called when no error and purchase status was successfully returned
    // Known states: update the transaction and go to completed page
    // Delete any other cases
    private void handleSuccessfulStatusResponse(MiGymPurchaseReceipt receipt) {
        switch (receipt.getState()) {
            case Processing:
            case Success:
            case Failed:
            case Expired:
                // Update transaction and go to completed page
                TransactionManager.updateTransaction(getCurrentContext(), receipt.getTransactionId(), receipt.getState());
                goToCompletedPurchase(receipt);
                break;
            default:
                // In any unknown cases, delete the transaction
                TransactionManager.deleteTransaction(getCurrentContext(), receipt.getTransactionId());
                break;
        }
    }

    // 404 means transaction ID was not found on the server
    private void handleFailedStatusResponse(VolleyError error, Transaction t) {
        // With no response, the transaction is kept, so the check runs again on the next open. For
        // any status other than 404, the record is also left alone and no dialog is shown.
        if (error.networkResponse == null) {
            // No response from the server
            showAlertDialog(R.string.dialog_purchase_network_title, R.string.dialog_purchase_network_message, null, null);
        } else if (error.networkResponse.statusCode == 404) {
            // We don't know about this transaction
            TransactionManager.deleteTransaction(getCurrentContext(), t.getTransactionId());
        }
    }

    private void goToCompletedPurchase(MiGymPurchaseReceipt receipt) {
        Intent i = new Intent(this, PurchaseCompletedCheckoutActivity.class);
        i.putExtra("key_purchase_receipt", receipt);
        startActivity(i);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // Finishing removes the location list, so going back from the completed page skips it.
        finish();
    }

    @Override
    protected void onSelectedLocation(Gym gym) {
        Intent i = new Intent(getCurrentContext(), PurchaseSelectTravelPassActivity.class);
        i.putExtra("key_purchasable_pass_gym", gym);
        startActivityForResult(i, FINISH_REQUEST_CODE);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The data is null when the user leaves pass selection without setting a result. Only the
        // "didCompletePurchase" extra decides whether to close.
        if (requestCode == FINISH_REQUEST_CODE && data != null) {
            boolean shouldFinish = data.getBooleanExtra("didCompletePurchase", false);
            if (shouldFinish) {
                // Passes the completion flag back to this screen's caller, so it can also close
                // after a purchase.
                prepareOnResultIntent(shouldFinish);
                finish();
            }
        }
    }

    private void prepareOnResultIntent(boolean shouldFinish) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("didCompletePurchase", shouldFinish);
        setResult(FINISH_REQUEST_CODE, resultIntent);
    }

    /*
     * Click listener for search view button
     */
    private class SearchClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            progressDialog.show();
            String searchText = searchField.getText().toString().trim();
            // Whitespace-only input counts as empty and falls back to a search around the device
            // location.
            if (TextUtils.isEmpty(searchText)) {
                determineDeviceLocation();
            } else {
                service.getLocationsBySearch(TravelPassLocationsActivity.this, searchField.getText().toString());
            }
            // The keyboard is hidden in both branches after the request starts.
            hideKeyboard();
        }
    }
}
