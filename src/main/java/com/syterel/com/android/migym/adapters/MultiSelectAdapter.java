package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * List of names with a check box each; a tap on a row checks or unchecks it. Rows named in the
 * preselection start checked.
 */
public class MultiSelectAdapter extends ArrayAdapter<String> {

    private final List<String> rows;
    private final Set<String> selectedRows = new HashSet<String>();
    private final int appTextColor;

    /**
     * @param textViewResourceId id of the label inside the row layout
     * @param preselected        names checked at the start; may be null
     */
    public MultiSelectAdapter(Context context, int textViewResourceId, List<String> rows, ArrayList<String> preselected) {
        super(context, R.layout.list_item_multi_select, textViewResourceId, rows);
        this.rows = rows;
        if (preselected != null) {
            selectedRows.addAll(preselected);
        }
        appTextColor = GymConfig.getInstance().getTheme_text_color();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates the row and writes the name into the label.
        View row = super.getView(position, convertView, parent);
        final String name = getItem(position);

        ((TextView) row.findViewById(R.id.list_item_single_label)).setTextColor(appTextColor);
        final CheckBox check = (CheckBox) row.findViewById(R.id.list_item_multi_select_check);
        check.setChecked(selectedRows.contains(name));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedRows.contains(name)) {
                    selectedRows.remove(name);
                } else {
                    selectedRows.add(name);
                }
                check.setChecked(selectedRows.contains(name));
            }
        });
        return row;
    }

    /**
     * The checked names, in list order.
     */
    public List<String> getSelectedRows() {
        List<String> selected = new ArrayList<String>();
        for (String name : rows) {
            if (selectedRows.contains(name)) {
                selected.add(name);
            }
        }
        return selected;
    }
}
