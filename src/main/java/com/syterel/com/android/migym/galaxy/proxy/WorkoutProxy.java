/*
 * Builds the REST paths for one exerciser's workout data, sends them through the GalaxyProxy
 * request helper and attaches parsed results to the response map. Each method reads the brand from
 * GymConfig to get the base URL and fills the path placeholders by plain string replacement. It
 * then runs executeRequest and, on HTTP 200, stores a mapper's output under "parsedContent". The
 * GET methods fetch one workout, interval aggregates or categories, and the POST methods upload a
 * manual workout as a form or a captured image as multipart.
 */
package com.syterel.com.android.migym.galaxy.proxy;

import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.galaxy.mapper.GoalMapper;
import com.syterel.com.android.migym.galaxy.mapper.WorkoutMapper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;

public class WorkoutProxy extends GalaxyProxy {

	/**
	 * Placeholder tokens are swapped with String.replace, so each value is inserted as given, with
	 * no URL encoding; callers must pass text that is already valid in a path or query.
	 */
	private static final String UUID_PARAM = "{uuid}";
	private static final String WORKOUTID_PARAM = "{workoutid}";
	private static final String GET_WORKOUT = "/np/exerciser/"+UUID_PARAM+"/workout/"+WORKOUTID_PARAM;
	
	private static final String END_DATE_PARAM = "{end}";
	private static final String INTERVAL_PARAM = "{interval}";
	private static final String INTERVAL_COUNT_PARAM = "{intervalcount}";
	private static final String INTERVAL_SINGLE = "single";
	private static final String INTERVAL_DAY = "day";
	private static final String INTERVAL_WEEK = "week";
	private static final String INTERVAL_MONTH = "month";
	/**
	 * With uuid "abc", end "E", count "4" and the week interval, this becomes
	 * "/np/exerciser/abc/workouts?endDate=E&interval=week&intervalCount=4&filter=all". Replacing
	 * "{interval}" does not touch "{intervalcount}", because the closing brace differs.
	 */
	private static final String GET_WORKOUTS = "/np/exerciser/"+UUID_PARAM+"/workouts?endDate="+END_DATE_PARAM+"&interval="+INTERVAL_PARAM+"&intervalCount="+INTERVAL_COUNT_PARAM+"&filter=all";
	private static final String POST_WORKOUT = "/np/exerciser/"+UUID_PARAM+"/workout/";
	private static final String POST_XCAPTURE_WORKOUT = "/np/exerciser/"+UUID_PARAM+"/workout/xcapture";
	private static final String GET_CATEGORIES = "/np/workout/categories";
	
	/**
	 * Matches the output of getDateFormat, which builds the endDate value the aggregate methods
	 * expect.
	 */
	private static final String DATE_FORMAT= "yyyyMMdd";

