/*
 * Builds purchase and travel-pass URLs from format templates and encoded query values, queues them
 * as Volley StringRequests on this instance's RequestQueue, and turns each string answer into a
 * Gym array or a MiGymPurchaseReceipt. The public methods only build the URL; requestLocations and
 * requestReceipt own the request and send success, parse failures (wrapped in ParseError) and
 * transport errors to the one callback. Those callbacks come later, when Volley delivers the
 * answer, after the public method has returned. A failure while building the URL is reported at
 * once, from inside the public method, through the same callback.
 */
package com.syterel.com.android.migym.service;

import android.content.Context;
import android.util.Log;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.MiGymPurchaseReceipt;
import com.syterel.com.android.migym.Data.Info.PurchaseState;
import com.syterel.com.android.migym.Data.Info.PurchaseType;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Purchase calls of the chain's MiGym services (GymConstants.MIND_BODY_API + cloud directory),
 * made with Volley: the locations where a travel pass can be bought, the start of a purchase and
 * the state of a purchase.
 * The state is always the one the server reports; nothing is decided here.
 */
public class PurchaseService {

    /**
     * %1$s is the cloud directory, placed after GymConstants.MIND_BODY_API; the trailing "?" lets
     * callers append the query by plain concatenation.
     */
    private static final String LOCATIONS_API = "%1$s/travelpass/locations?";
    /**
     * %2$s is the PurchaseType name in lower case; the template ends in "gymResultId=" so the
     * encoded id is appended right after it.
     */
    private static final String PURCHASE_START_API = "%1$s/purchases/%2$s?gymResultId=";
    /**
     * %3$s is the transaction id, which is URL-encoded before it is formatted into the path.
     */
    private static final String PURCHASE_STATE_API = "%1$s/purchases/%2$s/%3$s?gymResultId=";

    /**
     * Created once per service from the constructor's context; every request of this instance is
     * added to it and runs asynchronously.
     */
    private RequestQueue requestQueue;
    private String cloudDirectory;

    public PurchaseService(Context context, String cloudDirectory) {
        this.requestQueue = Volley.newRequestQueue(context);
        this.cloudDirectory = cloudDirectory;
    }

    public interface LocationsResponse {
        /**
         * locations is null when the request failed; error then says why.
         */
        void onReceivedLocations(Gym[] locations, VolleyError error);
    }

    public interface PurchaseStateResponse {
        void onReceivedState(MiGymPurchaseReceipt receipt);

        /**
         * error.networkResponse is null when no answer came; a 404 means the server does not know
         * the transaction.
         */
        void onError(VolleyError error);
    }

    /**
     * GET .../travelpass/locations?latitude=..&longitude=..
     */
    public void getLocationsByProximity(LocationsResponse callback, LatLng location) {
        // The coordinates are doubles concatenated without encoding. For example, directory "x"
        // and (51.5, -0.12) give MIND_BODY_API +
        // "x/travelpass/locations?latitude=51.5&longitude=-0.12".
        String url = String.format(GymConstants.MIND_BODY_API + LOCATIONS_API, cloudDirectory)
                + "latitude=" + location.latitude + "&longitude=" + location.longitude;
        requestLocations(url, callback);
    }

    /**
     * GET .../travelpass/locations?search=..
     */
    public void getLocationsBySearch(LocationsResponse callback, String searchText) {
        try {
            // URLEncoder turns a space into "+" and "&" into "%26", so "a b&c" is sent as
            // search=a+b%26c and cannot add a query parameter.
            String url = String.format(GymConstants.MIND_BODY_API + LOCATIONS_API, cloudDirectory)
                    + "search=" + URLEncoder.encode(searchText, GymConstants.UTF_ENCODE);
            requestLocations(url, callback);
        } catch (Exception e) {
            // Covers an encoding failure or a null searchText: the callback runs synchronously
            // with null locations, as it would for a failed request.
            callback.onReceivedLocations(null, new VolleyError(e));
        }
    }

