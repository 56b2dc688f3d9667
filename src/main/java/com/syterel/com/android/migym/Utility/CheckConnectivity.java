package com.syterel.com.android.migym.Utility;

import android.app.Activity;
import android.content.Context;

import com.syterel.com.migym.memberme.R;

/**
 * Instance form of the Connectivity check that the screens and network services use before a
 * request, plus the "no network" alert they show when it fails.
 */
public class CheckConnectivity extends Connectivity {

    public CheckConnectivity() {
    }

    /**
     * True when the active network is connected.
     */
    public boolean checkNow(Context context) {
        return isConnected(context);
    }

    /**
     * Shows the "no network" alert on the given screen.
     */
    public void connectivityMessage(Activity activity) {
        DialogUtils dialogUtils = new DialogUtils(activity);
        dialogUtils.createOkAlert(activity.getResources().getString(R.string.no_network), "");
    }
}
