package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.Data.DAO.RewardDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * Reward calls for the screens, done by RewardDAO. What RewardDAO reports (the response String
 * for earn and redeem) is passed on to this service's observers. RewardDAO drops its observers
 * after each response, so the relay is registered again before every request.
 */
public class RewardService extends Observable {

    private RewardDAO rewardDAO;
    private RewardServiceHandler rewardServiceHandler = new RewardServiceHandler();

    public RewardService(Context context) {
        rewardDAO = new RewardDAO(context);
    }

    /**
     * PUT earnPoints for this device; one point per call.
     */
    public void earnPoints(Context context, String barcodeId) {
        rewardDAO.addObserver(rewardServiceHandler);
        rewardDAO.earnPoints(context, barcodeId);
    }

    /**
     * PUT redeemReward for the given reward id.
     */
    public void redeemReward(Context context, String rewardId) {
        rewardDAO.addObserver(rewardServiceHandler);
        rewardDAO.redeemReward(context, rewardId);
    }

    class RewardServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
        }
    }
}
