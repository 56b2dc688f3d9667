/*
 * Shows the details of one reservable class, lets the member reserve it, cancel it or call the
 * gym, and routes the replies from three remote services. After the view is built, a delayed task
 * requests booking details; the reply reaches an Observer handler, which fills the screen in
 * intViews or reacts to an error status in serverResponse. Each request first writes a routing key
 * into the shared GymConstants.key, and the handler reads that key to decide how to treat the
 * reply, so the key must be set before the request is sent. The target event comes from eventId
 * when it is non-empty, otherwise from the inherited selectedEvent.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Phone;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyBookClassService;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyBookingDetailsService;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyCancelClassService;
import com.syterel.com.android.migym.parse.SqliteRefreshActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindBodyClassDetailsFragment extends MindbodyParentFragment {
	/**
	 * Routing keys written to GymConstants.key before each request; BOOK_CLASS is also the Bundle
	 * key that carries the booking reply to the package screen.
	 */
	private static String BOOK_CLASS = "bookClass";
	private static String CANCEL_CLASS = "cancelClass";
	private static String BOOK_DETAILS = "bookDetails";
	/**
	 * Two instances of the same handler class: descriptionHandler receives details and booking
	 * replies, cancelHandler receives cancel replies.
	 */
	private MinbodyDescriptionHandler descriptionHandler;
	private MinbodyDescriptionHandler cancelHandler;
	private Button goBack;
	private Button reserveBtn;
	private TextView tvClose;
	private TextView tvTabToCall;
	private TextView classDesc;
	private TextView instructorName;
	private TextView eventName;
	private TextView eventRemaining;
	private TextView classDetailsHeader;
	private TextView tvWaitList;
	/**
	 * After intViews this holds the number of free spots (max minus booked), not the raw value
	 * from the server.
	 */
	private int currentCapacity;
	private int maxCapacity;
	/**
	 * Reply last passed to intViews; bookClass reads client_id from it, so it must be set before a
	 * booking is sent.
	 */
	private MindbodyBookingDetails bookingDetails;
	private TextView instructor;
	private TextView header;
	private RelativeLayout topLayout;
	CancelDetails cancelDetails;
	private MindbodyBookingDetails mindbodyBookingDetails;
	/**
	 * Title used for every error alert on this screen.
	 */
	String ERROR = "Whoops!";
	private String eventId = "";
	private String eventNameText;
	private boolean isReservationList = false;
	private MindbodyReservationList mindbodyReservationList;
	String bookingStatus = "";
	String eventTitle = "";
	String eventTime = "";
	/**
	 * Set after a successful cancel so that the details reload that follows labels the button as
	 * reserve again, whatever status the server reports.
	 */
	private boolean isAfterCancel = false;

	public EZFacilityMindBodyClassDetailsFragment() {
	}

	/**
	 * Builds an Event from the reservation (title, UTC start and end, instructor, CMS id), stores
	 * it as the gym manager's selected event and reads it back into selectedEvent, which the
	 * request methods use when eventId is empty.
	 */
	public EZFacilityMindBodyClassDetailsFragment(String value,
			MindbodyReservationList mindbodyReservation, boolean isList) {

		eventId = value;
		mindbodyReservationList = mindbodyReservation;
		isReservationList = isList;
		Event event = new Event();
		event.setStartTime(mindbodyReservation.getStartTimeUTC());

		event.setIsReservationList(isList);
		event.setCmsEventId(mindbodyReservation.getCmsEventId());

		event.setGymResultId(mindbodyReservation.getGymResultId());
		event.setClassName(mindbodyReservation.getTitle());
		// UTC date & time
		event.setStartDate(mindbodyReservation.getStartTimeUTC());
		event.setStartDateInDb(mindbodyReservation.getStartTimeUTC());
		event.setEndDateInDb(mindbodyReservation.getEndTimeUTC());
		event.setInstructorName(mindbodyReservation.getResourceName());
		// store the selected event in the gym manager
		GymManager.getInstance(getActivity()).setSelectedEvent(event);

		selectedEvent = GymManager.getInstance(getActivity()).getSelectedEvent();

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		// Keeps this instance across configuration changes, so the fields set in the constructor
		// survive.
		setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = null;
		// With no parent container there is nothing to inflate into, so no view is returned.
		if (container == null) {
			return rootView;
		}
		// Records this fragment as the current one in shared static fields.
		GymConstants.currentFragment=this;
		GymConstants.currentFragmentName="EZFacilityMindBodyClassDetailsFragment";
		rootView = inflater.inflate(
				R.layout.activity_mindbody_class_details_activity, container,
				false);
		View viewHeaderLayout = (View) rootView
				.findViewById(R.id.mindbody_class_deatils_top_layout);

		// Tints the header area with the app-wide background color.
		viewHeaderLayout.setBackgroundColor(Utilities.getBackgroundColor());
		return rootView;

	}

	/**
	 * Initialize views and load the booking details after a short delay.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		goBack = (Button) view.findViewById(R.id.btn_mindbody_class_desc_goback);
		tvClose = (TextView) view.findViewById(R.id.tvClose);
		tvTabToCall = (TextView) view.findViewById(R.id.tvTabToCall);
		reserveBtn = (Button) view.findViewById(R.id.btn_mindbody_reserve);
		tvWaitList = (TextView) view.findViewById(R.id.tvWaitlist);
		classDesc = (TextView) view
				.findViewById(R.id.text_class_deatils_class_desc);
		instructorName = (TextView) view
				.findViewById(R.id.text_class_deatils_instructor_name);
		classDetailsHeader = (TextView) view
				.findViewById(R.id.text_class_deatils_header);
		eventName = (TextView) view.findViewById(R.id.text_class_deatils_name);
		eventName.setTextColor(appTextColor);
		eventRemaining = (TextView) view
				.findViewById(R.id.text_class_deatils_remain);
		eventRemaining.setTextColor(appTextColor);
		classDesc.setTextColor(appTextColor);
		instructorName.setTextColor(appTextColor);
		classDetailsHeader.setTextColor(appTextColor);
		instructor = (TextView) view
				.findViewById(R.id.text_class_deatils_instructor_header);
		tvClose.setTextColor(appTextColor);
		tvTabToCall.setTextColor(appTextColor);
		tvWaitList.setTextColor(appTextColor);
		instructor = (TextView) view
				.findViewById(R.id.text_class_deatils_instructor_header);
		instructor.setTextColor(appTextColor);
		header = (TextView) view
				.findViewById(R.id.text_class_deatils_class_header);
		header.setTextColor(appTextColor);
		Utilities.setButtonBackground(goBack, getActivity());
		topLayout = (RelativeLayout) view
				.findViewById(R.id.mindbody_class_deatils_layout);
		// The content stays hidden until booking details arrive and intViews or serverResponse
		// shows it.
		topLayout.setVisibility(View.GONE);
		// Both handlers must exist before the delayed request runs, because getBookingDetails
		// registers descriptionHandler as the observer.
		descriptionHandler = new MinbodyDescriptionHandler();
		cancelHandler = new MinbodyDescriptionHandler();
		// The details request runs 500 ms later on this thread's message queue rather than
		// directly inside onViewCreated.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {

				getBookingDetails();

			}
		}, 500);
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Sets the BOOK_DETAILS key, registers descriptionHandler on a new details service and asks
	 * for details with the stored EZFacility username and password. The reply comes back through
	 * MinbodyDescriptionHandler.update, which passes it to serverResponse. Also called again after
	 * a successful cancel to refresh the screen.
	 */
	private void getBookingDetails() {
		GymConstants.key = BOOK_DETAILS;
		EZFacilityMindbodyBookingDetailsService mindbodyDetails = new EZFacilityMindbodyBookingDetailsService(
				getActivity());
		int count = mindbodyDetails.countObservers();
		// Clears observers already registered on the service so that only descriptionHandler gets
		// this reply.
		if (count > 0) {

			mindbodyDetails.deleteObservers();
		}
		mindbodyDetails.addObserver(descriptionHandler);
		// If eventId is empty and there is no selected event, no request is sent.
		if (!eventId.equals("")) {
			mindbodyDetails.getBookingDetails(eventId, Preferences
					.getEZFacilityUserName(getActivity()),

			Preferences.getEZFacilityUserPassword(getActivity()));
		}
		// The two conditions exclude each other, so at most one request is sent.
		if (selectedEvent != null && eventId.equals("")) {
			mindbodyDetails.getBookingDetails(selectedEvent.getCmsEventId(),
					Preferences.getEZFacilityUserName(getActivity()),

					Preferences.getEZFacilityUserPassword(getActivity()));
		}

	}

	/**
	 * Initialize views
	 */
	private void intViews(MindbodyBookingDetails bookingDetails) {
		this.bookingDetails = bookingDetails;
		// A reply without a current capacity leaves the screen hidden and no listeners attached.
		if (bookingDetails == null || bookingDetails.currentCapacity == null) {
			return;
		}
		// Example: currentCapacity "15" and maxCapacity "20" give 20 - 15 = 5 free spots.
		// Integer.parseInt throws NumberFormatException if either string is missing or not a
		// number.
		currentCapacity = Integer.parseInt(bookingDetails.currentCapacity);
		maxCapacity = Integer.parseInt(bookingDetails.maxCapacity);
		currentCapacity = (maxCapacity - currentCapacity);
		bookingStatus = bookingDetails.booking_status;
		// With no free spots the reserve button is hidden and the wait-list text is shown, unless
		// bookable below makes the button visible again.
		if (currentCapacity == 0) {
			reserveBtn.setText(getResources().getString(R.string.waiting_list));
			reserveBtn.setVisibility(View.GONE);
			tvWaitList.setVisibility(View.VISIBLE);
		} else {
			reserveBtn.setVisibility(View.VISIBLE);
		}
		if (bookingDetails.bookable == true) {
			reserveBtn.setVisibility(View.VISIBLE);
			tvWaitList.setVisibility(View.GONE);
			if (bookingDetails.isBooked == true) {
				reserveBtn.setText(getResources().getString(
						R.string.mindbody_class_details_already_reserve));
			} else {
				reserveBtn.setText(getResources().getString(
						R.string.mindbody_class_details_reserve));
			}
		}
		// A class opened from the reservation list takes its status, title and start time from
		// that list entry; otherwise they come from the details reply.
		if (mindbodyReservationList != null) {
			bookingStatus = mindbodyReservationList.getMyBookingStatus();
			eventTitle = mindbodyReservationList.getTitle();
			eventTime = mindbodyReservationList.getStartTimeUTC();
			eventTime = Utilities.getTimeWithDate(eventTime, getActivity(),
					false);
			// Adds a space after each comma; for example "Mon,10:00" becomes "Mon, 10:00".
			eventTime = eventTime.replace(",", ", ");
		} else {
			bookingStatus = bookingDetails.booking_status;
			eventTitle = bookingDetails.className;
			eventTime = Utilities.getTime(bookingDetails, getActivity());
		}
		// A Booked status, or Scheduled in any letter case, turns the button into a cancel action.
		if (bookingStatus.equals(GymConstants.BOOKED)
				|| bookingStatus.equalsIgnoreCase("Scheduled")) {
			reserveBtn.setVisibility(View.VISIBLE);
			tvWaitList.setVisibility(View.GONE);
			reserveBtn.setText(getResources()
					.getString(R.string.cancel_booking));
		}
		if (isAfterCancel) {
			reserveBtn.setVisibility(View.VISIBLE);
			tvWaitList.setVisibility(View.GONE);
			reserveBtn.setText(getResources().getString(
					R.string.mindbody_class_details_reserve));
		}
		topLayout.setVisibility(View.VISIBLE);
		// Listeners are attached only once details have arrived, so a reserve tap can rely on
		// bookingDetails being set.
		setOnClickListener();
		classDesc.setText(bookingDetails.description);
		instructorName.setText(bookingDetails.instructor);

		classDesc.setMovementMethod(new ScrollingMovementMethod());

		// Example: 5 free spots of 20 gives "5", the "of" string, "20", then the "spots left"
		// string.
		eventRemaining
				.setText(currentCapacity
						+ getResources().getString(
								R.string.mindbody_class_details_of)
						+ bookingDetails.maxCapacity
						+ getResources().getString(
								R.string.mindbody_class_details_spots_left));
		// The spots line is hidden only when GymConstants.EZFacility equals "MyVolo".
		if (GymConstants.EZFacility.equals("MyVolo")) {
			eventRemaining.setVisibility(View.GONE);
		} else {
			eventRemaining.setVisibility(View.VISIBLE);
		}

		// Splits on commas. With no comma the whole time is used; otherwise the second part is
		// used. For example "Mon, 10:00" gives the parts "Mon" and " 10:00", and " 10:00" is
		// shown. eventNameText is the message later handed to the success, purchase and package
		// screens.
		String[] event = eventTime.split(",");
		if (event.length == 1) {
			eventName.setText(event[0]);

			eventNameText = getResources().getString(
					R.string.mindbody_purchase_message_for)
					+ eventTitle
					+ getResources()
							.getString(R.string.mindbody_class_details_on)
					+ event[0];
		} else {
			eventName.setText(event[1]);
			eventNameText = getResources().getString(
					R.string.mindbody_purchase_message_for)
					+ eventTitle
					+ getResources()
							.getString(R.string.mindbody_class_details_on)
					+ event[1];
		}
		classDetailsHeader.setText(eventTitle);
	}

	/**
	 * Each button's action depends on the label it shows, which intViews and
	 * serverResponseBookClass set.
	 */
	private void setOnClickListener() {
		goBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = goBack.getText().toString();
				// goBack reads "add to calendar" only after a package-required reply with no
				// packages to offer; otherwise it returns to the schedule.
				if (message.equals(getResources().getString(
						R.string.add_to_calendar))) {
					addToCalendar();
				} else {
					backToSchedulepage();
				}

			}
		});

		tvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				backToSchedulepage();
			}
		});
		tvTabToCall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Phone numbers are loaded through the gym manager only when the gym has none
				// cached; a load failure is logged to Crashlytics and the tap then does nothing.
				// The first number is called.
				List<Phone> phones = selectedGym.getPhones();
				try {
					if (phones == null
							|| (GymConstants.ZERO == phones.size())) {
						gymManager.readPhonesForGym(selectedGym);
						phones = selectedGym.getPhones();
					}
				} catch (Exception e) {
					Crashlytics.log(Log.ERROR,
							"init Contact page readPhonesForGym",
							e.getMessage());
				}
				if (phones != null && phones.size() > GymConstants.ZERO) {
					Phone phoneObj = phones.get(0);
					String number = phoneObj.getPhoneNumber();
					makeCalltoNumber(number);
				}
			}
		});

		reserveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = reserveBtn.getText().toString();
				// Only the reserve and cancel labels act; any other label, such as the no-package
				// text, makes the tap do nothing.
				if (message.equals(getResources().getString(
						R.string.mindbody_class_details_reserve))) {
					checkUserAlreadylogin();
				} else if (message.equals(getResources().getString(
						R.string.cancel_booking))) {
					cancelClass();
				}
			}
		});
	}

	/**
	 * Starts a call to the number and records a Flurry event that carries the number.
	 */
	public void makeCalltoNumber(String phoneNumber) {
		Utilities.callPhoneNumber(getActivity(), phoneNumber);
		logEventWithParams(
				getResources().getString(R.string.contact_flurry_phone_key),
				phoneNumber, getResources()
						.getString(R.string.contact_flurry_phone_name));

	}

	/**
	 * Sends a Flurry event with the number under the given key; the gym name is added as location
	 * only in the aggregate app and only when the name is known.
	 */
	private void logEventWithParams(String key, String phoneNumber,
			String eventName) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put(key, phoneNumber);

		// add location
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
				&& GymConstants.GYM_NAME != null) {
			articleParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent(eventName, articleParams);
	}

	/**
	 * Same pattern as getBookingDetails with the BOOK_CLASS key. Because update has no branch for
	 * that key, the reply is handled through its type, MindbodyBookClass. Needs bookingDetails for
	 * client_id.
	 */
	private void bookClass() {
		GymConstants.key = BOOK_CLASS;
		EZFacilityMindbodyBookClassService mindbodyDetails = new EZFacilityMindbodyBookClassService(
				getActivity());
		int count = mindbodyDetails.countObservers();
		if (count > 0) {

			mindbodyDetails.deleteObservers();
		}
		mindbodyDetails.addObserver(descriptionHandler);
		if (!eventId.equals("")) {
			mindbodyDetails.bookClass(
					Preferences.getEZFacilityUserName(getActivity()),
					Preferences.getEZFacilityUserPassword(getActivity()), eventId,
					bookingDetails.client_id);
		}
		if (selectedEvent != null && eventId.equals("")) {
			mindbodyDetails.bookClass(
					Preferences.getEZFacilityUserName(getActivity()),
					Preferences.getEZFacilityUserPassword(getActivity()),
					selectedEvent.getCmsEventId(), bookingDetails.client_id);
		}

	}

	/**
	 * Uses the CANCEL_CLASS key and cancelHandler. Unlike the other requests it sends no client
	 * id, only the credentials and the event id.
	 */
	private void cancelClass() {
		GymConstants.key = CANCEL_CLASS;
		EZFacilityMindbodyCancelClassService mindbodyDetails = new EZFacilityMindbodyCancelClassService(
				getActivity());
		int count = mindbodyDetails.countObservers();
		if (count > 0) {
			mindbodyDetails.deleteObservers();
		}
		mindbodyDetails.addObserver(cancelHandler);
		if (!eventId.equals("")) {
			mindbodyDetails.cancelClass(
					Preferences.getEZFacilityUserName(getActivity()),
					Preferences.getEZFacilityUserPassword(getActivity()), eventId);
		}
		if (selectedEvent != null && eventId.equals("")) {
			mindbodyDetails.cancelClass(
					Preferences.getEZFacilityUserName(getActivity()),
					Preferences.getEZFacilityUserPassword(getActivity()),
					selectedEvent.getCmsEventId());
		}
	}

	/**
	 * Routes every service reply by the shared GymConstants.key. A details reply is handled and
	 * the key cleared only when it really is a MindbodyBookingDetails. A cancel reply is cast to
	 * CancelDetails with no type check. Any other non-null reply is handled only if it is a
	 * MindbodyBookClass. A null reply shows a toast and leaves the screen.
	 */
	class MinbodyDescriptionHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {

			if (data != null) {
				if (GymConstants.key.equalsIgnoreCase(BOOK_DETAILS)) {
					if (data instanceof MindbodyBookingDetails) {
						mindbodyBookingDetails = (MindbodyBookingDetails) data;
						serverResponse(mindbodyBookingDetails);
						GymConstants.key = "";
					}
				} else if (GymConstants.key.equalsIgnoreCase(CANCEL_CLASS)) {
					// The key is cleared before getBookingDetails may set it again to BOOK_DETAILS
					// for the refresh after a cancel.
					GymConstants.key = "";
					cancelDetails = (CancelDetails) data;
					// On success the button is relabelled and isAfterCancel is set before the
					// refresh, so intViews keeps the reserve label. The alert title is the status
					// code itself.
					if (cancelDetails.status_code.equals("SUCCESS")) {
						reserveBtn
								.setText(getResources()
										.getString(
												R.string.mindbody_class_details_reserve));
						isAfterCancel = true;
						getBookingDetails();
						createAlert(
								cancelDetails.status_code,
								getResources()
										.getString(
												R.string.ezfacility_booking_canceled));
					} else {
						createAlert(ERROR, cancelDetails.status_message);
					}
				} else if (data instanceof MindbodyBookClass) {
					MindbodyBookClass mindbodyBookClass = ((MindbodyBookClass) data);
					serverResponseBookClass(mindbodyBookClass);
				}

			} else {
				Toast.makeText(getActivity(),
						"Server error, please try again.", Toast.LENGTH_LONG)
						.show();
				backToSchedulepage();
			}

		}
	}

	/**
	 * Returns to the reservation list (with the isReservationList extra and a vertical slide) when
	 * the screen was opened from it; otherwise returns to the schedule with a horizontal slide.
	 * The current activity is finished in both cases.
	 */
	public void backToSchedulepage() {
		if (isReservationList) {
			Intent intent = new Intent(getActivity(), MindbodyBaseActivity.class);
			intent.putExtra("isReservationList", true);
			getActivity().startActivity(intent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_in_from_top,
					R.anim.slide_out_to_bottom);
		} else {
			startActivity(new Intent(getActivity(), SchedulesActivity.class));
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.slide_right_in,
					R.anim.slide_right_out);
		}
	}

	/**
	 * Books only when both a stored username and a stored password are non-empty; otherwise the
	 * tap has no effect.
	 */
	private void checkUserAlreadylogin() {

		if (!Preferences.getEZFacilityUserName(getActivity()).equals("")
				&& !Preferences.getEZFacilityUserPassword(getActivity())
						.equals("")) {
			bookClass();
		}
	}

	/**
	 * Picks the next step from the booking status code, ignoring letter case: success opens the
	 * success view and payment required opens the purchase message. Package required opens the
	 * package list when packages are offered; otherwise the screen shows call and close options.
	 * Any other code shows a generic error alert.
	 */
	private void serverResponseBookClass(MindbodyBookClass mindbodyBookClass) {
		if (GymConstants.SUCCESS
				.equalsIgnoreCase(mindbodyBookClass.statusCode)) {
			goToSuccessView(eventNameText);
		} else if (GymConstants.PAYMENT_REQUIRED
				.equalsIgnoreCase(mindbodyBookClass.statusCode)) {
			goToPurchaseMessageView(eventNameText);
		} else if (GymConstants.PACKAGE_REQUIRED
				.equalsIgnoreCase(mindbodyBookClass.statusCode)) {
			// When no packages are offered, the buttons are relabelled so that goBack adds the
			// class to the calendar and the reserve button shows the no-package text, which its
			// click listener ignores.
			if (mindbodyBookClass.mindbodyPurchaseItems.size() != 0) {
				nextPackagePage(mindbodyBookClass);
			} else {
				tvClose.setVisibility(View.VISIBLE);
				tvTabToCall.setVisibility(View.VISIBLE);
				eventRemaining.setVisibility(View.VISIBLE);
				List<Phone> phones = selectedGym.getPhones();
				try {
					if (phones == null
							|| (GymConstants.ZERO == phones.size())) {
						gymManager.readPhonesForGym(selectedGym);
						phones = selectedGym.getPhones();
					}
				} catch (Exception e) {
					Crashlytics.log(Log.ERROR,
							"init Contact page readPhonesForGym",
							e.getMessage());
				}

				// The call text reads "tab to call" only when a phone number is available;
				// otherwise a "please call" text is shown.
				if (phones != null && phones.size() > GymConstants.ZERO) {
					tvTabToCall.setText(getResources().getString(
							R.string.tab_to_call));
				} else {
					tvTabToCall.setText(getResources().getString(
							R.string.please_to_call));
				}

				goBack.setText(getResources().getString(
						R.string.add_to_calendar));
				reserveBtn.setText(getResources().getString(
						R.string.no_package_remain));

			}

		} else {
			Utilities.getMindBodyErrorTitle(
					mindbodyBookClass.statusCode, getActivity());
			createAlert(ERROR, "Session is not able to be booked");
		}
	}

	/**
	 * Adds the selected event to the device calendar through CalenderEvents and logs it to Flurry
	 * by class name; needs selectedEvent to be set.
	 */
	private void addToCalendar() {

		CalenderEvents calenderEvents = new CalenderEvents(getActivity());
		calenderEvents.addToCalender(selectedEvent);
		calendarFlurryData(selectedEvent.getClassName());

	}

	/**
	 * Logs an "Add to calendar" Flurry event with the class name and the source screen, plus the
	 * gym name as location under the same aggregate-app rule as logEventWithParams.
	 */
	public void calendarFlurryData(String name) {
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("ClassName", name);
		articleParams.put("from", "Schedule Screen");

		// add location
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
				&& GymConstants.GYM_NAME != null) {
			articleParams.put("location", GymConstants.GYM_NAME);
		}
		FlurryAgent.logEvent("Add to calendar", articleParams);
	}

	/**
	 * Puts the login fragment over this one in mindbody_frame and adds it to the back stack, so
	 * back returns here.
	 */
	private void loginPage() {
		FragmentManager ft = getFragmentManager();
		FragmentTransaction fragmentTransaction = ft
				.beginTransaction();
		EZFacilityMindbodyLoginFragment fragment = new EZFacilityMindbodyLoginFragment();
		fragmentTransaction.add(R.id.mindbody_frame, fragment,
				"EZFacilityMindbodyLoginFragment");
		fragmentTransaction.addToBackStack("EZFacilityMindbodyLoginFragment");
		fragmentTransaction.commit();

	}

	/**
	 * Passes the booking reply (under the BOOK_CLASS key) and eventNameText to the package details
	 * fragment, which is created with the eventId, or with the selected event's CMS id when
	 * eventId is empty.
	 */
	private void nextPackagePage(MindbodyBookClass mindbodyBookClass) {
		Bundle bundle = new Bundle();
		bundle.putSerializable(BOOK_CLASS, mindbodyBookClass);
		bundle.putString("eventName", eventNameText);
		EZFacilityMindBodyPackageDetails fragment = null;

		FragmentManager ft = getFragmentManager();
		FragmentTransaction fragmentTransaction = ft
				.beginTransaction();
		if (!eventId.equals("")) {
			fragment = new EZFacilityMindBodyPackageDetails(eventId,
					isReservationList);
		} else if (selectedEvent != null && eventId.equals("")) {
			fragment = new EZFacilityMindBodyPackageDetails(
					selectedEvent.getCmsEventId(), isReservationList);
		} else {
			fragment = new EZFacilityMindBodyPackageDetails(
					selectedEvent.getCmsEventId(), isReservationList);
		}
		// Adds the fragment on top of this screen and puts it on the back stack, so back returns
		// to the class details.
		fragment.setArguments(bundle);
		fragmentTransaction.add(R.id.mindbody_frame, fragment,
				"EZFacilityMindBodyPackageDetails");
		fragmentTransaction
				.addToBackStack("EZFacilityMindBodyPackageDetails");
		fragmentTransaction.commit();
	}

	/**
	 * Checks the details reply before the screen is filled. Not-found, timeout and "Event not
	 * Found" replies show the content without the reserve button and instructor header, plus an
	 * alert whose Okay button starts a database refresh. Invalid-login and "Internal server error"
	 * messages clear the stored credentials and open the login screen. Any other reply goes to
	 * intViews.
	 */
	private void serverResponse(MindbodyBookingDetails itemDetails2) {
		// Status codes are compared trimmed and ignoring letter case; the message checks are
		// substring matches and skip a null message.
		if (GymConstants.MINDBODY_NOT_FOUND.toString().trim()
				.equalsIgnoreCase(itemDetails2.statusCode)
				|| GymConstants.CONNECTION_TIMOUT.trim().equalsIgnoreCase(
						itemDetails2.statusCode)) {
			createOkAlert(ERROR,
					getString(R.string.ezfacility_class_no_longer_available_error));
			topLayout.setVisibility(View.VISIBLE);
			reserveBtn.setVisibility(View.GONE);
			instructor.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			setOnClickListener();
		} else if (itemDetails2.statusMessage != null && itemDetails2.statusMessage
				.contains(getString(R.string.ezfacility_invalid_login))) {
			Preferences.savEZFacilityUserToPreference(
					getActivity(), "", "");
			Toast.makeText(getActivity(),
					itemDetails2.statusMessage,
					Toast.LENGTH_SHORT).show();
			loginPage();
		} else if (itemDetails2.statusMessage != null && itemDetails2.statusMessage
				.contains("Internal server error")) {
			Preferences.savEZFacilityUserToPreference(
					getActivity(), "", "");
			Toast.makeText(getActivity(),
					itemDetails2.statusMessage,
					Toast.LENGTH_SHORT).show();
			loginPage();
		} else if ( itemDetails2.statusMessage != null && itemDetails2.statusMessage
				.contains("Event not Found")) {
			createOkAlert(
					ERROR,
					getString(R.string.ezfacility_class_no_longer_available_error));
			topLayout.setVisibility(View.VISIBLE);
			reserveBtn.setVisibility(View.GONE);
			instructor.setVisibility(View.GONE);
			header.setVisibility(View.GONE);
			setOnClickListener();
		} else {
			intViews(itemDetails2);
		}
	}

	/**
	 * Builds a dialog that can only be closed with its Okay button, which starts sqliteDownload.
	 * Back and search keys are consumed, and touches outside do nothing. It is shown only while
	 * the activity exists and is not finishing, but it is returned either way.
	 */
	public AlertDialog createOkAlert(String title, String msg) {
		final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
				.create();
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setTitle(title);
		alertDialog.setMessage(msg);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "Okay",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						sqliteDownload();
					}
				});

		if (getActivity() != null) {
			if (!getActivity().isFinishing()) {
				alertDialog.show();
			}
		}
		alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface arg0, int keyCode,
					KeyEvent event) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
						|| event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					return true;
				}
				return false;
			}
		});
		alertDialog.setCancelable(false);

		return alertDialog;
	}

	/**
	 * Marks the database download as ready. When the device is online it starts the download
	 * service and restarts into SqliteRefreshActivity, clearing the task so no earlier screen
	 * stays behind. When offline it only shows a no-network alert.
	 */
	public void sqliteDownload() {
		GymConstants.SQLITE_DOWNLOAD_READY = true;
		CheckConnectivity cc = new CheckConnectivity();
		if (cc.checkNow(getActivity())) {
			Utilities.startAggregatorDatabaseDownloadServiceForPush(getActivity());
			Intent intent = new Intent(getActivity(), SqliteRefreshActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			getActivity().finish();

		} else {
			DialogUtils utils = new DialogUtils(getActivity());
			utils.createOkAlert(
					getResources().getString(R.string.no_network), "");
		}
	}

}
