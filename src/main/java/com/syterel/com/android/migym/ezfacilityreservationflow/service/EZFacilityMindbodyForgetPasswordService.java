/*
 * Requests forget-password details through a DAO and relays whatever the DAO publishes, without
 * casting, to this service's observers. The constructor clears the DAO's observers and attaches
 * the inner handler, so each result flows from the DAO through the handler to this service's
 * observers.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyForgetPasswordDAO;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyForgetPasswordService extends Observable {

	private EZFacilityMindbodyForgetPasswordDAO mindbodyForgetPasswordDAO;	
	private MindbodyForgetPasswordServiceHandler forgetPasswordServiceHandler = new MindbodyForgetPasswordServiceHandler();

	public EZFacilityMindbodyForgetPasswordService(Context context) {		
		mindbodyForgetPasswordDAO = new EZFacilityMindbodyForgetPasswordDAO(context);		
		//observer logic
		if(mindbodyForgetPasswordDAO.countObservers()>0){
			mindbodyForgetPasswordDAO.deleteObservers();
		}
		mindbodyForgetPasswordDAO.addObserver(forgetPasswordServiceHandler);
	}

	/**
	 * Method to fetch the forget password details	 
	 */
	public void getForgetPasswordDetails() {
		mindbodyForgetPasswordDAO.getForgetPasswordDetails();
	}


	/**
	 * Internal class (Observer) to handle forget password details	 
	 */
	class MindbodyForgetPasswordServiceHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {			
			setChanged();
			notifyObservers(data);
			clearChanged();
			// Drops all observers after the first relayed result, so each registration is good for
			// one response; register again before another getForgetPasswordDetails call.
			deleteObservers();

		}
	}

}
