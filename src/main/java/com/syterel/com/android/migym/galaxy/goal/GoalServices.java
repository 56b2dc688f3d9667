package com.syterel.com.android.migym.galaxy.goal;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;

import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.models.CreateGoal;
import com.syterel.com.android.migym.galaxy.proxy.GoalProxy;

import java.util.ArrayList;
import java.util.Map;

/**
 * Goal calls run off the UI thread. The calls given a Context keep GalaxyProvider's goals table
 * in step with the server: the active goal is the row without completed_time_utc, the finished
 * goals are the rows with it.
 */
public class GoalServices {

    private static final String ACTIVE_GOAL = "completed_time_utc IS NULL";
    private static final String COMPLETED_GOALS = "completed_time_utc IS NOT NULL";

    /**
     * Creates the goal, starting today. A goal created here replaces the active one, since an
     * exerciser follows one goal at a time.
     */
    public static BaseAsyncTask createNewGoal(final String uuid, final CreateGoal goal, AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                return GoalProxy.postNewGoal(uuid, goal.name, goal.goalType, goal.iterationCount,
                        goal.targetAmount, null, true);
            }
        };
        task.execute();
        return task;
    }

    /**
     * Fetches the active goal and stores it as the goals table's only active row (none when the
     * exerciser has no goal). The callback gets the goal's row, or null.
     */
    public static BaseAsyncTask getActiveGoal(Context context, final String uuid, AsyncCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                Map<String, Object> data = GoalProxy.getActiveGoal(uuid);
                if (((Integer) data.get("httpStatus")).intValue() == 200) {
                    resolver.delete(GoalTableMetaData.CONTENT_URI, ACTIVE_GOAL, null);
                    ContentValues goal = (ContentValues) data.get("parsedContent");
                    if (goal != null) {
                        storeGoal(resolver, goal);
                    }
                }
                return data;
            }
        };
        task.execute();
        return task;
    }

    /**
     * Fetches the finished goals and stores them as the goals table's completed rows. The
     * callback gets the list of rows.
     */
    public static BaseAsyncTask getCompletedGoals(Context context, final String uuid, AsyncCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @SuppressWarnings("unchecked")
            @Override
            protected Map<String, Object> request() {
                Map<String, Object> data = GoalProxy.getCompletedGoalProgress(uuid);
                if (((Integer) data.get("httpStatus")).intValue() == 200 && data.get("parsedContent") != null) {
                    resolver.delete(GoalTableMetaData.CONTENT_URI, COMPLETED_GOALS, null);
                    for (ContentValues goal : (ArrayList<ContentValues>) data.get("parsedContent")) {
                        storeGoal(resolver, goal);
                    }
                }
                return data;
            }
        };
        task.execute();
        return task;
    }

    /**
     * Restarts the goal (extraIterationsOrNull null) or extends it by that many periods.
     */
    public static BaseAsyncTask updateGoal(final String goalId, final String extraIterationsOrNull, AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                return GoalProxy.updateGoal(goalId, extraIterationsOrNull);
            }
        };
        task.execute();
        return task;
    }

    /**
     * Deletes the goal on the server and, when that succeeds, its row.
     */
    public static BaseAsyncTask deleteActiveGoal(Context context, final String goalId, AsyncCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                Map<String, Object> data = GoalProxy.deleteActiveGoal(goalId);
                if (((Integer) data.get("httpStatus")).intValue() == 200) {
                    resolver.delete(ContentUris.withAppendedId(GoalTableMetaData.CONTENT_URI, Long.parseLong(goalId)), null, null);
                }
                return data;
            }
        };
        task.execute();
        return task;
    }

    /**
     * Replaces any row with the goal's id, since the table's key would refuse a second one.
     */
    private static void storeGoal(ContentResolver resolver, ContentValues goal) {
        Long goalId = goal.getAsLong("goal_id");
        if (goalId != null) {
            resolver.delete(ContentUris.withAppendedId(GoalTableMetaData.CONTENT_URI, goalId.longValue()), null, null);
        }
        resolver.insert(GoalTableMetaData.CONTENT_URI, goal);
    }
}
