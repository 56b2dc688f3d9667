package com.syterel.com.android.migym.galaxy.proxy;

import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.galaxy.AsyncCallback;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * Base of the fitness-API proxies: the brand's base address and the request runner.
 *
 * The addresses are settings, like the service addresses in GymConstants: templates in which
 * "{brand}" is replaced with the chain's brand name (chain feature netpulse_brand_name). The QA
 * ones are used while GymConstants.isQA is set.
 *
 * All requests share one cookie store, so the session the server opens at login goes with every
 * later call (join/leave a challenge and the goal calls name no exerciser in their paths).
 */
public class GalaxyProxy {

    private static final String TAG = GalaxyProxy.class.getSimpleName();

    public static final String BRAND_PARAM = "{brand}";

    public static String BASE_URL_PRODUCTION = "https://" + BRAND_PARAM + ".fitness-api.example";
    public static String BASE_URL_QA = "https://" + BRAND_PARAM + ".qa.fitness-api.example";
    /**
     * The club list of the QA server is shared by every brand, which is why getClubs adds the
     * brand to the query when this address is the one in use.
     */
    public static String CLUB_BASE_URL_PRODUCTION = "https://" + BRAND_PARAM + ".fitness-api.example";
    public static String CLUB_BASE_URL_QA = "https://qa.fitness-api.example";

    private static final int TIMEOUT_MILLIS = 60 * 1000;

    private static final BasicCookieStore COOKIES = new BasicCookieStore();

    protected static String getBaseUrl(String brand) {
        String template = GymConstants.isQA ? BASE_URL_QA : BASE_URL_PRODUCTION;
        return template.replace(BRAND_PARAM, brand);
    }

    protected static String getBaseUrlForClub(String brand) {
        String template = GymConstants.isQA ? CLUB_BASE_URL_QA : CLUB_BASE_URL_PRODUCTION;
        return template.replace(BRAND_PARAM, brand);
    }

    /**
     * Drops the session cookies, e.g. when the member logs out.
     */
    public static void clearSession() {
        COOKIES.clear();
    }

    /**
     * Runs the request and returns a map with the HTTP status under "httpStatus" and the body
     * text under "content". When the server cannot be reached, the status is
     * AsyncCallback.NETWORK_ERROR and "content" holds the reason. Never returns null.
     */
    protected static Map<String, Object> executeRequest(HttpUriRequest request) {
        Map<String, Object> data = new HashMap<String, Object>();
        DefaultHttpClient client = newClient();
        try {
            HttpResponse response = client.execute(request);
            data.put("httpStatus", Integer.valueOf(response.getStatusLine().getStatusCode()));
            HttpEntity entity = response.getEntity();
            data.put("content", entity != null ? EntityUtils.toString(entity, "UTF-8") : "");
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + request.getURI(), e);
            data.put("httpStatus", Integer.valueOf(AsyncCallback.NETWORK_ERROR));
            data.put("content", String.valueOf(e.getMessage()));
        } finally {
            client.getConnectionManager().shutdown();
        }
        return data;
    }

    /**
     * Runs the request and returns the body bytes of a 200 answer, or null for any other status
     * or when the server cannot be reached.
     */
    protected static byte[] executeRequestForBytes(HttpUriRequest request) {
        DefaultHttpClient client = newClient();
        try {
            HttpResponse response = client.execute(request);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK && entity != null) {
                return EntityUtils.toByteArray(entity);
            }
            return null;
        } catch (IOException e) {
            Log.e(TAG, "Request failed: " + request.getURI(), e);
            return null;
        } finally {
            client.getConnectionManager().shutdown();
        }
    }

    private static DefaultHttpClient newClient() {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MILLIS);
        HttpConnectionParams.setSoTimeout(params, TIMEOUT_MILLIS);
        DefaultHttpClient client = new DefaultHttpClient(params);
        client.setCookieStore(COOKIES);
        return client;
    }
}
