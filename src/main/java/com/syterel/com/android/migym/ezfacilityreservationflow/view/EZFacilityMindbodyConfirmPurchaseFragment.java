/*
 * Shows a purchase confirmation for a single item: its name, the price used as subtotal, a fixed
 * $0.00 tax, and a total. The item and header text come through the two-argument constructor, and
 * setRetainInstance keeps them across configuration changes. onViewCreated looks up the views,
 * colours them, wires the buttons, and only then calls initViews to fill the texts. The
 * complete-purchase button hands this fragment to the parent's onCancelButtonPressed. When
 * BoookClassHandler.update runs, it passes its data to serverResponse, which adds
 * MindbodyPurchaseCompleteFragment on top with a back-stack entry.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.view.MindbodyParentFragment;
import com.syterel.com.android.migym.reservationflow.view.MindbodyPurchaseCompleteFragment;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyConfirmPurchaseFragment extends MindbodyParentFragment {
    private Button goBack;
    private Button completePurchaseBtn;
    private TextView className;
    private TextView classNameHeader;
    private TextView price;
    private TextView subtotal;
    private TextView tax;
    private TextView total;

    /**
     * initViews reads itemName and price from this object, so it must be supplied through the
     * two-argument constructor before the view is created.
     */
    private MindbodyPurchaseItems mindbodyPurchaseItems;
    private String classHeader;

    public EZFacilityMindbodyConfirmPurchaseFragment() {

    }

    public EZFacilityMindbodyConfirmPurchaseFragment(MindbodyPurchaseItems mindbodyPurchaseItems, String classHeader) {
        this.mindbodyPurchaseItems = mindbodyPurchaseItems;
        this.classHeader = classHeader;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, and the constructor-supplied fields with it, when the activity is
        // recreated.
        setRetainInstance(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }
        GymConstants.currentFragment = this;
        GymConstants.currentFragmentName = "EZFacilityMindbodyConfirmPurchaseFragment";
        View view = inflater.inflate(R.layout.activity_purchase_confirm_activity, container, false);
        View linearLayout = view.findViewById(R.id.mindbody_purchase_confirm_top_layout);
        linearLayout.setBackgroundColor(Utilities.getBackgroundColor());
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        goBack = (Button) view.findViewById(R.id.btn_purchase_confirm_back);
        completePurchaseBtn = (Button) view.findViewById(R.id.btn_purchase_confirm_compltet_puchase);
        className = (TextView) view.findViewById(R.id.text_purchase_confirm_class_name);
        price = (TextView) view.findViewById(R.id.text_purchase_confirm_price);
        subtotal = (TextView) view.findViewById(R.id.text_purchase_sub_total);
        tax = (TextView) view.findViewById(R.id.text_text_purchase_tax);
        total = (TextView) view.findViewById(R.id.text_text_purchase_grant_total);
        classNameHeader = (TextView) view.findViewById(R.id.text_purchase_confirm_sub_header);
        classNameHeader.setText(classHeader);
        classNameHeader.setTextColor(appTextColor);

        TextView confirmHeader=(TextView)view.findViewById(R.id.text_purchase_confirm_header);
        confirmHeader.setTextColor(appTextColor);
        Utilities.setButtonBackground(goBack,getActivity());
        setOnClickListener();
        // Must run after the lookups above, because initViews writes into those TextView fields.
        initViews();

    }

    private void initViews()
    {
        className.setTextColor(appTextColor);
        price.setTextColor(appTextColor);
        subtotal.setTextColor(appTextColor);
        tax.setTextColor(appTextColor);
        total.setTextColor(appTextColor);

        className.setText(mindbodyPurchaseItems.itemName);
        // The price string is shown as given, with a "$" prefix; subtotal equals price because
        // only one item is confirmed.
        price.setText("$" + mindbodyPurchaseItems.price);
        subtotal.setText("$" + mindbodyPurchaseItems.price);
        tax.setText("$0.00");
        // parseDouble throws NumberFormatException for non-numeric prices; the total uses Double's
        // default formatting, so price "10.00" shows "$10.00" but total "$10.0".
        Double priceOfClass = Double.parseDouble(mindbodyPurchaseItems.price);
        Double taxValue = Double.parseDouble("0.00");

        total.setText("$" + String.valueOf(priceOfClass
                + taxValue));
    }
    private void setOnClickListener() {

        goBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        completePurchaseBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pressing complete-purchase routes through onBack rather than
                // gotoPurchaseCompletedView.
                onBack();
            }

        });
    }

    public void onBack() {

        // Delegates to the parent fragment's cancel handling, passing this fragment.
        onCancelButtonPressed(this);
    }

    private void gotoPurchaseCompletedView() {


        MindbodyPurchaseCompleteFragment fragment = new MindbodyPurchaseCompleteFragment();
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Animations must be set before add for this transaction to use them.
        transaction.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);

        // adding to fragment manager
        transaction.add(R.id.mindbody_frame, fragment, "MindbodyPurchaseCompleteFragment");
        // add keeps this fragment underneath, and the named back-stack entry lets Back pop the
        // completion screen to return here.
        transaction.addToBackStack("MindbodyPurchaseCompleteFragment").commit();


    }


    /**
     * Moves to the completion screen without inspecting the booking data.
     */
    private void serverResponse(MindbodyBookClass bookClass) {
        gotoPurchaseCompletedView();
    }


    class BoookClassHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            // The notification data is cast directly, so data of any other type throws
            // ClassCastException.
            MindbodyBookClass bookClass = (MindbodyBookClass) data;
            serverResponse(bookClass);
        }
    }

}
