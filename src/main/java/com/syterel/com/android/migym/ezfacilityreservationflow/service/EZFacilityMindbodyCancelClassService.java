/*
 * Cancels a class booking through a DAO and passes the DAO's CancelDetails result on to observers
 * of this service. The constructor empties the DAO's observer list and adds the inner handler, so
 * update is the path by which cancel results reach callers. Callers register on this service
 * before calling cancelClass.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyCancelClassDAO;
import com.syterel.com.android.migym.ezfacilityreservationflow.info.CancelDetails;

import java.util.Observable;
import java.util.Observer;

public class EZFacilityMindbodyCancelClassService extends Observable{
	
	private EZFacilityMindbodyCancelClassDAO bookClassDAO;

	private MindbodyCancelClassServiceHandler cancelClassServiceHandler = new MindbodyCancelClassServiceHandler();

	public EZFacilityMindbodyCancelClassService(Context context) {
		
		bookClassDAO = new EZFacilityMindbodyCancelClassDAO(context);		
		//observer logic
		if(bookClassDAO.countObservers()>0){
			bookClassDAO.deleteObservers();
		}
		bookClassDAO.addObserver(cancelClassServiceHandler);
	}

	public void cancelClass(String cmsUserName, String cmsUserPassword,
			String cmsEventId) {
		bookClassDAO.cancelClass(cmsUserName, cmsUserPassword, cmsEventId);
	}

	/**
	 * Observer for cancel class
	 *
	 */
	class MindbodyCancelClassServiceHandler implements Observer
	{
		@Override
		public void update(Observable observable, Object data) {
			// A non-null result of any other type throws ClassCastException here, and observers
			// are not notified.
			CancelDetails cancelDetailsObj = (CancelDetails) data;
			setChanged();
			notifyObservers(cancelDetailsObj);
			clearChanged();
		}
	}

}
