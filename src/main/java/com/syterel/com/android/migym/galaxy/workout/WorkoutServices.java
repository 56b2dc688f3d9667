package com.syterel.com.android.migym.galaxy.workout;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.AggregateWorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.mapper.WorkoutMapper;
import com.syterel.com.android.migym.galaxy.models.CreateWorkout;
import com.syterel.com.android.migym.galaxy.proxy.WorkoutProxy;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Map;

/**
 * Workout calls run off the UI thread. Each returns its started task.
 */
public class WorkoutServices {

    /**
     * Records a manual workout (e.g. an attended class).
     */
    public static BaseAsyncTask postWorkout(final CreateWorkout workout, final String uuid, AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                return WorkoutProxy.postManualWorkout(uuid, workout.workoutDateTimeNoTz, workout.timezone,
                        workout.category, workout.duration, workout.calories);
            }
        };
        task.execute();
        return task;
    }

    /**
     * Uploads the photo of a machine's display with the machine type; the server reads the
     * workout from it.
     */
    public static BaseAsyncTask postXCaptureWorkout(final File image, final String machineType, final String uuid,
                                                    AsyncCallback callback) {
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @Override
            protected Map<String, Object> request() {
                return WorkoutProxy.postXCaptureWorkout(uuid, machineType, image);
            }
        };
        task.execute();
        return task;
    }

    /**
     * Fetches the totals of the last seven days (up to today) and stores them as the weekly rows
     * of GalaxyProvider's aggregateworkouts table. The callback gets the list of rows.
     */
    public static BaseAsyncTask getWeeklyAggregate(Context context, final String uuid, AsyncCallback callback) {
        final ContentResolver resolver = context.getContentResolver();
        BaseAsyncTask task = new BaseAsyncTask(callback) {
            @SuppressWarnings("unchecked")
            @Override
            protected Map<String, Object> request() {
                String today = WorkoutProxy.getDateFormat(Calendar.getInstance());
                Map<String, Object> data = WorkoutProxy.getWeeklyWorkoutsAggregate(uuid, today, "1");
                if (((Integer) data.get("httpStatus")).intValue() == 200 && data.get("parsedContent") != null) {
                    resolver.delete(AggregateWorkoutTableMetaData.CONTENT_URI, "granularity = ?",
                            new String[]{String.valueOf(WorkoutMapper.GRANULARITY_WEEK)});
                    for (ContentValues aggregate : (ArrayList<ContentValues>) data.get("parsedContent")) {
                        resolver.insert(AggregateWorkoutTableMetaData.CONTENT_URI, aggregate);
                    }
                }
                return data;
            }
        };
        task.execute();
        return task;
    }
}
