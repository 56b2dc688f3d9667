package com.syterel.com.android.migym.View.Views;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.Utility.EventUtils;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindBodyClassDetailsFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.migym.memberme.R;

/**
 * Shows one class's details (name, day and time, instructor, location, description) over the
 * schedule, sized from the screen. Its action button is the schedule row's control: for a future
 * class it reserves (the reservation flow, the browser or the web reservation page, as the row
 * does) or adds a class that cannot be booked to the calendar. Opened from the reservation list
 * (setReservationListData), the button opens that booking's details screen instead.
 */
public class ClassDetailsDialogFragment extends DialogFragment {

    private static final String EVENT = "event", GYM = "gym", WIDTH = "width", HEIGHT = "height";

    private Event event;
    private Gym gym;

    private Dialog reservationListDialog;
    private FragmentManager reservationListFragmentManager;
    private String cmsEventId;
    private MindbodyReservationList mindbodyReservationList;

    public ClassDetailsDialogFragment() {

    }

    public static ClassDetailsDialogFragment newInstance(Event event, Gym gym, int width, int height) {
        ClassDetailsDialogFragment dialogFragment = new ClassDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EVENT, event);
        args.putSerializable(GYM, gym);
        args.putInt(WIDTH, width);
        args.putInt(HEIGHT, height);
        dialogFragment.setArguments(args);
        return dialogFragment;
    }

    /**
     * Opened from the reservation list: the action dismisses the list dialog and adds the
     * booking's details screen to fm, as a tap on the list row does.
     */
    public void setReservationListData(Dialog dialog, FragmentManager fm, String cmsEventId,
                                       MindbodyReservationList mindbodyReservationList) {
        this.reservationListDialog = dialog;
        this.reservationListFragmentManager = fm;
        this.cmsEventId = cmsEventId;
        this.mindbodyReservationList = mindbodyReservationList;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        event = (Event) args.getSerializable(EVENT);
        gym = (Gym) args.getSerializable(GYM);

        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_class_details);
        dialog.findViewById(R.id.class_details_top_layout).setBackgroundColor(Utilities.getBackgroundColor());

        int appTextColor = GymConfig.getInstance().getTheme_text_color();
        setDetail(dialog, R.id.class_details_name, event.getClassName(), appTextColor);
        setDetail(dialog, R.id.class_details_time, event.getDayOfWeek() + ", "
                + Utilities.getHederStartDate(event.getStartDate(), getActivity()) + "  " + event.getStartTime(), appTextColor);
        setDetail(dialog, R.id.class_details_instructor, event.getInstructorName(), appTextColor);
        setDetail(dialog, R.id.class_details_location,
                TextUtils.isEmpty(event.getClubName()) && gym != null ? gym.getName() : event.getClubName(), appTextColor);
        TextView description = setDetail(dialog, R.id.class_details_description, event.getClassDescription(), appTextColor);
        // The description scrolls inside a third of the screen height.
        description.setMaxHeight(args.getInt(HEIGHT) / 3);
        description.setMovementMethod(new ScrollingMovementMethod());

        Button close = (Button) dialog.findViewById(R.id.class_details_close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button action = (Button) dialog.findViewById(R.id.class_details_action);
        Utilities.setButtonBackground(action, getActivity());
        if (mindbodyReservationList != null) {
            action.setText("scheduled".equalsIgnoreCase(mindbodyReservationList.getMyBookingStatus())
                    ? R.string.reserved : R.string.reserve);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openBookingDetails();
                }
            });
        } else if (Utilities.isFutureDate(event.getStartingDate())) {
            // Like the schedule row, only a future class offers the control.
            action.setText(EventUtils.isEventBookable(GymConfig.getInstance(), event) ? R.string.reserve : R.string.add_to_cal);
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    reserveOrAddToCalendar();
                }
            });
        } else {
            action.setVisibility(View.GONE);
        }
        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Nine tenths of the screen width, as tall as the content.
        getDialog().getWindow().setLayout(getArguments().getInt(WIDTH) * 9 / 10, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private TextView setDetail(Dialog dialog, int id, String text, int textColor) {
        TextView textView = (TextView) dialog.findViewById(id);
        textView.setText(text);
        textView.setTextColor(textColor);
        textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        return textView;
    }

    /**
     * The schedule row's routing (EventByDateAdapter.checkAnyLoginFlowExist): bookable classes of
     * Harbor_Fitness and UFC open the browser, Mindbody login and booking or EZFacility booking
     * open the reservation flow, other reservation urls the web dialog. A class that cannot be
     * booked is added to the calendar.
     */
    private void reserveOrAddToCalendar() {
        FragmentActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();
        GymConfig gymConfig = GymConfig.getInstance();
        if (!EventUtils.isEventBookable(gymConfig, event)) {
            dismiss();
            new CalenderEvents(activity).addToCalender(event);
            return;
        }
        String url = event.getReserve_Class().trim();
        if (gymConfig.getCloud_db_directory().equals("Harbor_Fitness") || gymConfig.getCloud_db_directory().equals("UFC")) {
            dismiss();
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } else if (GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getLogin_type()) && GymConstants.MIND_BODY.equalsIgnoreCase(gymConfig.getBooking_type())
                || (gymConfig.getBooking_type() != null && gymConfig.getBooking_type().equals(GymConstants.EZFacility))) {
            // The flow reads the event from GymManager; the schedule screen is finished.
            GymManager.getInstance(activity).setSelectedEvent(event);
            dismiss();
            activity.startActivity(new Intent(activity, MindbodyBaseActivity.class));
            activity.finish();
            activity.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        } else if (Utilities.internetOn(activity) && !TextUtils.isEmpty(url)) {
            if (!url.startsWith("http://") && !url.startsWith("https://")) {
                url = "http://" + url;
            }
            if (Patterns.WEB_URL.matcher(url).matches()) {
                dismiss();
                DialogFragment webFragment = WebviewDialogFragment.newInstance(activity);
                Bundle args = new Bundle();
                args.putString("url", url);
                args.putString("gymName", gym != null ? gym.getName() : null);
                args.putSerializable("event", event);
                webFragment.setArguments(args);
                webFragment.show(fm, "dialog");
            } else {
                new DialogUtils(activity).createOkAlert(getResources().getString(R.string.problem_occured_with_reservation_url), "");
            }
        }
    }

    /**
     * Same as a tap on a reservation list row (ReservationListAdapter.callNextFragment).
     */
    private void openBookingDetails() {
        dismiss();
        reservationListDialog.dismiss();
        FragmentTransaction transaction = reservationListFragmentManager.beginTransaction();
        EZFacilityMindBodyClassDetailsFragment customFragment = new EZFacilityMindBodyClassDetailsFragment(
                cmsEventId, mindbodyReservationList, true);
        transaction.add(R.id.mindbody_frame, customFragment, "ReservationList");
        transaction.addToBackStack("ReservationList").commit();
    }
}