    /**
     * POST .../purchases/<type>?gymResultId=..&email=..
     * Starts a purchase; the answer is the new transaction, {"transactionId":"..","state":".."}.
     */
    public void startMiGymPurchase(PurchaseType type, String gymResultId, String email,
                                   PurchaseStateResponse callback) {
        try {
            // Locale.ENGLISH keeps the lower-casing independent of the device locale, so the path
            // segment does not change on, for example, a Turkish device.
            String url = String.format(GymConstants.MIND_BODY_API + PURCHASE_START_API, cloudDirectory,
                    type.name().toLowerCase(Locale.ENGLISH))
                    + URLEncoder.encode(gymResultId, GymConstants.UTF_ENCODE)
                    + "&email=" + URLEncoder.encode(email, GymConstants.UTF_ENCODE);
            // A POST with no body: every parameter travels in the query string.
            requestReceipt(Request.Method.POST, url, callback);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "PurchaseService startMiGymPurchase", e.getMessage());
            // The error is logged first and then reported synchronously, so the caller gets
            // exactly one onError and no request is queued.
            callback.onError(new VolleyError(e));
        }
    }

    /**
     * GET .../purchases/<type>/<transactionId>?gymResultId=..
     * The answer is {"transactionId":"..","state":"<PurchaseState name>"}.
     */
    public void getPurchaseStateForMiGymPurchase(PurchaseType type, String transactionId, String gymResultId,
                                                 final PurchaseStateResponse callback) {
        try {
            String url = String.format(GymConstants.MIND_BODY_API + PURCHASE_STATE_API, cloudDirectory,
                    type.name().toLowerCase(Locale.ENGLISH), URLEncoder.encode(transactionId, GymConstants.UTF_ENCODE))
                    + URLEncoder.encode(gymResultId, GymConstants.UTF_ENCODE);
            requestReceipt(Request.Method.GET, url, callback);
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "PurchaseService getPurchaseStateForMiGymPurchase", e.getMessage());
            callback.onError(new VolleyError(e));
        }
    }

    /**
     * Shared by startMiGymPurchase and getPurchaseStateForMiGymPurchase, because both answers have
     * the same shape.
     */
    private void requestReceipt(int method, String url, final PurchaseStateResponse callback) {
        StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    MiGymPurchaseReceipt receipt = new MiGymPurchaseReceipt();
                    // getString throws JSONException when the key is missing, so onReceivedState
                    // only ever gets a receipt with both fields set.
                    receipt.setTransactionId(json.getString("transactionId"));
                    // valueOf must match a constant name exactly, including case; any other text
                    // throws IllegalArgumentException.
                    receipt.setState(PurchaseState.valueOf(json.getString("state")));
                    callback.onReceivedState(receipt);
                } catch (JSONException e) {
                    callback.onError(new ParseError(e));
                } catch (IllegalArgumentException e) {
                    // A state this app does not know
                    callback.onError(new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors pass through unchanged, so the caller can still read
                // error.networkResponse.
                callback.onError(error);
            }
        });
        requestQueue.add(request);
    }

    /**
     * For each request the callback gets either a Gym array with a null error or null with the
     * error.
     */
    private void requestLocations(String url, final LocationsResponse callback) {
        StringRequest request = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // An empty "gyms" array yields an empty Gym array, not null.
                    callback.onReceivedLocations(parseLocations(response), null);
                } catch (JSONException e) {
                    callback.onReceivedLocations(null, new ParseError(e));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onReceivedLocations(null, error);
            }
        });
        requestQueue.add(request);
    }

    /**
     * {"gyms":[{"name","address","city","state","resultId","latitude","longitude",
     * "chain":{"chainName"},"chainId"?}]}, the gym search shape.
     */
    private Gym[] parseLocations(String response) throws JSONException {
        // A missing "gyms" key throws here, and so does a single entry that lacks a required
        // field. The whole answer then becomes a ParseError, with no partial list.
        JSONArray jsonGyms = new JSONObject(response).getJSONArray("gyms");
        Gym[] gyms = new Gym[jsonGyms.length()];
        for (int i = 0; i < jsonGyms.length(); i++) {
            JSONObject jsonGym = jsonGyms.getJSONObject(i);
            Gym gym = new Gym();
            gym.setName(jsonGym.getString("name"));
            gym.setAddress(jsonGym.getString("address"));
            gym.setCity(jsonGym.getString("city"));
            gym.setState(jsonGym.getString("state"));
            gym.setGymResultId(jsonGym.getString("resultId"));
            // On Android, getString also accepts JSON numbers, so numeric coordinates arrive as
            // their text.
            gym.setLatitude(jsonGym.getString("latitude"));
            gym.setLongitude(jsonGym.getString("longitude"));
            // "chain" must be an object holding chainName. "chainId" below is the only optional
            // field; when it is absent, the Gym keeps whatever chainId it was created with.
            gym.setChainName(jsonGym.getJSONObject("chain").getString("chainName"));
            if (jsonGym.has("chainId"))
                gym.setChainId(jsonGym.getString("chainId"));
            gyms[i] = gym;
        }
        return gyms;
    }
}
