/*
 * Books a class by passing credentials and ids to a DAO and relaying the DAO's result to this
 * service's own observers. The constructor clears the DAO's observers and attaches the inner
 * handler, so each result the DAO publishes arrives in update, is cast to MindbodyBookClass and is
 * re-published. Callers must register with this service before calling bookClass, or they miss the
 * result.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyBookClassDAO;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyBookClassService extends Observable{

	private EZFacilityMindbodyBookClassDAO bookClassDAO;

	private MindbodyBookClassServiceHandler bookClassServiceHandler = new MindbodyBookClassServiceHandler();

	public EZFacilityMindbodyBookClassService(Context context) {
		bookClassDAO = new EZFacilityMindbodyBookClassDAO(context);		
		//observer logic
		if(bookClassDAO.countObservers()>0){
			bookClassDAO.deleteObservers();
		}
		bookClassDAO.addObserver(bookClassServiceHandler);
	}

	public void bookClass(String cmsUserName, String cmsUserPassword,
			String cmsEventId, String cmsUserId) {
		bookClassDAO.bookClass(cmsUserName, cmsUserPassword, cmsEventId, cmsUserId);
	}

	/**
	 * Observer for book class
	 *
	 */
	class MindbodyBookClassServiceHandler implements Observer
	{
		@Override
		public void update(Observable observable, Object data) {
			// A non-null result of any other type throws ClassCastException here, and no observer
			// is notified.
			MindbodyBookClass mindBodyBookClassObj = (MindbodyBookClass) data;
			setChanged();
			notifyObservers(mindBodyBookClassObj);
			clearChanged();
		}
	}

}
