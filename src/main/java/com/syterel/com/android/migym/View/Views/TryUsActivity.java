/*
 * A step screen for a gym's free trial pass. currentStep holds the TRYUS_* value last passed to
 * showStep, the only place that switches which layout is visible. The buttons, the terms links,
 * the terms back button and onKeyDown move between steps, and the terms step uses currentStep to
 * know where to return. submitRegistration checks the form, stores a FreeTrialPass, mails it to
 * the gym and shows it, while showStartStep picks between the stored pass and the offer on start
 * and on refresh.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.FreeTrialPass;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.View.MiGymButton;
import com.syterel.com.migym.memberme.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * "Try us": the free trial pass of the selected gym. The screen has the steps of
 * GymConstants.TRYUS_*: the offer (TRYUS_REQUEST_FREETRIAL), the registration form
 * (TRYUS_REGISTRATION) and the pass itself (TRYUS_GOT_TRIALPASS), each with the gym's terms and
 * conditions reachable from it (TRYUS_REG_TERMS_AND_CONDITIONS, TRYUS_GOT_TERMS_AND_CONDITIONS).
 * A registration is stored in the FreeTrialPass table and mailed to the gym's trial pass address;
 * a gym that already gave this device a pass shows the pass.
 */
public class TryUsActivity extends BaseSherlockActivity {

