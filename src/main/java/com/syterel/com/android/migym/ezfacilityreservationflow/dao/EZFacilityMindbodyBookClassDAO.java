/*
 * Sends Mindbody requests to book a class event (POST) or cancel it (DELETE), and turns the JSON
 * reply into a MindbodyBookClass that is pushed to this DAO's own observers. bookClass and
 * cancelClass each build a URL from the configured cloud directory, the event id and URL-encoded
 * credentials. Each then creates a new MindbodyNetworkService and attaches the one shared handler.
 * When the service reports back, the handler parses the text, calls pareseResponse and notifies
 * observers, so callers must register with addObserver before starting a request. Failures are
 * only logged, and a request that throws before Execute produces no notification.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.dao;

import android.content.Context;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookClass;
import com.syterel.com.android.migym.reservationflow.info.MindbodyPurchaseItems;
import com.syterel.com.android.migym.reservationflow.service.MindbodyNetworkService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EZFacilityMindbodyBookClassDAO extends Observable {

   private Context context;
   private MindbodyNetworkService mindbodyNetworkService;
   private EZFacilityMindbodyBookClassDAO.MindbodyBookClassDAOHandler bookClassDAOHandler;
   /**
    * JSON keys read by pareseResponse from the booking reply; purchase_items is read only when the
    * status code is neither not-found nor internal-server-error.
    */
   private String
       STATUS_CODE = "status_code", STATUS_MESSAGE = "status_message", PURCHASE_ITEM =
       "purchase_items", ITEM_ID = "item_id", ITEM_COUNT = "item_count", PRICE = "price",
       ITEM_NAME = "item_name";

   /**
    * The handler is created once here and reused for every request, so each new network service
    * reports to the same parser.
    */
   public EZFacilityMindbodyBookClassDAO(Context context) {

      this.context = context;
      bookClassDAOHandler = new EZFacilityMindbodyBookClassDAO.MindbodyBookClassDAOHandler();
   }

   /**
    * Returns null for null input, which string concatenation then writes into the query as the
    * text null; otherwise applies form encoding, e.g. "a b&c" becomes "a+b%26c", so the value
    * cannot split the query string.
    */
   private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
      return value == null ? null : URLEncoder.encode(value, "UTF-8");
   }

   public void bookClass(
       String cmsUserName, String cmsUserPassword, String cmsEventId, String cmsUserId
   ) {

      try {
         // The cloud directory fills the combined booking-details pattern; the event id and a
         // members path are appended after it.
         String chain = GymConfig.getInstance().getCloud_db_directory();
         String
             URL =
             String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODYBOKKING_DETAILS_API,
                           chain
             ) + cmsEventId + "/members/?cms_username=" + encodeQueryValue(cmsUserName) + "&cms_password="
                 + encodeQueryValue(cmsUserPassword);
         // The user id is added as an extra query parameter only when the EZFacility constant
         // equals MyVolo; other configurations send just the name and password.
         if(GymConstants.EZFacility.equals("MyVolo")) {
            URL = URL + "&cms_user_id=" + encodeQueryValue(cmsUserId);
         }
         // A new service is made for each request; clearing its observers first leaves the shared
         // handler as the only listener before Execute.
         mindbodyNetworkService = new MindbodyNetworkService(URL, context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(this.bookClassDAOHandler);
         // POST books the class; cancelClass below uses the same URL with DELETE.
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.POST);
      } catch (Exception e) {
         Log.d("BookClass Exception", "" + e);
      }
   }

   /**
    * Same URL as bookClass but without the MyVolo user id, sent with DELETE; the reply goes
    * through the same handler and also arrives as a MindbodyBookClass.
    */
   public void cancelClass(String cmsUserName, String cmsUserPassword, String cmsEventId) {
      try {
         String chain = GymConfig.getInstance().getCloud_db_directory();
         String
             URL =
             String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODYBOKKING_DETAILS_API,
                           chain
             ) + cmsEventId + "/members/?cms_username=" + encodeQueryValue(cmsUserName) + "&cms_password="
                 + encodeQueryValue(cmsUserPassword);
         mindbodyNetworkService = new MindbodyNetworkService(URL, context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(this.bookClassDAOHandler);
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.DELETE);
      } catch (Exception e) {
         Log.d("BookClass Exception", "" + e);
      }
   }

   private MindbodyBookClass pareseResponse(JSONObject response) {
      MindbodyBookClass bookClass = new MindbodyBookClass();
      ArrayList<MindbodyPurchaseItems>
          mindbodyPurchaseItemsList =
          new ArrayList<MindbodyPurchaseItems>();
      try {
         // The status code is trimmed and then compared ignoring case, so surrounding spaces or
         // letter case in the reply do not change which branch runs.
         String statusCode = response.getString(STATUS_CODE).trim();
         bookClass.statusCode = statusCode;
         bookClass.statusMessage = response.getString(STATUS_MESSAGE);
         // For the not-found and internal-server-error codes only the status fields are filled;
         // any other code requires a purchase_items array, and its absence throws.
         if(!GymConstants.MINDBODY_NOT_FOUND.equalsIgnoreCase(statusCode) && !GymConstants.MINDBODY_INTERNAL_SERVER_ERROR
             .equalsIgnoreCase(statusCode)) {
            JSONArray jsonArray = response.getJSONArray(PURCHASE_ITEM);
            for(int i = 0; i < jsonArray.length(); i++) {
               MindbodyPurchaseItems mindbodyPurchaseItems = new MindbodyPurchaseItems();
               JSONObject purchaseItems = jsonArray.getJSONObject(i);
               mindbodyPurchaseItems.price = purchaseItems.getString(PRICE);
               mindbodyPurchaseItems.itemCount = purchaseItems.getString(ITEM_COUNT);
               mindbodyPurchaseItems.itemId = purchaseItems.getString(ITEM_ID);
               mindbodyPurchaseItems.itemName = purchaseItems.getString(ITEM_NAME);
               mindbodyPurchaseItemsList.add(mindbodyPurchaseItems);
            }
            // The list is assigned only after the loop finishes: if the second of two items lacks
            // price, getString throws, the catch logs it, and mindbodyPurchaseItems is left
            // untouched while statusCode and statusMessage keep their values.
            bookClass.mindbodyPurchaseItems = mindbodyPurchaseItemsList;
         }
      } catch (JSONException e) {
         Log.d("Parse JSONException", "" + e);
      }

      return bookClass;
   }

   /**
    * Non-static inner class, so setChanged and notifyObservers act on the enclosing DAO and relay
    * the service's reply to the DAO's observers.
    */
   class MindbodyBookClassDAOHandler implements Observer {
      @Override
      public void update(Observable observable, Object data) {
         try {
            JSONObject response = new JSONObject(data.toString());
            Log.d("Book Class Response", response.toString());
            MindbodyBookClass bookClass = pareseResponse(response);
            // setChanged is required before notifyObservers, or java.util.Observable delivers
            // nothing; observers stay registered afterwards, so one listener receives every later
            // booking or cancel result.
            setChanged();
            notifyObservers(bookClass);
            clearChanged();
         } catch (JSONException e) {
            Log.d("Book Class Error", e.toString());
         }
      }
   }
}
