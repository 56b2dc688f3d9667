/*
 * Describes a travel pass checkout from the partner location in the intent. readPurchasable stores
 * the Gym, getPurchaseObject passes that same Gym on to the receipt, and populatePurchasable
 * builds up to three lines from it: the name, the address, and the city joined with the state.
 */
package com.syterel.com.android.migym.View.Views;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.syterel.com.migym.memberme.R;

import java.io.Serializable;

/**
 * Checkout of a travel (day) pass for a partner location picked in TravelPassLocationsActivity
 * (extra "key_purchasable_pass_gym"): the location, then the purchase steps of
 * PurchaseSelectActivity.
 */
public class PurchaseSelectTravelPassActivity extends PurchaseSelectActivity {

    private Gym passGym;

    @Override
    protected void readPurchasable(Intent intent) {
        // An intent without this extra leaves passGym null, and populatePurchasable then throws on
        // passGym.getName().
        passGym = (Gym) intent.getSerializableExtra("key_purchasable_pass_gym");
    }

    @Override
    protected PurchaseType getPurchaseType() {
        return PurchaseType.TravelPass;
    }

    @Override
    protected Serializable getPurchaseObject() {
        return passGym;
    }

    @Override
    protected void populatePurchasable(TextView title, TextView description, TextView price) {
        title.setText(R.string.purchase_travelpass_title);
        StringBuilder location = new StringBuilder(passGym.getName());
        if (!TextUtils.isEmpty(passGym.getAddress())) {
            location.append("\n").append(passGym.getAddress().trim());
        }
        // The city and state are trimmed and joined with a comma only when both are present. For
        // example, " Austin " and "TX" give "Austin, TX", "TX" alone gives "TX", and when both are
        // empty the line is left out entirely.
        StringBuilder cityState = new StringBuilder();
        if (!TextUtils.isEmpty(passGym.getCity())) {
            cityState.append(passGym.getCity().trim());
        }
        if (!TextUtils.isEmpty(passGym.getState())) {
            if (cityState.length() > 0) {
                cityState.append(", ");
            }
            cityState.append(passGym.getState().trim());
        }
        if (cityState.length() > 0) {
            location.append("\n").append(cityState);
        }
        description.setText(location.toString());
        // The partner location sets the price of its pass; the list carries none.
        price.setVisibility(View.GONE);
    }
}
