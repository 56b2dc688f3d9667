/*
 * Loads a result list for the configured gym with a GET, in a filtered or an unfiltered form, and
 * passes the raw reply to this DAO's observers. Both public methods fill their URL pattern with
 * the cloud directory and GYM_ID and append URL-encoded credentials. Each then attaches the same
 * handler to a new MindbodyNetworkService. The handler forwards the reply only if it parses as
 * JSON, then removes every observer, so callers must register again before each request.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyResultListDAO extends Observable {

   private Context context;
   private MindbodyNetworkService mindbodyNetworkService;
   private MindbodyBookingDetailsDAOHandler bookingDetailsDAOHandler;

   public EZFacilityMindbodyResultListDAO(Context context) {

      this.context = context;
      bookingDetailsDAOHandler = new MindbodyBookingDetailsDAOHandler();
   }

   /**
    * Null stays null; other values are UTF-8 form encoded before being placed in the query.
    */
   private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
      return value == null ? null : URLEncoder.encode(value, "UTF-8");
   }

   /**
    * Uses the result-list API constant; getBookingDetailsWithoutFilter differs only in using the
    * without-filter constant.
    */
   public void getBookingDetails(String username, String password) {
      try {
         mindbodyNetworkService = new MindbodyNetworkService(String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODY_RESULT_LIST_API,
                                                                           GymConfig.getInstance().getCloud_db_directory(), GymConstants.GYM_ID
         ) + "?cms_username=" + encodeQueryValue(username) + "&cms_password=" + encodeQueryValue(password), context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(bookingDetailsDAOHandler);
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.GET);
      } catch (Exception e) {
         Log.d("MindbodyBookingDetailsDAO getBookingDetails Exception", "" + e);
      }
   }

   /**
    * Same request flow and handler as getBookingDetails, so the notification itself does not show
    * which of the two lists arrived.
    */
   public void getBookingDetailsWithoutFilter(String username, String password) {
      try {
         mindbodyNetworkService = new MindbodyNetworkService(String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODY_RESULT_LISTWITHOUTFILTER_API,
                                                                           GymConfig.getInstance().getCloud_db_directory(), GymConstants.GYM_ID
         ) + "?cms_username=" + encodeQueryValue(username) + "&cms_password=" + encodeQueryValue(password), context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(bookingDetailsDAOHandler);
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.GET);
      } catch (Exception e) {
         Log.d("MindbodyBookingDetailsDAO getBookingDetails Exception", "" + e);
      }
   }

   class MindbodyBookingDetailsDAOHandler implements Observer {
      @Override
      public void update(Observable observable, Object data) {
         try {
            JSONObject response = new JSONObject(data.toString());
            Log.d("Booking Details Response", response.toString());
            setChanged();
            // Forwards the original data object; the JSONObject is built only to confirm the reply
            // is JSON.
            notifyObservers(data);
            clearChanged();
            // All observers are removed after one delivery.
            deleteObservers();
         } catch (JSONException e) {
            Log.d("Booking Details Error", e.toString());
         }
      }
   }
}
