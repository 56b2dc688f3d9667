/*
 * Checks both fields locally, then hands them to AccountServices.login, which runs the request off
 * the UI thread and stores the account before calling back. The progress dialog covers the
 * request. On success, toDashboard dismisses it; on an error, the dialog is dismissed and a
 * message chosen by the status is shown.
 */
package com.syterel.com.android.migym.galaxy.account;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.migym.memberme.R;

/**
 * Logs the member in to the fitness API with member id (or e-mail) and passcode, then opens the
 * dashboard. Back also returns to the dashboard.
 */
public class LoginActivity extends GalaxyActivity {

    private EditText username;
    private EditText password;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        secondTitle = getResources().getString(R.string.g_login_title);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        GymManager.getInstance(this).setRunningActivity(this);
        // The layout is inflated against mDrawerLayout only to get layout params. It is added at
        // index 0 so it becomes the first child, which is where DrawerLayout expects the main
        // content.
        View view = getLayoutInflater().inflate(R.layout.galaxy_login, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        // The home press this arrow produces is handled in onOptionsItemSelected below.
        addBackArrow();

        username = (EditText) findViewById(R.id.g_login_username);
        password = (EditText) findViewById(R.id.g_login_password);
        GalaxyButton login = (GalaxyButton) findViewById(R.id.g_login_button);
        login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                submitLogin();
            }
        });
    }

    private void submitLogin() {
        // The id is trimmed but the passcode is not, so spaces in the passcode are sent as typed.
        // If either field is empty, a dialog is shown and no request is made.
        String user = username.getText().toString().trim();
        String passcode = password.getText().toString();
        if (user.length() == 0 || passcode.length() == 0) {
            createAndShowDialog(R.string.g_login_title, R.string.g_login_missing, null);
            return;
        }

        showProgress();
        AccountServices.login(user, passcode, new AsyncCallback() {
            @Override
            public void onCompletion(Object result) {
                toDashboard();
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
                hideProgress();
                // NETWORK_ERROR (1) means the server gave no answer. Every HTTP status gets the
                // login-failed message, and so does a 200 without an exerciser id, which
                // AccountServices.login reports as 200.
                if (statusCode == AsyncCallback.NETWORK_ERROR) {
                    createAndShowDialog(R.string.g_login_title, R.string.g_dialog_no_connection, null);
                } else {
                    createAndShowDialog(R.string.g_login_title, R.string.g_login_failed, null);
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            toDashboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and goes through toDashboard, just like the action-bar arrow, instead
        // of the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDashboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
