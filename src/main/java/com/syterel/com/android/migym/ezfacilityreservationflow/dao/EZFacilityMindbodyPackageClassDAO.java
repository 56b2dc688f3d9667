/*
 * Books a class with a chosen package item through a POST and forwards the server's reply
 * unparsed. bookClass adds the package name as cms_item_id to the members URL, starts a new
 * MindbodyNetworkService and attaches the shared handler. Observers of this DAO receive either the
 * reply as a JSONObject or, when the reply is not JSON, the JSONException itself. They stay
 * registered for later requests.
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

public class EZFacilityMindbodyPackageClassDAO extends Observable {

   private Context context;
   private MindbodyNetworkService mindbodyNetworkService;
   private EZFacilityMindbodyPackageClassDAO.MindbodyBookClassDAOPackageHandler bookClassDAOHandler;

   public EZFacilityMindbodyPackageClassDAO(Context context) {

      this.context = context;
      bookClassDAOHandler = new EZFacilityMindbodyPackageClassDAO.MindbodyBookClassDAOPackageHandler();
   }

   private static String encodeQueryValue(String value) throws UnsupportedEncodingException {
      return value == null ? null : URLEncoder.encode(value, "UTF-8");
   }

   public void bookClass(
       String cmsUserName, String cmsUserPassword, String cmsEventId, String packageName
   ) {

      try {
         String chain = GymConfig.getInstance().getCloud_db_directory();
         String
             URL =
             String.format(GymConstants.MIND_BODY_API + GymConstants.MIND_BODYBOKKING_DETAILS_API,
                           chain
             ) + cmsEventId + "/members/?cms_username=" + encodeQueryValue(cmsUserName) + "&cms_password="
                 + encodeQueryValue(cmsUserPassword) + "&cms_item_id=" + encodeQueryValue(packageName);
         mindbodyNetworkService = new MindbodyNetworkService(URL, context);
         if(mindbodyNetworkService.countObservers() > 0) {
            mindbodyNetworkService.deleteObservers();
         }
         mindbodyNetworkService.addObserver(this.bookClassDAOHandler);
         mindbodyNetworkService.Execute(MindbodyNetworkService.RequestMethod.POST);
      } catch (Exception e) {
         Log.d("BookClass Exception", "" + e);
      }
   }

   class MindbodyBookClassDAOPackageHandler implements Observer {
      @Override
      public void update(Observable observable, Object data) {
         try {
            JSONObject response = new JSONObject(data.toString());
            Log.d("Book Class Response", response.toString());
            setChanged();
            // Observers receive the parsed JSONObject and must read any status fields from it
            // themselves.
            notifyObservers(response);
            clearChanged();
         } catch (JSONException e) {
            Log.d("Book Class Error", e.toString());
            setChanged();
            // The exception object itself is the notification argument, so observers need an
            // instanceof check to tell failure from success.
            notifyObservers(e);
            clearChanged();
         }
      }
   }
}
