/*
 * Backs a two-level schedule list in which each group is a header string from headerNames and its
 * children are the Event list mapped to that string in eventCollections. Child rows show date,
 * time, class and instructor, plus a reserve area whose label, icon, border and fade come from the
 * booking type, the static GymConstants.listOfBookedClasses map and EventUtils.isEventBookable. A
 * tap on the reserve area routes the event to an external browser, a reservation activity, an
 * in-app web dialog or the device calendar. A tap on the row opens the event's detail fragment
 * through the hosting SchedulesActivity. setInflater must be called before the list asks for any
 * view, because both view builders and the click handlers use the inflater and activity it stores.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.View.Views.BaseScheduleFragment;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.WebviewDialogFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleExpandableListAdapter extends BaseExpandableListAdapter {
	/**
	 * Null until setInflater runs; getChildView and getGroupView inflate through it without a
	 * check.
	 */
	public LayoutInflater minflater;
	private String gymName;
	private GymConfig gymConfig;
	private List<String> headerNames;
	/**
	 * Every header in headerNames must map to a non-null list here, otherwise getChild and
	 * getChildrenCount throw a NullPointerException.
	 */
	private Map<String, List<Event>> eventCollections;
	public Activity activity;
	/**
	 * Used to launch activities, and its host activity is cast to SchedulesActivity when a row is
	 * tapped.
	 */
	private BaseScheduleFragment frag;
	/**
	 * Overwritten on every child bind, so it holds the cleaned name of the row bound last.
	 */
	public String className;
	private int appTextColor;
	private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();

	/**
	 * The header list and event map are kept by reference, so changes the caller makes to them
	 * appear after notifyDataSetChanged.
	 */
	public ScheduleExpandableListAdapter(BaseScheduleFragment frag,
			List<String> headerNames,
			Map<String, List<Event>> eventCollections, String gymName) {
		this.frag = frag;
		this.eventCollections = eventCollections;
		this.headerNames = headerNames;
		this.gymName = gymName;
		appTextColor = GymConfig.getInstance().getTheme_text_color();
		gymConfig = GymConfig.getInstance();
	}

	/**
	 * activity supplies string resources, the calendar helper and the fragment manager for the web
	 * dialog, so it must be set before rows are bound or tapped.
	 */
	public void setInflater(LayoutInflater mInflater, Activity act) {
		this.minflater = mInflater;
		this.activity = act;
	}

	/**
	 * Resolves the group's header string first and then indexes its event list; an out-of-range
	 * position throws.
	 */
	public Object getChild(int groupPosition, int childPosition) {
		return eventCollections.get(headerNames.get(groupPosition)).get(
				childPosition);
	}

	/**
	 * Ids are only unique within one group, which is why hasStableIds returns false.
	 */
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Builds or recycles a child row, then sets every view state on each bind, because a recycled
	 * row still carries the previous event's visibility, colors, spans and enabled flags.
	 */
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View row = convertView;
		final Event eventdata = (Event) getChild(groupPosition, childPosition);
		Log.d("ByInstructor", "getView");
		ViewDataHolder holder = null;

		// A new row gets one of two layouts, chosen by whether the booking type equals
		// GymConstants.EZFacility.
		if (row == null) {
			Log.d("getViewAdapter", "row null");
			holder = new ViewDataHolder();

			// set different layout for MBO and EZ facility

			if (gymConfig.getBooking_type() != null
					&& gymConfig.getBooking_type().equals(
							GymConstants.EZFacility))
				row = minflater.inflate(
						R.layout.ezfacility_schedule_list_item_by_instructor_child,
						null);
			else
				row = minflater.inflate(R.layout.schedule_list_item_by_instructor_child,
						null);
			row.setClickable(true);
			holder.topLayout = (LinearLayout) row.findViewById(R.id.row);
			// The background is set only at inflation, so recycled rows keep the color they had
			// when they were created.
			holder.topLayout.setBackgroundColor(Utilities.getBackgroundColor());
			holder.date = (TextView) row.findViewById(R.id.date);
			holder.time = (TextView) row.findViewById(R.id.time);
			holder.class_Name = (TextView) row.findViewById(R.id.className);
			holder.instructor_Name = (TextView) row
					.findViewById(R.id.instructor2);
			holder.calenderImage = (ImageView) row
					.findViewById(R.id.calendaricon);
			holder.exclamationImage = (ImageView) row
					.findViewById(R.id.exclamation_act_ins);
			holder.updatedText = (TextView) row
					.findViewById(R.id.updted_text_activity_ins);
			holder.reserve = (TextView) row
					.findViewById(R.id.calendar_reserve_text);
			holder.slotText = (TextView) row.findViewById(R.id.tvSlotDetails);
			holder.reserveLayout = (LinearLayout) row
					.findViewById(R.id.reserveLayout);
			holder.childcareImage = (ImageView) row
					.findViewById(R.id.childcare_indicator_byexpnd);

			// The holder uses the untyped tag, while the event is stored under the R.id.className
			// key, so the two tags do not overwrite each other.
			row.setTag(holder);

		} else {
			Log.d("getViewAdapter", "row null");
			holder = (ViewDataHolder) row.getTag();
		}

		// Both click listeners read the event from these tags, so a recycled row always acts on
		// the event bound most recently.
		holder.reserveLayout.setTag(eventdata);
		row.setTag(R.id.className, eventdata);

		className = eventdata.getClassName();
		String start_time = eventdata.getStartTime();

		if (gymConfig.getBooking_type() != null
				&& gymConfig.getBooking_type().equals(GymConstants.EZFacility)) {

			holder.reserve.setVisibility(View.VISIBLE);
			holder.calenderImage.setVisibility(View.VISIBLE);
			holder.reserve
					.setTextColor(GymConfig.getInstance().getTheme_text_color());
			holder.slotText
					.setTextColor(GymConfig.getInstance().getTheme_text_color());
			// Assumes the reserve area's background is a GradientDrawable; later steps change its
			// stroke width to outline or un-outline the button.
			GradientDrawable gd = (GradientDrawable) holder.reserveLayout
					.getBackground().getCurrent();
			// The booked-classes map is keyed by CMS event id; an entry means reservation data has
			// been loaded for this event.
			if (GymConstants.listOfBookedClasses.containsKey(eventdata
					.getCmsEventId())) {
				MindbodyReservationList mindbodyReservationList = GymConstants.listOfBookedClasses
						.get(eventdata.getCmsEventId());
				if (GymConstants.EZFacility.equalsIgnoreCase("EZFacility")) {
					// class is reserved
					if (mindbodyReservationList.getMyBookingStatus() != null
							&& mindbodyReservationList
									.getMyBookingStatus().equals("Scheduled")) {
						// Booking status "Scheduled" means the user holds a spot, so the row shows
						// Reserved with a 2px brand-color border and no slot count.
						holder.reserve.setText(activity.getResources()
								.getString(R.string.reserved));
						holder.calenderImage
								.setImageResource(R.drawable.reserved_icon);
						holder.calenderImage
								.setColorFilter(GymConfig.getInstance()
										.getTheme_text_color());
						holder.slotText.setVisibility(View.GONE);
						gd.setStroke(2, Utilities.brandColor());
						holder.reserveLayout.setAlpha(1.0f);

					} else {
						// class can be reserved
						if (mindbodyReservationList.getSlotsTotal() > 0) {
							// A positive slot total flags the event itself as bookable, so the
							// flag stays on the Event after this bind.
							eventdata.setIsBookable(true);
							// With slots free the row offers Reserve and shows the count at half
							// alpha, for example 3 available of 12 gives "(3 of 12)".
							if (mindbodyReservationList.getSlotsAvailable() > 0) {
								holder.reserve.setText(activity.getResources()
										.getString(R.string.reserve));
								holder.calenderImage
										.setImageResource(R.drawable.schedule_icon);
								holder.calenderImage
										.setColorFilter(GymConfig.getInstance()
												.getTheme_text_color());
								gd.setStroke(2, GymConfig.getInstance()
										.getTheme_text_color());
								holder.slotText.setVisibility(View.VISIBLE);
								holder.slotText.setText("("+mindbodyReservationList.getSlotsAvailable()+ " of "+ mindbodyReservationList.getSlotsTotal() + ")");
								holder.slotText.setAlpha(0.5f);
								holder.reserveLayout.setAlpha(1.0f);
							} else {
								// With no slots free the calendar icon is hidden, the border width
								// drops to 0 and the whole reserve area fades to half alpha, for
								// example "(0 of 12)" under Fully booked.
								holder.reserve.setText(activity.getResources()
										.getString(R.string.fully_booked));
								holder.calenderImage
										.setImageResource(R.drawable.schedule_icon);
								holder.calenderImage.setVisibility(View.GONE);

								gd.setStroke(0, GymConfig.getInstance()
										.getTheme_text_color());
								holder.slotText.setVisibility(View.VISIBLE);
								holder.slotText.setText("("+mindbodyReservationList.getSlotsAvailable()+ " of "+ mindbodyReservationList.getSlotsTotal() + ")");
								holder.reserveLayout.setAlpha(0.5f);

							}

						} else {
							// add to calendar
							holder.reserve
									.setText(activity.getResources().getString(
											R.string.add_to_cal));
							// A slot total of 0 means the class takes no bookings, so the button
							// falls back to add-to-calendar and the slot text stays hidden.
							holder.calenderImage
									.setImageResource(R.drawable.calendar_icon);
							holder.calenderImage
									.setColorFilter(GymConfig.getInstance()
											.getTheme_text_color());
							gd.setStroke(0, GymConfig.getInstance()
									.getTheme_text_color());
							holder.slotText.setVisibility(View.GONE);
							holder.slotText.setText(activity.getResources()
									.getString(R.string.no_bookings));
							holder.slotText.setAlpha(0.5f);
							holder.reserveLayout.setAlpha(1.0f);
						}
					}

				} else if (GymConstants.EZFacility.equalsIgnoreCase("MyVolo")) {
					holder.reserve.setText(activity.getResources()
							.getString(R.string.reserved));
					holder.calenderImage
							.setImageResource(R.drawable.reserved_icon);
					holder.calenderImage.setColorFilter(GymConfig.getInstance()
							.getTheme_text_color());
					gd.setStroke(2, Utilities.brandColor());
					holder.slotText.setVisibility(View.GONE);
					holder.reserveLayout.setAlpha(1.0f);
				} else {
					holder.reserve
							.setText(activity.getResources().getString(
									R.string.reserve));
					holder.calenderImage
							.setImageResource(R.drawable.schedule_icon);
					holder.calenderImage
							.setColorFilter(GymConfig.getInstance()
									.getTheme_text_color());
					gd.setStroke(2,
							GymConfig.getInstance().getTheme_text_color());
					holder.slotText.setVisibility(View.GONE);
					holder.reserveLayout.setAlpha(1.0f);
				}

			} else {
				// class is bookable
				if (EventUtils.isEventBookable(
						GymConfig.getInstance(),
						eventdata)) {
					// Events missing from the booked map get Reserve or add-to-calendar purely
					// from EventUtils.isEventBookable.
					holder.reserve.setText(activity.getResources().getString(
							R.string.reserve));
					holder.calenderImage
							.setImageResource(R.drawable.schedule_icon);
					holder.calenderImage.setColorFilter(GymConfig.getInstance()
							.getTheme_text_color());
					gd.setStroke(2,
							GymConfig.getInstance().getTheme_text_color());
					holder.slotText.setVisibility(View.GONE);
					holder.reserveLayout.setAlpha(1.0f);
				} else {
					// add to calendar
					holder.reserve.setText(activity.getResources().getString(
							R.string.add_to_cal));
					holder.calenderImage
							.setImageResource(R.drawable.calendar_icon);
					holder.calenderImage
							.setColorFilter(GymConfig.getInstance()
									.getTheme_text_color());
					gd.setStroke(0, GymConfig.getInstance()
							.getTheme_text_color());
					holder.slotText.setVisibility(View.GONE);
					holder.slotText.setText(activity.getResources().getString(
							R.string.no_bookings));
					holder.slotText.setAlpha(0.5f);
					holder.reserveLayout.setAlpha(1.0f);
				}
			}
		} else {

			// For other booking types only the reserve label's visibility changes; the icon,
			// border and slot text keep whatever the layout or a recycled row left.
			if (EventUtils.isEventBookable(
					GymConfig.getInstance(),
					eventdata)) {
				holder.reserve.setVisibility(View.VISIBLE);
			} else {
				holder.reserve.setVisibility(View.GONE);
			}
		}

		// A '*' in the name marks an updated schedule; every star becomes a space and the result
		// is trimmed, so "Yoga*" shows as "Yoga" with the updated notice.
		if (className.contains("*")) {
			className = className.replace('*', ' ');
			className = className.trim();

			// for showing exclamation icon only when schedule updated
			holder.exclamationImage.setVisibility(View.VISIBLE);
			holder.updatedText.setVisibility(View.VISIBLE);

			holder.updatedText.setText(activity.getResources().getString(
					R.string.schedule_updated_text));
			holder.updatedText.setTextColor(Utilities.getUpdatedTextColor());
		} else {
			// setting invisible if no schedule updated
			holder.exclamationImage.setVisibility(View.GONE);
			holder.updatedText.setVisibility(View.GONE);
		}

		String time = start_time.trim();
		final String instructorName = eventdata.getInstructorName().trim();

		String date = Utilities.getStartDate(eventdata.getStartDate(),
				activity);

		// SPANNABLE buffers let the canceled branch cast getText() to Spannable and add
		// strike-through spans.
		holder.date.setText(date, TextView.BufferType.SPANNABLE);
		holder.instructor_Name.setText(instructorName,
				TextView.BufferType.SPANNABLE);
		// When the gym config's flag is set, a "Canceled-" marker is removed (for example
		// "Canceled-Spin" becomes "Spin"), date, time, class and a non-empty instructor are struck
		// through, the reserve area is disabled and the tertiary color is applied.
		if (gymConfig.isCorePower() && className.contains("Canceled-")) {
			className = className.replace("Canceled-", "").trim();
			holder.class_Name.setText(className.trim());

			holder.class_Name.setText(className, TextView.BufferType.SPANNABLE);
			Spannable spannable = (Spannable) holder.class_Name.getText();
			spannable.setSpan(STRIKE_THROUGH_SPAN, 0, className.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.time.setText(time, TextView.BufferType.SPANNABLE);
			Spannable spannable1 = (Spannable) holder.time.getText();
			spannable1.setSpan(STRIKE_THROUGH_SPAN, 0, time.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			if (instructorName != null && instructorName.length() > 0) {

				Spannable spannable2 = (Spannable) holder.instructor_Name
						.getText();
				spannable2.setSpan(STRIKE_THROUGH_SPAN, 0,
						instructorName.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			Spannable spannable2 = (Spannable) holder.date.getText();
			spannable2.setSpan(STRIKE_THROUGH_SPAN, 0, date.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.reserveLayout.setEnabled(false);

			setTertiaryColor(holder);

		} else {
			// Re-enabling and restoring theme colors here undoes the canceled styling a recycled
			// row may still carry.
			holder.reserveLayout.setEnabled(true);
			holder.class_Name.setText(className.trim());
			holder.time.setText(time);
			setRowStyle(holder);

		}

		// Both states are set explicitly so a recycled row does not keep the previous event's
		// childcare icon.
		if (eventdata.isChildcareAvailable()) {
			holder.childcareImage.setVisibility(View.VISIBLE);
		}else{
			holder.childcareImage.setVisibility(View.GONE);
		}
		
		// Past events hide the reserve area with INVISIBLE rather than GONE, so the row keeps its
		// layout space.
		if(Utilities.isFutureDate(eventdata.getStartingDate()))
			holder.reserveLayout.setVisibility(View.VISIBLE);
		else
			holder.reserveLayout.setVisibility(View.INVISIBLE);

		// A new listener is attached on each bind; it reads the event from the view tag instead of
		// capturing eventdata.
		holder.reserveLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				checkAnyLoginFlowExist((Event) view.getTag());
			}
		});

		row.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The host activity must be a SchedulesActivity, otherwise this cast throws.
				Event events = (Event) view.getTag(R.id.className);
				((SchedulesActivity) frag.getActivity())
						.startDetailFragment(events);
			}
		});
		return row;
	}

	/**
	 * Reads the theme color from the singleton at each call rather than the value captured in the
	 * constructor.
	 */
	private void setRowStyle(ViewDataHolder holder) {

		int appTextColor = GymConfig.getInstance().getTheme_text_color();
		holder.date.setTextColor(appTextColor);
		holder.time.setTextColor(appTextColor);
		holder.class_Name.setTextColor(appTextColor);
		holder.instructor_Name.setTextColor(appTextColor);

	}

	/**
	 * Runs only when a header row is inflated, since recycled headers keep their colors.
	 */
	private void setHeaderStyle(ViewDataHolder headerHolder) {

		int appTextColor = GymConfig.getInstance().getTheme_text_color();

		headerHolder.instructor_header.setTextColor(appTextColor);
		headerHolder.expandedIndicator.setTextColor(appTextColor);

	}

	private void setTertiaryColor(ViewDataHolder holder) {

		int tertiaryColor = Utilities.getTertiaryColor();

		holder.date.setTextColor(tertiaryColor);
		holder.time.setTextColor(tertiaryColor);
		holder.class_Name.setTextColor(tertiaryColor);
		holder.instructor_Name.setTextColor(tertiaryColor);

	}



	/**
	 * Bookable events go to an external browser for two specific cloud directory names, to
	 * MindbodyBaseActivity when both login and booking type equal MIND_BODY or the booking type is
	 * EZFacility, and to the in-app web dialog otherwise. Events that are not bookable are added
	 * to the device calendar and logged to analytics.
	 */
	private void checkAnyLoginFlowExist(Event event) {
		GymConfig gymConfig = GymConfig.getInstance();

		String reservationUrl = event.getReserve_Class().toString().trim();
		if (EventUtils.isEventBookable(GymConfig.getInstance(), event)) {
			if (gymConfig.getCloud_db_directory().equals("Harbor_Fitness")
					|| gymConfig.getCloud_db_directory().equals("UFC")) {

				openDefaultBrowser(reservationUrl);
			} else if ((GymConstants.MIND_BODY
					.equalsIgnoreCase(gymConfig.getLogin_type()) && GymConstants.MIND_BODY
					.equalsIgnoreCase(gymConfig.getBooking_type()))
					|| (gymConfig.getBooking_type() != null && gymConfig
							.getBooking_type().equals(
									GymConstants.EZFacility))) {
				startMindBodyClassDescView(event);
			} else {
				goToWebsite(reservationUrl, event);
			}
		} else {
			CalenderEvents calenderEvents = new CalenderEvents(activity);
			calenderEvents.addToCalender(event);
			calendarFlurryData(event.getClassName());
		}

	}
	/**
	 * Hands the URL to whichever app handles ACTION_VIEW, started through the fragment.
	 */
	private void openDefaultBrowser(String url) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		frag.startActivity(i);
	}

	/**
	 * The event is stored in the GymManager singleton before launch so the new activity can read
	 * it. The current activity is then finished, and the slide transition is set after
	 * startActivity and finish so it applies to this switch.
	 */
	private void startMindBodyClassDescView(Event event) {
		GymManager.getInstance(frag.getActivity()).setSelectedEvent(event);
		Intent loginIntent = new Intent(frag.getActivity(),
				MindbodyBaseActivity.class);
		frag.getActivity().startActivity(loginIntent);
		frag.getActivity().finish();
		frag.getActivity().overridePendingTransition(R.anim.slide_left_in,
				R.anim.slide_left_out);
	}

	private void goToWebsite(String url, Event event) {

		if (Utilities.internetOn(activity)) {
			if (!TextUtils.isEmpty(url)) {

				if (!url.startsWith("http://") && !url.startsWith("https://"))
					url = "http://" + url;

				if (Patterns.WEB_URL.matcher(url).matches()) {
					// The activity passed to setInflater must be a FragmentActivity for the dialog
					// to be shown.
					FragmentManager fm = ((FragmentActivity) activity)
							.getSupportFragmentManager();
					DialogFragment newFragment = WebviewDialogFragment
							.newInstance(activity);
					Bundle args = new Bundle();
					args.putString("url", url);
					args.putString("gymName", gymName);
					args.putSerializable("event", event);
					newFragment.setArguments(args);
					newFragment.show(fm, "dialog");

					// The reserve analytics event is logged only after the dialog has actually
					// been shown.
					reserveFlurryData(event);
				} else {
					DialogUtils dialogUtils = new DialogUtils(activity);
					dialogUtils
							.createOkAlert(
									activity.getResources()
											.getString(
													R.string.problem_occured_with_reservation_url),
									"");
				}
			}
		}
	}

	/**
	 * The location field is added only in the aggregate app and only when a gym name is set.
	 */
	private void reserveFlurryData(Event event) {

		Map<String, String> flurryEvents = new HashMap<String, String>();
		flurryEvents.put("ClassName", event.getClassName());
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
			if (GymConstants.GYM_NAME != null)
				flurryEvents.put("location", GymConstants.GYM_NAME);
		FlurryAgent.logEvent("Reserve class", flurryEvents);
	}

	/**
	 * Records an add-to-calendar event tagged as coming from the schedule screen, with the same
	 * location rule as reserveFlurryData.
	 */
	public void calendarFlurryData(String className) {
		Map<String, String> flurryEvents = new HashMap<String, String>();
		flurryEvents.put("ClassName", className);
		flurryEvents.put("from", "Schedule Screen");
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
			if (GymConstants.GYM_NAME != null)
				flurryEvents.put("location", GymConstants.GYM_NAME);
		FlurryAgent.logEvent("Add to calendar", flurryEvents);
	}

	public int getChildrenCount(int groupPosition) {
		return eventCollections.get(headerNames.get(groupPosition)).size();
	}

	public Object getGroup(int groupPosition) {
		return headerNames.get(groupPosition);
	}

	public int getGroupCount() {
		return headerNames.size();
	}

	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Header rows show the group string, with "-" while the group is expanded and "+" while it is
	 * collapsed.
	 */
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		View row = convertView;
		String name = headerNames.get(groupPosition);
		ViewDataHolder holder = null;

		if (row == null) {
			holder = new ViewDataHolder();
			row = minflater.inflate(R.layout.schedule_list_item_by_instructor_parent,
					null);
			holder.instructor_header = (TextView) row
					.findViewById(R.id.instructor);
			holder.expandedIndicator = (TextView) row
					.findViewById(R.id.indicator);
			setHeaderStyle(holder);
			row.setTag(holder);

		} else {
			holder = (ViewDataHolder) row.getTag();
		}

		holder.instructor_header.setText(name);
		if (isExpanded) {
			holder.expandedIndicator.setText("-");
		} else {
			holder.expandedIndicator.setText("+");
		}

		return row;
	}

	public boolean hasStableIds() {
		return false;
	}

	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}

	/**
	 * A single holder type serves both row kinds: group rows fill only instructor_header and
	 * expandedIndicator, and child rows fill the rest.
	 */
	static class ViewDataHolder {

		TextView class_Name;
		TextView instructor_Name;
		TextView date;
		TextView time;
		RelativeLayout header_row_date;
		TextView instructor_header;
		TextView expandedIndicator;
		ImageView calenderImage;
		ImageView exclamationImage;
		LinearLayout topLayout;
		TextView updatedText;
		private LinearLayout reserveLayout;
		private TextView reserve;
		public TextView slotText;
		private ImageView childcareImage;

	}

}
