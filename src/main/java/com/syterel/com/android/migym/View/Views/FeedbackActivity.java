/*
 * Runs the feedback screen: the user picks a category in a spinner, types a message and taps
 * either send button, and the app hands an email to Utilities.sendMail. activityInitialzation
 * inflates the layout into the drawer and then calls to_feedback, which wires the buttons, the
 * spinner and its adapter. Two listeners share state with the send path: the touch listener sets
 * selected, and the item listener sets typeString. send_Feedback checks connectivity, selected and
 * the trimmed text before building the mail. The mail is started with EMAIL_REQ_CODE, so
 * onActivityResult clears the text and shows the thanks dialog.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * selectedGym, gymConfig, gymManager, mDrawerLayout, appTextColor and secondTitle are not declared
 * here; they come from BaseSherlockActivity.
 */
public class FeedbackActivity extends BaseSherlockActivity {
    private Spinner feedbackType;
    private EditText feedback_Text;
    /**
     * deviceDetails is read once in to_feedback and appended to every mail body; typeString holds
     * the spinner's current label for the subject and stays null until onItemSelected fires.
     */
    private String deviceDetails, typeString;
    private DialogUtils dialogUtils;
    /**
     * Becomes true on the first touch of the spinner and is never reset; both the prompt in
     * getView and the send validation depend on it.
     */
    private boolean selected;
    /**
     * Assigned at the end of to_feedback; both adapter view methods inflate rows through it.
     */
    private LayoutInflater mInflator;
    private MiGymButton feed_back_send_top;
    private MiGymButton feed_back_send_bottom;

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // In the aggregate app with a single-gym chain, the title uses GYM_NAME; otherwise it uses
        // the gym's full name, or the plain feedback title when there is no gym or no short name.
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_feedback_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_feedback_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_feedback_title);
        }
        // Called only after secondTitle has been chosen by the branch above.
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void onStart() {
        super.onStart();
        String flurryKey = gymConfig.getFlurry_product_key();
        // A session is started only when a product key is configured, but onStop ends the session
        // either way.
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO)
                    .build(this, flurryKey);
            FlurryAgent.onStartSession(this);
            FlurryAgent.onPageView();
            FlurryAgent.logEvent("View feedback screen");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    /**
     * Both send buttons run the same handler with the gym captured here, so a tap on either one
     * sends the same mail.
     */
    public void to_feedback(final Gym gym) {
        deviceDetails = Utilities.getDeviceDetails(getCurrentContext());
        feedback_Text = (EditText) findViewById(R.id.feedbackText);
        Utilities.setCustomBorder(feedback_Text);
        feed_back_send_top = (MiGymButton) findViewById(R.id.feedbackSendButton_top);
        feed_back_send_top.setOnClickListener(new Button.OnClickListener() {
                                                  @Override
                                                  public void onClick(View arg0) {
                                                      processFeedbackButtonClickEvent(gym);
                                                  }
                                              }
        );
        feed_back_send_bottom = (MiGymButton) findViewById(R.id.feedbackSendButton_bottom);
        feed_back_send_bottom.setOnClickListener(new Button.OnClickListener() {
                                                  @Override
                                                  public void onClick(View arg0) {
                                                      processFeedbackButtonClickEvent(gym);
                                                  }
                                              }
        );
        feedbackType = (Spinner) findViewById(R.id.feedbackType);
        // The adapter, item listener and touch listener are fields, so they exist before this
        // method runs.
        feedbackType.setAdapter(typeFeedbackAdapter);
        feedbackType.setOnItemSelectedListener(typeSelectedListener);
        feedbackType.setOnTouchListener(typeSpinnerTouchListener);
        mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

          /**
           * Logs the "Enter feedback" event with a location parameter only in the aggregate app
           * when GYM_NAME is set; otherwise the parameter map is empty.
           */
          protected void processFeedbackButtonClickEvent(Gym gym) {
              Map<String, String> params = new HashMap<String, String>();
              if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) &&
		  GymConstants.GYM_NAME != null) {
		  params.put ("location", GymConstants.GYM_NAME);
              }
              FlurryAgent.logEvent("Enter feedback", params);
              // Trimming means a message made only of whitespace counts as empty in send_Feedback.
              String Message = feedback_Text.getText().toString().trim();
              send_Feedback(gym, Message);
          }

          /**
           * Checks connectivity first, then picks one of four outcomes. For example, with "Great
           * gym" typed and the spinner never touched, the second branch shows the select-type
           * alert.
           */
          protected void send_Feedback(Gym gym, String Message) {
              String gym_address, gym_shortName, feedback_address;
              dialogUtils = new DialogUtils(getCurrentContext());
              gym_address = gym.getAddress();
              // The gym's full name, not its short name, is what eMail puts into the subject.
              gym_shortName = gym.getName();
              feedback_address = gym.getFeedbackEmailAddress();
              CheckConnectivity checkConnectivity = new CheckConnectivity();
              if (checkConnectivity.checkNow(getCurrentContext())) {
                  if ((Message.length() > 0) && (selected == true)) {
                      eMail(gym_shortName, gym_address, feedback_address, Message);
                  } else if (Message.length() > 0) {
                      dialogUtils.createOkAlert(getResources().getString(R.string.feedback_select_type), "");
                  } else if (selected == true) {
                      dialogUtils.createOkAlert(getResources().getString(R.string.feedback_enter_data), "");
                  } else {
                      dialogUtils.createOkAlert(getResources().getString(R.string.feedback_enter_data_and_type), "");
                  }
              } else {
                  dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
              }
          }

          @Override
          protected void onActivityResult(int requestCode,
                                          int resultCode, Intent data) {
              // Any result for the email request, whatever resultCode it carries, clears the text
              // and thanks the user.
              if (requestCode == GymConstants.EMAIL_REQ_CODE) {
                  feedback_Text.setText("");
                  displayFeedbackThanksDialog();
              }
          }

          /**
           * The OK button is looked up inside the dialog, so the dialog's layout must contain
           * customDialogOkButton; OK dismisses the dialog and then sends a back key press.
           */
          private void displayFeedbackThanksDialog() {
              dialogUtils = new DialogUtils(getCurrentContext());
              final AlertDialog mAlertDialog = dialogUtils.createCustomOkButtonDialog(getResources().getString(R.string.feedback_thanks), "");
              MiGymButton dialogOkButton = (MiGymButton) mAlertDialog.findViewById(R.id.customDialogOkButton);
              dialogOkButton.setOnClickListener(new Button.OnClickListener() {

                  @Override
                  public void onClick(View arg0) {
                      mAlertDialog.dismiss();
                      shouldGoHomeOnBackPress();
                      onKeyDown(KeyEvent.KEYCODE_BACK, null);
                  }
              });
          }

          /**
           * Example subject: "<feedback_for>: <app_name> - Gym Name (for: Facility)". The body is
           * the message, a platform line separator, then the device details.
           */
          private void eMail(String shortName, String gymName, String feedback_address, String Message) {
              String messageSend, mailSubject;
              new DialogUtils(this);
              mailSubject = getResources().getString(R.string.feedback_for) + ": " + getResources().getString(R.string.app_name) + " - " + shortName + " (for: " + typeString + ")";
              messageSend = Message + System.getProperty("line.separator") + deviceDetails;
              // EMAIL_REQ_CODE ties the mail back to onActivityResult.
              Utilities.sendMail(getCurrentContext(), mailSubject, feedback_address, messageSend, GymConstants.CC_ADDRESS, GymConstants.EMAIL_REQ_CODE);
          }

          @Override
          public void refreshScreen() {
          }

          @Override
          public void activityInitialzation() {
              // The layout is inflated with mDrawerLayout as parent but not attached, then added
              // at index 0, so the activity-level findViewById calls below can find its views.
              View view = getLayoutInflater().inflate(R.layout.activity_feedback_activity, mDrawerLayout, false);
              mDrawerLayout.addView(view, 0);

              view.findViewById(R.id.feedback_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
              String chain_name = getResources().getString(R.string.app_name);
              // The configured chain name replaces app_name only when it is non-empty; the result
              // fills the placeholder in the instructions string.
              String gym_chain_name = gymConfig.getChain_name();
              if (!TextUtils.isEmpty(gym_chain_name)) {
                  chain_name = gym_chain_name;
              }

              String text = String.format(getResources().getString(R.string.feedback_instructions), chain_name);
              final TextView feedbackInstructions = (TextView) findViewById(R.id.feedbackInstructions);
              feedbackInstructions.setText(text);

              ((TextView) findViewById(R.id.feedbackHeader)).setTextColor(appTextColor);
              feedbackInstructions.setTextColor(appTextColor);

              gymManager.setRunningActivity(this);
              // Wiring runs last, after the views it looks up exist.
              to_feedback(selectedGym);
          }

          private AdapterView.OnItemSelectedListener typeSelectedListener = new AdapterView.OnItemSelectedListener() {
              @Override
              public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
                                         long arg3) {
                  // The label is read from the spinner rather than the position, so typeString is
                  // the localized text of the chosen category.
                  typeString = feedbackType.getSelectedItem().toString();
              }

              @Override
              public void onNothingSelected(AdapterView<?> arg0) {
              }
          };
          /**
           * Returning false lets the spinner still handle the touch and open its dropdown; the
           * refresh redraws the closed view with the real label now that selected is true.
           */
          private View.OnTouchListener typeSpinnerTouchListener = new View.OnTouchListener() {
              @Override
              public boolean onTouch(View v, MotionEvent event) {
                  selected = true;
                  // force the spinner to refresh from the adapter
                  ((BaseAdapter) typeFeedbackAdapter).notifyDataSetChanged();
                  return false;
              }
          };
          /**
           * The count is fixed at 4 to match the four labels built in getCount.
           */
          private android.widget.SpinnerAdapter typeFeedbackAdapter = new BaseAdapter() {
              private int count = 4;
              private TextView textView;
              private String[] types;

              @Override
              public int getCount() {
                  // Built on first use: while the activity is being constructed no screen is
                  // initialised yet (e.g. when the splash's rate dialog opens feedback).
                  if (types == null) {
                      types = new String[]{getCurrentActivity().getResources().getString(R.string.feedback_spinner_classes_events_and_instructors),
                      getCurrentActivity().getResources().getString(R.string.feedback_spinner_facility_and_equipment),
                      getCurrentActivity().getResources().getString(R.string.feedback_spinner_the_mobile_app),
                      getCurrentActivity().getResources().getString(R.string.feedback_spinner_all_other_feedback_and_suggestions)};
                  }
                  return count;
              }

              @Override
              public Object getItem(int position) {
                  // Depends on getCount having already filled types; the spinner asks for the
                  // count before it asks for items.
                  return types[position];
              }

              @Override
              public long getItemId(int position) {
                  return position;
              }

              // Builds the spinner's closed view. It shows the select-type prompt until the first
              // touch, then the label at the given position; the label set on the line before the
              // check is always overwritten.
              @Override
              public View getView(int position, View convertView, ViewGroup parent) {
                  if (convertView == null) {
                      convertView = mInflator.inflate(R.layout.row_spinner, null);
                  }
                  textView = (TextView) convertView.findViewById(R.id.spinnerTarget);
                  textView.setText(types[position]);
                  // until the user touches the spinner, show a prompt instead of the item
                  if (!selected) {
                      textView.setText(getResources().getString(R.string.feedback_select_type));
                  } else {
                      textView.setText(types[position]);
                  }
                  return convertView;
              }

              // Dropdown rows always show the real labels, even before the first touch, so the
              // user can see the choices.
              @Override
              public View getDropDownView(int position, View convertView, ViewGroup parent) {
                  if (convertView == null) {
                      convertView = mInflator.inflate(android.R.layout.simple_spinner_dropdown_item, null);
                  }
                  textView = (TextView) convertView.findViewById(android.R.id.text1);
                  textView.setText(types[position]);
                  return convertView;
              }
          };

          @Override
          protected boolean shouldGoHomeOnBackPress() {
              return true;
          }

}
