package com.syterel.com.android.migym.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.crashlytics.android.Crashlytics;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers the member's barcode with the rewards service (gamification). The reply is the
 * member's reward record; observers get its "points" as an Integer. A reply without points (a
 * server error, no network) notifies nobody, so the form stays open.
 */
public class BarcodeService extends Observable {

    private String deviceId;
    private NetworkService networkService;
    private BarcodeServiceHandler barcodeServiceHandler = new BarcodeServiceHandler();

    public BarcodeService(Context context) {
        deviceId = Utilities.getDeviceId(context);
    }

    /**
     * POST api/<cloud dir>/registerUser with deviceId and barcode.
     */
    public void registerUserWithBarcode(String barcode, Context context) {
        try {
            networkService = new NetworkService(GymConstants.api + "/" + GymConfig.getInstance().getCloud_db_directory()
                    + GymConstants.registerUser, context);
            networkService.AddParam("deviceId", deviceId);
            networkService.AddParam("barcode", barcode);
            networkService.addObserver(barcodeServiceHandler);
            networkService.Execute(NetworkService.RequestMethod.POST);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "BarcodeService registerUserWithBarcode", e.getMessage());
        }
    }

    class BarcodeServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            try {
                JSONObject member = new JSONObject((String) data);
                Integer points = member.getInt("points");
                setChanged();
                notifyObservers(points);
                clearChanged();
            } catch (JSONException e) {
                Crashlytics.log(Log.ERROR, "BarcodeService register response", e.getMessage());
            }
        }
    }
}
