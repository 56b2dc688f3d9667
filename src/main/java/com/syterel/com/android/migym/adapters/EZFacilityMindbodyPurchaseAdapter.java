/*
 * Shows the packages a booking needs in two-line rows, with the name on top and the price below.
 * setInflater must be called before the list draws its first row, because getView inflates with
 * it. Each bind gives the row a click listener for its current item, and a tap passes that item to
 * the fragment's confirm step.
 */
package com.syterel.com.android.migym.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyPurchaseRequiredFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;

import java.util.ArrayList;

/**
 * Lists the packages a booking needs (name and price). Tapping a row opens the fragment's confirm
 * screen for that package; nothing is bought here.
 */
public class EZFacilityMindbodyPurchaseAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ArrayList<MindbodyPurchaseItems> purchaseItems;
    private EZFacilityMindbodyPurchaseRequiredFragment fragment;

    public EZFacilityMindbodyPurchaseAdapter(ArrayList<MindbodyPurchaseItems> purchaseItems,
                                             EZFacilityMindbodyPurchaseRequiredFragment fragment) {
        this.purchaseItems = purchaseItems;
        this.fragment = fragment;
    }

    public void setInflater(LayoutInflater inflater) {
        this.mInflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MindbodyPurchaseItems item = getItem(position);
        View row = convertView;
        if (row == null) {
            // Only a fresh row is inflated. A recycled row keeps its views and just gets new text.
            row = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        ((TextView) row.findViewById(android.R.id.text1)).setText(item.itemName);
        ((TextView) row.findViewById(android.R.id.text2)).setText("$" + item.price);

        // The listener is replaced on every bind, so a recycled row opens the package now at its
        // position, not the one it first showed.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.gotoPurchaseConfirmView(item);
            }
        });
        return row;
    }

    @Override
    public int getCount() {
        return purchaseItems.size();
    }

    @Override
    public MindbodyPurchaseItems getItem(int i) {
        return purchaseItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, since the items carry no id of their own here.
        return i;
    }
}
