/*
 * Shows a list of purchased packages, each with its name and how many remain, in both the closed
 * and drop-down states of a selector, since getView and getDropDownView both delegate to
 * getCustomView. Rows are inflated once and then recycled, with their two labels cached in a
 * ViewDataHolder stored as the row's tag.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class EZFacilityMindBodyPackageDetailsAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context ;
    private List<MindbodyPurchaseItems> bookingList;

    public EZFacilityMindBodyPackageDetailsAdapter(Context context, List<MindbodyPurchaseItems> bookingList) {
        this.context = context;
        this.bookingList = bookingList;
        // The inflater is fetched once here and reused for every row that needs inflating.
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getCustomView(position, convertView, parent);
    }

    public View getCustomView(int position, View convertView, ViewGroup parent) {
        MindbodyPurchaseItems booking = getItem(position);
        ViewDataHolder holder = null;
        View row = convertView;

        // A holder is created only when a row is inflated, so every recycled row already carries
        // one in its tag.
        if (row == null) {
            holder = new ViewDataHolder();
            row = mInflater.inflate(R.layout.ezfacility_package_details, parent, false);
            holder.packageLabel = (TextView) row.findViewById(R.id.package_name);
            holder.countLabel = (TextView) row.findViewById(R.id.count);
            row.setTag(holder);
        } else {
            holder = (ViewDataHolder) row.getTag();
        }

        holder.packageLabel.setText(booking.getName());
        // The package ID is kept on the name label and the name on the count label as tags, so
        // code handling those views can recover the item without its position.
        holder.packageLabel.setTag(booking.getID());

        // A count of 3 gives "(3  Remaining)", with two spaces before the word.
        holder.countLabel.setText("(" + booking.getCount() + "  Remaining)");
        holder.countLabel.setTag(booking.getName());

        return row;
    }

    @Override
    public int getCount() {
        return bookingList.size();
    }

    @Override
    public MindbodyPurchaseItems getItem(int i) {
        return bookingList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    public static class ViewDataHolder {
        private TextView packageLabel, countLabel;

    }
}
