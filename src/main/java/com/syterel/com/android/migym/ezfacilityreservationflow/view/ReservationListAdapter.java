/*
 * Binds each reservation to a row showing date, title, resource name and a status label chosen by
 * the global GymConstants.EZFacility mode and the booking status. Row views are reused through a
 * ViewDataHolder kept in the row's tag. Tapping a row or its status area dismisses the reservation
 * dialog that was passed in and adds a class details fragment to mindbody_frame through the given
 * FragmentManager.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.View.Views.ClassDetailsDialogFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.migym.memberme.R;

import java.util.List;

public class ReservationListAdapter extends BaseAdapter {

	/**
	 * The same list object the fragment built and sorted; rows index into it by position.
	 */
	private List<MindbodyReservationList> reservationLists;

	private LayoutInflater mInflater;

	private Gym selectedGym;

	private Context context;

	/**
	 * The reservation list dialog, dismissed before navigating to details.
	 */
	private Dialog dialog;

	/**
	 * Used both for the details transaction and by startDetailFragment.
	 */
	private FragmentManager fm;


	/**
	 * Constructor
	 *
	 * @param selectedGym
	 * @param context
	 * @param reservationLists
	 * @param fm
	 * @param dialog
	 */
	public ReservationListAdapter(Gym selectedGym, Context context,
			List<MindbodyReservationList> reservationLists,
			FragmentManager fm, Dialog dialog) {
		this.selectedGym = selectedGym;
		this.context = context;
		this.reservationLists = reservationLists;
		this.fm = fm;
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.dialog = dialog;

	}

	/**
	 * Holds the views of one row.
	 */
	public static class ViewDataHolder {
		private TextView tvReservationDate, tvStatus, tvTitle, tvSubTitle;
		private LinearLayout lvStatus;
	}

	/**
	 * Inflate the custom view for the drop down list.
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getDropDownView(final int position, View convertView,
			ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Inflate the custom view for the item list.
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		return getCustomView(position, convertView, parent);
	}

	/**
	 * Customize the layout to display each reservation row.
	 *
	 * @param position
	 * @param convertView
	 * @param parent
	 * @return
	 */
	public View getCustomView(final int position, View convertView,
			ViewGroup parent) {
		getItem(position);

		final ViewDataHolder holder;
		View row = convertView;
		// A recycled row keeps the previous row's state, so the branches below overwrite the
		// status text, colour and both click listeners.
		if (row == null) {

			holder = new ViewDataHolder();
			row = mInflater
					.inflate(R.layout.reservation_list_adapter, parent, false);
			holder.tvReservationDate = (TextView) row
					.findViewById(R.id.tvReservationDate);
			holder.tvStatus = (TextView) row.findViewById(R.id.tvStatus);
			holder.tvTitle = (TextView) row.findViewById(R.id.tvTitle);
			holder.tvSubTitle = (TextView) row.findViewById(R.id.tvSubTitle);
			holder.lvStatus = (LinearLayout) row.findViewById(R.id.lvStatus);
			row.setTag(holder);
		} else {
			holder = (ViewDataHolder) row.getTag();
		}

		// In "EZFacility" mode the label depends on myBookingStatus; in "MyVolo" mode every row
		// reads reserved.
		if (GymConstants.EZFacility.equalsIgnoreCase("EZFacility")) {
			if (reservationLists.get(position).getMyBookingStatus()
					.equalsIgnoreCase("scheduled")) {
				holder.tvStatus.setText(context.getResources().getString(
						R.string.reserved));
				// setPadding takes pixels; reserved rows get 17 at the bottom.
				holder.tvStatus.setPadding(0, 0, 0, 17);
				holder.tvStatus.setTextColor(GymConfig.getInstance()
						.getBrandColor());
				holder.lvStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// position is captured as final, and the list is read when the tap
						// happens, not when the row is bound.
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));
					}
				});
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));

					}
				});
				holder.lvStatus.setAlpha(1);
			} else if (reservationLists.get(position).getMyBookingStatus()
					.equalsIgnoreCase("Reschedule")) {
				// A "Reschedule" status is labelled with the reservation_cancelled string in grey.
				holder.tvStatus.setText(context.getResources().getString(
						R.string.reservation_cancelled));
				holder.tvStatus.setPadding(0, 0, 0, 0);
				holder.tvStatus
						.setTextColor(context.getResources().getColor(R.color.reservation_grey));
				holder.lvStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));

					}
				});
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));

					}
				});
				holder.lvStatus.setAlpha(1);
			} else {
				// Any other status shows a blank label, but the row still opens the details.
				holder.tvStatus.setText("");
				holder.tvStatus.setTextColor(context.getResources().getColor(R.color.reservation_grey));
				holder.lvStatus.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));

					}
				});
				row.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						callNextFragment(reservationLists.get(position)
								.getCmsEventId(), reservationLists
								.get(position));

					}
				});
				holder.lvStatus.setAlpha(1);
			}
		} else if (GymConstants.EZFacility.equalsIgnoreCase("MyVolo")) {
			holder.tvStatus.setText(context.getResources().getString(
					R.string.reserved));
			holder.tvStatus.setPadding(0, 0, 0, 17);
			holder.tvStatus.setTextColor(GymConfig.getInstance()
					.getBrandColor());
			holder.lvStatus.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callNextFragment(reservationLists.get(position)
							.getCmsEventId(), reservationLists.get(position));
				}
			});
			row.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					callNextFragment(reservationLists.get(position)
							.getCmsEventId(), reservationLists.get(position));

				}
			});
			holder.lvStatus.setAlpha(1);
		}

		holder.tvTitle.setTextColor(GymConfig.getInstance()
				.getTheme_text_color());
		holder.tvSubTitle.setTextColor(context.getResources().getColor(R.color.reservation_grey));
		holder.tvReservationDate.setTextColor(GymConfig.getInstance()
				.getTheme_text_color());
		holder.tvTitle.setText(reservationLists.get(position).getTitle());
		holder.tvSubTitle.setText(reservationLists.get(position)
				.getResourceName());
		
		// Each comma gets a trailing space, so a formatted value such as Thu,11/21 would read Thu,
		// 11/21.
		holder.tvReservationDate
				.setText(Utilities.getTimeWithDate(
						reservationLists.get(position).getStartTimeUTC(), context, true).replace(",", ", "));

		return row;
	}

	/**
	 * Opens a ClassDetailsDialogFragment sized to the screen's pixel width and height, passing it
	 * the list dialog and FragmentManager so it can act on the reservation.
	 */
	public void startDetailFragment(Event event,
			final MindbodyReservationList mindbodyReservationList) {

		final DisplayMetrics displayMetrics = context.getResources()
				.getDisplayMetrics();
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		ClassDetailsDialogFragment dialogClassDetail = ClassDetailsDialogFragment
				.newInstance(event, selectedGym, screenWidth, screenHeight);
		dialogClassDetail.setReservationListData(dialog, fm,
				mindbodyReservationList.getCmsEventId(),
				mindbodyReservationList);
		// Show dialog fragment
		dialogClassDetail.show(fm, null);
	}

	/**
	 * str is the session's cms event id, which every caller reads from the same reservation.
	 */
	private void callNextFragment(String str,
			MindbodyReservationList mindbodyReservationList) {
		// hide the reservation list dialog
		dialog.dismiss();
		FragmentManager fm = this.fm;
		FragmentTransaction transaction = fm.beginTransaction();
		EZFacilityMindBodyClassDetailsFragment customFragment = new EZFacilityMindBodyClassDetailsFragment(
				str, mindbodyReservationList, true);

		// add keeps the fragment underneath in place, and the back stack entry lets back remove
		// the details again.
		transaction.add(R.id.mindbody_frame, customFragment, "ReservationList");
		transaction.addToBackStack("ReservationList").commit();
	}
	@Override
	public int getCount() {
		return reservationLists.size();
	}

	@Override
	public MindbodyReservationList getItem(int position) {
		return reservationLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is the id, so ids are not stable if the list changes.
		return position;
	}
}
