/*
 * Shows the purchase packages for one class in a list and books the class with whichever package
 * the user taps. onViewCreated copies each item of the "bookClass" argument into bookClassList,
 * which backs the adapter. A row tap passes the row label's tag to bookClass, which sends the
 * stored EZFacility credentials, eventId and that value through a new service. The service reports
 * back to the single descriptionHandler observer, which opens the success view when the response's
 * status_code matches GymConstants.SUCCESS. eventId and isReservationList are kept in the
 * saved-state bundle, and isReservationList decides how the back button returns to
 * MindbodyBaseActivity.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.adapters.EZFacilityMindBodyPackageDetailsAdapter;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyPackageClassService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindBodyPackageDetails extends MindbodyParentFragment {

    private ListView locationListView;
    /**
     * Backs the list adapter; it is cleared before refilling so a retained instance that rebuilds
     * its view does not show duplicate rows.
     */
    private List<MindbodyPurchaseItems> bookClassList = new ArrayList<>();
    private EZFacilityMindBodyPackageDetailsAdapter detailsAdapter;
    private TextView classDetailsHeaderTop;
    private TextView eventName;
    private Button goBack;
    /**
     * Reassigned on each row tap to that row's count view; the handler does not read it.
     */
    TextView packageCount;
    private MinbodyDescriptionPackageHandler descriptionHandler;
    private RelativeLayout totalLayout;
    /**
     * JSON key read from the booking response.
     */
    private String STATUS_CODE = "status_code";
    private static String BOOK_CLASS = "bookClass";
    private String eventId = "";
    private boolean isReservationList = false;

    public EZFacilityMindBodyPackageDetails() {

    }

    /**
     * eventId is sent with every booking request, and isReservationList chooses which intent
     * backToSchedulepage builds.
     */
    public EZFacilityMindBodyPackageDetails(String eventId, boolean isReservationList) {
        this.eventId = eventId;
        this.isReservationList = isReservationList;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true); // we are setting this flag to true so that this retains its content even after orientation
        // changes
        if (savedInstanceState != null) {
            eventId = savedInstanceState.getString("eventId", eventId);
            isReservationList = savedInstanceState.getBoolean("isReservationList", isReservationList);
        }
        // Runs after the fields are restored, so the parent's init sees the final values.
        super.init();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("eventId", eventId);
        outState.putBoolean("isReservationList", isReservationList);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // With no parent container there is nowhere to attach a view, so no layout is inflated and
        // the shared current-fragment fields stay unchanged.
        if (container == null) {
            return null;
        }
        // Records this fragment in shared static state that other code reads to know which screen
        // is showing.
        GymConstants.currentFragment = this;
        GymConstants.currentFragmentName = "EZFacilityMindBodyPackageDetails";

        View view = inflater.inflate(R.layout.fragment_ezfacility_minbody_packagedetails, container, false);
        return view;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        Bundle extras = getArguments();


        classDetailsHeaderTop = (TextView) view.findViewById(R.id.text_class_deatils_top);
        classDetailsHeaderTop.setTextColor(appTextColor);
        eventName = (TextView) view.findViewById(R.id.text_class_deatils_name);
        totalLayout = (RelativeLayout) view.findViewById(R.id.totalLayout);
        totalLayout.setBackgroundColor(Utilities.getBackgroundColor());
        eventName.setTextColor(appTextColor);

        // Without arguments the list keeps its existing contents, which are empty on first
        // creation, so the empty view appears.
        if (null != extras) {
            MindbodyBookClass bookClass = (MindbodyBookClass) extras.getSerializable("bookClass");
            bookClassList.clear();

            // Builds new item objects holding only name, count and ID rather than reusing the
            // deserialized items.
            for (int i = 0; i < bookClass.mindbodyPurchaseItems.size(); i++) {
                MindbodyPurchaseItems purchaseItems = new MindbodyPurchaseItems();

                purchaseItems.setName(bookClass.mindbodyPurchaseItems.get(i).getName());
                purchaseItems.setCount(bookClass.mindbodyPurchaseItems.get(i).getCount());
                purchaseItems.setID(bookClass.mindbodyPurchaseItems.get(i).getID());

                bookClassList.add(purchaseItems);
            }
            eventName.setText(extras.getString("eventName"));
        }

        goBack = (Button) view.findViewById(R.id.btn_mindbody_class_desc_goback);


        locationListView = (ListView) view.findViewById(R.id.locations_list);
        // The empty_list_view layout is shown in place of the list whenever the adapter has no
        // rows.
        locationListView.setEmptyView(view.findViewById(R.id.empty_list_view));
        detailsAdapter = new EZFacilityMindBodyPackageDetailsAdapter(getActivity(), bookClassList);
        locationListView.setAdapter(detailsAdapter);

        descriptionHandler = new MinbodyDescriptionPackageHandler();

        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                packageCount = (TextView) view.findViewById(R.id.count);
                TextView packageLabel = (TextView) view.findViewById(R.id.package_name);
                // The label's tag, not its visible text, is sent as the package value; a row whose
                // label has no tag throws here.
                bookClass(packageLabel.getTag().toString());

            }
        });

        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backToSchedulepage();
            }

        });
    }


    /**
     * Both branches start a fresh MindbodyBaseActivity and finish the current one; the only
     * difference is the isReservationList=true extra.
     */
    public void backToSchedulepage() {
        if (isReservationList) {
            Intent loginIntent = new Intent(getActivity(), MindbodyBaseActivity.class);
            loginIntent.putExtra("isReservationList", true);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
        } else {
            Intent loginIntent = new Intent(getActivity(), MindbodyBaseActivity.class);
            getActivity().startActivity(loginIntent);
            getActivity().finish();
        }
    }

    private void bookClass(String packageName) {

        // Sets the shared request key before the call so the flow is marked as a class booking.
        GymConstants.key = BOOK_CLASS;
        EZFacilityMindbodyPackageClassService bookClassService = new EZFacilityMindbodyPackageClassService(getActivity());

        // Removes any existing observers so descriptionHandler is the only one notified of the
        // response.
        if (bookClassService.countObservers() > 0) {
            bookClassService.deleteObservers();
        }

        bookClassService.addObserver(descriptionHandler);
        // Credentials are read from Preferences on every tap, so a change to them applies to the
        // next booking.
        bookClassService.bookClass(Preferences.getEZFacilityUserName(getActivity()),
                Preferences.getEZFacilityUserPassword
                        (getActivity()), eventId, packageName);
    }

    class MinbodyDescriptionPackageHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // A null response is ignored; a response that is not success does nothing, and JSON
            // parse errors are only logged.
            if (data != null) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    Log.d("Book Class Response", jsonObject.toString());
                    String statusCode = jsonObject.getString(STATUS_CODE)
                            .toString().trim();
                    if (GymConstants.SUCCESS
                            .equalsIgnoreCase(statusCode)) {
                        // The class name shown in the header is passed on to the success view.
                        goToSuccessView(eventName.getText().toString());

                    }
                } catch (JSONException e) {
                    Log.d("Book Class Error", e.toString());
                }
            }

        }
    }
}
