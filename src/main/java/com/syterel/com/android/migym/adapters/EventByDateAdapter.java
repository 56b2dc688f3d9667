/*
 * Renders a date-grouped class schedule: positions listed in separatorsSet become date header
 * rows, and every other position becomes an event row showing class name, time, instructor,
 * location and a reserve or add-to-calendar control. getView inflates each kind of row once, keeps
 * its child views in a holder stored as the row's tag, and refills that holder from the Event on
 * every bind. The reserve control's label, icon, border and opacity depend on the gym's booking
 * type and, for EZFacility, on booking records in GymConstants.listOfBookedClasses. Tapping the
 * control goes through checkAnyLoginFlowExist to an external browser, the reservation activity, an
 * in-app web dialog or the device calendar, and tapping the row opens the detail view in
 * SchedulesActivity.
 */
package com.syterel.com.android.migym.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.View.Views.WebviewDialogFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class EventByDateAdapter extends EventAdapter {
    /**
     * One shared span instance, attached to the class name, time, instructor and location text of
     * every canceled row.
     */
    private static final StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
    protected GymManager gymManager;
    private Context context;
    /**
     * Passed to WebviewDialogFragment in its arguments when a reservation URL is opened in-app.
     */
    public String gymName;
    /**
     * Location text is shown only when this is true and the event's club name is non-null.
     */
    private boolean shouldDisplayLocations;
    /**
     * Read once at construction; several methods below still call GymConfig.getInstance()
     * directly.
     */
    private GymConfig gymConfig;

    public EventByDateAdapter(Context con, int textViewResourceId,
                              ArrayList<Event> objects, String gymName, boolean displayLocations) {
        super(con, textViewResourceId, objects);
        context = con;
        this.gymName = gymName;
        this.shouldDisplayLocations = displayLocations;
        this.gymConfig = GymConfig.getInstance();
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is a date header and type 1 is an event row, matching the count of 2 below, so a
        // recycled convertView handed back for a position carries the holder type that branch
        // casts its tag to.
        return separatorsSet.contains(position) ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    public int positionForDateSeparator(Date date) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View row;
        final RowHolder rh;
        final HeaderHolder hh;
        row = convertView;
        // Header positions also hold an Event, whose start date and day of week fill the header.
        final Event eventdata = getItem(position);
        switch (getItemViewType(position)) {
            case 0:
//                inflate a separator view
                if (row == null) {
                    // Headers are inflated with no parent, unlike event rows, which pass the
                    // parent with attach set to false.
                    row = (View) inflater.inflate(R.layout.schedule_header_item_by_date, null);
                    hh = new HeaderHolder();
                    hh.date = (TextView) row.findViewById(R.id.date);
                    hh.dayOfWeek = (TextView) row.findViewById(R.id.dayOfWeek);
                    hh.headerSeparator = row.findViewById(R.id.schedule_date_header_separator);
                    hh.parentView = row;
                    // Style is applied only when the view is first created, so a recycled header
                    // keeps the theme color it was given then.
                    setHeaderStyle(hh);
                    row.setTag(hh);
                } else {
                    hh = (HeaderHolder) row.getTag();
                }
                setHeaderViews(hh, eventdata);
                break;
            case 1:
                if (context != null) {
                    if (row == null) {
                        // EZFacility gyms get their own row layout; the holder looks up the same
                        // view ids in either layout.
                        if (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility)) {
                            row = (View) inflater.inflate(R.layout.ezfacility_schedule_list_item_by_date, parent, false);
                        } else {
                            row = (View) inflater.inflate(R.layout.schedule_list_item_by_date, parent, false);

                        }
                        rh = new RowHolder();
                        rh.parentView = row;
                        rh.time = (TextView) row.findViewById(R.id.time);
                        rh.className = (TextView) row.findViewById(R.id.className);
                        rh.instructorName = (TextView) row.findViewById(R.id.instructor);
                        rh.locationName = (TextView) row.findViewById(R.id.location);
                        rh.calenderImage = (ImageView) row.findViewById(R.id.calendaricon);
                        rh.exclamationIcon = (ImageView) row.findViewById(R.id.exclamation_icon);
                        rh.updated = (TextView) row.findViewById(R.id.updated_text);
                        rh.reserve = (TextView) row.findViewById(R.id.calendar_reserve_text);
                        rh.slotText = (TextView) row.findViewById(R.id.tvSlotDetails);
                        rh.reserveLayout = (LinearLayout) row.findViewById(R.id.reserveLayout);
                        rh.childcareImage = (ImageView) row.findViewById(R.id.childcare_indicator_bydate);

                        // Applied at creation and again in setRowViews for rows that are not
                        // canceled, because a recycled row may still carry the tertiary colors of
                        // a canceled event.
                        setRowStyle(rh);
                        row.setTag(rh);
                    } else {
                        rh = (RowHolder) row.getTag();
                    }
                    setRowViews(rh, eventdata);
                    break;
                }
        }
        return row;
    }

    /**
     * Paints the four main text fields with the theme text color; it also undoes setTertiaryColor
     * when a recycled row is bound to a normal event.
     */
    private void setRowStyle(RowHolder rowHolder) {
        int appTextColor = GymConfig.getInstance().getTheme_text_color();
        rowHolder.instructorName.setTextColor(appTextColor);
        rowHolder.className.setTextColor(appTextColor);
        rowHolder.locationName.setTextColor(appTextColor);
        rowHolder.time.setTextColor(appTextColor);
    }

    private void setHeaderStyle(HeaderHolder headerHolder) {
        int appTextColor = GymConfig.getInstance().getTheme_text_color();
        headerHolder.date.setTextColor(appTextColor);
        headerHolder.dayOfWeek.setTextColor(appTextColor);
        headerHolder.headerSeparator.setBackgroundColor((appTextColor));
    }


    /**
     * Headers are made non-clickable and disabled so that taps on them are not treated as list
     * item taps.
     */
    private void setHeaderViews(HeaderHolder h, Event data) {
        h.parentView.setClickable(false);
        h.parentView.setEnabled(false);
        h.parentView.setBackgroundColor(Utilities.getBackgroundColor());
        h.date.setText(Utilities.getHederStartDate(data.getStartDate(), context));
        h.dayOfWeek.setText(data.getDayOfWeek());

    }

    /**
     * Dims the four main text fields of a canceled row by using the tertiary color in place of the
     * theme color.
     */
    private void setTertiaryColor(RowHolder rowHolder) {
        int tertiaryColor = Utilities.getTertiaryColor();
        rowHolder.instructorName.setTextColor(tertiaryColor);
        rowHolder.className.setTextColor(tertiaryColor);
        rowHolder.locationName.setTextColor(tertiaryColor);
        rowHolder.time.setTextColor(tertiaryColor);
    }

    /**
     * Because rows are recycled, each branch below sets visibility, text, icon and enabled state
     * explicitly, so nothing from the previous event bound to this view is left behind.
     */
    private void setRowViews(RowHolder h, final Event data) {
        h.parentView.setClickable(true);
        h.parentView.setBackgroundColor(Utilities.getBackgroundColor());
        h.reserveLayout.setTag(data);
        // The row click listener reads the event back through this holder field rather than from
        // the captured parameter.
        h.data = data;
        // className is not a local here but a field outside this method, so every bind overwrites
        // it.
        className = data.getClassName();
        String start_time = data.getStartTime();
//            set visibility of * and updated text
        if (className.contains("*")) {
            className = className.replace('*', (char) ' ');
            className = className.trim();
            h.exclamationIcon.setVisibility(View.VISIBLE);
            h.updated.setVisibility(View.VISIBLE);
            h.updated.setText(context.getResources().getString(
                    R.string.schedule_updated_text));
            h.updated.setTextColor(Utilities.getUpdatedTextColor());
        } else {
            h.exclamationIcon.setVisibility(View.GONE);
            h.updated.setVisibility(View.GONE);
        }

//            set childcare indicator
        if (data.isChildcareAvailable()) {
            h.childcareImage.setVisibility(View.VISIBLE);
        } else {
            h.childcareImage.setVisibility(View.GONE);
        }
        //if bookingType=EZFacility
        if (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility)) {
            h.reserve.setVisibility(View.VISIBLE);
            h.calenderImage.setVisibility(View.VISIBLE);
            h.reserve.setTextColor(GymConfig.getInstance().getTheme_text_color());
            h.slotText.setTextColor(GymConfig.getInstance().getTheme_text_color());

            // The reserve layout's background is cast to GradientDrawable so its border can be
            // changed: a stroke width of 2 draws an outline and 0 removes it.
            GradientDrawable gd = (GradientDrawable) h.reserveLayout.getBackground().getCurrent();
            // Booking records are looked up by the event's CMS id; events with no record fall
            // through to EventUtils.isEventBookable further down.
            if (GymConstants.listOfBookedClasses.containsKey(data.getCmsEventId())) {
                MindbodyReservationList mindbodyReservationList = GymConstants.listOfBookedClasses.get(data.getCmsEventId());
                if (GymConstants.EZFacility.equalsIgnoreCase("EZFacility")) {
                    // A "Scheduled" status means the member already holds a booking: the reserved
                    // label and icon are shown with a brand-colored border and no slot count.
                    if (mindbodyReservationList.getMyBookingStatus() != null && mindbodyReservationList.getMyBookingStatus().equals("Scheduled")) {
                        h.reserve.setText(context.getResources().getString(R.string.reserved));
                        h.calenderImage.setImageResource(R.drawable.reserved_icon);
                        h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                        h.slotText.setVisibility(View.GONE);
                        gd.setStroke(2, Utilities.brandColor());
                        h.reserveLayout.setAlpha((float) 1.0);
                    } else {
                        // A positive slot total marks the Event itself as bookable; for example 3
                        // available of 10 shows "(3 of 10)" at half opacity, while 0 available
                        // shows the fully-booked label, hides the icon, drops the border and fades
                        // the whole control to 0.5.
                        if (mindbodyReservationList.getSlotsTotal() > 0) {
                            data.setIsBookable(true);
                            if (mindbodyReservationList.getSlotsAvailable() > 0) {
                                h.reserve.setText(context.getResources().getString(R.string.reserve));
                                h.calenderImage.setImageResource(R.drawable.schedule_icon);
                                h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                                gd.setStroke(2, GymConfig.getInstance().getTheme_text_color());
                                h.slotText.setVisibility(View.VISIBLE);
                                h.slotText.setText("(" + mindbodyReservationList.getSlotsAvailable() + " of " + mindbodyReservationList.getSlotsTotal() + ")");
                                h.slotText.setAlpha((float) 0.5);
                                h.reserveLayout.setAlpha((float) 1.0);
                            } else {
                                h.reserve.setText(context.getResources().getString(R.string.fully_booked));
                                h.calenderImage.setImageResource(R.drawable.schedule_icon);
                                h.calenderImage.setVisibility(View.GONE);
                                gd.setStroke(0, GymConfig.getInstance().getTheme_text_color());
                                h.slotText.setVisibility(View.VISIBLE);
                                h.slotText.setText("(" + mindbodyReservationList.getSlotsAvailable() + " of " + mindbodyReservationList.getSlotsTotal() + ")");
                                h.reserveLayout.setAlpha((float) 0.5);
                            }
                        } else {
                            // With no slots on offer, the control falls back to add-to-calendar;
                            // the no-bookings text is set but the slot view stays hidden.
                            h.reserve.setText(context.getResources().getString(R.string.add_to_cal));
                            h.calenderImage.setImageResource(R.drawable.calendar_icon);
                            h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                            gd.setStroke(0, GymConfig.getInstance().getTheme_text_color());
                            h.slotText.setVisibility(View.GONE);
                            h.slotText.setText(context.getResources().getString(R.string.no_bookings));
                            h.slotText.setAlpha((float) 0.5);
                            h.reserveLayout.setAlpha((float) 1.0);
                        }
                    }
                } else {
                    if (GymConstants.EZFacility.equalsIgnoreCase("MyVolo")) {
                        h.reserve.setText(context.getResources().getString(R.string.reserved));
                        h.calenderImage.setImageResource(R.drawable.reserved_icon);
                        h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                        gd.setStroke(2, Utilities.brandColor());
                        h.slotText.setVisibility(View.GONE);
                        h.reserveLayout.setAlpha((float) 1.0);
                    } else {
                        h.reserve.setText(context.getResources().getString(R.string.reserve));
                        h.calenderImage.setImageResource(R.drawable.schedule_icon);
                        h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                        gd.setStroke(2, GymConfig.getInstance().getTheme_text_color());
                        h.slotText.setVisibility(View.GONE);
                        h.reserveLayout.setAlpha((float) 1.0);
                    }

                }
            } else {
                // Without a booking record, bookability decides between the outlined reserve look
                // and the borderless add-to-calendar look.
                if (EventUtils.isEventBookable(GymConfig.getInstance(), data)) {
                    h.reserve.setText(context.getResources().getString(R.string.reserve));
                    h.calenderImage.setImageResource(R.drawable.schedule_icon);
                    h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                    gd.setStroke(2, GymConfig.getInstance().getTheme_text_color());
                    h.slotText.setVisibility(View.GONE);
                    h.reserveLayout.setAlpha((float) 1.0);
                } else {
                    h.reserve.setText(context.getResources().getString(R.string.add_to_cal));
                    h.calenderImage.setImageResource(R.drawable.calendar_icon);
                    h.calenderImage.setColorFilter(GymConfig.getInstance().getTheme_text_color());
                    gd.setStroke(0, GymConfig.getInstance().getTheme_text_color());
                    h.slotText.setVisibility(View.GONE);
                    h.slotText.setText(context.getResources().getString(R.string.no_bookings));
                    h.slotText.setAlpha((float) 0.5);
                    h.reserveLayout.setAlpha((float) 1.0);
                }
            }


        }
        //end if bookingType=EZFacility
        else {
            // For other booking types only the reserve label is toggled; the icon and border are
            // left as the layout defines them.
            if (EventUtils.isEventBookable(GymConfig.getInstance(), data)) {
                h.reserve.setVisibility(View.VISIBLE);
            } else {
                h.reserve.setVisibility(View.GONE);
            }
        }


