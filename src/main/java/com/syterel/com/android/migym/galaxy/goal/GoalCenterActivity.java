/*
 * Draws the goals screen from the goals table. showGoals puts the active goal (a row with no
 * completion time) into a text view and the completed goals into a list, and records the active
 * goal's id, which restart, extend and delete act on. onCreate shows the stored goals first, then
 * fetches both sets through GoalServices, and each answer redraws the screen. The three goal
 * actions share GoalChangeCallback, which redraws and refetches on success and shows a dialog on
 * failure. describeActiveGoal and describeGoal build the one-line summary that the dashboard also
 * uses.
 */
package com.syterel.com.android.migym.galaxy.goal;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.GalaxyActivity;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.account.LoginActivity;
import com.syterel.com.android.migym.galaxy.account.NetpulseAccount;
import com.syterel.com.migym.memberme.R;

import java.util.ArrayList;

/**
 * The member's goals: the active goal with restart, extend by one period and delete, the way to
 * create a new goal, and the completed goals. Goals are shown from GalaxyProvider's goals table,
 * which GoalServices keeps in step with the server.
 */
public class GoalCenterActivity extends GalaxyActivity {

    private static final String TAG = GoalCenterActivity.class.getSimpleName();

    private static final String[] GOAL_COLUMNS = {"goal_id", "name", "type", "percent_achieved", "remaining_days"};
    /**
     * A goal without completed_time_utc counts as active, and only the first such row is shown.
     */
    private static final String ACTIVE_GOAL = "completed_time_utc IS NULL";
    private static final String COMPLETED_GOALS = "completed_time_utc IS NOT NULL";
    /**
     * Extending adds this many periods to the active goal.
     */
    private static final String EXTEND_BY_PERIODS = "1";

