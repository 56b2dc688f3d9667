package com.syterel.com.android.migym.galaxy;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Runs one proxy call off the UI thread and reports its result map to an AsyncCallback. The
 * proxies answer with a map holding "httpStatus" and, for the statuses they handle,
 * "parsedContent"; a 200 goes to onCompletion with the parsed content, anything else to onError
 * with the status and a String detail (the parsed error text, or the raw body).
 */
public abstract class BaseAsyncTask extends AsyncTask<Void, Void, Map<String, Object>> {

    private String asyncName;
    private final AsyncCallback callback;

    public BaseAsyncTask(AsyncCallback callback) {
        this.callback = callback;
    }

    /**
     * The request itself, run on the background thread.
     */
    protected abstract Map<String, Object> request();

    @Override
    protected Map<String, Object> doInBackground(Void... params) {
        return request();
    }

    @Override
    protected void onPostExecute(Map<String, Object> result) {
        Integer status = (Integer) result.get("httpStatus");
        if (status == 200) {
            callback.onCompletion(result.get("parsedContent"));
        } else {
            Object parsed = result.get("parsedContent");
            String detail = parsed instanceof String ? (String) parsed : (String) result.get("content");
            callback.onError(status, detail);
        }
    }

    public void setAsyncName(String asyncName) {
        this.asyncName = asyncName;
    }

    public String getAsyncName() {
        return asyncName;
    }
}