//            set instructor name
        String instructorName = data.getInstructorName().trim();
        if (instructorName != null && instructorName.length() > 0) {
            h.instructorName.setText(instructorName, TextView.BufferType.SPANNABLE);
            h.instructorName.setVisibility(View.VISIBLE);
        } else {
            h.instructorName.setVisibility(View.GONE);
        }

//            set location name
        String locationName = data.getClubName();
        // A missing club name or disabled location display hides the view; an empty non-null name
        // is still shown.
        if (locationName != null && shouldDisplayLocations) {
            h.locationName.setVisibility(View.VISIBLE);
            h.locationName.setText(locationName, TextView.BufferType.SPANNABLE);
        } else {
            h.locationName.setVisibility(View.GONE);
        }

//            set class name and time
        String time = start_time.trim();
        // For CorePower gyms a "Canceled-" marker is removed, so "Canceled-Yoga" becomes "Yoga",
        // and the name, time and any shown instructor and location are struck through.
        if (gymConfig.isCorePower() && className.contains("Canceled-")) {
            className = className.replace("Canceled-", "");
            h.className.setText(className.trim());
            // The SPANNABLE buffer type is what makes the Spannable cast on the next line valid,
            // and the span runs over the whole stored name.
            h.className.setText(className, TextView.BufferType.SPANNABLE);
            Spannable spannable = (Spannable) h.className.getText();
            spannable.setSpan(STRIKE_THROUGH_SPAN, 0, className.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            h.time.setText(time, TextView.BufferType.SPANNABLE);
            Spannable spannable1 = (Spannable) h.time.getText();
            spannable1.setSpan(STRIKE_THROUGH_SPAN, 0, time.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The instructor is struck through only when its view received text in this bind, so
            // the span range matches the text that was set.
            if (instructorName != null && instructorName.length() > 0) {
                Spannable spannable2 = (Spannable) h.instructorName.getText();
                spannable2.setSpan(STRIKE_THROUGH_SPAN, 0, instructorName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // The location is struck through only when it was shown in this bind, keeping the span
            // inside the text actually set.
            if (locationName != null && locationName.length() > 0 && shouldDisplayLocations) {
                Spannable spannable2 = (Spannable) h.locationName.getText();
                spannable2.setSpan(STRIKE_THROUGH_SPAN, 0, locationName.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // A canceled class cannot be reserved; EZFacility rows keep the schedule icon, while
            // others get a disabled calendar icon from Utilities.
            h.reserveLayout.setEnabled(false);
            //if bookingType=EZFacility
            if (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility)) {
                h.calenderImage.setImageResource(R.drawable.schedule_icon);
            } else {
                Utilities.setImageButtonEnabled(context, false, h.calenderImage, R.drawable.calendar_icon);
            }
            // dim the canceled row with the tertiary color
            setTertiaryColor(h);

        } else {
            // Re-enables the control and icon and restores theme colors, in case this recycled row
            // last showed a canceled event.
            h.reserveLayout.setEnabled(true);
            h.calenderImage.setEnabled(true);
            h.className.setText(className.trim());
            h.time.setText(time);
            setRowStyle(h);
        }

        // The control stays in the layout but is invisible for events that do not start in the
        // future, so row widths do not shift.
        if (Utilities.isFutureDate(data.getStartingDate())) {
            h.reserveLayout.setVisibility(View.VISIBLE);
        } else {
            h.reserveLayout.setVisibility(View.INVISIBLE);
        }

        // Listeners are replaced on every bind so each one acts on the event currently shown in
        // this row.
        h.reserveLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    checkAnyLoginFlowExist(data);
                }

            }
        });

        h.parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (context != null) {
                    // The row's tag holds its RowHolder, whose data field was set in this bind;
                    // the context must be a SchedulesActivity for the cast that follows.
                    RowHolder rh = (RowHolder) v.getTag();
                    Event e = rh.data;
                    ((SchedulesActivity) context).startDetailFragment(e);
                }
            }


        });

    }

    /**
     * Bookable events go to an external browser for two cloud directories, to the reservation
     * activity for MindBody login-and-booking or EZFacility gyms, and otherwise to the in-app web
     * dialog; events that are not bookable are added to the device calendar and logged for
     * analytics.
     */
    private void checkAnyLoginFlowExist(Event event) {
        GymConfig gymConfig = GymConfig.getInstance();
        String reserVurl = event.getReserve_Class().toString().trim();

        if (EventUtils.isEventBookable(GymConfig.getInstance(), event)) {
            if (gymConfig.getCloud_db_directory().equals("Harbor_Fitness")
                    || gymConfig.getCloud_db_directory().equals("UFC")) {
                openDefaultBrowser(reserVurl);
            } else {
                // && binds tighter than ||, so this holds when both login and booking type are
                // MindBody, or when the booking type is EZFacility.
                if (GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getLogin_type()) && GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getBooking_type())
                        || (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility))) {
                    startMindBodyClassDescView(event);
                } else {
                    goToWebsite(reserVurl, event);
                }
            }
        } else {
            // adds event to callender
            CalenderEvents calenderEvents = new CalenderEvents(context);
            calenderEvents.addToCalender(event);

            calendarFlurryData(event.getClassName());
        }
    }

    /**
     * Hands the event to the next screen through the GymManager singleton, then finishes this
     * activity so back navigation skips it; the context must be an Activity.
     */
    private void startMindBodyClassDescView(Event event) {
        GymManager.getInstance(context).setSelectedEvent(event);
        Intent loginIntent = new Intent(context,
                MindbodyBaseActivity.class);
        context.startActivity(loginIntent);
        ((Activity) context).finish();
        ((Activity) context).overridePendingTransition(R.anim.slide_left_in,
                R.anim.slide_left_out);
    }

    private void goToWebsite(String url, Event event) {
        // With no network or an empty URL nothing happens and no message is shown.
        if (Utilities.internetOn(context) && !TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;

            // A matching URL opens in a WebviewDialogFragment with the URL, gym name and event as
            // arguments; anything else shows an OK alert about the reservation URL.
            if (Patterns.WEB_URL.matcher(url).matches()) {
                FragmentManager fm = ((FragmentActivity) context).getSupportFragmentManager();
                DialogFragment newFragment = WebviewDialogFragment.newInstance(context);
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("gymName", gymName);
                args.putSerializable("event", event);
                newFragment.setArguments(args);
                newFragment.show(fm, "dialog");
            } else {
                DialogUtils dialogUtils = new DialogUtils(context);
                dialogUtils.createOkAlert(context.getResources().getString(R.string.problem_occured_with_reservation_url), "");
            }
        }
    }

    /**
     * Opens the URL in whatever app handles ACTION_VIEW, with no scheme prefix or pattern check as
     * in goToWebsite; the context must be a FragmentActivity.
     */
    private void openDefaultBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        ((FragmentActivity) context).startActivity(i);
    }

    /**
     * Cached as the tag of a header view so recycled headers skip findViewById.
     */
    class HeaderHolder {
        public TextView date;
        public TextView dayOfWeek;
        public View headerSeparator;
        public View parentView;
    }

    /**
     * Cached as the tag of an event row; data holds the event last bound to it, for the row click
     * listener.
     */
    class RowHolder {
        public TextView updated;
        public TextView className;
        public TextView instructorName;
        public TextView time;
        public TextView locationName;
        public TextView reserve;
        public ImageView calenderImage;
        public ImageView exclamationIcon;
        public ImageView childcareImage;
        public View parentView;
        public Event data;
        public TextView slotText;
        public LinearLayout reserveLayout;
    }

    /**
     * Logs an "Add to calendar" analytics event with the class name and the source screen; a
     * location entry is added only for the aggregate app and only when GYM_NAME is non-null.
     */
    public void calendarFlurryData(String className) {
        Map<String, String> articleParams = new HashMap<>();
        articleParams.put("ClassName", className);
        articleParams.put("from", "Schedule Screen");
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            if (null != GymConstants.GYM_NAME) {
                articleParams.put("location", GymConstants.GYM_NAME);
            }
        }
        FlurryAgent.logEvent("Add to calendar", articleParams);
    }
}
