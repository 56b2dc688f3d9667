package com.syterel.com.android.migym.galaxy.workout;

import com.syterel.com.android.migym.galaxy.AsyncCallback;
import com.syterel.com.android.migym.galaxy.BaseAsyncTask;
import com.syterel.com.android.migym.galaxy.models.CreateWorkout;
import com.syterel.com.android.migym.galaxy.proxy.WorkoutProxy;

import java.io.File;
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
}
