/*
 * Runs a four-step flow for recording a workout from a photo of a machine: choose a machine type,
 * take a picture with the system camera, confirm the submission, then show the upload result. The
 * activity swaps fragments into one container, and each fragment highlights its breadcrumb step
 * when it starts. The chosen machine type is kept on one workout object. The scaled photo is
 * written to a fixed file in app storage, and the submit step reads that same file back and posts
 * it with the account uuid. Users who are not logged in are sent to the login screen instead.
 */
package com.syterel.com.android.migym.galaxy.recordworkout;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.BitmapScaler;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.android.migym.galaxy.models.CreateXCaptureWorkout;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.android.migym.galaxy.workout.WorkoutServices;
import com.syterel.com.migym.memberme.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class XCaptureActivity extends GalaxyActivity {

	private static final String TAG = XCaptureActivity.class.getSimpleName();

	/**
	 * File name inside getFilesDir() that saveImage writes and submitPhoto reads back, so each new
	 * capture replaces the previous file.
	 */
	public static final String IMAGE_NAME = "xcapture.jpeg";

	private FragmentManager fm;
	private Fragment takePhotoFragment;
	private Fragment selectMachineFragment;
	private Fragment finishPhotoFragment;

	/**
	 * Static so the static nested fragments can reach these views; setupViews reassigns them each
	 * time the activity builds its views.
	 */
	private static TextView crumbSelect, crumbCapture, crumbSubmit, crumbFinish;
	/**
	 * Holds the four crumbs in step order, so setCrumbAsPostiion can reset all of them before it
	 * highlights one.
	 */
	private ArrayList<TextView> crumbs;
	private LinearLayout crumbLayout;

	/**
	 * Receives machineType in selectMachineAndContinue; submitPhoto reads it when uploading.
	 */
	private CreateXCaptureWorkout workout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// On this branch the activity finishes without building any views, so fm, crumbs and
		// workout stay null.
		if (!NetpulseAccount.getInstance().isLoggedIn()) {
			Log.e(TAG, "User is not logged-in");
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			secondTitle = getResources().getString(R.string.title_activity_record);
			
			super.init(this);
			GymManager.CURRENT_OPEN_ACTIVITY = this.getClass().getName().toString();
			GymManager.getInstance(this).setRunningActivity(this);
			// inflate the view into the root
			View view = getLayoutInflater().inflate(
					R.layout.galaxy_record_xcapture, mDrawerLayout, false);
			// Inserted at index 0 so the inflated layout becomes the first child of the drawer
			// layout, which DrawerLayout treats as the main content.
			mDrawerLayout.addView(view, 0);
			addBackButton();

			fm = getSupportFragmentManager();
			selectMachineFragment = new SelectMachineFragment();
			workout = new CreateXCaptureWorkout();

			// Fills the crumb list before the first fragment starts, because every fragment's
			// onStart calls setCrumbAsPostiion, which iterates that list.
			setupViews();
			switchToMachineSelect();
			Utilities.redirectToNotificationsPageIfAny(gymManager, this);

		}

	}

	/**
	 * Replaces mDrawerToggle with a toggle that uses Utilities.backButton() as its icon. Its
	 * callbacks switch the action bar title between mTitle and mDrawerTitle and request a menu
	 * rebuild.
	 */
	private void addBackButton(){
    	 // setup drawer toggle

    	mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, Utilities.backButton(),
        		R.string.drawer_open, R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }

            /** Called when a drawer has settled in a completely open state. */
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                supportInvalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
            }
        };
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The action bar home item takes the same path as the hardware back key.
		case android.R.id.home:
			onBackKeyPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}


	private void setupViews() {
		crumbLayout = (LinearLayout) findViewById(R.id.g_capture_breadcrumb);
		crumbSelect = (TextView) findViewById(R.id.g_capture_crumb_select);
		crumbCapture = (TextView) findViewById(R.id.g_capture_crumb_capture);
		crumbSubmit = (TextView) findViewById(R.id.g_capture_crumb_submit);
		crumbFinish = (TextView) findViewById(R.id.g_capture_crumb_finish);

		crumbs = new ArrayList<TextView>();
		crumbs.add(crumbSelect);
		crumbs.add(crumbCapture);
		crumbs.add(crumbSubmit);
		crumbs.add(crumbFinish);

	}

	/**
	 * Always shows the single SelectMachineFragment instance created in onCreate. The submit
	 * dialog's negative button also uses this method to restart the flow.
	 */
	private void switchToMachineSelect() {
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.replace(R.id.g_capture_fragcontainer, selectMachineFragment);
		ft.commit();
	}

	private void selectMachineAndContinue(Machine machine) {
		// Converts the enum into the machine name string sent with the upload. There is no default
		// branch because all four enum values are handled.
		switch (machine) {
		case TREADMILL:
			workout.machineType = "Treadmill";
			break;
		case BIKE:
			workout.machineType = "Bike";
			break;
		case ELLIPTICAL:
			workout.machineType = "Elliptical";
			break;
		case STEPPER:
			workout.machineType = "Stepper";
			break;
		}

		// Clears the shared static flag before the new camera step, so its onResume does not jump
		// straight to the submit crumb.
		CameraFragment.photoTaken = false;
		takePhotoFragment = new CameraFragment();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.replace(R.id.g_capture_fragcontainer, takePhotoFragment);
		ft.commit();
	}

	protected enum Machine {
		TREADMILL, ELLIPTICAL, BIKE, STEPPER
	};

	/**
	 * Starts the system camera through ACTION_IMAGE_CAPTURE, saves a scaled copy of the returned
	 * image, and previews the unscaled image.
	 */
	public static class CameraFragment extends Fragment {

		/**
		 * Request code that onActivityResult matches to recognise the camera result.
		 */
		private int CAMERA_REQUEST_CODE = 12;
		private ImageView preview;
		private GalaxyButton capture;
		/**
		 * This is static, so it is shared by every CameraFragment in the process. The activity
		 * resets it whenever a machine is selected.
		 */
		private static boolean photoTaken = false;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Keeps the same fragment instance across configuration changes instead of recreating
			// it.
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.galaxy_record_xcapture_preview_photo, container, false);

			preview = (ImageView) rootView.findViewById(R.id.g_photo_view);
			capture = (GalaxyButton) rootView.findViewById(R.id.g_xcapture_button_capture);
			capture.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intent, CAMERA_REQUEST_CODE);
				}
			});

			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			((XCaptureActivity) getActivity()).setCrumbAsPostiion(crumbCapture);
		}

		@Override
		public void onResume() {
			// onActivityResult is delivered before onResume. After a successful capture, onStart
			// first marks the capture crumb, then this check sees photoTaken true and moves the
			// highlight to submit.
			if (photoTaken)
				((XCaptureActivity) getActivity()).setCrumbAsPostiion(crumbSubmit);
			super.onResume();
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// A cancelled capture or missing data changes nothing: the capture button stays
			// visible and photoTaken stays false.
			if (requestCode == CAMERA_REQUEST_CODE && resultCode == Activity.RESULT_OK
					&& data != null) {
				capture.setVisibility(View.INVISIBLE);

				// Without an output URI in the intent, the camera returns a small thumbnail Bitmap
				// under the "data" extra.
				Bitmap bmp = (Bitmap) data.getExtras().get("data");
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				// Encodes the bitmap as JPEG at quality 100. The same bytes feed both the scaler
				// and the preview decode.
				bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
				byte[] byteArray = stream.toByteArray();

				// scale it
				BitmapScaler scaler = new BitmapScaler(byteArray, 100);

				// save the scaled version, which is the one uploaded
				saveImage(scaler.getScaled());

				// decode the original bytes for the preview only
				preview.setImageBitmap(BitmapFactory.decodeByteArray(byteArray, 0,
						byteArray.length));
				// Set right after the background save starts, so it does not wait for the file
				// write to finish.
				photoTaken = true;
			}
		}

		/**
		 * Deletes any earlier file, writes the bitmap as PNG bytes, and shows the submit dialog on
		 * the main thread once writing ends. The files directory is resolved here, before the task
		 * runs, because getActivity() can be null later.
		 */
		private void saveImage(final Bitmap bitmap) {
			final File filesDir = getActivity().getFilesDir();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					File photo = new File(filesDir,
							IMAGE_NAME);
					if (photo.exists())
						photo.delete();

					try {
						ByteArrayOutputStream stream = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						byte[] byteArray = stream.toByteArray();
						// The finally block closes the stream even if the write throws. Any
						// IOException is only logged, so onPostExecute still shows the submit
						// dialog.
						FileOutputStream fos = new FileOutputStream(photo.getPath());
						try {
							fos.write(byteArray);
						} finally {
							fos.close();
						}
					} catch (IOException e) {
						Log.e(TAG, "Exception while saving xcapture", e);
					}
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					// The fragment may be detached by the time the write finishes; in that case no
					// dialog is shown.
					if (getActivity() != null)
						((XCaptureActivity) getActivity()).showSubmitDialog();
				}
			}.execute();
		}
	}

	/**
	 * Positive button uploads the saved file. Negative button returns to machine selection and
	 * leaves the file in place until the next capture overwrites it.
	 */
	private void showSubmitDialog() {
		createAndShowTwoButtonDialog(R.string.g_record_xcapture,
				R.string.g_record_xcapture_step3, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						submitPhoto();
					}
				}, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						switchToMachineSelect();
					}
				});
	}

	/**
	 * Marks the finish crumb before the request completes. The error and success callbacks both go
	 * to submittedPhotoAndFinish, differing only in the flag they pass.
	 */
	private void submitPhoto() {
		showProgress();
		setCrumbAsPostiion(crumbFinish);
		File attachment = new File(getFilesDir(), IMAGE_NAME);
		WorkoutServices.postXCaptureWorkout(attachment, workout.machineType,
				NetpulseAccount.getInstance().uuid, new AsyncCallback() {

					@Override
					public void onError(Integer statusCode, Object errors) {
						submittedPhotoAndFinish(false);
					}

					@Override
					public void onCompletion(Object result) {
						submittedPhotoAndFinish(true);
					}
				});
	}

	/**
	 * Creates a new FinishedFragment each time and passes the outcome in its arguments, which the
	 * fragment reads in onStart.
	 */
	private void submittedPhotoAndFinish(boolean success) {
		hideProgress();

		finishPhotoFragment = new FinishedFragment();
		Bundle b = new Bundle();
		b.putBoolean(FinishedFragment.SUCCESS_KEY, success);
		finishPhotoFragment.setArguments(b);
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.replace(R.id.g_capture_fragcontainer, finishPhotoFragment);
		ft.commit();
	}

	/**
	 * Shows four machine tiles; each tile forwards its Machine value to selectMachineAndContinue
	 * on the hosting activity.
	 */
	public static class SelectMachineFragment extends Fragment {

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.galaxy_record_xcapture_machine,
					container, false);

			setupListeners(rootView);
			return rootView;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public void onStart() {
			super.onStart();
			((XCaptureActivity) getActivity()).setCrumbAsPostiion(crumbSelect);
		}

		public void setupListeners(View rootView) {
			RelativeLayout treadmill = (RelativeLayout) rootView.findViewById(R.id.g_capture_treadmill);
			treadmill.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XCaptureActivity) getActivity())
							.selectMachineAndContinue(Machine.TREADMILL);
				}
			});

			RelativeLayout elliptical = (RelativeLayout) rootView.findViewById(R.id.g_capture_elliptical);
			elliptical.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XCaptureActivity) getActivity())
							.selectMachineAndContinue(Machine.ELLIPTICAL);
				}
			});

			RelativeLayout bike = (RelativeLayout) rootView.findViewById(R.id.g_capture_bike);
			bike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XCaptureActivity) getActivity()).selectMachineAndContinue(Machine.BIKE);
				}
			});

			RelativeLayout stepper = (RelativeLayout) rootView.findViewById(R.id.g_capture_stepper);
			stepper.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((XCaptureActivity) getActivity())
							.selectMachineAndContinue(Machine.STEPPER);
				}
			});
		}
	}

	/**
	 * Marks the last crumb and shows a dialog reporting whether the upload succeeded.
	 */
	public static class FinishedFragment extends Fragment {

		private static String SUCCESS_KEY = "success";

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(
					R.layout.galaxy_record_xcapture_finished, container, false);
			return rootView;
		}

		@Override
		public void onStart() {
			super.onStart();
			((XCaptureActivity) getActivity()).setCrumbAsPostiion(crumbFinish);
			// Defaults to true when the argument is missing, which shows the success message.
			boolean success = getArguments().getBoolean(SUCCESS_KEY, true);
			if (success)
				((XCaptureActivity) getActivity()).createAndShowDialog(
						R.string.g_record_xcapture,
						R.string.g_record_xcapture_upload_success, new UploadListener());
			else
				((XCaptureActivity) getActivity()).createAndShowDialog(
						R.string.g_record_xcapture,
						R.string.g_record_xcapture_upload_failed, new UploadListener());
		}

		/**
		 * Both the success and the failure dialog use this listener: it opens the dashboard and
		 * then finishes this activity.
		 */
		private class UploadListener implements DialogInterface.OnClickListener {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				((XCaptureActivity) getActivity()).toDashboard();
				((XCaptureActivity) getActivity()).finish();
			}
		}
	}

	/**
	 * A null crumb fades out the whole breadcrumb bar. Otherwise all crumbs get a light grey
	 * background with dark grey text, and the chosen crumb gets the inverted colours. For example,
	 * passing crumbSubmit leaves select, capture and finish light and makes only submit dark.
	 */
	private void setCrumbAsPostiion(TextView crumb) {
		if (crumb == null)
			fadeOut(crumbLayout);
		else {
			for (TextView c : crumbs) {
				c.setBackgroundColor(getResources().getColor(R.color.lightGrey));
				c.setTextColor(getResources().getColor(R.color.darkGrey));
			}
			crumb.setBackgroundColor(getResources().getColor(R.color.darkGrey));
			crumb.setTextColor(getResources().getColor(R.color.lightGrey));
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// go back on the back button
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBackKeyPressed();
		}
		// Returns false for every key, the back key included, so the event is reported as not
		// consumed.
		return false;
	}

	/**
	 * Opens the record landing screen rather than going back through the fragment steps. The
	 * slide-right transition is set after finish() so it applies to this exit.
	 */
	private void onBackKeyPressed() {
		Intent intent = new Intent(this, RecordWorkoutLandingActivity.class);
		startActivity(intent);
		finish();
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
	}
	
	
}
