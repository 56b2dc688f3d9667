package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.GymConfig;

import java.util.List;

/**
 * Choices of the default start screen in Settings, shown in the given row layout. The closed
 * spinner shows its choice in the gym's text colour; the drop-down list keeps the theme's colours.
 * The row layout's root must be a TextView, or hold one with the id android:id/text1.
 */
public class SettingsSpinnerAdapter extends ArrayAdapter<String> {

    private final int rowLayout;
    private LayoutInflater inflater;

    public SettingsSpinnerAdapter(Context context, int rowLayout, List<String> choices) {
        super(context, rowLayout, choices);
        this.rowLayout = rowLayout;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflater of the screen showing the spinner, so rows take that screen's theme.
     */
    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = getRow(position, convertView, parent);
        getLabel(row).setTextColor(GymConfig.getInstance().getTheme_text_color());
        return row;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getRow(position, convertView, parent);
    }

    private View getRow(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(rowLayout, parent, false);
        }
        getLabel(row).setText(getItem(position));
        return row;
    }

    private TextView getLabel(View row) {
        return (row instanceof TextView) ? (TextView) row : (TextView) row.findViewById(android.R.id.text1);
    }
}
