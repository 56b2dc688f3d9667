package com.syterel.com.android.migym.reservationflow.view;

import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyReserveDialogFragment;

/**
 * The reservation web page dialog. It is the EZFacility dialog unchanged: a WebView on the
 * "reserveUrl" argument, closed by Cancel or Done.
 */
public class MindbodyReserveDialogFragment extends EZFacilityMindbodyReserveDialogFragment {

    public static MindbodyReserveDialogFragment newInstance() {
        return new MindbodyReserveDialogFragment();
    }

}
