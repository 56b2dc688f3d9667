/*
 * Fetches the details of one Mindbody class with a GET request and hands a parsed
 * MindbodyBookingDetails to this DAO's observers. getBookingDetails builds the URL from the cloud
 * directory, the class id and URL-encoded credentials, starts a fresh MindbodyNetworkService and
 * attaches the shared handler. The handler parses the reply through parseResponse, notifies, then
 * removes every observer, so each caller receives one result and must add itself again before the
 * next request. parseResponse accepts three reply shapes: full class details, a reply carrying
 * only Message, or a status code and message pair.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyBookingDetailsDAO extends Observable {

   private Context context;
   private MindbodyNetworkService mindbodyNetworkService;
   private MindbodyBookingDetailsDAOHandler bookingDetailsDAOHandler;
   /**
    * JSON keys of the class-details reply; MESSAGE is capitalised and is a separate key from
    * status_message.
    */
   private String
       GYM_RESULT_ID =  "gym_result_id", CLASS_NAME =  "class_name", CLIENT_ID =  "client_id",
       CMS_EVENT_ID =  "cms_event_id", CURRENT_WAITLIST =  "current_waitlist",
       END_DATE =  "end_date", GYM_NAME =  "gym_name", INSTRUCTOR =  "instructor",
       MAX_CAPACITY =  "max_capacity", START_DATE =  "start_date",
       CURRENT_CAPACITY =  "current_capacity", STATUS_MESSAGE =  "status_message",
       STATUS_CODE =  "status_code", WAITLIST_ENABLED =  "waitlist_enabled",
       BOOKING_STATUS =  "booking_status", BOOK_UNTIL_DATE =  "book_until_date",
       CANCEL_UNTIL_DATE =  "cancel_until_date", MESSAGE =  "Message",
       DESCRIPTION =  "description";

   public EZFacilityMindbodyBookingDetailsDAO(Context context) {

      this.context = context;
      bookingDetailsDAOHandler = new MindbodyBookingDetailsDAOHandler();
   }

   /**
    * Null stays null and is concatenated as the text null; other values are form encoded, so
    * characters such as & or = in a password stay inside their own parameter.
    */
   private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
      return value == null ? null : URLEncoder.encode(value, "UTF-8");
   }

   public void getBookingDetails(String classId, String mindBodyUserName, String mindBodyPassword) {
      try {
         // Unlike the booking calls, the class id follows the pattern directly, with no members
         // path.
         mindbodyNetworkService = new MindbodyNetworkService(String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODYBOKKING_DETAILS_API,
                                                                           GymConfig.getInstance().getCloud_db_directory()
         ) + classId + "?cms_username=" + encodeQueryValue(mindBodyUserName) + "&cms_password=" + encodeQueryValue(mindBodyPassword), context);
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
    * The presence of class_name selects the full-details branch, where every listed key must
    * exist; a missing one throws.
    */
   private MindbodyBookingDetails parseResponse(JSONObject response) {
      MindbodyBookingDetails mindbodyBookingDetails = new MindbodyBookingDetails();
      try {
         if (response.has(CLASS_NAME)) {
            mindbodyBookingDetails.className = response.getString(CLASS_NAME);
            mindbodyBookingDetails.client_id = response.getString(CLIENT_ID);
            mindbodyBookingDetails.cmsEventId = response.getString(CMS_EVENT_ID);
            mindbodyBookingDetails.currentWaitlist = response.getString(CURRENT_WAITLIST);
            mindbodyBookingDetails.endDate = response.getString(END_DATE);
            mindbodyBookingDetails.gymName = response.getString(GYM_NAME);
            mindbodyBookingDetails.gymResultId = response.getString(GYM_RESULT_ID);
            mindbodyBookingDetails.instructor = response.getString(INSTRUCTOR);
            mindbodyBookingDetails.maxCapacity = response.getString(MAX_CAPACITY);
            mindbodyBookingDetails.startDate = response.getString(START_DATE);
            mindbodyBookingDetails.currentCapacity = response.getString(CURRENT_CAPACITY);

            // waitlistEnabled is always set to true here; the server's own value is kept
            // separately as the raw string waitlist_enabled.
            mindbodyBookingDetails.waitlistEnabled = true;

            mindbodyBookingDetails.waitlist_enabled = response.getString(WAITLIST_ENABLED);
            mindbodyBookingDetails.booking_status = response.getString(BOOKING_STATUS);
            mindbodyBookingDetails.book_until_date = response.getString(BOOK_UNTIL_DATE);
            mindbodyBookingDetails.cancel_until_date = response.getString(CANCEL_UNTIL_DATE);
            mindbodyBookingDetails.description =  response.getString(DESCRIPTION);
            // bookable and isBooked are optional and keep their defaults when absent.
            if(response.has("bookable")){
               mindbodyBookingDetails.bookable = response.getBoolean("bookable");
            }
            if(response.has("isBooked")){
               mindbodyBookingDetails.isBooked = response.getBoolean("isBooked");
            }
         } else if(response.has(MESSAGE)) {
            mindbodyBookingDetails.statusMessage = response.getString(MESSAGE);
         } else {
            mindbodyBookingDetails.statusMessage = response.getString(STATUS_MESSAGE);
            mindbodyBookingDetails.statusCode = response.getString(STATUS_CODE);
         }

      } catch (JSONException e) {
         e.printStackTrace();
         // On any parse failure the partly filled object is discarded; e.g. a details reply
         // missing description yields an empty MindbodyBookingDetails rather than one with
         // className set.
         mindbodyBookingDetails = new MindbodyBookingDetails();
      }

      return mindbodyBookingDetails;
   }

   /**
    * Non-static inner class, so its notifications go to the enclosing DAO's observers.
    */
   class MindbodyBookingDetailsDAOHandler implements Observer {
      @Override
      public void update(Observable observable, Object data) {
         try {
            JSONObject response = new JSONObject(data.toString());
            Log.d("Booking Details Response", response.toString());
            // Setting the changed flag before parsing does no harm, because parseResponse catches
            // its own JSON errors and always returns an object.
            setChanged();
            MindbodyBookingDetails mindbodyBookingDetails = parseResponse(response);
            notifyObservers(mindbodyBookingDetails);
            clearChanged();
            // Removes all observers after one delivery, so a listener gets at most one result per
            // registration.
            deleteObservers();
         } catch (JSONException e) {
            Log.d("Booking Details Error", e.toString());
         }
      }
   }
}
