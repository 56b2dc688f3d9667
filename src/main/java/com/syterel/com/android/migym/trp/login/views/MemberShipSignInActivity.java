/*
 * Runs a sign-in form. activityInitialzation puts the layout into the drawer and wires the button.
 * signIn checks the fields, picks the login type and posts the form through NetworkService.
 * SignInHandler reads the status code from the answer and either completes the sign-in or shows an
 * alert. signingInName is the only state carried from the request to its answer. The name is
 * stored in a file, and showSignedInMember reads it back each time the layout is built.
 */
package com.syterel.com.android.migym.trp.login.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.android.migym.View.Views.BaseSherlockActivity;
import com.syterel.com.android.migym.service.NetworkService;
import com.syterel.com.migym.memberme.R;

import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Member sign-in of the chains whose login type is "TheRetentionPeople": from the drawer, and on
 * the first start when the chain asks for it (TRPLoginService). A member signs in with the
 * membership id and last name (GymConstants.MEM_WITH_ID) or, without the id, with name and e-mail
 * (MEM_WITHOUT_ID). The MiGym login service (GymConstants.MEMSHIP_LOGIN_API) links this device to
 * the member and answers with a status code as the other MiGym services do; after a successful
 * sign-in the member's name is kept, the first run ends and the first screen opens.
 */
public class MemberShipSignInActivity extends BaseSherlockActivity {

    /**
     * File (Utilities.saveStringsToFile) holding the name of the signed-in member.
     */
    private static final String SIGNED_IN_MEMBER_FILE = "trpSignedInMember";
    /**
     * Keys read from the login service's JSON answer.
     */
    private static final String STATUS_CODE = "status_code";
    private static final String STATUS_MESSAGE = "status_message";

