/*
 * Fetches booking lists for the given credentials through a DAO, either filtered or without the
 * filter, and relays the DAO's result without casting to this service's observers. The constructor
 * clears the DAO's observers and attaches the inner handler, so both fetch methods report through
 * the same update path.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyResultListDAO;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyReservationListService extends Observable {
	
	private EZFacilityMindbodyResultListDAO mindbodyBookingDetailsDAO;	
	private MindbodyBookingDetailsServiceHandler bookingDetailsServiceHandler = new MindbodyBookingDetailsServiceHandler();

	public EZFacilityMindbodyReservationListService(Context context) {		
		mindbodyBookingDetailsDAO = new EZFacilityMindbodyResultListDAO(context);		
		//observer logic
		if(mindbodyBookingDetailsDAO.countObservers()>0){
			mindbodyBookingDetailsDAO.deleteObservers();
		}
		mindbodyBookingDetailsDAO.addObserver(bookingDetailsServiceHandler);
	}	

	public void getBookingDetails(String cmsUserName, String cmsUserPassword) {
		mindbodyBookingDetailsDAO.getBookingDetails(cmsUserName, cmsUserPassword);
	}
	
	public void getBookingDetailsWithoutFilter(String cmsUserName, String cmsUserPassword) {
		mindbodyBookingDetailsDAO.getBookingDetailsWithoutFilter(cmsUserName, cmsUserPassword);
	}


	/**
	 * Internal class (Observer) to handle booking details	 
	 */
	class MindbodyBookingDetailsServiceHandler implements Observer {

		@Override
		public void update(Observable observable, Object data) {			
			setChanged();
			notifyObservers(data);
			clearChanged();
			// All observers of this service are removed after the first relayed result, so each
			// registration covers one fetch, whichever of the two methods started it.
			deleteObservers();

		}
	}

}
