/*
 * Shows the fitness dashboard, redrawing its account line, active goal and weekly totals in
 * onResume through showAccount, so returning from login or logout shows the current state. When
 * logged in it first shows what GalaxyProvider already stores, then asks GoalServices and
 * WorkoutServices for fresh data and redraws only the affected view when each completes; failures
 * leave the stored view. Logging out clears three stored tables before redrawing. The buttons open
 * the goal center, workout recording, challenges or login, and each finishes this activity.
 */
package com.syterel.com.android.migym.galaxy.dashboard;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.AggregateWorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.android.migym.galaxy.challenge.ChallengesActivity;
import com.syterel.com.android.migym.galaxy.goal.GoalCenterActivity;
import com.syterel.com.android.migym.galaxy.goal.GoalServices;
import com.syterel.com.android.migym.galaxy.mapper.WorkoutMapper;
import com.syterel.com.android.migym.galaxy.recordworkout.RecordWorkoutLandingActivity;
import com.syterel.com.android.migym.galaxy.widget.GalaxyButton;
import com.syterel.com.android.migym.galaxy.workout.WorkoutServices;
import com.syterel.com.migym.memberme.R;

/**
 * The fitness-tracking hub, opened from the drawer: who is logged in (with log in / log out), the
 * active goal with its progress, the workouts of the last seven days, and the ways to the goal center, workout recording and challenges. Back goes home,
 * as from the other drawer screens.
 */
public class DashboardActivity extends GalaxyActivity {

    private TextView account;
    private GalaxyButton accountButton;
    private TextView goal;
    private TextView week;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        secondTitle = getResources().getString(R.string.slider_fitness_tracking_title);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        GymManager.getInstance(this).setRunningActivity(this);
        View view = getLayoutInflater().inflate(R.layout.galaxy_dashboard, mDrawerLayout, false);
        // Added as child 0 of the drawer layout, as the other fitness screens do.
        mDrawerLayout.addView(view, 0);

        account = (TextView) findViewById(R.id.g_dashboard_account);
        accountButton = (GalaxyButton) findViewById(R.id.g_dashboard_account_button);
        goal = (TextView) findViewById(R.id.g_dashboard_goal);
        week = (TextView) findViewById(R.id.g_dashboard_week);
        setupListeners();

        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The account state is drawn in onResume rather than onCreate, so it is current each time
        // the screen comes back to the front.
        showAccount();
    }

    private void setupListeners() {
        accountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The same button logs out or opens login, chosen from the login state at click
                // time rather than from its label.
                if (NetpulseAccount.getInstance().isLoggedIn()) {
                    logOut();
                } else {
                    open(LoginActivity.class);
                }
            }
        });
        findViewById(R.id.g_dashboard_goals).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(GoalCenterActivity.class);
            }
        });
        findViewById(R.id.g_dashboard_record).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(RecordWorkoutLandingActivity.class);
            }
        });
        findViewById(R.id.g_dashboard_challenges).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                open(ChallengesActivity.class);
            }
        });
    }

    /**
     * The fitness screens hand over to each other rather than stack, as the first ones do.
     */
    private void open(Class<?> screen) {
        startActivity(new Intent(this, screen));
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
    }

    private void showAccount() {
        NetpulseAccount member = NetpulseAccount.getInstance();
        if (member.isLoggedIn()) {
            // The greeting falls back from first name to email to uuid, e.g. with no first name
            // but an email stored, the email is shown.
            String name = member.firstName != null ? member.firstName : member.email;
            account.setText(getString(R.string.g_dashboard_logged_in, name != null ? name : member.uuid));
            accountButton.setText(R.string.logout);
            goal.setVisibility(View.VISIBLE);
            // Stored values are shown at once; the two refresh calls below redraw them when the
            // server answers.
            goal.setText(GoalCenterActivity.describeActiveGoal(this));
            week.setVisibility(View.VISIBLE);
            showWeek();
            // Every onResume while logged in starts both fetches again.
            refreshGoal(member.uuid);
            refreshWeek(member.uuid);
        } else {
            account.setText(R.string.g_dashboard_logged_out);
            accountButton.setText(R.string.login);
            // Goal and week are hidden when logged out, but their text is left as it was.
            goal.setVisibility(View.GONE);
            week.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the stored goal at once and again once the server's answer is stored; a failed fetch
     * leaves the stored one.
     */
    private void refreshGoal(String uuid) {
        GoalServices.getActiveGoal(this, uuid, new AsyncCallback() {
            @Override
            public void onCompletion(Object result) {
                // The callback rereads the goals table instead of using result, so the text
                // matches what was stored.
                goal.setText(GoalCenterActivity.describeActiveGoal(DashboardActivity.this));
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
            }
        });
    }

    /**
     * The stored totals of the last seven days; none stored counts as nothing done.
     */
    private void showWeek() {
        int workouts = 0;
        int minutes = 0;
        int calories = 0;
        Cursor cursor = getContentResolver().query(AggregateWorkoutTableMetaData.CONTENT_URI,
                new String[]{"workoutTotal", "durationTotal", "caloriesTotal"}, "granularity = ?",
                new String[]{String.valueOf(WorkoutMapper.GRANULARITY_WEEK)}, "startDateUtc DESC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                workouts = cursor.getInt(cursor.getColumnIndex("workoutTotal"));
                // Duration and calories are read as doubles and rounded to whole numbers, e.g.
                // 44.5 minutes becomes 45.
                minutes = (int) Math.round(cursor.getDouble(cursor.getColumnIndex("durationTotal")));
                calories = (int) Math.round(cursor.getDouble(cursor.getColumnIndex("caloriesTotal")));
            }
            cursor.close();
        }
        // With a null cursor or no row, all three values stay 0 in the text.
        week.setText(getString(R.string.g_dashboard_week, workouts, minutes, calories));
    }

    private void refreshWeek(String uuid) {
        WorkoutServices.getWeeklyAggregate(this, uuid, new AsyncCallback() {
            @Override
            public void onCompletion(Object result) {
                // Rereads the table rather than using result, so the totals shown are the stored
                // ones.
                showWeek();
            }

            @Override
            public void onError(Integer statusCode, Object detail) {
            }
        });
    }

    /**
     * Ends the session and forgets the member's stored goals, challenges and totals.
     */
    private void logOut() {
        NetpulseAccount.getInstance().logOut();
        getContentResolver().delete(GoalTableMetaData.CONTENT_URI, null, null);
        getContentResolver().delete(ChallengeTableMetaData.CONTENT_URI, null, null);
        getContentResolver().delete(AggregateWorkoutTableMetaData.CONTENT_URI, null, null);
        // Redrawing here switches to the logged-out view at once, hiding goal and week and
        // relabelling the button.
        showAccount();
    }
}
