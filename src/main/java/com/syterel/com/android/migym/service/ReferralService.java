package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Data.DAO.ReferralDAO;
import com.syterel.com.android.migym.Data.Info.Referral;

import java.util.Observable;
import java.util.Observer;

/**
 * Referral validation for the screens, done by ReferralDAO. The response String ReferralDAO
 * reports is passed on to this service's observers. ReferralDAO drops its observers after each
 * response, so the relay is registered again before every request.
 */
public class ReferralService extends Observable {

    private ReferralDAO referralDAO;
    private ReferralServiceHandler referralServiceHandler = new ReferralServiceHandler();

    public ReferralService(Context context) {
        referralDAO = new ReferralDAO(context);
    }

    public void validateReward(Referral referral, Context context) {
        referralDAO.addObserver(referralServiceHandler);
        referralDAO.validateReward(referral, context);
    }

    class ReferralServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
        }
    }
}