    /**
     * Drives the back-key handling, leaveTerms and refreshScreen.
     */
    private int currentStep;
    private EditText nameField;
    private EditText phoneField;
    private EditText emailField;
    private DialogUtils dialogUtils;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Same title rule as the other gym screens: GYM_NAME for a single-gym aggregate app, else
        // the gym's name, else the plain title.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        if (selectedGym != null && selectedGym.getShortName() != null) {
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_tryus_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_tryus_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_tryus_title);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_try_us, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.tryus_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);
        dialogUtils = new DialogUtils(getCurrentContext());

        int[] textIds = {R.id.tryus_request_text, R.id.tryus_registration_text, R.id.tryus_terms_text,
                R.id.tryus_pass_title, R.id.tryus_pass_name, R.id.tryus_pass_location, R.id.tryus_pass_date,
                R.id.tryus_pass_instructions};
        // Every id listed must exist in activity_try_us, because each lookup is cast and used
        // directly.
        for (int id : textIds) {
            ((TextView) findViewById(id)).setTextColor(appTextColor);
        }

        nameField = (EditText) findViewById(R.id.tryus_name);
        phoneField = (EditText) findViewById(R.id.tryus_phone);
        emailField = (EditText) findViewById(R.id.tryus_email);
        Utilities.setCustomBorder(nameField);
        Utilities.setCustomBorder(phoneField);
        Utilities.setCustomBorder(emailField);

        ((MiGymButton) findViewById(R.id.tryus_request_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(GymConstants.TRYUS_REGISTRATION);
            }
        });
        ((MiGymButton) findViewById(R.id.tryus_submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegistration();
            }
        });
        findViewById(R.id.tryus_registration_terms_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS);
            }
        });
        findViewById(R.id.tryus_pass_terms_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showStep(GymConstants.TRYUS_GOT_TERMS_AND_CONDITIONS);
            }
        });
        ((MiGymButton) findViewById(R.id.tryus_terms_back_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leaveTerms();
            }
        });

        // Needs selectedGym already set, since the stored pass and the terms are read from it.
        showStartStep(selectedGym);
    }

    /**
     * The pass when this gym already has one stored, else the offer.
     */
    private void showStartStep(Gym gym) {
        FreeTrialPass pass = readStoredPass(gym);
        if (pass != null) {
            showPass(pass);
        } else {
            showStep(GymConstants.TRYUS_REQUEST_FREETRIAL);
        }
    }

    private FreeTrialPass readStoredPass(Gym gym) {
        try {
            // Fills the gym's pass list, which is then read from the gym object below.
            gymManager.readtFreeTrialPasses(gym);
        } catch (Exception e) {
            // Any failure while reading counts as no stored pass, so the offer is shown.
            return null;
        }
        List<FreeTrialPass> passes = gym.getFreeTrialPasses();
        if (passes == null || passes.isEmpty()) {
            return null;
        }
        // The newest registration is the last row.
        return passes.get(passes.size() - 1);
    }

    private void showStep(int step) {
        // Recorded before the layouts change so back handling and leaveTerms see the new step.
        currentStep = step;
        // A known step makes exactly one of the four layouts visible, and both terms steps share
        // one layout.
        findViewById(R.id.tryus_request_layout).setVisibility(
                step == GymConstants.TRYUS_REQUEST_FREETRIAL ? View.VISIBLE : View.GONE);
        findViewById(R.id.tryus_registration_layout).setVisibility(
                step == GymConstants.TRYUS_REGISTRATION ? View.VISIBLE : View.GONE);
        findViewById(R.id.tryus_pass_layout).setVisibility(
                step == GymConstants.TRYUS_GOT_TRIALPASS ? View.VISIBLE : View.GONE);
        boolean isTerms = step == GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS
                || step == GymConstants.TRYUS_GOT_TERMS_AND_CONDITIONS;
        findViewById(R.id.tryus_terms_layout).setVisibility(isTerms ? View.VISIBLE : View.GONE);
        if (isTerms) {
            TextView termsText = (TextView) findViewById(R.id.tryus_terms_text);
            String terms = selectedGym.getTermsAndConditions();
            // Null or empty terms show a fixed message instead.
            if (TextUtils.isEmpty(terms)) {
                termsText.setText(R.string.tryus_no_terms);
            } else {
                termsText.setText(terms);
            }
        }
    }

    /**
     * The terms return to the step they were opened from.
     */
    private void leaveTerms() {
        // The two terms steps differ only in where they return: registration terms go back to the
        // form, and any other value goes to the pass.
        if (currentStep == GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS) {
            showStep(GymConstants.TRYUS_REGISTRATION);
        } else {
            showStep(GymConstants.TRYUS_GOT_TRIALPASS);
        }
    }

    private void submitRegistration() {
        String name = nameField.getText().toString().trim();
        String phone = phoneField.getText().toString().trim();
        String email = emailField.getText().toString().trim();

        // Checks run in order: all fields filled, then the phone, then the e-mail. The first
        // failure shows an alert and stops, and nothing is stored.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(phone) || TextUtils.isEmpty(email)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.required_fields_message), "");
            return;
        }
        if (!Utilities.isPhoneNumber(phone)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.tryus_enter_valid_phone), "");
            return;
        }
        if (!Utilities.isEmailAddress(email)) {
            dialogUtils.createOkAlert(getResources().getString(R.string.tryus_enter_valid_email), "");
            return;
        }
        Utilities.checkkeyBoardVisible(getCurrentContext(), emailField);

        FreeTrialPass pass = new FreeTrialPass();
        pass.setGymResultId(selectedGym.getGymResultId());
        pass.setNameOfUser(name);
        pass.setPhoneNumberOfUser(phone);
        pass.setEmailOfUser(email);
        pass.setLocationOfGym(selectedGym.getName());
        // Locale.US gives ASCII digits in the MM/dd/yyyy pattern whatever the device language.
        pass.setFreePassRequestedDate(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
        // Stored before the mail, so the pass is kept and shown even when no address is found.
        gymManager.insertFreePassData(pass);

        mailRegistrationToGym(pass);
        showPass(pass);
    }

    /**
     * The gym learns of the registration by mail to its trial pass address (its general address
     * when none is set).
     */
    private void mailRegistrationToGym(FreeTrialPass pass) {
        // The gym's general address stands in when no trial pass address is set; with neither, no
        // mail is sent.
        String to = selectedGym.getTrialPassEmailAddress();
        if (TextUtils.isEmpty(to)) {
            to = selectedGym.getEmail();
        }
        if (TextUtils.isEmpty(to)) {
            return;
        }
        // The subject reads "<subject text>: <app name> - <gym name>".
        String subject = getResources().getString(R.string.tryus_mail_subject) + ": "
                + getResources().getString(R.string.app_name) + " - " + selectedGym.getName();
        // The argument order (name, phone, e-mail, location, date) must match the placeholders of
        // tryus_mail_body.
        String body = String.format(getResources().getString(R.string.tryus_mail_body), pass.getNameOfUser(),
                pass.getPhoneNumberOfUser(), pass.getEmailOfUser(), pass.getLocationOfGym(),
                pass.getFreePassRequestedDate());
        isLoadingExternalApplication = true;
        Utilities.sendMail(getCurrentContext(), subject, to.trim(), body, null, GymConstants.EMAIL_REQ_CODE);
    }

    private void showPass(FreeTrialPass pass) {
        ((TextView) findViewById(R.id.tryus_pass_name)).setText(pass.getNameOfUser());
        ((TextView) findViewById(R.id.tryus_pass_location)).setText(pass.getLocationOfGym());
        ((TextView) findViewById(R.id.tryus_pass_date)).setText(
                getResources().getString(R.string.tryus_pass_requested_on) + " " + pass.getFreePassRequestedDate());
        // Both a new registration and a stored pass end on the pass step.
        showStep(GymConstants.TRYUS_GOT_TRIALPASS);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps out of the terms and the form before leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is consumed here on the terms and form steps; on any other step it falls
            // through to the base class.
            if (currentStep == GymConstants.TRYUS_REG_TERMS_AND_CONDITIONS
                    || currentStep == GymConstants.TRYUS_GOT_TERMS_AND_CONDITIONS) {
                leaveTerms();
                return true;
            }
            if (currentStep == GymConstants.TRYUS_REGISTRATION) {
                showStep(GymConstants.TRYUS_REQUEST_FREETRIAL);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshScreen() {
        // The gym is read again, but the start step is only chosen again on the offer or pass
        // step, so form input and open terms are left alone.
        selectedGym = gymManager.getSelectedGym();
        if (currentStep == GymConstants.TRYUS_REQUEST_FREETRIAL || currentStep == GymConstants.TRYUS_GOT_TRIALPASS) {
            showStartStep(selectedGym);
        }
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
