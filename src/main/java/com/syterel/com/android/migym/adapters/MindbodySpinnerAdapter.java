/*
 * Adapts a list of gyms for a spinner, putting each gym's name into the text1 view of the
 * closed-row layout or the drop-down layout. The drop-down layout starts as the closed-row layout
 * and follows any later setDropDownViewResource call. setInflater must be called before the
 * spinner draws, because both views inflate with it.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.Gym;

import java.util.ArrayList;

/**
 * Location spinner of the Mindbody login: one row per gym, showing the gym's name in the
 * android.R.id.text1 view of the given layouts.
 */
public class MindbodySpinnerAdapter extends ArrayAdapter<Gym> {
    private LayoutInflater inflater;
    private int resource;
    private int dropDownResource;

    public MindbodySpinnerAdapter(Context context, int resource, ArrayList<Gym> gyms) {
        super(context, resource, gyms);
        this.resource = resource;
        // The drop-down layout defaults to the row layout until a different one is set.
        this.dropDownResource = resource;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public void setDropDownViewResource(int resource) {
        super.setDropDownViewResource(resource);
        // A private copy is kept because getGymView inflates the layout itself rather than through
        // the base class.
        this.dropDownResource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getGymView(position, convertView, parent, resource);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getGymView(position, convertView, parent, dropDownResource);
    }

    private View getGymView(int position, View convertView, ViewGroup parent, int layout) {
        View row = convertView;
        if (row == null) {
            // Rows are inflated only when none is recycled. A reused row must come from a layout
            // that has a text1 view.
            row = inflater.inflate(layout, parent, false);
        }
        TextView gymName = (TextView) row.findViewById(android.R.id.text1);
        gymName.setText(getItem(position).getName());
        return row;
    }
}
