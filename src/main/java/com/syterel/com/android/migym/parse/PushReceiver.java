/*
 * Handles Parse push broadcasts, reading the JSON payload from the "com.parse.Data" extra. When
 * the app's package owns the top task, it starts PushActivity in a new task with the JSON.
 * Otherwise it posts a system notification. The notification's tap target is chosen from the
 * payload's "page" and "chainId" keys and the shared GymConstants.SELECT_APP. For non-aggregate
 * apps without "page", that choice also stores the notification at once.
 */
package com.syterel.com.android.migym.parse;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;

import io.fabric.sdk.android.Fabric;

import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {
	private static final String TAG = "MyBroadcastReceiver";
	private static GymManager gymManager;
	/**
	 * Set to the latest receiver on each broadcast.
	 */
	private static PushReceiver instance = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		instance = this;
		// Sets up Crashlytics on every broadcast so the Crashlytics.log call in
		// generateNotification has a reporter to write to.
		Fabric.with(context, new Crashlytics());
		Bundle bundle = intent.getExtras();
		if (bundle != null) {

			JSONObject json;
			try {
				String pushMessage = bundle.getString("com.parse.Data");
				// A missing or empty payload is ignored, with no popup and no notification.
				if(!TextUtils.isEmpty(pushMessage)){
					
					json = new JSONObject(intent.getExtras().getString("com.parse.Data"));
					
					// Show a popup in the foreground, a notification otherwise
					if (this.isAppForeGround(context)) {
						
						Intent popupIntent = new Intent(context, PushActivity.class);
						popupIntent.putExtra("push_json", json.toString());
						// NEW_TASK is needed to start an activity from a receiver's non-activity
						// context.
						popupIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						popupIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(popupIntent);
				
					} else {
						generateNotification(context, R.drawable.icon, json);
					}
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				Log.d(TAG, "JSONException: " + e.getMessage());
			}

		}
	}

	/**
	 * Looks only at the single top running task. It returns false only when that task's top
	 * activity belongs to another package, so an empty task list counts as foreground.
	 */
	public boolean isAppForeGround(Context context) {
		final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		final List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
		if (!runningTaskInfo.isEmpty()) {
			final ComponentName topActivity = runningTaskInfo.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return false;
			}
		}
		return true;
	}

	public static void generateNotification(Context context, int icon, JSONObject messageJSON) {
		
		// nextInt(8999) gives 0..8998, so ids fall in 1000..9998. The same number is the
		// PendingIntent request code, so separate notifications usually get separate intents, but
		// a repeated number replaces the earlier notification.
		int notifyID = new Random().nextInt(8999) + 1000;
		// Fallback text when the payload has no "alert" key or reading it fails.
		String message = "New alert!";
		if (messageJSON.has("alert")) {
			try {
				message = messageJSON.getString("alert");
			} catch (JSONException e) {
				e.printStackTrace();
				Crashlytics.log(Log.ERROR, " PushReceiver get message from parse", e.getMessage());
			}
		}
		String title = context.getString(R.string.app_name);

			NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.icon).setContentTitle(title).setContentText(message);

			// InboxStyle repeats the message as a line in the expanded notification.
			NotificationCompat.InboxStyle inBoxStyle = new NotificationCompat.InboxStyle();
			inBoxStyle.setBigContentTitle(title);
			inBoxStyle.addLine(message);
			
			builder.setStyle(inBoxStyle);

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			// Routing order: "page" always opens news. Otherwise, a set SELECT_APP equal to
			// AggregateApp, or an empty SELECT_APP, opens news when "chainId" exists and MiGym
			// when it does not. Any other SELECT_APP stores the notification and opens the list.
			// Example: {"alert":"Hi"} in the aggregate app opens MiGym.
			if (messageJSON.has("page")) { // check if it is a news
				Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
				resultIntent.putExtra("push_json", messageJSON.toString());
				stackBuilder.addParentStack(MiGym.class);
				stackBuilder.addNextIntent(resultIntent);

			} else // if not a news
			if (!GymConstants.SELECT_APP.equals("")) {
				if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
					if (messageJSON.has("chainId")) {

						Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
						resultIntent.putExtra("push_json", messageJSON.toString());
						stackBuilder.addParentStack(MiGym.class);
						stackBuilder.addNextIntent(resultIntent);
					} else {
						Intent resultIntent = new Intent(context, MiGym.class);
						stackBuilder.addParentStack(MiGym.class);
						stackBuilder.addNextIntent(resultIntent);

					}
				} else {
					// Stored when the push arrives, not when it is tapped, so it reaches the list
					// even if the notification is swiped away.
					Gson gson = new Gson();
					AdminNotification admNotification = gson.fromJson(messageJSON.toString(), AdminNotification.class);
					if (admNotification.getMessageDate() == null) {
						admNotification.setMessageDate(System.currentTimeMillis());
					}
					 admNotification.setGymId(GymConstants.GYM_ID);
	
					gymManager = GymManager.getInstance(context);
					gymManager.insertNotification(admNotification);
					Preferences.setNewNotificationExists(context, true);

					Intent resultIntent = new Intent(context, AdminNotificationActivity.class);
					// The parent chain comes from AdminNotificationActivity's own declared parent,
					// not from MiGym as in the other branches.
					stackBuilder.addParentStack(AdminNotificationActivity.class);
					stackBuilder.addNextIntent(resultIntent);

				}
			} else {
				if (messageJSON.has("chainId")) {

					Intent resultIntent = new Intent(context, PushNewsInfoActivity.class);
					resultIntent.putExtra("push_json", messageJSON.toString());
					stackBuilder.addParentStack(MiGym.class);
					stackBuilder.addNextIntent(resultIntent);
				} else {
					Intent resultIntent = new Intent(context, MiGym.class);
					stackBuilder.addParentStack(MiGym.class);
					stackBuilder.addNextIntent(resultIntent);

				}
			}

			// UPDATE_CURRENT replaces the extras of a matching pending intent, and ONE_SHOT lets
			// it fire only once.
			int flag = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_ONE_SHOT;
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(notifyID, flag);
			builder.setContentIntent(resultPendingIntent);

			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// Auto-cancel removes the notification when it is tapped.
			builder.setAutoCancel(true);
			mNotificationManager.notify(notifyID, builder.build());

	}

	public static void generatePopup(Context appContext, JSONObject messageJSON) {

	}

	private void selectApp(Context context) {
		StartUpManager manager = new StartUpManager(context);
		GymConstants.SELECT_APP = manager.selectAppSettingsFromPlist(context);
	}
}
