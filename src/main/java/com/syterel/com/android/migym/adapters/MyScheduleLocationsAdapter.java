package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The gyms to choose for My Schedule, each with a check box; a tap on a row checks or unchecks
 * it. Gyms whose result id is in the preselection start checked, and unchecking one of those
 * makes it a removed location.
 */
public class MyScheduleLocationsAdapter extends ArrayAdapter<Gym> {

    private final List<Gym> locations;
    private final int textViewResourceId;
    private final Set<String> preselectedIds = new HashSet<String>();
    private final Set<String> selectedIds = new HashSet<String>();
    private final LayoutInflater inflater;
    private final int appTextColor;

    /**
     * @param textViewResourceId id of the gym name label inside the row layout
     * @param preselectedIds     result ids of the gyms checked at the start; may be null
     */
    public MyScheduleLocationsAdapter(Context context, int textViewResourceId, List<Gym> locations, ArrayList<String> preselectedIds) {
        super(context, R.layout.list_item_myschedule_location, textViewResourceId, locations);
        this.locations = locations;
        this.textViewResourceId = textViewResourceId;
        if (preselectedIds != null) {
            this.preselectedIds.addAll(preselectedIds);
            this.selectedIds.addAll(preselectedIds);
        }
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        appTextColor = GymConfig.getInstance().getTheme_text_color();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = inflater.inflate(R.layout.list_item_myschedule_location, parent, false);
        }
        final Gym gym = getItem(position);

        TextView nameLabel = (TextView) row.findViewById(textViewResourceId);
        nameLabel.setText(gym.getName());
        nameLabel.setTextColor(appTextColor);

        final CheckBox check = (CheckBox) row.findViewById(R.id.myschedule_locations_item_check);
        check.setChecked(selectedIds.contains(gym.getGymResultId()));

        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String resultId = gym.getGymResultId();
                if (selectedIds.contains(resultId)) {
                    selectedIds.remove(resultId);
                } else {
                    selectedIds.add(resultId);
                }
                check.setChecked(selectedIds.contains(resultId));
            }
        });
        return row;
    }

    /**
     * The checked gyms, in list order.
     */
    public List<Gym> getSelectedLocations() {
        List<Gym> selected = new ArrayList<Gym>();
        for (Gym gym : locations) {
            if (selectedIds.contains(gym.getGymResultId())) {
                selected.add(gym);
            }
        }
        return selected;
    }

    /**
     * The gyms that were checked at the start and are unchecked now, in list order.
     */
    public List<Gym> getRemovedLocations() {
        List<Gym> removed = new ArrayList<Gym>();
        for (Gym gym : locations) {
            String resultId = gym.getGymResultId();
            if (preselectedIds.contains(resultId) && !selectedIds.contains(resultId)) {
                removed.add(gym);
            }
        }
        return removed;
    }
}
