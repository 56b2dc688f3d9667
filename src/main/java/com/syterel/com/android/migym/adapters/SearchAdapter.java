/*
 * Lists gyms from a caller-supplied list, with the same row used for both the closed view and the
 * drop-down. Each row shows the gym's name, an "address, city, state" line and its distance
 * formatted to two decimals with a km or mi label. The gym's result id and chain name are stored
 * as tags on the two labels.
 */
package com.syterel.com.android.migym.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class SearchAdapter extends BaseAdapter{

	private List<Gym> gymList;
	private Context context; 
	private LayoutInflater mInflater;
	/**
	 * The list is kept by reference, so the count and items follow the caller's list.
	 */
	public SearchAdapter(Context context, List<Gym> gymList){  
		this.gymList = gymList; 
		this.context=context;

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
		final Gym gym = getItem(position);


		View row = convertView;
		ViewDataHolder holder = null;
		if(row == null){
			holder = new ViewDataHolder();
			// Inflating against the parent without attaching applies the parent's layout params to
			// the new row.
			row = mInflater.inflate(R.layout.list_item_search, parent, false);

			holder.addressLabel=(TextView)row.findViewById(R.id.address); //gym name
			holder.cityStateLabel=(TextView)row.findViewById(R.id.city_state);
			holder.tvDistance = (TextView)row.findViewById(R.id.distance);
			row.setTag(holder);
		}
		else {
			holder = (ViewDataHolder) row.getTag();
		}

		holder.addressLabel.setText(gym.getName());

		// Joins three fields with commas, for example "12 Main St, Springfield, IL".
		holder.cityStateLabel.setText(gym.getAddress()+", "+gym.getCity()+", "+gym.getState());

		holder.addressLabel.setTag(gym.getGymResultId());

		holder.cityStateLabel.setTag(gym.getChainName());

		// The unit defaults to km and stays km for the CITY_OF_EDMONTON directory; otherwise it
		// becomes mi when the device locale's country is in Utilities.getLocalCodeArray(). Only
		// the label changes; the distance value is printed as given.
		String distanceUnit ="km";
		String orgCloudDir = GymConfig.getInstance().getCloud_db_directory();
		if(orgCloudDir != null && orgCloudDir.equalsIgnoreCase(GymConstants.CITY_OF_EDMONTON)){
			distanceUnit ="km";
		}else if(Utilities.getLocalCodeArray().contains(context.getResources().getConfiguration().locale.getCountry())){
			distanceUnit ="mi";
		}

		// "%.2f" rounds with the default locale, so 3.456 prints as "3.46", followed by a line
		// break and the unit.
		holder.tvDistance.setText(String.format("%.2f", gym.getDistance())+" \n "+distanceUnit);

		return row;
	}

	@Override
	public int getCount() {
		return gymList.size();
	}

	@Override
	public Gym getItem(int position) {
		return gymList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is simply the position, so it changes if the list order changes.
		return position;
	}

	public static class ViewDataHolder {

		private TextView addressLabel;
		private TextView cityStateLabel;
		private TextView tvDistance;


	}

}
