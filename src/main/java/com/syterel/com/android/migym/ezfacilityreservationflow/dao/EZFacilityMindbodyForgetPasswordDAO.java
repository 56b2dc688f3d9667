/*
 * Requests the forgot-password information for the configured gym with a GET, and passes the raw
 * reply to this DAO's observers once it parses as JSON. The URL pattern is filled with the cloud
 * directory and GYM_ID. The shared handler notifies and then removes every observer, so each
 * caller must register again before the next request.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyForgetPasswordDAO extends Observable {

   private Context context;
   private MindbodyNetworkService mindbodyNetworkService;
   private MindbodyForgetPasswordDAOHandler forgetPasswordDAOHandler;

   public EZFacilityMindbodyForgetPasswordDAO(Context context) {

      this.context = context;
      forgetPasswordDAOHandler = new MindbodyForgetPasswordDAOHandler();
   }

   public void getForgetPasswordDetails() {
      try {
         mindbodyNetworkService = new MindbodyNetworkService(String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODY_FORGET_PWD_API,
                                                                           GymConfig.getInstance().getCloud_db_directory(), GymConstants.GYM_ID
         ), context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(forgetPasswordDAOHandler);
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.GET);
      } catch (Exception e) {
         Log.d("MindbodyBookingDetailsDAO getBookingDetails Exception", "" + e);
      }
   }

   class MindbodyForgetPasswordDAOHandler implements Observer {
      @Override
      public void update(Observable observable, Object data) {
         try {
            JSONObject response = new JSONObject(data.toString());
            Log.d("Booking Details Response", response.toString());
            setChanged();
            // Forwards the original data object, not the parsed JSONObject; parsing only checks
            // that the reply is JSON.
            notifyObservers(data);
            clearChanged();
            deleteObservers();
         } catch (JSONException e) {
            Log.d("Booking Details Error", e.toString());
         }
      }
   }
}
