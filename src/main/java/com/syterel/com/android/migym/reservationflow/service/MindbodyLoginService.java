/*
 * Builds a login URL whose query carries the URL-encoded username, password and gym result id,
 * then posts it through a MindbodyNetworkService created for that call. An inner Observer
 * registered on that service parses the JSON reply into MindbodyUserDeatils and passes it on to
 * this class's own observers. Errors while building or sending the request, and replies that are
 * not JSON, are only logged, so in those cases observers hear nothing.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyUserDeatils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs a member in to Mindbody at one gym. Observers get a MindbodyUserDeatils holding the status
 * and, on success, the favourite gym result id and the remote user id.
 */
public class MindbodyLoginService extends Observable {

	private Context context;
	private MindbodyNetworkService mindbodyNetworkService;
	/**
	 * One handler instance is shared by every network service this class creates, so each reply
	 * reaches the same set of observers.
	 */
	private MindbodyLoginServiceHandler loginServiceHandler = new MindbodyLoginServiceHandler();
	private String STATUS_CODE = "status_code", STATUS_MESSAGE = "status_message",
			FAVORITE_RESULT_ID = "favorite_result_id", REMOTE_USER_ID = "remote_user_id";

	public MindbodyLoginService(Context context) {
		this.context = context;
	}

	/**
	 * Null stays null, and the concatenation below then writes it as the text "null"; otherwise,
	 * e.g., "a b&c" becomes "a+b%26c".
	 */
	private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
		return value == null ? null : URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * POST {MIND_BODY_API}{chain}/login?cms_username=..&cms_password=..&gym_result_id=..
	 */
	public void callMindbodyLoginService(String userName, String password, String gymResultId) {
		try {
			// String.format fills the chain directory into the API template before the query is
			// appended, so the '%' signs in the encoded values never reach the formatter.
			String URL = String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODY_LOGIN_API,
					GymConfig.getInstance().getCloud_db_directory()) + "?cms_username=" + encodeQueryValue(userName)
					+ "&cms_password=" + encodeQueryValue(password) + "&gym_result_id=" + encodeQueryValue(gymResultId);
			mindbodyNetworkService = new MindbodyNetworkService(URL, context);
			mindbodyNetworkService.addObserver(loginServiceHandler);
			mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.POST);
		} catch (Exception e) {
			Log.d("MindbodyLogin Exception", "" + e);
		}
	}

	private MindbodyUserDeatils parseResponse(JSONObject response) {
		MindbodyUserDeatils userDeatils = new MindbodyUserDeatils();
		try {
			// status_code and status_message are required: if either is missing, the JSONException
			// is logged and the partly filled object is still returned and delivered.
			userDeatils.statusCode = response.getString(STATUS_CODE).trim();
			userDeatils.statusMessage = response.getString(STATUS_MESSAGE);
			// Only a successful login carries the ids.
			if (response.has(FAVORITE_RESULT_ID)) {
				userDeatils.favoriteResultId = response.getString(FAVORITE_RESULT_ID);
			}
			if (response.has(REMOTE_USER_ID)) {
				userDeatils.remotUserId = response.getString(REMOTE_USER_ID);
			}
		} catch (JSONException e) {
			Log.d("Parse JSONException", "" + e);
		}
		return userDeatils;
	}

	/**
	 * Observer for login. A reply that is not JSON (the offline "" included) is only logged.
	 */
	class MindbodyLoginServiceHandler implements Observer {
		@Override
		public void update(Observable observable, Object data) {
			try {
				JSONObject response = new JSONObject(data.toString());
				Log.d("Login Response", response.toString());
				MindbodyUserDeatils userDeatils = parseResponse(response);
				// setChanged and clearChanged act on the outer MindbodyLoginService, because this
				// inner class has no Observable methods of its own.
				setChanged();
				notifyObservers(userDeatils);
				clearChanged();
			} catch (JSONException e) {
				Log.d("Login Error", e.toString());
			}
		}
	}

}
