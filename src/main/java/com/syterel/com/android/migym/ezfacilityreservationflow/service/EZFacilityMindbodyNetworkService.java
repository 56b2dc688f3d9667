/*
 * Runs one HTTP request per Execute call on an AsyncTask and hands the response text to observers
 * as a String. Execute checks connectivity, then starts a GET, POST or PUT task; each task shows a
 * modal spinner in onPreExecute, does the request in doInBackground, and in onPostExecute
 * dismisses the spinner and notifies observers. The URL, the parameters added with AddParam and
 * the dialog field are shared by all tasks started from one instance. Failures are not thrown to
 * the caller: they come back as JSON strings carrying a status_code, with 404 and 500 replaced by
 * fixed messages.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.service;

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

/**
 * EZFacilityMindbodyNetworkService
 * 
 *
 */
public class EZFacilityMindbodyNetworkService extends Observable {

	/**
	 * Form parameters in insertion order; duplicate names are kept. Only the POST task sends them.
	 */
	private ArrayList<NameValuePair> paramsData;

	/**
	 * <p>Request method enumeration</p>
	 */
	public enum RequestMethod
	{
		GET,
		POST,
		PUT
	}

	/**
	 * Replaced by each showDialog call, so when tasks overlap only the latest dialog can be
	 * reached for dismissal.
	 */
	private ProgressDialog dialog;
	private String urlString; //URL	
    private Context context;

	/**
	 * Set only by the PUT task; GET and POST leave it at its previous value, 0 on a fresh
	 * instance.
	 */
	private int responseCode;
	private String message;	
	private String responseData;
	
	private Activity activity;

	//Constructor
	/**
	 * Constructor with url and context
	 * @param url - service url string
	 * @param value - activity context 
	 */
	public EZFacilityMindbodyNetworkService(String url, Context value ) {
		
		paramsData = new ArrayList<NameValuePair>();

		this.urlString = url;
		this.context = value;	
		// The cast requires an Activity context; any other Context throws ClassCastException here.
		// A null context gives a null activity, which showDialog checks for.
		this.activity = (Activity)this.context;
	}

	/**
	 * Getter for service response string
	 * @return
	 */
	public String getResponse() {
		return responseData;
	}

	/**
	 * Getter for error message
	 * @return
	 */
	public String getErrorMessage() {
		return message;
	}

	/**
	 * Getter for response code
	 * @return
	 */
	public int getResponseCode() {
		return responseCode;
	}

	/**
	 * Start the Service
	 * @param requestMethod - method type <code>EZFacilityMindbodyNetworkService.RequestMethod</code>
	 * @throws Exception
	 */
	public void Execute(RequestMethod requestMethod) throws Exception
	{		
		CheckConnectivity connectivityChecker = new CheckConnectivity();
		// When the check fails no task starts; the else branch below reports the offline case on
		// the calling thread.
		if(connectivityChecker.checkNow(context)){
			//Request type switch
			switch (requestMethod) {			
			case GET:
				// Each call makes a new task object, since an AsyncTask instance can execute only
				// once.
				new GetServerAccess().execute();
				break;
			case POST:
				new PostServerAccess().execute();
				break;
			case PUT:				
				new PutServerAccess().execute();
				break;

			default:
				break;
			}
		}else{
			
			// Observers see an empty string in this case, distinct from the JSON status strings
			// the tasks produce.
			setChanged();
			notifyObservers("");		
			DialogUtils dialogUtil = new DialogUtils(this.context);
			dialogUtil.createOkAlert(this.context.getResources().getString(R.string.no_network), "");
		}
		
	}

	/**
	 * Add parameter to service
	 * @param name - parameter name 
	 * @param value - parameter value
	 */
	public void AddParam(String name, String value)
	{
		// Values are URL-encoded only when the POST task builds its form entity.
		paramsData.add(new BasicNameValuePair(name, value));
	}

	//Internal class for PUT
	/**
	 * Service class for PUT
	 */
	public class PutServerAccess extends AsyncTask<NetworkService, Void, String>
	{	

