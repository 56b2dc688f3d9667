/*
 * Books a class under a named package through a DAO and turns the DAO's result into a JSONObject
 * for this service's observers. The constructor clears the DAO's observers and attaches the inner
 * handler. The handler parses the result text and notifies with the parsed object, or with an
 * empty one when parsing fails.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.ezfacilityreservationflow.dao.EZFacilityMindbodyPackageClassDAO;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyPackageClassService extends Observable{
	
	private EZFacilityMindbodyPackageClassDAO bookClassDAO;

	private MindbodyBookClassPackageServiceHandler bookClassServiceHandler = new MindbodyBookClassPackageServiceHandler();
	
	public EZFacilityMindbodyPackageClassService(Context context) {
		
		bookClassDAO = new EZFacilityMindbodyPackageClassDAO(context);		
		//observer logic
		if(bookClassDAO.countObservers()>0){
			bookClassDAO.deleteObservers();
		}
		bookClassDAO.addObserver(bookClassServiceHandler);
	}
	
	public void bookClass(String cmsUserName, String cmsUserPassword,
			String cmsEventId, String packageName) {		
		
		bookClassDAO.bookClass(cmsUserName, cmsUserPassword, cmsEventId, packageName);
	}
	
	
	class MindbodyBookClassPackageServiceHandler implements Observer
	
	{
		@Override
		public void update(Observable observable, Object data) {						
			
			try {
				// The result is parsed from its toString form, so a String such as {"a":1} yields
				// an object with key a; text that is not a JSON object goes to the catch below.
				JSONObject jObject = new JSONObject(data.toString());				
				Log.d("Book Class Response", jObject.toString());
				
				setChanged();
				// Observers receive a JSONObject, not the raw String the DAO published.
				notifyObservers(jObject);
				clearChanged();								
				
				
			} catch (JSONException e) {
				// For invalid JSON the error is logged, and observers receive an empty JSONObject.
				Log.d("Book Class Error", e.toString());
				setChanged();
				notifyObservers(new JSONObject());
				clearChanged();
			}
		}
	}
	

}
