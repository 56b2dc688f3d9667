package com.syterel.com.android.migym.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Observer;

import org.apache.http.NameValuePair;

/**
 * The app's HTTP service. The transport (AsyncTasks for GET, POST, PUT and DELETE, the progress
 * dialog, the offline alert and the fixed JSON for 404, 500 and timeouts) is the one in
 * MindbodyNetworkService, whose tasks are already typed for this class, so it is inherited rather
 * than repeated. RequestMethod is the inherited enum. Observers get the response String. The
 * Context must be an Activity, as MindbodyNetworkService casts it.
 */
public class NetworkService extends MindbodyNetworkService {

    /**
     * Set up a request; add params with AddParam and start it with Execute. A progress dialog is
     * shown while it runs.
     */
    public NetworkService(String url, Context context) {
        super(url, context);
    }

    /**
     * Posts the params to url at once, without a progress dialog; the observer gets the response
     * String.
     */
    public NetworkService(String url, Context context, Observer observer, ArrayList<NameValuePair> params) {
        super(url, context, false);
        addObserver(observer);
        for (NameValuePair param : params) {
            AddParam(param.getName(), param.getValue());
        }
        try {
            Execute(RequestMethod.POST);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "NetworkService Execute", e.getMessage());
        }
    }
}
