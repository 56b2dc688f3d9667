/*
 * Shows one Mindbody class's details and lets the member reserve a spot in it. onViewCreated binds
 * and colours the views, then getBookingDetails asks MindbodyBookingDetailsService about the
 * selected event, and the inner MinbodyDescriptionHandler receives the reply. The handler reads
 * the static GymConstants.key to tell a details reply (sent to serverResponse) from a booking
 * reply (sent to serverResponseBookClass). Reserving goes through checkUserAlreadylogin, which
 * either books with a saved user id or pushes a login fragment onto mindbody_frame. Because
 * GymConstants.key is static state read in the callback, it has to be set before each request is
 * sent.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyLoginFragment;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookClassService;
import com.syterel.com.android.migym.reservationflow.service.MindbodyBookingDetailsService;
import com.syterel.com.migym.memberme.R;

import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class MindBodyClassDetailsFragment extends MindbodyParentFragment
{
	private TextView eventName, classDesc, instructorName, classDetailsHeader;
	private Button goBack, reserveBtn;
	private RelativeLayout topLayout;
	/**
	 * The two key values written to GymConstants.key before a request, so the observer can tell
	 * which service is answering.
	 */
	private static String BOOK_DETAILS = "bookDetails";
	private static String BOOK_CLASS = "bookClass";
	private MindbodyBookingDetails mindbodyBookingDetails;
	private MinbodyDescriptionHandler descriptionHandler;
	/**
	 * Both are parsed from the booking details, but after intViews currentCapacity holds the spots
	 * left rather than the number booked.
	 */
	private int maxCapacity, currentCapacity;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps the fetched details and the handler across configuration
		// changes.
		setRetainInstance(true);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// With no container, no view is returned, so onViewCreated is not called and no request is
		// made.
		if (container == null)
		{
			return null;
		}
		View rootView = inflater.inflate(R.layout.activity_mindbody_class_details_activity, container, false);
		View topLayout = rootView.findViewById(R.id.mindbody_class_deatils_top_layout);
		topLayout.setBackgroundColor(Utilities.getBackgroundColor());
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		goBack = (Button)view.findViewById(R.id.btn_mindbody_class_desc_goback);
		reserveBtn = (Button)view.findViewById(R.id.btn_mindbody_reserve);
		classDesc = (TextView)view.findViewById(R.id.text_class_deatils_class_desc);
		instructorName = (TextView)view.findViewById(R.id.text_class_deatils_instructor_name);
		classDetailsHeader = (TextView)view.findViewById(R.id.text_class_deatils_header);

		eventName = (TextView)view.findViewById(R.id.text_class_deatils_name);

		eventName.setTextColor(appTextColor);
		classDesc.setTextColor(appTextColor);
		instructorName.setTextColor(appTextColor);
		classDetailsHeader.setTextColor(appTextColor);

		TextView instructorHeader = (TextView)view.findViewById(R.id.text_class_deatils_instructor_header);
		instructorHeader.setTextColor(appTextColor);

		TextView classDescHeader = (TextView)view.findViewById(R.id.text_class_deatils_class_header);
		classDescHeader.setTextColor(appTextColor);

		Utilities.setButtonBackground(goBack, getActivity());
		topLayout = (RelativeLayout)view.findViewById(R.id.mindbody_class_deatils_layout);

		// The aggregate app hides the two headers and the reserve button and wires the listeners
		// now; otherwise the whole details block stays hidden until intViews shows it with server
		// data.
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
		{
			instructorHeader.setVisibility(View.GONE);
			classDescHeader.setVisibility(View.GONE);
			reserveBtn.setVisibility(View.GONE);
			setOnClickListener();
		}
		else
		{
			topLayout.setVisibility(View.GONE);
		}

		// The handler must exist before getBookingDetails registers it as the observer.
		descriptionHandler = new MinbodyDescriptionHandler();
		getBookingDetails();
		super.onViewCreated(view, savedInstanceState);
	}

	private void getBookingDetails()
	{
		// The key is set before the request, because the observer reads it when the reply arrives.
		GymConstants.key = BOOK_DETAILS;
		MindbodyBookingDetailsService bookingDetailsService = new MindbodyBookingDetailsService(getActivity());
		// Clearing first leaves descriptionHandler as the only observer that is notified.
		if (bookingDetailsService.countObservers() > 0)
			bookingDetailsService.deleteObservers();
		bookingDetailsService.addObserver(descriptionHandler);
		bookingDetailsService.getBookingDetails(selectedEvent.getCmsEventId());
	}

	/**
	 * Fills the views only when the details carry a currentCapacity. Spots left are maxCapacity
	 * minus currentCapacity: with max "20" and current "15", 5 spots remain and the header reads
	 * 5, the "of" string, 20, then the "spots left" string. Integer.parseInt throws
	 * NumberFormatException for text that is not a number.
	 */
	private void intViews(MindbodyBookingDetails bookingDetails)
	{
		if (bookingDetails != null)
		{
			if (bookingDetails.currentCapacity != null)
			{
				currentCapacity = Integer.parseInt(bookingDetails.currentCapacity);
				maxCapacity = Integer.parseInt(bookingDetails.maxCapacity);
				currentCapacity = maxCapacity - currentCapacity;
				// With no spots left, the reserve button is hidden, so a full class cannot be
				// booked from here.
				if (currentCapacity == 0)
				{
					reserveBtn.setVisibility(View.GONE);
				}
				else
				{
					reserveBtn.setVisibility(View.VISIBLE);
				}

				topLayout.setVisibility(View.VISIBLE);
				eventName.setText(getResources().getString(R.string.mindbody_purchase_message_for) + selectedEvent.getClassName()
						+ getResources().getString(R.string.mindbody_class_details_on) + Utilities.getTime(bookingDetails, getActivity()));

				// In the non-aggregate path the listeners are first attached here, once the
				// details are known.
				setOnClickListener();

				classDesc.setText(selectedEvent.getClassDescription());
				instructorName.setText(bookingDetails.instructor);
				// Lets a long description scroll inside its TextView.
				classDesc.setMovementMethod(new ScrollingMovementMethod());

				classDetailsHeader
						.setText(currentCapacity + getResources().getString(R.string.mindbody_class_details_of) + bookingDetails.maxCapacity + getResources().getString(R.string.mindbody_class_details_spots_left));
			}
		}
	}

	private void setOnClickListener()
	{
		goBack.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				backToSchedulepage();
			}
		});

		reserveBtn.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				checkUserAlreadylogin();
			}
		});
	}

	/**
	 * Sends the booking with the member id found by checkUserAlreadylogin, after switching the key
	 * so the reply is handled as a booking.
	 */
	private void bookClass(String cmsId)
	{
		GymConstants.key = BOOK_CLASS;
		MindbodyBookClassService bookClassService = new MindbodyBookClassService(getActivity());
		if (bookClassService.countObservers() > 0)
			bookClassService.deleteObservers();
		bookClassService.addObserver(descriptionHandler);
		bookClassService.bookClass(cmsId, selectedEvent.getCmsEventId());
	}

	private void backToSchedulepage()
	{
		Intent intent = new Intent(getActivity(), SchedulesActivity.class);
		startActivity(intent);
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}

	private Map<String, String> getHashMapFRomFile()
	{
		Map<String, String> userDetails = Utilities.getMap(getActivity());
		return userDetails;
	}

	/**
	 * The aggregate app always goes to the EZFacility login. Otherwise the saved map, keyed by gym
	 * result id, supplies the member id for this gym; a missing map or a missing key both lead to
	 * the Mindbody login.
	 */
	private void checkUserAlreadylogin()
	{
		if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
		{
			gotoEZFacilityLoginView();
		}
		else
		{
			Map<String, String> userDetails = getHashMapFRomFile();
			if (userDetails != null)
			{
				if (userDetails.containsKey(selectedGym.getGymResultId()))
				{
					String userId = userDetails.get(selectedGym.getGymResultId());
					bookClass(userId);
				}
				else
				{
					gotoLoginView();
				}

			}
			else
			{
				gotoLoginView();
			}
		}
	}

	private void gotoLoginView()
	{
		// The event text shown on this screen is passed on as the login screen's heading.
		MindbodyLoginFragment fragment = new MindbodyLoginFragment(eventName.getText().toString());
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		// The tag equals the back-stack name, which MindbodyBaseActivity.getActiveFragment relies
		// on to find the top fragment.
		transaction.add(R.id.mindbody_frame, fragment, "MindbodyLoginFragment");
		transaction.addToBackStack("MindbodyLoginFragment").commit();
	}

	private void gotoEZFacilityLoginView()
	{
		EZFacilityMindbodyLoginFragment fragment = new EZFacilityMindbodyLoginFragment(eventName.getText().toString());
		FragmentManager fm = getFragmentManager();
		FragmentTransaction transaction = fm.beginTransaction();
		transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		transaction.add(R.id.mindbody_frame, fragment, "MindbodyLoginFragment");
		transaction.addToBackStack("MindbodyLoginFragment").commit();
	}

	/**
	 * Receives replies from both services. Null data is ignored, and the data is used only when
	 * its type matches the request named by the key.
	 */
	class MinbodyDescriptionHandler implements Observer
	{
		@Override
		public void update(Observable observable, Object data)
		{
			if (data != null)
			{
				if (GymConstants.key.equalsIgnoreCase(BOOK_DETAILS))
				{
					if (data instanceof MindbodyBookingDetails)
					{
						mindbodyBookingDetails = (MindbodyBookingDetails)data;
						serverResponse(mindbodyBookingDetails);
						// The key is cleared after the details are handled, so a later reply falls
						// to the booking branch.
						GymConstants.key = "";
					}
				}
				else
				{
					// Any key other than BOOK_DETAILS, including the cleared empty key, is treated
					// as a booking reply.
					if (data instanceof MindbodyBookClass)
					{
						MindbodyBookClass bookClass = (MindbodyBookClass)data;
						serverResponseBookClass(bookClass);
					}
				}
			}
		}
	}

	/**
	 * A success code moves to the success view, and a payment-required code moves to the purchase
	 * message view; both use the event text as their heading. Any other code is turned into an
	 * alert.
	 */
	private void serverResponseBookClass(MindbodyBookClass bookClass)
	{
		if (GymConstants.SUCCESS.equalsIgnoreCase(bookClass.statusCode))
		{
			goToSuccessView(eventName.getText().toString());
		}
		else if (GymConstants.PAYMENT_REQUIRED.equalsIgnoreCase(bookClass.statusCode))
		{
			goToPurchaseMessageView(eventName.getText().toString());
		}
		else
		{
				// The first two entries of the looked-up array are passed to createAlert.
				String[] error = Utilities.getMindBodyErrorTitle(bookClass.statusCode, getActivity());
				createAlert(error[0],error[1]);
			
		}
	}

	private void serverResponse(MindbodyBookingDetails bookingDetails)
	{
		// A not-found or timeout status shows the code and message as an alert and leaves the
		// views unfilled.
		if (GymConstants.MINDBODY_NOT_FOUND.toString().trim().equalsIgnoreCase(bookingDetails.statusCode)
				|| GymConstants.CONNECTION_TIMOUT.trim().equalsIgnoreCase(bookingDetails.statusCode))
		{
			createAlert(bookingDetails.statusCode, bookingDetails.statusMessage);
		}
		else
		{
			intViews(bookingDetails);
		}
	}
}
