/*
 * Starts recording a workout. A logged-out user is sent to LoginActivity and this screen finishes
 * before any layout is built. Otherwise the landing layout is inflated into the drawer, and two
 * tiles each open their screen and finish this one. The home arrow and the back key both go to the
 * dashboard instead of the previous screen.
 */
package com.syterel.com.android.migym.galaxy.recordworkout;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.migym.memberme.R;

/**
 * Where recording a workout starts: the attended group-fitness classes, or a machine workout by
 * photo of its display. Both come back here; back from here goes to the dashboard.
 */
public class RecordWorkoutLandingActivity extends GalaxyActivity {

    private static final String TAG = RecordWorkoutLandingActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This check runs before init and inflation. The return stops the listener setup below,
        // whose findViewById calls would otherwise look for views that were never inflated.
        if (!NetpulseAccount.getInstance().isLoggedIn()) {
            Log.e(TAG, "User is not logged-in");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        secondTitle = getResources().getString(R.string.title_activity_record);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        GymManager.getInstance(this).setRunningActivity(this);
        // The layout is inflated without attaching it, then added as the first child of
        // mDrawerLayout, ahead of any children already there.
        View view = getLayoutInflater().inflate(R.layout.galaxy_record_landing, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        addBackArrow();

        findViewById(R.id.g_record_landing_group).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(GroupFitnessActivity.class);
            }
        });
        findViewById(R.id.g_record_landing_xcapture).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(XCaptureActivity.class);
            }
        });
    }

    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        // Finishing after startActivity takes this screen off the back stack. The slide animation
        // is set after both calls, so it applies to this switch.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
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
        // Returning true consumes the back key, so the default finish never runs and toDashboard
        // decides where the user goes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDashboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
