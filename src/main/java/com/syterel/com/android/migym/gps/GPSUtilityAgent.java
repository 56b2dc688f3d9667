/*
 * Fetches the system LocationManager once, in the constructor, and answers whether its GPS
 * provider is enabled; the network provider is never consulted, so network-only positioning
 * reports false.
 */
package com.syterel.com.android.migym.gps;

import android.content.Context;
import android.location.LocationManager;

/**
 * Tells whether the device's GPS provider is switched on.
 */
public class GPSUtilityAgent {

    private LocationManager locationManager;

    public GPSUtilityAgent(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean checkGpsStatus() {
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }
}
