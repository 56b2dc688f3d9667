package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.View.Views.FavouriteActivity;
import com.syterel.com.migym.memberme.R;

import java.util.List;

/**
 * The favourite gyms, in the rows of the search list: the name label carries the gym's result id
 * and the address label its chain name as tags, as FavouriteActivity reads them. Favourites store
 * no coordinates, so the distance column is not shown; in edit mode it becomes a delete button
 * for its row.
 */
public class FavouriteAdapter extends SearchAdapter {

    private final boolean isEditMode;
    private final FavouriteActivity favouriteActivity;

    public FavouriteAdapter(Context context, List<Gym> gymList, boolean isEditMode, FavouriteActivity favouriteActivity) {
        super(context, gymList);
        this.isEditMode = isEditMode;
        this.favouriteActivity = favouriteActivity;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = getCustomView(position, convertView, parent);

        TextView distanceLabel = (TextView) row.findViewById(R.id.distance);
        if (isEditMode) {
            distanceLabel.setVisibility(View.VISIBLE);
            distanceLabel.setText(R.string.favourite_delete);
            distanceLabel.setTextColor(Color.RED);
            distanceLabel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same removal as a left-to-right swipe; in edit mode no undo is offered.
                    favouriteActivity.onSwipeItem(true, position);
                }
            });
        } else {
            distanceLabel.setOnClickListener(null);
            distanceLabel.setClickable(false);
            distanceLabel.setVisibility(View.GONE);
        }
        return row;
    }
}
