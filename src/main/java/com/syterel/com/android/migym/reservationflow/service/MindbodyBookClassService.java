package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Books a class for a Mindbody member. Unlike the EZFacility booking, the member is named by the
 * remote user id from the Mindbody login, not by stored credentials. Observers get a
 * MindbodyBookClass and stay registered across calls.
 */
public class MindbodyBookClassService extends Observable {

	private Context context;
	private MindbodyNetworkService mindbodyNetworkService;
	private MindbodyBookClassServiceHandler bookClassServiceHandler = new MindbodyBookClassServiceHandler();
	private String STATUS_CODE = "status_code", STATUS_MESSAGE = "status_message";

	public MindbodyBookClassService(Context context) {
		this.context = context;
	}

	private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * POST {MIND_BODY_API}{chain}/event/{cmsEventId}/members/?cms_user_id={cmsUserId}
	 */
	public void bookClass(String cmsUserId, String cmsEventId) {
		try {
			String URL = String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODYBOKKING_DETAILS_API,
					GymConfig.getInstance().getCloud_db_directory()) + cmsEventId + "/members/?cms_user_id="
					+ encodeQueryValue(cmsUserId);
			mindbodyNetworkService = new MindbodyNetworkService(URL, context);
			mindbodyNetworkService.addObserver(bookClassServiceHandler);
			mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.POST);
		} catch (Exception e) {
			Log.d("BookClass Exception", "" + e);
		}
	}

	private MindbodyBookClass parseResponse(JSONObject response) {
		MindbodyBookClass bookClass = new MindbodyBookClass();
		try {
			bookClass.statusCode = response.getString(STATUS_CODE).trim();
			bookClass.statusMessage = response.getString(STATUS_MESSAGE);
		} catch (JSONException e) {
			Log.d("Parse JSONException", "" + e);
		}
		return bookClass;
	}

	/**
	 * Observer for book class. A reply that is not JSON (the offline "" included) is only logged.
	 */
	class MindbodyBookClassServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			try {
				JSONObject response = new JSONObject(data.toString());
				Log.d("Book Class Response", response.toString());
				MindbodyBookClass bookClass = parseResponse(response);
				setChanged();
				notifyObservers(bookClass);
				clearChanged();
			} catch (JSONException e) {
				Log.d("Book Class Error", e.toString());
			}
		}
	}

}
