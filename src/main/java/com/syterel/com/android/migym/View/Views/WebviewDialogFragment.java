package com.syterel.com.android.migym.View.Views;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyReserveDialogFragment;

/**
 * Web page of a class's reservation URL, opened from a schedule row. The caller gives the page in
 * the arguments: "url" (the reservation address), "gymName" and "event"; the page needs only the
 * address. It is shown in the reservation web dialog of the booking flow, with its progress bar
 * and its cancel and done buttons.
 */
public class WebviewDialogFragment extends EZFacilityMindbodyReserveDialogFragment {

    public static final String ARG_URL = "url";

    public WebviewDialogFragment() {
    }

    /**
     * The arguments are set by the caller after this call.
     */
    public static WebviewDialogFragment newInstance(Context context) {
        return new WebviewDialogFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // The reservation dialog reads its address under its own key.
        if (args != null && args.containsKey(ARG_URL)) {
            args.putString(reserveUrl, args.getString(ARG_URL));
        }
        return super.onCreateDialog(savedInstanceState);
    }
}
