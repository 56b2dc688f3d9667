/*
 * Lists the purchase options needed to book a class and opens a confirmation screen for the option
 * the user picks. The book-class object and header text come in through the two-argument
 * constructor and are read only after the view exists. onViewCreated binds the header, cancel
 * button and list, and then initViews fills the list through an adapter that is handed this
 * fragment, which gives the adapter a way to reach the public gotoPurchaseConfirmView. Cancel goes
 * back through the parent's onCancelButtonPressed.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.adapters.EZFacilityMindbodyPurchaseAdapter;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * The UI will contain the purchase items for booking the
 * class we want.
 */

public class EZFacilityMindbodyPurchaseRequiredFragment extends EZFacilityMindbodyParentFragment {
    private Button btnCancel;

    private ListView purchaseClassList;

    /**
     * Holds the purchase items that initViews lists; only the two-argument constructor sets it.
     */
    private MindbodyBookClass mindbodyBookClass;

    /**
     * Header text shown in the sub-header and passed on unchanged to the confirmation fragment.
     */
    private String classHeader;

    public EZFacilityMindbodyPurchaseRequiredFragment(){

    }


    public EZFacilityMindbodyPurchaseRequiredFragment(MindbodyBookClass mindbodyBookClass,
                                                      String classHeader){

        this.classHeader = classHeader;
        this.mindbodyBookClass = mindbodyBookClass;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and so the fields set by the constructor, across configuration
        // changes instead of building a new fragment through the empty constructor.
        setRetainInstance(true);

    }

    /*
        Creates a View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = null;
        // With no parent container, no view is made, and Android then skips onViewCreated for this
        // fragment.
        if (container == null) {
            return rootView;
        } else {
            //setting the current fragment and its name for any later use.
            GymConstants.currentFragment = this;
            GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseRequiredFragment";

            rootView = inflater.inflate(R.layout.activity_mindbody_purchase_required_activity, container, false);
            //Set top linear layout color
            View topLayout = rootView.findViewById(R.id.mindbody_purchase_required_top_layout);
            topLayout.setBackgroundColor(Utilities.getBackgroundColor());

        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnCancel = (Button) view.findViewById(R.id.btn_purchase_required_cancel);

        purchaseClassList = (ListView) view.findViewById(R.id.list_class_list);

        TextView subHeader = (TextView) view.findViewById(R.id.text_purchase_required_sub_header);
        // A null header leaves the sub-header blank, because TextView shows null as empty text.
        subHeader.setText(classHeader);

        TextView  textPurchaseHeader =(TextView)view.findViewById(R.id.text_purchase_required_header);
        textPurchaseHeader.setTextColor(appTextColor);
        subHeader.setTextColor(appTextColor);

        Utilities.setButtonBackground(btnCancel,getActivity());



        // The list is set up only after every view above has been found, and the click listener is
        // added last, because both steps use those fields.
        initViews();

        setOnClickListener();

    }


    /*
        Initializes the list components and put them into
        the adapter depending on the number of purchase selection items.
     */
    private void initViews(){

        ArrayList<MindbodyPurchaseItems> purchaseItems = mindbodyBookClass.mindbodyPurchaseItems;


        // Besides the items, the adapter gets this fragment, which gives its rows a route back to
        // gotoPurchaseConfirmView.
        EZFacilityMindbodyPurchaseAdapter mindbodyPurchaseAdapter =
                new EZFacilityMindbodyPurchaseAdapter(purchaseItems, EZFacilityMindbodyPurchaseRequiredFragment.this);
        // The inflater is set before setAdapter, so it is in place by the time the list asks the
        // adapter for its first row.
        mindbodyPurchaseAdapter.setInflater(getActivity().getLayoutInflater());
        purchaseClassList.setAdapter(mindbodyPurchaseAdapter);

        // Tapping a row only writes a log line; this listener does not choose a purchase option.
        purchaseClassList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Log.d("OnClick","Purchase items.");
            }
        });


    }

    /*
        Once a purchase option is selected, we move to
        confirm purchase UI.
     */
    public void gotoPurchaseConfirmView(MindbodyPurchaseItems mindbodyPurchaseItems){



        // The chosen item and the same header go to the confirmation screen, so it names the class
        // this purchase is for.
        EZFacilityMindbodyConfirmPurchaseFragment purchaseFragment = new EZFacilityMindbodyConfirmPurchaseFragment(mindbodyPurchaseItems,
                classHeader);

        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();


        // The animations are set before add because they apply only to operations added after this
        // call.
        transaction.setCustomAnimations(R.anim.slide_left_in ,R.anim.slide_left_out);
        // add, not replace, keeps this list under the new screen in mindbody_frame, so popping the
        // back stack shows it again.
        transaction.add(R.id.mindbody_frame, purchaseFragment,"MindbodyConfirmPurchaseFragment");
        // The back-stack entry uses the same name as the tag, so the confirmation step can also be
        // popped by that name.
        transaction.addToBackStack("MindbodyConfirmPurchaseFragment").commit();

    }


    /*
        When the cancel button is pressed,
        we go back to class schedule UI.
     */
    public void onGoBackKeyPressed() {

        // The fragment passes itself, so the parent's handler knows which screen to leave.
        onCancelButtonPressed(this);
    }

    /*
        Sets the on click listener to the button.
     */
    private void setOnClickListener(){

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cancel button and the back key share this single exit path.
                onGoBackKeyPressed();
            }
        });
    }

}
