/*
 * Sends one HTTP request (GET, POST, PUT or DELETE) to a fixed URL on an AsyncTask and passes the
 * response body string to registered Observers. Execute first checks connectivity; when offline it
 * notifies observers at once with an empty string and shows a no-network alert. Each task may show
 * a non-cancellable spinner in onPreExecute, runs the request in doInBackground with two-minute
 * timeouts, then dismisses the spinner and notifies observers on the UI thread. A timeout, 404 or
 * 500 replaces the body with a JSON string carrying status_code and status_message, so observers
 * should check that field. Observers and form parameters must be set before Execute, and only POST
 * sends the parameters.
 */
package com.syterel.com.android.migym.reservationflow.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.service.NetworkService;
import com.syterel.com.migym.memberme.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Observable;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class MindbodyNetworkService extends Observable {

    private Activity activity;
    private String urlString;
    private Context context;
    private ArrayList<NameValuePair> paramsData;
    private int responseCode;
    private String message;
    private String responseData;
    private boolean needToShowProgressdialog = true;
    private ProgressDialog dialog;

    /**
     * The Context must be an Activity, since it is cast to one for the dialog checks, and a
     * different Context type throws ClassCastException here. This constructor keeps the spinner
     * on.
     */
    public MindbodyNetworkService(String url, Context value) {
        paramsData = new ArrayList<>();
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) context;
    }

    /**
     * Same as the two-argument constructor, but the flag decides whether the tasks show and
     * dismiss the progress spinner.
     */
    public MindbodyNetworkService(String url, Context value, boolean displayProgressdialog) {
        paramsData = new ArrayList<>();
        this.urlString = url;
        this.context = value;
        this.activity = (Activity) context;
        this.needToShowProgressdialog = displayProgressdialog;
    }

    public String getResponse() {
        return responseData;
    }

    public String getErrorMessage() {
        return message;
    }

    /**
     * responseCode is only written by PutServerAccess, so after a GET, POST or DELETE it still
     * holds its earlier value, which is 0 on a new instance.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Starts the task for the chosen method and returns at once; the result arrives later through
     * notifyObservers. AsyncTask.execute must be called from the main thread.
     */
    public void Execute(RequestMethod method) throws Exception {
        CheckConnectivity checkConnectivity = new CheckConnectivity();

        if (checkConnectivity.checkNow(context)) {
            switch (method) {

                case GET:
                    GetServerAccess access = new GetServerAccess();
                    access.execute();
                    break;

                case POST:
                    PostServerAccess postAccess = new PostServerAccess();
                    postAccess.execute();
                    break;

                case PUT:
                    PutServerAccess putAccess = new PutServerAccess();
                    putAccess.execute();
                    break;

                case DELETE:
                    DeleteServerAccess deleteSerAcces = new DeleteServerAccess();
                    deleteSerAcces.execute();
                default:
                    break;
            }
        } else {

            // The offline path notifies synchronously, inside this call, so observers added after
            // Execute miss the empty-string notice.
            setChanged();
            notifyObservers("");

            DialogUtils dialogUtils = new DialogUtils(context);
            dialogUtils.createOkAlert(context.getResources().getString(R.string.no_network), "");

        }
    }

    /**
     * Each call appends, so duplicate names are all sent. The list is never cleared, so a second
     * Execute on the same instance resends every earlier parameter, and only the POST task uses
     * the list at all.
     */
    public void AddParam(String name, String value) {
        paramsData.add(new BasicNameValuePair(name, value));
    }

    public Context getContext() {
        return context;
    }

    public enum RequestMethod {
        GET,
        POST,
        PUT,
        DELETE
    }

    /**
     * The NetworkService varargs are never read; Execute calls execute() with no arguments.
     */
    public class PostServerAccess extends AsyncTask<NetworkService, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needToShowProgressdialog) {
                showDialog();
            }
        }

        @Override
        protected String doInBackground(NetworkService... params) {
            HttpPost httppost = new HttpPost(urlString);

            HttpParams httpParameters = new BasicHttpParams();
            // 2 * 60 * 1000 = 120000 ms, so both the connect wait and the socket read wait are two
            // minutes each.
            int timeoutConnection = 2 * 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 2 * 60 * 1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            // Returned as is when the request fails
            String result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";

            try {
                HttpResponse httpResponseGet = null;

                // Form-encodes every added parameter as the UTF-8 body. For example,
                // AddParam("a","1") and AddParam("b","x y") produce a=1&b=x+y.
                httppost.setEntity(new UrlEncodedFormEntity(paramsData, "UTF-8"));

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");

                httpResponseGet = httpclient.execute(httppost);

                // The body is read before the status is checked, so for 404 or 500 the server body
                // is read and then replaced by the fixed JSON.
                InputStream inputStream = httpResponseGet.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                //If 404 response code
                if (httpResponseGet.getStatusLine().getStatusCode() == 404) {
                    result = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
                }

                //If server error
                else if (httpResponseGet.getStatusLine().getStatusCode() == 500) {
                    result = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
                }

            } catch (SocketTimeoutException | ConnectTimeoutException e3) {
                result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e3) {
                // Any other failure, such as an unknown host, leaves result at its initial timeout
                // JSON, so observers see CONNECTION_TIMOUT for it as well.
                Log.d("NetworkService Exception", "" + e3);
            } finally {
                // Shutting down the connection manager in finally releases the client's
                // connections on success and on every caught failure.
                httpclient.getConnectionManager().shutdown();
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (needToShowProgressdialog) {
                dismissDialog();
            }
            // onPostExecute runs on the UI thread, so observers are called there and may update
            // views directly.
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    /**
     * The PUT request carries no body, headers or added parameters; only the URL reaches the
     * server.
     */
    public class PutServerAccess extends AsyncTask<NetworkService, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needToShowProgressdialog) {
                showDialog();
            }
        }

        @Override
        protected String doInBackground(NetworkService... params) {
            // Returned as is when the request fails
            String result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";

            try {
                HttpParams httpParameters = new BasicHttpParams();

                int timeoutConnection = 2 * 60 * 1000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 2 * 60 * 1000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

                HttpClient httpClient = new DefaultHttpClient(httpParameters);

                HttpPut httpPut = new HttpPut(urlString);
                HttpResponse httpResponsePut;
                httpResponsePut = httpClient.execute(httpPut);
                // Stores the status so that observers can read it through getResponseCode() once
                // they are notified.
                responseCode = httpResponsePut.getStatusLine().getStatusCode();
                HttpEntity resEntity = httpResponsePut.getEntity();

                String response = "";
                // With no entity the result stays an empty string, so a 200 with no body reaches
                // observers as "".
                if (resEntity != null) {

                    response = EntityUtils.toString(resEntity);

                }
                result = response;
                //If 404 response code
                if (httpResponsePut.getStatusLine().getStatusCode() == 404) {
                    result = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
                }

                //If server error
                else if (httpResponsePut.getStatusLine().getStatusCode() == 500) {
                    result = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
                }
            } catch (SocketTimeoutException | ConnectTimeoutException e3) {
                result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e3) {
            }
            return result;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (needToShowProgressdialog) {
                dismissDialog();
            }

            setChanged();
            // Observers receive the result for any status; to tell outcomes apart they must call
            // getResponseCode() or parse the JSON.
            if (getResponseCode() == 200) {
                notifyObservers(result);
            } else {
                notifyObservers(result);
            }
            clearChanged();
        }
    }

    public class DeleteServerAccess extends AsyncTask<NetworkService, Void, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needToShowProgressdialog) {
                showDialog();
            }
        }

        @Override
        protected String doInBackground(NetworkService... params) {
            // DELETE sends no body and ignores the added parameters; the target is identified only
            // by urlString.
            HttpDelete httppost = new HttpDelete(urlString);

            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 2 * 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 2 * 60 * 1000;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            // Returned as is when the request fails
            String result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";

            try {
                HttpResponse httpResponseGet = null;

                httppost.setHeader("Accept", "application/json");
                httppost.setHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");

                httpResponseGet = httpclient.execute(httppost);

                InputStream inputStream = httpResponseGet.getEntity().getContent();

                if (inputStream != null)
                    result = convertInputStreamToString(inputStream);
                else
                    result = "Did not work!";

                //If 404 response code
                if (httpResponseGet.getStatusLine().getStatusCode() == 404) {
                    result = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
                }

                //If server error
                else if (httpResponseGet.getStatusLine().getStatusCode() == 500) {
                    result = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
                }

            } catch (SocketTimeoutException | ConnectTimeoutException e3) {
                result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
            } catch (Exception e3) {
                // Other failures are logged and leave result at its timeout JSON, the same as a
                // real timeout.
                Log.d("NetworkService Exception", "" + e3);
            }
            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (needToShowProgressdialog) {
                dismissDialog();
            }
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    public class GetServerAccess extends AsyncTask<NetworkService, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (needToShowProgressdialog) {
                showDialog();
            }
        }

        /**
         * doGet catches Exception itself, so for ordinary failures this returns doGet's string,
         * and the catch here and the null default are only reached outside that.
         */
        @Override
        protected String doInBackground(NetworkService... params) {
            String response = null;

            try {
                response = doGet(urlString);
            } catch (Exception e) {
                Log.d("NetworkService Exception", "" + e);
            }
            return response;

        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (needToShowProgressdialog) {
                dismissDialog();
            }
            setChanged();
            notifyObservers(result);
            clearChanged();
        }
    }

    /**
     * Runs on the background thread and applies the same status mapping as POST. For example, a
     * 404 with an HTML body yields the NOT_FOUND JSON, and a 200 returns the body joined into one
     * line.
     */
    private String doGet(String url) {
        // Returned as is when the request fails
        String result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";

        try {
            HttpParams httpParameters = new BasicHttpParams();

            int timeoutConnection = 2 * 60 * 1000;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 2 * 60 * 1000;

            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            HttpClient httpclient = new DefaultHttpClient(httpParameters);

            HttpGet httpGet = new HttpGet(url);
            httpGet.setHeader("Accept", "application/json");

            HttpResponse response = httpclient.execute(httpGet);
            HttpEntity entityResponse = response.getEntity();

            InputStream inputStream = entityResponse.getContent();

            if (inputStream != null) {
                result = convertInputStreamToString(inputStream);
            } else
                result = "Did not work!";

            //If 404 response code
            if (response.getStatusLine().getStatusCode() == 404) {
                result = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
            }

            //If server error
            else if (response.getStatusLine().getStatusCode() == 500) {
                result = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
            }
        } catch (SocketTimeoutException | ConnectTimeoutException e3) {
            result = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
        } catch (Exception e4) {

        }
        return result;
    }

    /**
     * Builds a fresh spinner on each call and stores it in the shared field that dismissDialog
     * reads.
     */
    private void showDialog() {
        dialog = new ProgressDialog(getContext());
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the Back and Search keys, so the user cannot leave the
                // spinner while the request runs.
                if ((keyCode == KeyEvent.KEYCODE_SEARCH) || (keyCode == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }
                return false;
            }
        });

        dialog.setMessage(getContext().getResources().getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        // The spinner is shown only while the Activity is not finishing, because showing a dialog
        // on a finishing Activity can fail. An unshown dialog then reports isShowing() as false
        // and is skipped on dismiss.
        if (null != activity && !activity.isFinishing()) {
            dialog.show();
        }
    }

    private void dismissDialog() {
        // The null check covers tasks whose spinner was never created, and isShowing skips a
        // dialog that was never shown or was already dismissed.
        if (null != dialog && dialog.isShowing()) {
            dialog.setCancelable(true);
            dialog.dismiss();
        }
    }

    /**
     * Reads the stream with the platform default charset and joins lines without separators, so
     * "{\n\"a\":1\n}" becomes {"a":1}, then closes the stream. An IOException propagates to the
     * caller's catch blocks.
     */
    private String convertInputStreamToString(InputStream inputStream) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        while ((line = bufferedReader.readLine()) != null)
            result += line;

        inputStream.close();
        return result;

    }
}
