package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.view.MindbodyReserveDialogFragment;
import com.syterel.com.migym.memberme.R;

/**
 * The class will have the purchase message information and purchase link.
 * If user wants to purchase he can go to the link in web browser else go back to schedule
 * class list.
 */

public class EZFacilityMindbodyPurchaseMessageFragment extends EZFacilityMindbodyParentFragment {
    private String eventName;
    private Button btnGoToWebsite;
    private Button btnCancel;
    private TextView textEventName;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, so eventName, which is set only
        // through the constructor, survives a rotation.
        setRetainInstance(true);
        super.init();
    }


    public EZFacilityMindbodyPurchaseMessageFragment(){

    }


    public EZFacilityMindbodyPurchaseMessageFragment(String eventName){
        this.eventName = eventName;
    }

    /*
        Creates a View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = null;
        // With no container there is nothing to attach to, so no view is built and onViewCreated
        // is not called.
        if (container == null) {
            return rootView;
        } else {
            //setting the current fragment and its name for any later use.
            GymConstants.currentFragment = this;
            GymConstants.currentFragmentName = "EZFacilityMindbodyPurchaseMessageFragment";
            rootView = inflater.inflate(R.layout.activity_mindbody_purchase_message_activity, container, false);
            //Set top linear layout color
            View topLayout = rootView.findViewById(R.id.mindbody_purchase_message_top_layout);
            topLayout.setBackgroundColor(Utilities.getBackgroundColor());
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnGoToWebsite = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_website);
        btnCancel = (Button) view.findViewById(R.id.btn_mindbody_purchase_message_cancel);
        textEventName = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_class_name);


        textEventName.setText(eventName);
        TextView textDescOne = (TextView) view.findViewById(R.id.text_mindbody_purchase_message_desc_one);
        textDescOne.setTextColor(appTextColor);
        String name = gymConfig.getChain_name();

        // Falls back to the app name when the chain name is null or empty, so the message never
        // shows a blank name.
        if(TextUtils.isEmpty(name))
        {
            name= getResources().getString(R.string.app_name);
        }
        String desc1 = getResources().getString(R.string.mindbody_purchase_message_desc_one);
        // Replaces the "{1}" placeholder in the string resource with that name.
        desc1 = desc1.replace("{1}", name);
        textDescOne.setText(desc1);
        textEventName.setTextColor(appTextColor);


        Utilities.setButtonBackground(btnCancel,getActivity());

        setOnClickListener();
    }

    /*
        Sets the On Click Listener to the go to website
        and cancel button.
     */
    private void setOnClickListener(){


        btnGoToWebsite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToReservationWebsite();
            }
        });


        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toScheduleScreen();
            }
        });

    }


    /*
        When the go to website button is pressed
        a dialog fragment triggered with the web page of
        purchase URL.
     */
    private void goToReservationWebsite(){

        String reservationUrl = selectedEvent.getReserve_Class();

        // This opens MindbodyReserveDialogFragment, not the EZFacility dialog in this package.
        DialogFragment newFragment =  MindbodyReserveDialogFragment.newInstance();
        Bundle args = new Bundle();
        // The key must match the one the dialog reads from its arguments.
        args.putString("reserveUrl", reservationUrl);
        newFragment.setArguments(args);
        newFragment.show(getFragmentManager(), "dialog");
    }

}
