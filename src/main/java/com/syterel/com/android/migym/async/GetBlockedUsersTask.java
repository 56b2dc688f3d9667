/*
 * The constructor builds the URL, with the device id URL-encoded as the query value.
 * doInBackground sends the GET and keeps the body, and onPostExecute passes the status and body to
 * the callback on the main thread.
 */
package com.syterel.com.android.migym.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.crashlytics.android.Crashlytics;

import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the chain's MiGym services which FitFriends users this member blocked: GET
 * MIND_BODY_API + cloud directory + "/fitfriends/blockedUsers?deviceId=..". The answer is a JSON
 * array of user ids, e.g. [12,34]. The callback gets the HTTP status and the body; 0 and "" when no
 * answer came.
 */
public class GetBlockedUsersTask extends AsyncTask<Void, Void, Integer> {

    private static final String BLOCKED_USERS_API = "%1$s/fitfriends/blockedUsers?deviceId=";

    public interface BlockedUsersServerCallback {
        void onResponse(int statusCode, String response);
    }

    private String url;
    private BlockedUsersServerCallback callback;
    private String response = "";

    public GetBlockedUsersTask(Context context, BlockedUsersServerCallback callback) {
        this.callback = callback;
        try {
            // The cloud directory takes the place of %1$s, and the encoded device id is appended
            // after deviceId=. If building the URL fails, the exception is only logged and url
            // stays null. The request in doInBackground then throws, and the callback gets 0.
            this.url = String.format(GymConstants.MIND_BODY_API + BLOCKED_USERS_API, GymConfig.getInstance().getCloud_db_directory())
                    + URLEncoder.encode(Utilities.getDeviceId(context), GymConstants.UTF_ENCODE);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "GetBlockedUsersTask", e.getMessage());
        }
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            HttpGet get = new HttpGet(url);
            get.setHeader("Accept", "application/json");
            HttpResponse httpResponse = new DefaultHttpClient().execute(get);
            if (httpResponse.getEntity() != null) {
                response = EntityUtils.toString(httpResponse.getEntity());
            }
            // Any status, error codes included, is returned together with whatever body came; only
            // an exception gives 0.
            return httpResponse.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "GetBlockedUsersTask", e.getMessage());
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        // The callback is called without a null check, so one must always be given.
        callback.onResponse(statusCode, response);
    }
}
