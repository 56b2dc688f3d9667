/*
 * Fetches a site's updated app configuration and passes the raw response to this object's
 * observers. getupdatedAppConfigFromAPI runs a GET with the inner handler attached; the handler
 * logs the parsed JSON, then notifies and removes all observers whether or not parsing succeeded.
 */
package com.syterel.com.android.migym.service.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppConfigDAO extends Observable {

    private Context context;
    private MindbodyNetworkService mindbodyNetworkService;
    private UpdateAppConfigDAOHandler updateAppConfigDAOHandler;

    public UpdateAppConfigDAO(Context context) {
        this.context = context;
        updateAppConfigDAOHandler = new UpdateAppConfigDAOHandler();
    }

    public void getupdatedAppConfigFromAPI(String siteId) {
        try {
            // The site id is substituted by String.format into the concatenation of the two URL
            // constants.
            mindbodyNetworkService = new MindbodyNetworkService(String.format(GymConstants.MIND_BODY_API + GymConstants.UPDATE_APP_CONFIG_API, siteId), context, false);
            if (mindbodyNetworkService.countObservers() > 0) {
                mindbodyNetworkService.deleteObservers();
            }
            mindbodyNetworkService.addObserver(updateAppConfigDAOHandler);
            mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.GET);
        } catch (Exception ex) {
            Log.d("UpdateAppConfigDAO getupdatedAppConfigFromAPI Exception", "" + ex);
        }
    }

    class UpdateAppConfigDAOHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            try {
                JSONObject jsonResponse = new JSONObject(data.toString());
                Log.d("UpdateAppConfigDAO Details Response", jsonResponse.toString());
            } catch (JSONException e) {
                Log.d("UpdateAppConfigDAO Details Error", e.toString());
            } finally {
                // Without setChanged, notifyObservers would skip every observer; they get the
                // unparsed data, and deleteObservers means callers must register again before each
                // request.
                setChanged();
                notifyObservers(data);
                clearChanged();
                deleteObservers();
            }
        }
    }

}
