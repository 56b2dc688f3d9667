/*
 * Fetches booking details for an event through a DAO and forwards the result to this service's
 * observers. The constructor clears any observers already on the DAO and attaches the inner
 * handler, which casts each result to MindbodyBookingDetails and re-publishes it. Observers must
 * be added before getBookingDetails is called.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyBookingDetailsDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyBookingDetailsService extends Observable {

	private EZFacilityMindbodyBookingDetailsDAO mindbodyBookingDetailsDAO;	
	private MindbodyBookingDetailsServiceHandler bookingDetailsServiceHandler = new MindbodyBookingDetailsServiceHandler();

	public EZFacilityMindbodyBookingDetailsService(Context context) {
		mindbodyBookingDetailsDAO = new EZFacilityMindbodyBookingDetailsDAO(context);		
		//observer logic
		if(mindbodyBookingDetailsDAO.countObservers()>0){
			mindbodyBookingDetailsDAO.deleteObservers();
		}
		mindbodyBookingDetailsDAO.addObserver(bookingDetailsServiceHandler);
	}

	/**
	 * Method to fetch the booking details
	 *
	 */
	public void getBookingDetails(String cmsEventId, String cmsUserName, String cmsUserPassword) {
		mindbodyBookingDetailsDAO.getBookingDetails(cmsEventId, cmsUserName, cmsUserPassword);
	}


	/**
	 * Internal class (Observer) to handle booking details
	 *
	 */
	class MindbodyBookingDetailsServiceHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {
			MindbodyBookingDetails mindBodybookDetails = (MindbodyBookingDetails)data;			
			setChanged();
			notifyObservers(mindBodybookDetails);
			clearChanged();
			// Removes every observer of this service after the first result, so a second
			// getBookingDetails call notifies nobody unless callers register again.
			deleteObservers();

		}
	}
	
	

}