	/**
	 * Static synchronized, so it locks on the class; it only serializes against other static
	 * synchronized methods of this class, and it is the only one here.
	 */
	public static synchronized Map<String, Object> getWorkout(String uuid,
			String workoutId) {
		
		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getWorkout = GET_WORKOUT.replace(UUID_PARAM, uuid);
		getWorkout = getWorkout.replace(WORKOUTID_PARAM, workoutId);
		String url = baseUrl+getWorkout;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		// The map is null when executeRequest gives nothing, and parsing happens only on 200. For
		// any other status the caller gets the raw map without a "parsedContent" key.
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkout(responseMap));
		}
		return responseMap;
	}

	/**
	 * The four aggregate methods differ only in the interval token (single, day, week, month).
	 * Each returns count buckets ending at endDate, parsed by parseWorkoutAggregate.
	 */
	public static Map<String, Object> getSingleWorkoutsAggregate(
			String uuid, String endDate, String count) {
		
		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getWorkouts = GET_WORKOUTS.replace(UUID_PARAM, uuid);
		getWorkouts = getWorkouts.replace(END_DATE_PARAM, endDate);
		getWorkouts = getWorkouts.replace(INTERVAL_COUNT_PARAM, count );
		getWorkouts = getWorkouts.replace(INTERVAL_PARAM, INTERVAL_SINGLE);
		String url = baseUrl+getWorkouts;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkoutAggregate(responseMap));
		}
		return responseMap;
	}

	public static Map<String, Object> getDailyWorkoutsAggregate(String uuid,
			String endDate, String count) {

		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getWorkouts = GET_WORKOUTS.replace(UUID_PARAM, uuid);
		getWorkouts = getWorkouts.replace(END_DATE_PARAM, endDate);
		getWorkouts = getWorkouts.replace(INTERVAL_COUNT_PARAM, count );
		getWorkouts = getWorkouts.replace(INTERVAL_PARAM, INTERVAL_DAY);
		String url = baseUrl+getWorkouts;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkoutAggregate(responseMap));
		}
		return responseMap;
	}

	public static Map<String, Object> getWeeklyWorkoutsAggregate(String uuid,
			String endDate, String count) {

		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getWorkouts = GET_WORKOUTS.replace(UUID_PARAM, uuid);
		getWorkouts = getWorkouts.replace(END_DATE_PARAM, endDate);
		getWorkouts = getWorkouts.replace(INTERVAL_COUNT_PARAM, count );
		getWorkouts = getWorkouts.replace(INTERVAL_PARAM, INTERVAL_WEEK);
		String url = baseUrl+getWorkouts;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkoutAggregate(responseMap));
		}
		return responseMap;
	}

	public static Map<String, Object> getMonthlyWorkoutsAggregate(
			String uuid, String endDate, String count) {

		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getWorkouts = GET_WORKOUTS.replace(UUID_PARAM, uuid);
		getWorkouts = getWorkouts.replace(END_DATE_PARAM, endDate);
		getWorkouts = getWorkouts.replace(INTERVAL_COUNT_PARAM, count );
		getWorkouts = getWorkouts.replace(INTERVAL_PARAM, INTERVAL_MONTH);
		String url = baseUrl+getWorkouts;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkoutAggregate(responseMap));
		}
		return responseMap;
	}

	/**
	 * Takes no exerciser id; the category list depends only on the brand's base URL.
	 */
	public static Map<String, Object> getWorkoutCategories() {
		
		Map<String, Object> responseMap = null;
		
		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String getCategories = GET_CATEGORIES;
		String url = baseUrl+getCategories;
		
		HttpGet getRequest = new HttpGet(url);
		responseMap = executeRequest(getRequest);
		
		if(responseMap!=null && (Integer)(responseMap.get("httpStatus"))==HttpStatus.SC_OK) {
			responseMap.put("parsedContent", WorkoutMapper.parseWorkoutCategories(responseMap));
		}
		return responseMap;
	}
	
	/**
	 * Sends a form-encoded POST to the exerciser's workout path. The date-time goes as
	 * "workoutDateTimeNoTz", with the gym timezone in a separate field.
	 */
	public static Map<String, Object> postManualWorkout(String uuid,
			String workoutDateTime, String gymTimezone, String category,
			String duration, String calories) {

		Map<String, Object> responseMap = null;

		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String postWorkout = POST_WORKOUT.replace(UUID_PARAM, uuid);
		String url = baseUrl + postWorkout;

		HttpPost postRequest = new HttpPost(url);
		List<NameValuePair> postParams = new ArrayList<NameValuePair>();
		postParams.add(new BasicNameValuePair("workoutDateTimeNoTz", workoutDateTime));
		postParams.add(new BasicNameValuePair("timezone", gymTimezone));
		postParams.add(new BasicNameValuePair("category", category));
		postParams.add(new BasicNameValuePair("duration", duration));
		postParams.add(new BasicNameValuePair("calories", calories));

		try {
			// If the entity cannot be built, the stack trace is printed and the request is still
			// sent with no body.
			UrlEncodedFormEntity postEntity = new UrlEncodedFormEntity(postParams);
			postEntity.setContentEncoding(HTTP.UTF_8);
			postEntity.setContentType(URLEncodedUtils.CONTENT_TYPE);
			postRequest.setEntity(postEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		responseMap = executeRequest(postRequest);

		// Unlike the GET methods, the result is parsed with GoalMapper's generic parser rather
		// than a WorkoutMapper method.
		if (((Integer) (responseMap.get("httpStatus"))) == HttpStatus.SC_OK) {
			responseMap.put("parsedContent",
					GoalMapper.parseGenericResponse(responseMap));
		}

		return responseMap;
	}
	
	
	public static Map<String, Object> postXCaptureWorkout(String uuid,
			String machineType, File image) {

		Map<String, Object> responseMap = null;

		String brand = GymConfig.getInstance().getNetpulse_brand_name();
		String baseUrl = getBaseUrl(brand);
		String postWorkout = POST_XCAPTURE_WORKOUT.replace(UUID_PARAM, uuid);
		String url = baseUrl + postWorkout;

		HttpPost postRequest = new HttpPost(url);

		// STRICT mode makes the multipart headers follow the MIME standard strictly. The image
		// file becomes the "image" part and the machine type a text part.
		MultipartEntity postEntity = new MultipartEntity(HttpMultipartMode.STRICT);

		try {
			postEntity.addPart("image", new FileBody(image));
			postEntity.addPart("machineType", new StringBody(machineType));
			postRequest.setEntity(postEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		responseMap = executeRequest(postRequest);

		if (((Integer) (responseMap.get("httpStatus"))) == HttpStatus.SC_OK) {
			responseMap.put("parsedContent",
					GoalMapper.parseGenericResponse(responseMap));
		}

		return responseMap;
	}
	
	/**
	 * Formats with Locale.US into eight digits: year, two-digit month, two-digit day. The
	 * Calendar's time is used as-is, so the caller's time zone decides which day results.
	 */
	public static String getDateFormat(
			Calendar startDate) {

		SimpleDateFormat formatter = new SimpleDateFormat(DATE_FORMAT, Locale.US);
		return formatter.format(startDate.getTime());
	}
	
	
	
}
