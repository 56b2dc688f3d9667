/*
 * Shows the user's facility bookings in a full-screen dialog laid over this fragment. When the
 * view is created it checks connectivity, builds the dialog and starts a service call with the
 * stored credentials. The service reports back through MinbodyDescriptionHandler, which parses the
 * JSON into a sorted reservation list and hands it to ReservationListAdapter. Error or
 * unrecognised responses clear the saved credentials and push a login fragment. Closing the dialog
 * or pressing back returns to the schedules activity.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.Views.SchedulesActivity;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.migym.memberme.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityReservationListFragment extends MindbodyParentFragment {
	/**
	 * Written to the shared GymConstants.key before each fetch.
	 */
	private static String RESERVATION_LIST = "reservationlist";
	private ListView reservationListView;
	private TextView closeReservation;
	private Dialog dialog;
	private MindbodyBookingDetails mindbodyBookingDetails;
	private ArrayList<MindbodyReservationList> reservationLists = new ArrayList<MindbodyReservationList>();
	private static String CANCEL_CLASS = "cancelClass";
	private static String BOOK_CLASS = "bookClass";
	private CancelDetails cancelDetails;
	String ERROR = "ERROR";
	/**
	 * Created in showWebviewDialog and registered as the only observer of the reservation service.
	 */
	private MinbodyDescriptionHandler descriptionHandler;

	/**
	 * On create method
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A retained instance keeps its fields across configuration changes, but the view is still
		// rebuilt, so onViewCreated makes a new dialog and fetches again each time.
		this.setRetainInstance(true);
		super.init();
	}

	/**
	 * OnCreateView
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = null;
		// Returning null here means onViewCreated is not called, so no dialog is shown and no
		// fetch starts.
		if (container == null) {
			return null;
		}
		// Records this fragment in static globals that other screens can read.
		GymConstants.currentFragment = this;
		GymConstants.currentFragmentName = "EZFacilityReservationListFragment";
		view = inflater.inflate(R.layout.activity_reservation_list, container,
				false);
		return view;
	}



	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		showWebviewDialog();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Dismissing here keeps the dialog window from outliving the fragment's view; dialog stays
		// null when the device was offline.
		if (dialog != null) {
			dialog.dismiss();
		}
		super.onDestroyView();
	}

	/**
	 * Following method will call a service to fetch the booking details; the
	 * response is handled by the registered observer.
	 */
	private void getBookingDetails() {
		GymConstants.key = RESERVATION_LIST;

		EZFacilityMindbodyReservationListService mindbodyReservationListService = new EZFacilityMindbodyReservationListService(
				getActivity());
		// Clearing first leaves descriptionHandler as the only receiver of the response.
		if (mindbodyReservationListService.countObservers() > 0)
			mindbodyReservationListService.deleteObservers();
		mindbodyReservationListService.addObserver(descriptionHandler);

		// After a failed response these preferences hold empty strings until the user logs in
		// again.
		mindbodyReservationListService.getBookingDetails(Preferences
				.getEZFacilityUserName(getActivity()),
				Preferences.getEZFacilityUserPassword(getActivity()));
	}

	/**
	 * Following method will redirect the activity to Schedule page.
	 */
	public void backToSchedulepage() {
		Intent i = new Intent(getActivity(), SchedulesActivity.class);
		startActivity(i);
		// Finishing the host activity keeps back navigation from returning to this list.
		getActivity().finish();
		getActivity().overridePendingTransition(R.anim.slide_in_from_top,
				R.anim.slide_out_to_bottom);
	}

	/**
	 * Dismisses the reservation dialog and opens the login screen.
	 */
	private void loginPage() {
		// The full-screen dialog would cover the login fragment, so it is dismissed first.
		if (dialog != null) {
			dialog.dismiss();
		}
		FragmentManager manager = getFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		EZFacilityMindbodyLoginFragment loginFragment = new EZFacilityMindbodyLoginFragment(
				"", true);
		transaction.add(R.id.mindbody_frame, loginFragment,
				"EZFacilityMindbodyLoginFragment");
		transaction.addToBackStack("EZFacilityMindbodyLoginFragment").commit();
	}

	/**
	 * Perform parsing of the JSON data and store the values to corresponding
	 * variables.
	 * 
	 * @param jsonObject
	 */
	private void parseResponse(JSONObject jsonObject) {
		// A fresh list for every response, so a repeated response replaces the rows rather than
		// appending; setReservationListDatas adds into this field.
		reservationLists = new ArrayList<MindbodyReservationList>();
		try {

			// Branches: "sessions" fills the list; "Message" shows a toast; "status_message" shows
			// a server alert; anything else goes straight to login. Every branch except "sessions"
			// clears the saved credentials and opens the login page.
			if (jsonObject.has("sessions")) {
				JSONArray listArray = jsonObject.getJSONArray("sessions");

				for (int i = 0; i < listArray.length(); i++) {
					JSONObject session = listArray.getJSONObject(i);
					MindbodyReservationList reservationList = new MindbodyReservationList();
					setReservationListDatas(session, reservationList);

				}

				// Entries without a date from startTimeUTC sort last. The pattern has no year, so
				// the order is by month, day and time only;
				// a December session sorts after a January one.
				Collections.sort(reservationLists,
						new Comparator<MindbodyReservationList>() {
							public int compare(MindbodyReservationList m1,
									MindbodyReservationList m2) {
								Date d1 = m1.getDate();
								Date d2 = m2.getDate();
								if (d1 == null) {
									return d2 == null ? 0 : 1;
								}
								if (d2 == null) {
									return -1;
								}
								// Example: 11/21 07:15 AM and 11/21 06:00 PM compare by the parsed
								// time, so the morning session comes first.
								return d1.compareTo(d2);

							}
						});

				// With an empty sessions array the list is hidden, and the observer sets no
				// adapter.
				if (reservationLists.size() > 0) {
					reservationListView.setVisibility(View.VISIBLE);
				} else {
					reservationListView.setVisibility(View.GONE);
				}
			} else if (jsonObject.has("Message")) {
				Preferences.savEZFacilityUserToPreference(getActivity(), "", "");
				Toast.makeText(getActivity(),
						jsonObject.getString("Message"),
						Toast.LENGTH_SHORT).show();
				loginPage();
			} else if (jsonObject.has("status_message")) {
				Preferences.savEZFacilityUserToPreference(getActivity(), "", "");
				createAlert("",
						"Server issue - we probably know about it by now and are working to fix it");
				reservationListView.setVisibility(View.VISIBLE);
				loginPage();
			} else {
				Preferences.savEZFacilityUserToPreference(getActivity(), "", "");
				loginPage();
			}
		} catch (JSONException e) {

			// A malformed top-level response leaves the list empty and its visibility unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * Following method will be used to set the reservation values to
	 * corresponding instance variable.
	 * 
	 * @param session
	 * @param reservationList
	 */
	private void setReservationListDatas(JSONObject session,
			MindbodyReservationList reservationList) {
		// A key that is present but of the wrong type throws JSONException, and the add at the end
		// is skipped, so that whole session is dropped.
		try {
			if (session.has("cms_event_id")) {
				reservationList.setCmsEventId(session.getString("cms_event_id"));
			}
			if (session.has("gym_result_id")) {
				reservationList
						.setGymResultId(session.getString("gym_result_id"));
			}
			if (session.has("gym_name")) {
				reservationList.setGymName(session.getString("gym_name"));
			}
			if (session.has("id")) {
				reservationList.setId(session.getString("id"));
			}
			if (session.has("title")) {
				reservationList.setTitle(session.getString("title"));
			}
			if (session.has("description")) {
				reservationList.setDescription(session.getString("description"));
			}
			if (session.has("siteId")) {
				reservationList.setSiteId(session.getString("siteId"));
			}
			if (session.has("siteName")) {
				reservationList.setSiteName(session.getString("siteName"));
			}
			if (session.has("siteAllowsSelfRegistration")) {
				reservationList
						.setSiteAllowsSelfRegistration(session
								.getBoolean("siteAllowsSelfRegistration"));
			}
			if (session.has("type")) {
				reservationList.setType(session.getString("type"));
			}
			if (session.has("startTimeUTC")) {
				reservationList.setStartTimeUTC(session
						.getString("startTimeUTC"));
				try {
					// e.g. Thu,11/21 07:15 AM
					SimpleDateFormat format = new SimpleDateFormat(
							"EE,MM/dd hh:mm a", Locale.ENGLISH);
					Date date = format.parse(session.getString("startTimeUTC"));

					reservationList.setDate(date);
				} catch (ParseException e) {
					// On a parse failure the date stays unset; the session is still added and
					// sorts last.
					e.printStackTrace();
				}
			}
			if (session.has("endTimeUTC")) {
				reservationList.setEndTimeUTC(session.getString("endTimeUTC"));
			}
			if (session.has("imageURL")) {
				reservationList.setImageURL(session.getString("imageURL"));
			}
			if (session.has("imageInfoFileName")) {
				reservationList.setImageInfoFileName(session
						.getString("imageInfoFileName"));
			}
			if (session.has("bookable")) {
				reservationList.setBookable(session.getBoolean("bookable"));
			}
			if (session.has("slotsTotal")) {
				reservationList.setSlotsTotal(session.getInt("slotsTotal"));
			}
			if (session.has("slotsAvailable")) {
				reservationList.setSlotsAvailable(session
						.getInt("slotsAvailable"));
			}
			if (session.has("myBookingStatus")) {
				reservationList.setMyBookingStatus(session
						.getString("myBookingStatus"));
			}
			if (session.has("scopeId")) {
				reservationList.setScopeId(session.getInt("scopeId"));
			}
			if (session.has("resourceName")) {
				reservationList.setResourceName(session
						.getString("resourceName"));
			}
			if (session.has("myBookingID")) {
				reservationList.setMyBookingID(session.getInt("myBookingID"));
			}
			if (session.has("bookableUptoUTC")) {
				reservationList.setBookableUptoUTC(session
						.getString("bookableUptoUTC"));
			}
			if (session.has("cancellableUpToUTC")) {
				reservationList.setCancellableUpToUTC(session
						.getString("cancellableUpToUTC"));
			}
			if (session.has("cancellable")) {
				reservationList.setCancellable(session
						.getBoolean("cancellable"));
			}
			reservationLists.add(reservationList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the full screen reservation list dialog and loads the bookings,
	 * or a no-network alert when offline.
	 */
	private void showWebviewDialog() {
		CheckConnectivity check = new CheckConnectivity();
		Boolean onNet = check.checkNow(getActivity());
		if (onNet) {

			// The dialog inflates its own copy of the layout, so the list view and close button
			// come from the dialog, not from the view returned by onCreateView.
			dialog = new Dialog(getActivity(),
					android.R.style.Theme_Black_NoTitleBar);
			dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.activity_reservation_list);
			closeReservation = (TextView) dialog
					.findViewById(R.id.tvReservationClose);
			reservationListView = (ListView) dialog
					.findViewById(R.id.lvReservationList);

			closeReservation.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					backToSchedulepage();
				}
			});

			TextView mTitle = (TextView) dialog
					.findViewById(R.id.tv_reservation_title);
			mTitle.setTextColor(getResources().getColor(R.color.grey));

			closeReservation.setTextColor(appTextColor);

			// The handler must exist before getBookingDetails registers it.
			descriptionHandler = new MinbodyDescriptionHandler();
			dialog.findViewById(R.id.reservation_list_top_layout)
					.setBackgroundColor(Utilities.getBackgroundColor());

			dialog.setCancelable(true);
			dialog.show();
			dialog.setOnKeyListener(new Dialog.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface arg0, int keyCode,
						KeyEvent arg2) {
					// Checking ACTION_UP runs the handler once per press instead of on both key
					// down and key up.
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& arg2.getAction() == KeyEvent.ACTION_UP) {

						backToSchedulepage();

					}
					// Returning false lets default back handling still run on the cancelable
					// dialog.
					return false;
				}
			});

			// The fetch comes last because the observer writes into reservationListView, which has
			// to be found in the dialog first.
			getBookingDetails();

		} else {
			DialogUtils dialogUtils = new DialogUtils(getActivity());
			// Offline, no dialog is created and no fetch is made; only an OK alert appears.
			dialogUtils.createOkAlert(getActivity().getResources().getString(
					R.string.no_network), "");
		}
	}

	class MinbodyDescriptionHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			// Null data is ignored, and text that is not a JSON object throws JSONException, which
			// is caught below.
			if (data != null) {
				try {
					parseResponse(new JSONObject(data.toString()));

					if (reservationLists.size() > 0) {
						reservationListView.setVisibility(View.VISIBLE);
						// The adapter shares this list and the dialog, so a row tap can dismiss
						// the dialog before opening details.
						ReservationListAdapter adapter = new ReservationListAdapter(
								selectedGym, getActivity(), reservationLists,
								getFragmentManager(), dialog);
						reservationListView.setAdapter(adapter);
					}
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}
		}

	}

}
