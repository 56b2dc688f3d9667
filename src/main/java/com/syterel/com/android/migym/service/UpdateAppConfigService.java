package com.syterel.com.android.migym.service;

import android.content.Context;

import com.syterel.com.android.migym.service.dao.UpdateAppConfigDAO;

import java.util.Observable;
import java.util.Observer;

/**
 * Fetches the chain's current features for the screens, done by UpdateAppConfigDAO (GET
 * MIND_BODY_API + chainId + "/features"). The raw response reported by the DAO is passed on to
 * this service's observers. The DAO drops its observers after each response, so the relay is
 * registered again before every request.
 */
public class UpdateAppConfigService extends Observable {

    private UpdateAppConfigDAO updateAppConfigDAO;
    private UpdateAppConfigServiceHandler updateAppConfigServiceHandler = new UpdateAppConfigServiceHandler();

    public UpdateAppConfigService(Context context) {
        updateAppConfigDAO = new UpdateAppConfigDAO(context);
    }

    public void getupdatedAppConfigFromAPI(String chainId) {
        updateAppConfigDAO.addObserver(updateAppConfigServiceHandler);
        updateAppConfigDAO.getupdatedAppConfigFromAPI(chainId);
    }

    class UpdateAppConfigServiceHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            setChanged();
            notifyObservers(data);
            clearChanged();
        }
    }
}
