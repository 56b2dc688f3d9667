/*
 * Lets the user switch the app between the production and QA backends. The spinner starts on the
 * entry that matches the current GymConstants.URL, and each selection only updates isProduction.
 * Nothing global changes until OK is pressed. OK copies the matching URL, MIND_BODY_API, cloudURL
 * and isQA values into the shared GymConstants fields and raises the search refresh flag. Cancel
 * clears that flag, and both buttons finish the activity, while Back does nothing.
 */
package com.syterel.com.android.migym.View.Views;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;
import java.util.List;

public class DevelopmentSetting extends SherlockFragmentActivity implements AdapterView.OnItemSelectedListener {

    TextView txtEnvironment, tvCancel, tvOk;
    Spinner spinnerEnvironment;
    /**
     * Production is assumed until the spinner reports a selection.
     */
    private boolean isProduction = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_development_settings);
        init();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // These strings must match the ones added in init, so renaming an entry there must be
        // mirrored here. Any other text leaves isProduction unchanged.
        String item = parent.getItemAtPosition(position).toString();
        if (item.equals("Production"))
            isProduction = true;
        else if(item.equals("QA"))
            isProduction = false;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void init() {
        getSupportActionBar().hide();
        txtEnvironment = (TextView) findViewById(R.id.txt_environment);
        tvCancel = (TextView) findViewById(R.id.cancel_development);
        tvOk = (TextView) findViewById(R.id.ok_developement);
        spinnerEnvironment = (Spinner) findViewById(R.id.spinner_environment);
        spinnerEnvironment.setOnItemSelectedListener(this);
        List<String> categories = new ArrayList<String>();
        categories.add("Production");
        categories.add("QA");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, categories);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // The adapter is set before the selection below, and the spinner reports the preset entry
        // to onItemSelected, which aligns isProduction with the environment already in use.
        spinnerEnvironment.setAdapter(dataAdapter);

        //Default Environment
        if(GymConstants.URL.equals(GymConstants.BASE_URL_PRODUCTION))
            spinnerEnvironment.setSelection(0);
        else
            spinnerEnvironment.setSelection(1);

        // Development setting cancel button action.
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel leaves every environment value as it was and asks for no refresh.
                GymConstants.isNeedToRefreshSearch = false;
                finish();
            }
        });

        // Development setting ok button action.
        tvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  // The flag is raised even when the chosen environment equals the current one, so
                  // any OK press asks for a search refresh.
                  GymConstants.isNeedToRefreshSearch = true;
                // All four globals switch together, so the base URL, API, cloud URL and QA flag
                // all point at the same environment.
                if(isProduction) {
                    GymConstants.URL = GymConstants.BASE_URL_PRODUCTION;
                    GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_PRODUCTION;
                    GymConstants.cloudURL = GymConstants.S3_URL_PRODUCTION;
                    GymConstants.isQA = false;
                }
                else {
                    GymConstants.URL = GymConstants.BASE_URL_QA;
                    GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_TEST;
                    GymConstants.cloudURL = GymConstants.S3_URL_QA;
                    GymConstants.isQA = true;
                }
                    finish();
            }
        });
    }

    @Override
    public void onBackPressed() {

    }

}