		@Override
		protected String doInBackground(NetworkService... urls) {
			// Default result, returned unchanged if connecting or reading times out or any other
			// exception is thrown before the assignments below.
			String response = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";			
			String receivedResponse =  "";
			//Apache Http put
			try
			{
				HttpResponse httpResponse = null;
				//Apache HttpClient

				HttpParams httpParameters = new BasicHttpParams();
				// 120000 ms, two minutes, used both for connecting and for waiting on data.
				int timeoutConnection = 120000;
				HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
				HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);

				HttpClient httpclient = new DefaultHttpClient(httpParameters);
				//Http PUT
				HttpPut httpPut = new HttpPut(urlString);
				// The PUT carries no body; paramsData is not attached to this request.
				httpResponse = httpclient.execute(httpPut);
				responseCode = httpResponse.getStatusLine().getStatusCode();

				HttpEntity resEntity = httpResponse.getEntity();

				if(resEntity != null)
				{
					receivedResponse = EntityUtils.toString(resEntity);						
				}

				// For 404 and 500 the body read above is discarded in favour of a fixed JSON
				// message; any other status passes the raw body through, so a 403, for example,
				// returns whatever text the server sent.
				if(httpResponse.getStatusLine().getStatusCode()==404){
					response = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
				}
				else if(httpResponse.getStatusLine().getStatusCode()==500){
					response = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
				}
				else {
					response = receivedResponse; 
				}

			}

			catch (ConnectTimeoutException e) {
			}

			catch(SocketTimeoutException e)
			{
			}			
			catch (Exception e) {
				// Errors other than timeouts are logged; all three catches fall back to the
				// default timeout JSON.
				Log.d("NetworkService Exception", "" + e);
			}		

			return response;
		} 