    private EditText membershipIdField;
    private EditText firstNameField;
    private EditText lastNameField;
    private EditText emailField;
    private TextView signedInText;
    private DialogUtils dialogUtils;
    /**
     * Set in signIn before the request is sent and read by onSignedIn when the answer arrives,
     * because the handler has no other access to the typed names.
     */
    private String signingInName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        secondTitle = getResources().getString(R.string.slider_mem_login_title);
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        // Inflated with the drawer as parent for its layout params but not attached; adding it at
        // index 0 makes it the drawer's first child, which DrawerLayout treats as the main
        // content.
        View view = getLayoutInflater().inflate(R.layout.activity_membership_sign_in, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.signin_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        // signIn uses dialogUtils for its validation alerts, so it must exist before the button is
        // wired below.
        dialogUtils = new DialogUtils(getCurrentContext());

        ((TextView) findViewById(R.id.signin_instructions)).setTextColor(appTextColor);
        signedInText = (TextView) findViewById(R.id.signin_signed_in);
        signedInText.setTextColor(appTextColor);
        membershipIdField = (EditText) findViewById(R.id.signin_membership_id);
        firstNameField = (EditText) findViewById(R.id.signin_first_name);
        lastNameField = (EditText) findViewById(R.id.signin_last_name);
        emailField = (EditText) findViewById(R.id.signin_email);
        Utilities.setCustomBorder(membershipIdField);
        Utilities.setCustomBorder(firstNameField);
        Utilities.setCustomBorder(lastNameField);
        Utilities.setCustomBorder(emailField);

        ((MiGymButton) findViewById(R.id.signin_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        // Runs on every layout build, so a member who already signed in sees the stored name at
        // once.
        showSignedInMember();
    }

    private void showSignedInMember() {
        String member = Utilities.getStringFromFile(getCurrentContext(), SIGNED_IN_MEMBER_FILE);
        // A missing or empty file hides the line; a stored "Ann Lee" is shown through the
        // signin_signed_in_as format.
        if (TextUtils.isEmpty(member)) {
            signedInText.setVisibility(View.GONE);
        } else {
            signedInText.setText(String.format(getResources().getString(R.string.signin_signed_in_as), member));
            signedInText.setVisibility(View.VISIBLE);
        }
    }

    private void signIn() {
        String membershipId = membershipIdField.getText().toString().trim();
        String firstName = firstNameField.getText().toString().trim();
        String lastName = lastNameField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        String loginType;
        // A non-empty membership id selects the id login, which needs only the last name. Any
        // first name or e-mail typed alongside is still sent. For example, id "123" with last name
        // "Lee" passes.
        if (!TextUtils.isEmpty(membershipId)) {
            if (TextUtils.isEmpty(lastName)) {
                dialogUtils.createOkAlert(getResources().getString(R.string.signin_enter_id_and_last_name), "");
                return;
            }
            loginType = GymConstants.MEM_WITH_ID;
        } else {
            // Without an id, the first name, last name and e-mail are all required, and the e-mail
            // must pass isEmailAddress. Each failed check shows an alert and returns before any
            // request is built.
            if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(lastName) || TextUtils.isEmpty(email)) {
                dialogUtils.createOkAlert(getResources().getString(R.string.signin_enter_name_and_email), "");
                return;
            }
            if (!Utilities.isEmailAddress(email)) {
                dialogUtils.createOkAlert(getResources().getString(R.string.tryus_enter_valid_email), "");
                return;
            }
            loginType = GymConstants.MEM_WITHOUT_ID;
        }
        Utilities.checkkeyBoardVisible(getCurrentContext(), lastNameField);
        // The id path may have no first name: "" and "Lee" give "Lee", while "Ann" and "Lee" give
        // "Ann Lee".
        signingInName = TextUtils.isEmpty(firstName) ? lastName : firstName + " " + lastName;

        try {
            // MEMSHIP_LOGIN_API is a format string that takes the cloud directory. All seven
            // parameters are sent every time, with empty strings for fields left blank.
            String url = String.format(GymConstants.MEMSHIP_LOGIN_API, gymConfig.getCloud_db_directory());
            NetworkService loginService = new NetworkService(url, this);
            loginService.AddParam("login_type", loginType);
            loginService.AddParam("membership_id", membershipId);
            loginService.AddParam("first_name", firstName);
            loginService.AddParam("last_name", lastName);
            loginService.AddParam("email", email);
            loginService.AddParam("gym_result_id", selectedGym.getGymResultId());
            loginService.AddParam("device_id", Utilities.getDeviceId(getCurrentContext()));
            // The observer is registered before Execute so that the answer has a listener when it
            // arrives.
            loginService.addObserver(new SignInHandler());
            loginService.Execute(NetworkService.RequestMethod.POST);
        } catch (Exception e) {
            // A failure to build or start the request is only logged here; no alert is shown.
            Log.d("MemberShipSignIn", "Sign-in not sent: " + e);
        }
    }

    /**
     * The answer is {"status_code": "SUCCESS" | INVALID_LOGIN | USER_NOT_FOUND | ..., "status_message"}.
     * Offline the service answers "" and shows its own alert.
     */
    class SignInHandler implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            // A null answer is treated as blank and ignored.
            String response = data == null ? "" : data.toString().trim();
            if (response.length() == 0) {
                return;
            }
            String statusCode;
            try {
                // An answer that is not JSON, or that lacks status_code, gives an empty code and
                // falls to the error branch.
                statusCode = new JSONObject(response).getString(STATUS_CODE).trim();
            } catch (JSONException e) {
                statusCode = "";
            }
            // The code is trimmed and compared ignoring case, so " success " also counts as a
            // successful sign-in.
            if (GymConstants.SUCCESS.equalsIgnoreCase(statusCode)) {
                onSignedIn();
            } else {
                String[] error = Utilities.getMindBodyErrorTitle(statusCode, getCurrentContext());
                // The title comes from the code's mapping. The message is the server's
                // status_message when present and non-empty, and otherwise the mapped default.
                showAlertDialog(error[0], messageOf(response, error[1]), null, null);
            }
        }
    }

    /**
     * Parses the answer a second time, so that a JSON error here cannot affect the status-code
     * path above.
     */
    private String messageOf(String response, String fallback) {
        try {
            JSONObject json = new JSONObject(response);
            if (json.has(STATUS_MESSAGE) && !TextUtils.isEmpty(json.getString(STATUS_MESSAGE))) {
                return json.getString(STATUS_MESSAGE);
            }
        } catch (JSONException e) {
            Log.d("MemberShipSignIn", "Answer is not JSON: " + response);
        }
        return fallback;
    }

    private void onSignedIn() {
        // The name and the first-run flag are stored before leaving, so the next build of this
        // screen shows the member.
        Utilities.saveStringsToFile(signingInName, SIGNED_IN_MEMBER_FILE, getCurrentContext());
        Preferences.setFirstTime(getCurrentContext(), false);
        Toast.makeText(this, getResources().getString(R.string.success_login) + " " + signingInName,
                Toast.LENGTH_LONG).show();
        // Unlike SplashScreenService, this ignores any saved default screen: it opens Schedules
        // when default_screen equals SCHEDULE_SCREEN (ignoring case), and Home otherwise.
        if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())) {
            startScheduleActivity();
        } else {
            startHomeActivity();
        }
    }

    @Override
    public void refreshScreen() {
        // Nothing on this screen comes from the chain database.
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
