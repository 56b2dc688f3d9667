/*
 * The constructor fixes the URL and the three form fields on the calling thread. doInBackground
 * posts them and keeps the body in a field, and onPostExecute hands the status and body to the
 * callback on the main thread. The fields are read once, at construction, so a gym selected after
 * that is not sent.
 */
package com.syterel.com.android.migym.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * Registers a membership barcode with the chain's MiGym services: POST
 * barcodeApi + cloud directory + "/registerUser" with barcode, deviceId and gymResultId. The
 * callback (may be null) gets the HTTP status, 200 = registered, 409 = the barcode is already
 * registered, and the body; 0 and "" when no answer came.
 */
public class BarcodeRegisterTask extends AsyncTask<Void, Void, Integer> {

    public interface BarcodeServerCallback {
        void onResponse(int httpCode, String response);
    }

    private String url;
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
    private BarcodeServerCallback callback;
    private String response = "";

    public BarcodeRegisterTask(Context context, String barcode, BarcodeServerCallback callback) {
        this.callback = callback;
        // The three parts are joined by plain concatenation, so any slash between them must come
        // from the constants or the directory value.
        this.url = GymConstants.barcodeApi + GymConfig.getInstance().getCloud_db_directory() + GymConstants.registerUser;
        params.add(new BasicNameValuePair("barcode", barcode));
        params.add(new BasicNameValuePair("deviceId", Utilities.getDeviceId(context)));
        Gym selectedGym = GymManager.getInstance(context).getSelectedGym();
        // With no selected gym the gymResultId field is still sent, as an empty string.
        params.add(new BasicNameValuePair("gymResultId", selectedGym != null ? selectedGym.getGymResultId() : ""));
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            HttpPost post = new HttpPost(url);
            post.setHeader("Accept", "application/json");
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse httpResponse = new DefaultHttpClient().execute(post);
            // A response without an entity leaves the body at its initial empty string.
            if (httpResponse.getEntity() != null) {
                response = EntityUtils.toString(httpResponse.getEntity());
            }
            // Any status counts as an answer here, 409 and server errors included; only an
            // exception gives 0.
            return httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "BarcodeRegisterTask", e.getMessage());
            // 0 is never a real HTTP status, so the callback can tell a request that failed from
            // one that was answered.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer httpCode) {
        // This runs on the main thread after doInBackground, so the callback may touch views.
        if (callback != null) {
            callback.onResponse(httpCode, response);
        }
    }
}
