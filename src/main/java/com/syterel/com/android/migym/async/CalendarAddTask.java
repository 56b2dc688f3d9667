/*
 * Collects form fields through AddParam before the task runs, then posts them once in the
 * background and logs the status code. Nothing is passed back to the caller.
 */
package com.syterel.com.android.migym.async;

import android.os.AsyncTask;
import android.util.Log;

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
 * Logs a class the member added to the calendar: POSTs the params, form-encoded, to the URL (the
 * chain's addToCalendar log). The answer is only logged.
 */
public class CalendarAddTask extends AsyncTask<Void, Void, Integer> {

    private String url;
    private ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

    public CalendarAddTask(String url) {
        this.url = url;
    }

    /**
     * Fields are sent in the order they were added, and a repeated name is sent twice. All fields
     * must be added before execute, because the list is read on the background thread.
     */
    public void AddParam(String name, String value) {
        params.add(new BasicNameValuePair(name, value));
    }

    @Override
    protected Integer doInBackground(Void... voids) {
        try {
            HttpPost post = new HttpPost(url);
            post.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            HttpResponse response = new DefaultHttpClient().execute(post);
            if (response.getEntity() != null) {
                // The body is read to its end and dropped, which releases the connection.
                EntityUtils.consume(response.getEntity());
            }
            return response.getStatusLine().getStatusCode();
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "CalendarAddTask", e.getMessage());
            // 0 means no answer came, and the log line shows it as such.
            return 0;
        }
    }

    @Override
    protected void onPostExecute(Integer statusCode) {
        Log.d("CalendarAddTask", "addToCalendar log answered " + statusCode);
    }
}
