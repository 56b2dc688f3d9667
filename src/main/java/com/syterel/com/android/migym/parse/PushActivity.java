/*
 * Shows a prompt for a push payload passed in the "push_json" extra, or stores the payload as an
 * admin notification when it has no "chainId". For a "chainId" payload, onCreate writes the chain
 * id into the shared GymConstants.chainName and builds the prompt text from "gymName" (falling
 * back to the chain id) and from whether "page" is present. createAlert then shows a dialog that
 * cannot be dismissed by touch or back key: Yes hands the same JSON string to PushNewsInfoActivity
 * and No just closes. Each button and the admin path finish this activity, while a JSON parse
 * error is only printed.
 */
package com.syterel.com.android.migym.parse;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.View.Views.MiGym;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Prompt shown over the running app for a push payload; it asks before opening the item. A payload
 * without "chainId" is stored as an admin notification and the notification list opens instead.
 */
public class PushActivity extends Activity {

	/**
	 * Held in a field so the anonymous button listeners can dismiss the same dialog before
	 * finishing the activity.
	 */
	private AlertDialog alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		Bundle extra = getIntent().getExtras();
		String jsonString = extra.getString("push_json");
		
		try {
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.has("chainId")) { //If Aggregate App
				// The shared chainName is written as soon as the payload is read, before the user
				// answers, so it stays changed even when they press No.
				GymConstants.chainName = jsonObject.getString("chainId");
				String gymName = "";
				if(jsonObject.has("gymName")){
					gymName = jsonObject.getString("gymName");
				}
				boolean isNews = false;
				if (jsonObject.has("page")) { // check if it is a news
					isNews = true;
				}
				// Example: {"chainId":"abc"} has no "gymName", so the prompt reads "You have a new
				// notification from abc, ...".
				if(gymName==null || gymName.equals("")){
					gymName = GymConstants.chainName;
				}
				// isNews only changes the wording; both buttons pass the same JSON on, and
				// PushNewsInfoActivity checks "page" again itself.
				if(isNews)
					createAlert("You have a new news from "+ gymName +", do you want to show the news?", "", this, jsonString, isNews);	
				else
					createAlert("You have a new notification from "+ gymName +", do you want to show the notification?", "", this, jsonString, isNews);
			} else {
				// A chain's own notification: stored and shown in the notification list.
				callAdminNotification(jsonString);
				// Finishing right after starting the list keeps this prompt activity out of the
				// back stack.
				finish();
			}
		} catch (JSONException exp) {
			exp.printStackTrace();
		}

	}

	/**
	 * Builds and shows the modal Yes/No dialog; callers pass an empty title, and the dialog has no
	 * title bar.
	 */
	public void createAlert(String message, String title, Context context, final String json,final boolean isNews) {
                alertDialog = new AlertDialog.Builder(context).create();
                // Window features must be requested before the dialog is shown, so this comes
                // before show().
                alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                
		alertDialog.setTitle(title);
		alertDialog.setMessage(message);
		// Outside taps and cancel are both turned off, so only Yes or No can close the dialog and
		// end the activity.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Yes", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TaskStackBuilder stackBuilder = TaskStackBuilder.create(PushActivity.this);
				Intent resultIntent =  new Intent(PushActivity.this, PushNewsInfoActivity.class);
				resultIntent.putExtra("push_json", json);
				// NO_HISTORY drops the news screen from the back stack once the user leaves it.
				resultIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				stackBuilder.addParentStack(MiGym.class);
				stackBuilder.addNextIntent(resultIntent);
				startActivity(resultIntent);
				// The dialog is closed before finish so its window does not outlive the activity.
				alertDialog.dismiss();
				finish();
			}
		});
		alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
				finish();
			}
		});
		alertDialog.setCancelable(false);
                alertDialog.show();
                
                // Swallow search and back keys so the dialog must be answered
                alertDialog.setOnKeyListener(new OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// Returning true marks the key as handled; any other key returns false and
						// gets the dialog's normal handling.
						if(event.getKeyCode() == KeyEvent.KEYCODE_SEARCH || event.getKeyCode() == KeyEvent.KEYCODE_BACK){
							return true;
						}else{	
							return false;
						}
					}
				});
	}

	private final class OkOnClickListener implements OnClickListener {
		public void onClick(DialogInterface dialog, int whichButton) {
			dismissDialog(dialog);
		}
	}

	private final class CancelOnClickListener implements OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			dismissDialog(dialog);
		}
	}

	/**
	 * Guards against a null dialog so a listener can call this without checking.
	 */
	private void dismissDialog(DialogInterface dialog) {
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	/**
	 * Gson maps the payload's fields onto an AdminNotification, a missing date becomes the current
	 * time in milliseconds, and the gym id comes from the shared GYM_ID. The row is inserted, the
	 * new-notification preference is raised, and the list screen opens.
	 */
	private void callAdminNotification(String jsonString) {
		Gson gson = new Gson();
		AdminNotification admNotification = gson.fromJson(jsonString, AdminNotification.class);
		if (admNotification.getMessageDate() == null) {
			admNotification.setMessageDate(System.currentTimeMillis());
		}
		admNotification.setGymId(GymConstants.GYM_ID);
		GymManager gymManager = GymManager.getInstance(this);
		gymManager.insertNotification(admNotification);
		Preferences.setNewNotificationExists(PushActivity.this, true);

		TaskStackBuilder stackBuilder = TaskStackBuilder.create(PushActivity.this);
		Intent resultIntent = new Intent(PushActivity.this, AdminNotificationActivity.class);
		// CLEAR_TOP: if the list is already in the task, the activities above it close and it
		// comes forward instead of a second copy stacking.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		stackBuilder.addParentStack(MiGym.class);
		stackBuilder.addNextIntent(resultIntent);
		startActivity(resultIntent);
	}
	
	
}
