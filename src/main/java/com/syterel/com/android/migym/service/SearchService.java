package com.syterel.com.android.migym.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.crashlytics.android.Crashlytics;

import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

/**
 * Gym search for the aggregate app: GET GymConstants.URL (the gymsearch address, ending in "?")
 * with the search text and the device position. Observers are told when the answer is in and read
 * it with getResult(), which is null when no answer came.
 */
public class SearchService extends Observable {

    private Context context;
    private String result;
    private SearchServiceHandler searchServiceHandler = new SearchServiceHandler();

    public SearchService(Context context) {
        this.context = context;
    }

    public void getSearchGym(String searchText, String latitude, String longitude) {
        try {
            String url = GymConstants.URL
                    + "searchText=" + URLEncoder.encode(searchText, GymConstants.UTF_ENCODE)
                    + "&latitude=" + URLEncoder.encode(latitude, GymConstants.UTF_ENCODE)
                    + "&longitude=" + URLEncoder.encode(longitude, GymConstants.UTF_ENCODE);
            NetworkService networkService = new NetworkService(url, context);
            networkService.addObserver(searchServiceHandler);
            networkService.Execute(NetworkService.RequestMethod.GET);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "SearchService getSearchGym", e.getMessage());
            result = null;
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    public String getResult() {
        return result;
    }

    class SearchServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            String response = (String) data;
            result = TextUtils.isEmpty(response) ? null : response;
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }
}