		@Override
		protected void onPostExecute(String result) {			
			super.onPostExecute(result);			
			// Runs on the UI thread after doInBackground, so the dialog is dismissed and observers
			// are notified on that thread.
			dismissDialog();
			//For observer
			setChanged();
			notifyObservers(result);
			clearChanged();			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}	
	}

	//Internal class for GET
	/**
	 * Service class for GET
	 */
	public class GetServerAccess extends AsyncTask<NetworkService, Void, String> {


		@Override
		protected String doInBackground(NetworkService... urls) {


			//Do request
			String response = null;
			try
			{
				// doGet handles its own timeouts and errors and returns a JSON status string in
				// those cases.
				response = doGet(urlString);						
			}
			catch(Exception e)
			{
				Log.d("NetworkService Exception", "" + e);
			}

			return response;
		} 


		@Override
		protected void onPostExecute(String response) {
			super.onPostExecute(response);
			dismissDialog();
			//For observer
			setChanged();
			notifyObservers(response);
			clearChanged();			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}
	}

	/**
	 * GET implementation
	 * @param urlString
	 * @return
	 */
	private String doGet(String urlString)
    {
		// Fallback returned when any exception occurs in the request below, including a response
		// with no entity, where getEntity() is null and the getContent() call throws.
		String line="{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";		
		
		//Apache Http get
		try
		{				
			//Setting timeout for service call
			HttpParams httpParameters = new BasicHttpParams();
			// Same two-minute connection and read limits as the PUT task.
			int timeoutConnection = 120000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);						
			
			HttpClient httpclient = new DefaultHttpClient(httpParameters);		
			HttpGet httpget = new HttpGet(urlString);
			// Asks the server for JSON; no parameters are added, so any query must already be part
			// of urlString.
			httpget.setHeader("Accept", "application/json");
			HttpResponse httpResponse = httpclient.execute(httpget);
			InputStream inputStream = httpResponse.getEntity().getContent();
 
			// If getContent returns null, the literal "Did not work!" becomes the result unless
			// the status is 404 or 500.
			if(inputStream != null)
				line = convertInputStreamToString(inputStream);
			else
				line = "Did not work!";		
			// The status is checked after reading, so the body is consumed even when it is
			// replaced; as with PUT, only 404 and 500 map to fixed messages.
			if(httpResponse.getStatusLine().getStatusCode()==404){
				line = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
			}
			else if(httpResponse.getStatusLine().getStatusCode()==500){
				line = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
			}		
			
		}
		catch (ConnectTimeoutException e) {
		}
		catch(SocketTimeoutException e)
		{
		}
		
		catch (Exception e) {
			Log.d("NetworkService Exception", "" + e);
		}
		

		return line;
    }

	

	//Internal class for POST
	/**
	 * Service class for POST
	 */
	public class PostServerAccess extends AsyncTask<NetworkService, Void, String> {


		@Override
		protected String doInBackground(NetworkService... urls) {
		String response = new String();		

		//Apache Http post
		HttpPost httppost = new HttpPost(urlString);			
			//Setting timeout for service call
			HttpParams httpParameters = new BasicHttpParams();
			int timeoutConnection = 120000;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutConnection);									
			HttpClient httpclient = new DefaultHttpClient(httpParameters);		

			response = "{\"status_code\":\"CONNECTION_TIMOUT\",\"status_message\":\"Your connection time out\"}";
			try
			{							
				// Encodes paramsData as name=value pairs joined by &, for example (a,1) and (b,x
				// y) become a=1&b=x+y.
				httppost.setEntity(new UrlEncodedFormEntity(paramsData));
				httppost.setHeader("Accept","application/json");
				httppost.setHeader("Content-type", "application/x-www-form-urlencoded;charset=UTF-8");						
				//calling service
				HttpResponse httpresponse = httpclient.execute(httppost);
				//Response data
				InputStream inputStream = httpresponse.getEntity().getContent();				
				if(inputStream != null)
					response = convertInputStreamToString(inputStream);						
				else
					response = "Did not work!";			
				
				if(httpresponse.getStatusLine().getStatusCode()==404){
					response = "{\"status_code\":\"NOT_FOUND\",\"status_message\":\"The requested resource is not available\"}";
				}
				else if(httpresponse.getStatusLine().getStatusCode()==500){
					response = "{\"status_code\":\"INTERNAL_SERVER_ERROR\",\"status_message\":\"Internal server error\"}";
				}
				
			}
			catch (ConnectTimeoutException e) {
			}						
			catch(SocketTimeoutException e)
			{
			}
			catch(Exception e)
			{
				Log.d("NetworkService Exception", "" + e);
			}
			
			return response;
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			showDialog();
		}


		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dismissDialog();
			//For observer
			setChanged();
			notifyObservers(result);
			clearChanged();
		} 
	}					
	
	/**
	 * Method to show progress dialog
	 */
	private void showDialog(){
		// Built with getContext(), which is the Activity passed to the constructor.
		dialog = new ProgressDialog(getContext());
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Consume search and back keys while the dialog is showing
				boolean status = false;
				if(event.getKeyCode() == 84 || event.getKeyCode() == 4) {
					status = true;

				}
				return status;
			}
		});
		dialog.setMessage(getContext().getResources().getString(R.string.please_wait));
		// Neither cancelable nor dismissed by an outside touch, so the spinner blocks the screen
		// until dismissDialog runs in onPostExecute.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		// An Activity that is finishing gets the dialog built but not shown; dismissDialog then
		// finds isShowing false and does nothing.
		if(this.activity!=null)
		{
			if(!this.activity.isFinishing()) {
				//show dialog
				dialog.show();
			}
		}
	}

	
	public Context getContext() {
		return context;
	}

	
	private void dismissDialog(){
		// The dialog is null before the first task and not showing if the Activity was finishing;
		// both cases are skipped.
		if(dialog!=null){
			if(dialog.isShowing()){					
				dialog.setCancelable(true);
				dialog.dismiss();
			}
		}

	}
	
	/*String conversion */
	private String convertInputStreamToString(InputStream inputstream)
			throws IOException {
		// The reader decodes with the platform default charset.
		BufferedReader bufferedreader = new BufferedReader(
				new InputStreamReader(inputstream));
		String input = "";
		String finalresonse = "";
		try {
			// readLine drops line endings, so lines are joined with nothing between them: text
			// split over three lines as {, "a":1 and } becomes {"a":1}.
			while ((input = bufferedreader.readLine()) != null)
				finalresonse += input;

		} finally {
			// The stream is closed even if reading fails; the IOException then reaches the
			// caller's catch and the default result is kept.
			inputstream.close();
		}
		return finalresonse;

	}

}
