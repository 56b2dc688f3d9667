/*
 * Registers for updates from the GPS and network providers on the main looper and answers at once
 * from the newer last-known fix when one exists. Every later update goes through storeLocation,
 * which writes GymManager's latitude and longitude and then notifies observers. Each notification
 * carries a single Boolean, so an observer can receive TRUE many times while updates keep running.
 * The LocationManager comes from the context of the LocationData given to the constructor.
 */
package com.syterel.com.android.migym.gps.service;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.Info.LocationData;

import java.util.Observable;
import java.util.Observer;

/**
 * Finds the user's position with the LocationManager and stores it in GymManager
 * (setLatitude/setLongitude). The observer gets Boolean.TRUE once a position is stored, or
 * Boolean.FALSE when none can be had (no provider enabled, location access not granted).
 * Observers stay registered until unRegisterListeners(); the provider updates run until
 * removeLocationUpdates().
 */
public class GPSLocationServiceImpl extends Observable implements LocationListener {

    private Context context;
    private LocationManager locationManager;

    public GPSLocationServiceImpl(LocationData locationData) {
        this.context = locationData.getContext();
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void getUserLocation(LocationData locationData, Observer observer) {
        // The observer is added before any check so that even the immediate FALSE below reaches
        // it; Observable.addObserver does not add an observer that is already registered.
        addObserver(observer);
        try {
            boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (!isGpsEnabled && !isNetworkEnabled) {
                notifyLocationResult(false);
                return;
            }
            Location lastKnown = null;
            if (isGpsEnabled) {
                lastKnown = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                // A minimum time and distance of 0 ask for every update the provider produces, and
                // passing the main looper delivers the callbacks on the main thread whatever
                // thread called this.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            if (isNetworkEnabled) {
                Location networkLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // The network fix wins when GPS gave none, or when its Location.getTime is later;
                // e.g. a GPS fix at time 1000 and a network fix at 2000 keep the network fix,
                // while a null network fix never replaces a GPS one.
                if (lastKnown == null || (networkLocation != null && networkLocation.getTime() > lastKnown.getTime())) {
                    lastKnown = networkLocation;
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this, Looper.getMainLooper());
            }
            // A known fix answers at once; otherwise the first update does.
            if (lastKnown != null) {
                storeLocation(lastKnown);
            }
        } catch (SecurityException e) {
            Log.e("GPSLocationServiceImpl", "Location access not granted: " + e.getMessage());
            notifyLocationResult(false);
        }
    }

    public void unRegisterListeners() {
        deleteObservers();
    }

    public void removeLocationUpdates() {
        // Unregisters this listener from both providers; the observers stay registered, so a later
        // getUserLocation still reaches them.
        locationManager.removeUpdates(this);
    }

    private void storeLocation(Location location) {
        GymManager gymManager = GymManager.getInstance(context);
        gymManager.setLatitude(location.getLatitude());
        gymManager.setLongitude(location.getLongitude());
        notifyLocationResult(true);
    }

    private void notifyLocationResult(boolean isLocationUpdated) {
        // setChanged is required because Observable.notifyObservers does nothing while the changed
        // flag is down; notifyObservers clears the flag itself, so clearChanged only keeps it
        // down.
        setChanged();
        notifyObservers(Boolean.valueOf(isLocationUpdated));
        clearChanged();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Each update from either provider overwrites GymManager's coordinates and notifies TRUE
        // again.
        storeLocation(location);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
