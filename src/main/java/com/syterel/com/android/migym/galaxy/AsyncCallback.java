package com.syterel.com.android.migym.galaxy;

/**
 * Result of one fitness-API call, delivered on the UI thread. onCompletion gets the parsed
 * content of an HTTP 200 answer; onError gets the HTTP status, or NETWORK_ERROR (1) when the
 * server could not be reached, together with a String describing the failure.
 */
public interface AsyncCallback {

    int NETWORK_ERROR = 1;

    void onCompletion(Object result);

    void onError(Integer statusCode, Object detail);
}