    private TextView activeGoal;
    private View goalActions;
    private ArrayAdapter<String> completedAdapter;
    /**
     * Set only by showGoals. Null means no active goal, and then the action buttons are hidden, so
     * no action is offered without an id.
     */
    private String activeGoalId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The return skips the rest of onCreate, so the views and the adapter are never set for a
        // logged-out user.
        if (!NetpulseAccount.getInstance().isLoggedIn()) {
            Log.e(TAG, "User is not logged-in");
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        secondTitle = getResources().getString(R.string.g_goal_center_title);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName();
        GymManager.getInstance(this).setRunningActivity(this);
        View view = getLayoutInflater().inflate(R.layout.galaxy_goal_center, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        addBackArrow();

        activeGoal = (TextView) findViewById(R.id.g_goal_center_active);
        goalActions = findViewById(R.id.g_goal_center_actions);
        completedAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        ((ListView) findViewById(R.id.g_goal_center_completed_list)).setAdapter(completedAdapter);
        setupListeners();

        showGoals();
        loadGoals();
    }

    private void setupListeners() {
        findViewById(R.id.g_goal_center_create).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(GoalCenterActivity.this, CreateGoalActivity.class);
                // The FROM extra carries this class's name to CreateGoalActivity; this screen then
                // finishes, as the fitness screens hand over rather than stack.
                intent.putExtra("FROM", GoalCenterActivity.class.getName());
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
            }
        });
        findViewById(R.id.g_goal_center_restart).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgress();
                // The same updateGoal call serves restart and extend; restart passes null for the
                // periods value, extend passes EXTEND_BY_PERIODS.
                GoalServices.updateGoal(activeGoalId, null, new GoalChangeCallback());
            }
        });
        findViewById(R.id.g_goal_center_extend).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showProgress();
                GoalServices.updateGoal(activeGoalId, EXTEND_BY_PERIODS, new GoalChangeCallback());
            }
        });
        findViewById(R.id.g_goal_center_delete).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Delete asks for confirmation first; the second button is given no listener.
                createAndShowTwoButtonDialog(R.string.g_goal_center_delete, R.string.g_goal_center_delete_confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                showProgress();
                                // The delete uses the activeGoalId held when the confirmation is
                                // tapped.
                                GoalServices.deleteActiveGoal(GoalCenterActivity.this, activeGoalId, new GoalChangeCallback());
                            }
                        }, null);
            }
        });
    }

    /**
     * Fetches the active and the completed goals; each answer is shown once stored.
     */
    private void loadGoals() {
        String uuid = NetpulseAccount.getInstance().uuid;
        // The two fetches run independently and each redraws the whole screen when done, so the
        // order in which they finish does not matter.
        GoalServices.getActiveGoal(this, uuid, new ShowGoalsCallback());
        GoalServices.getCompletedGoals(this, uuid, new ShowGoalsCallback());
    }

    private void showGoals() {
        // Cleared first, so a goal that is no longer stored leaves no stale id for the action
        // buttons.
        activeGoalId = null;
        Cursor cursor = getContentResolver().query(GoalTableMetaData.CONTENT_URI, GOAL_COLUMNS, ACTIVE_GOAL, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                activeGoalId = cursor.getString(cursor.getColumnIndex("goal_id"));
                activeGoal.setText(describeGoal(this, cursor, true));
            }
            cursor.close();
        }
        // Covers both a null cursor and an empty result with the no-goal text.
        if (activeGoalId == null) {
            activeGoal.setText(R.string.g_goal_none);
        }
        goalActions.setVisibility(activeGoalId != null ? View.VISIBLE : View.GONE);

        // The completed list is rebuilt from scratch on each call, so repeated calls never
        // duplicate entries.
        completedAdapter.clear();
        cursor = getContentResolver().query(GoalTableMetaData.CONTENT_URI, GOAL_COLUMNS, COMPLETED_GOALS, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                completedAdapter.add(describeGoal(this, cursor, false));
            }
            cursor.close();
        }
        completedAdapter.notifyDataSetChanged();
    }

    /**
     * The stored active goal in one line, or the no-goal text.
     */
    public static String describeActiveGoal(Context context) {
        // Starts as the no-goal text, which is kept when the cursor is null or has no row.
        String text = context.getString(R.string.g_goal_none);
        Cursor cursor = context.getContentResolver().query(GoalTableMetaData.CONTENT_URI, GOAL_COLUMNS, ACTIVE_GOAL, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                text = describeGoal(context, cursor, true);
            }
            cursor.close();
        }
        return text;
    }

    private static String describeGoal(Context context, Cursor cursor, boolean active) {
        String name = cursor.getString(cursor.getColumnIndex("name"));
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // percent_achieved is rounded to a whole number, e.g. 66.6 becomes 67.
        int achieved = (int) Math.round(cursor.getDouble(cursor.getColumnIndex("percent_achieved")));
        // Only the active summary includes the remaining days; completed goals use the shorter
        // format.
        if (active) {
            int daysLeft = cursor.getInt(cursor.getColumnIndex("remaining_days"));
            return context.getString(R.string.g_goal_summary, name, type, achieved, daysLeft);
        }
        return context.getString(R.string.g_goal_summary_completed, name, type, achieved);
    }

    private class ShowGoalsCallback implements AsyncCallback {
        @Override
        public void onCompletion(Object result) {
            showGoals();
        }

        @Override
        public void onError(Integer statusCode, Object detail) {
            // the stored goals stay on screen
        }
    }

    /**
     * After a restart, extension or delete: fetch the goals again, or tell why it failed.
     */
    private class GoalChangeCallback implements AsyncCallback {
        @Override
        public void onCompletion(Object result) {
            // Redraws the stored goals at once, then refetches so that the server's changed goals
            // replace them when they arrive.
            hideProgress();
            showGoals();
            loadGoals();
        }

        @Override
        public void onError(Integer statusCode, Object detail) {
            hideProgress();
            // Only NETWORK_ERROR gets the no-connection text; any other status gets the generic
            // one.
            if (statusCode == AsyncCallback.NETWORK_ERROR) {
                createAndShowDialog(R.string.g_goal_center_title, R.string.g_dialog_no_connection, null);
            } else {
                createAndShowDialog(R.string.g_goal_center_title, R.string.g_dialog_generic, null);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow goes to the dashboard, since the fitness screens finish as they hand
        // over.
        if (item.getItemId() == android.R.id.home) {
            toDashboard();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and leads to the dashboard, the same as the home arrow.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toDashboard();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
