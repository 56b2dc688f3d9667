/*
 * Sends a referral to the server for validation and relays the server's reply to whoever observes
 * this object. validateReward builds a URL-encoded query string, sends a PUT through
 * NetworkService and registers an inner handler. When NetworkService notifies that handler, it
 * passes the reply text on to this object's own observers and then removes them, so observers must
 * be added again before each call whose reply they want.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.Referral;
import com.syterel.com.android.migym.service.NetworkService;
import com.crashlytics.android.Crashlytics;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

public class ReferralDAO extends Observable{
    private String deviceId;
    private ReferralDAOHanler referralDAOHanler = new ReferralDAOHanler();
    private NetworkService networkService;

    public ReferralDAO(Context currentContext) {
        deviceId = Utilities.getDeviceId(currentContext);
    }

    public void validateReward(Referral referral ,Context currentContext)
    {
        try {
            // User-entered fields go through encodeParam so that characters such as & or spaces
            // cannot break the query string. The chain id, device id and gym result id are
            // appended as they are.
            String validateData =  "referralCode=" + encodeParam(referral.getReferralCode())
                    + "&chainId=" + GymConfig.getInstance().getCloud_db_directory()
                    + "&firstName=" + encodeParam(referral.getFirstName())
                    + "&lastName=" + encodeParam(referral.getLastName())
                    + "&email=" + encodeParam(referral.getEmail())
                    + "&phoneNumber=" + encodeParam(referral.getPhoneNumber())
                    + "&deviceId=" + deviceId
                    + "&gymResultId=" + referral.getGymResultId();
            networkService = new NetworkService(GymConstants.rewardApi+GymConstants.validateReward+validateData,currentContext);
            // Clears any observers before adding the handler, so the reply is delivered to the
            // handler only once.
            if (networkService.countObservers() > 0) {
                networkService.deleteObservers();
            }
            networkService.addObserver(referralDAOHanler);
            networkService.Execute(NetworkService.RequestMethod.PUT);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, " ReferralDAO validateReward", e.getMessage());
        }
    }

    /**
     * String.valueOf turns a null field into the text "null", which is then sent as that word
     * rather than left empty.
     */
    private static String encodeParam(Object value) throws UnsupportedEncodingException {
        return URLEncoder.encode(String.valueOf(value), "UTF-8");
    }

    class ReferralDAOHanler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            String returnMessage = (String)data;
            Log.d("ReferralDAOHanler", returnMessage);
            // setChanged is needed before notifyObservers, or Observable sends nothing. Removing
            // the observers afterwards makes each one hear at most one reply.
            setChanged();
            notifyObservers(returnMessage);
            clearChanged();
            deleteObservers();
        }
    }
}
