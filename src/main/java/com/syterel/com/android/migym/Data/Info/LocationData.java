package com.syterel.com.android.migym.Data.Info;

import android.content.Context;

/**
 * What a device-position request needs: the Context the location service is reached through (the
 * screen asking for the position).
 */
public class LocationData {

    private Context context;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }
}
