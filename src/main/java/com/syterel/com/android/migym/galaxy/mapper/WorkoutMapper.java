/*
 * Turns the workout endpoints' answers into ContentValues rows through MapperSupport's {json key,
 * column, type} tables. parseWorkout maps the body itself as one workout, parseWorkoutAggregate
 * maps the "aggregates" list and stamps each row with a granularity taken from the answer's
 * "interval", and parseWorkoutCategories maps the "categories" list. Each parse returns null when
 * the body is not a JSON object. A missing list gives an empty list, and an empty body gives a row
 * with no columns.
 */
package com.syterel.com.android.migym.galaxy.mapper;

import android.content.ContentValues;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Parses the workout endpoints' answers into rows of GalaxyProvider's workouts,
 * aggregateworkouts and workoutcategories tables. The API fields carry the column names, except
 * the ids ("id").
 */
public class WorkoutMapper {

    /**
     * Granularity column values, from the "interval" of an aggregate answer.
     */
    public static final int GRANULARITY_SINGLE = 0;
    /**
     * These numbers are what gets stored in the granularity column. granularityOf is the only
     * place that maps interval text onto them, so adding a value means adding a branch there.
     */
    public static final int GRANULARITY_DAY = 1;
    public static final int GRANULARITY_WEEK = 2;
    public static final int GRANULARITY_MONTH = 3;

    /**
     * ARRAY fields such as distanceValues are stored as their JSON text, so [1.2,1.5] becomes the
     * string "[1.2,1.5]". Any field that is absent or null leaves its column out of the row.
     */
    static final String[][] WORKOUT_FIELDS = {
            {"id", "workout_id", MapperSupport.INTEGER},
            {"startTimeUtc", "startTimeUtc", MapperSupport.INTEGER},
            {"startTimeLocal", "startTimeLocal", MapperSupport.TEXT},
            {"timezone", "timezone", MapperSupport.TEXT},
            {"duration", "duration", MapperSupport.REAL},
            {"distanceValues", "distanceValues", MapperSupport.ARRAY},
            {"distanceUnits", "distanceUnits", MapperSupport.TEXT},
            {"distanceInterval", "distanceInterval", MapperSupport.REAL},
            {"distanceTotal", "distanceTotal", MapperSupport.REAL},
            {"calories", "calories", MapperSupport.INTEGER},
            {"workoutType", "workoutType", MapperSupport.TEXT},
            {"deviceType", "deviceType", MapperSupport.TEXT},
            {"speedValues", "speedValues", MapperSupport.ARRAY},
            {"speedUnits", "speedUnits", MapperSupport.TEXT},
            {"speedInterval", "speedInterval", MapperSupport.REAL},
            {"speedAverage", "speedAverage", MapperSupport.REAL},
            {"heartRateValues", "heartRateValues", MapperSupport.ARRAY},
            {"heartRateInterval", "heartRateInterval", MapperSupport.REAL},
            {"heartRateAverage", "heartRateAverage", MapperSupport.REAL},
            {"resistanceValues", "resistanceValues", MapperSupport.ARRAY},
            {"resistanceInterval", "resistanceInterval", MapperSupport.REAL},
            {"resistanceAverage", "resistanceAverage", MapperSupport.REAL},
            {"verticalValue", "verticalValue", MapperSupport.REAL},
            {"verticalUnits", "verticalUnits", MapperSupport.TEXT}
    };

    /**
     * This table has no id entry, and it has no granularity entry either. parseWorkoutAggregate
     * adds the granularity column to each row after the mapping is done.
     */
    static final String[][] AGGREGATE_FIELDS = {
            {"startDateUtc", "startDateUtc", MapperSupport.INTEGER},
            {"startDateLocal", "startDateLocal", MapperSupport.TEXT},
            {"durationTotal", "durationTotal", MapperSupport.REAL},
            {"distanceTotal", "distanceTotal", MapperSupport.REAL},
            {"caloriesTotal", "caloriesTotal", MapperSupport.REAL},
            {"workoutTotal", "workoutTotal", MapperSupport.INTEGER},
            {"speedAverage", "speedAverage", MapperSupport.REAL},
            {"resistanceAverage", "resistanceAverage", MapperSupport.REAL},
            {"heartRateAverage", "heartRateAverage", MapperSupport.REAL}
    };

    /**
     * The API's "id" is stored as category_id, which keeps it apart from the workouts' workout_id.
     */
    static final String[][] CATEGORY_FIELDS = {
            {"id", "category_id", MapperSupport.INTEGER},
            {"name", "name", MapperSupport.TEXT},
            {"caloriePerMinute", "caloriePerMinute", MapperSupport.REAL}
    };

    /**
     * A single workout object; returns its row.
     */
    public static Object parseWorkout(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        // The whole body is mapped, not a nested key. A body of {} therefore gives an empty row
        // rather than null.
        return MapperSupport.toContentValues(json, WORKOUT_FIELDS);
    }

    /**
     * {"interval": "single|day|week|month", "aggregates": [aggregate, ...]}; returns a list of
     * rows, each with the granularity of the interval.
     */
    public static Object parseWorkoutAggregate(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        // optString gives "" when "interval" is missing, and granularityOf turns that into
        // GRANULARITY_SINGLE. For example, "week" gives 2.
        int granularity = granularityOf(json.optString("interval"));
        ArrayList<ContentValues> aggregates = MapperSupport.toContentValuesList(json.optJSONArray("aggregates"), AGGREGATE_FIELDS);
        // One answer has one interval, so every aggregate row in it gets the same granularity.
        for (ContentValues aggregate : aggregates) {
            aggregate.put("granularity", Integer.valueOf(granularity));
        }
        return aggregates;
    }

    /**
     * {"categories": [{"id": 5, "name": "...", "caloriePerMinute": 7.0}, ...]}; returns a list of
     * rows.
     */
    public static Object parseWorkoutCategories(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        // A body without "categories" gives an empty list. Callers can still tell this apart from
        // a non-JSON body, which gives null.
        return MapperSupport.toContentValuesList(json.optJSONArray("categories"), CATEGORY_FIELDS);
    }

    private static int granularityOf(String interval) {
        if ("day".equals(interval)) {
            return GRANULARITY_DAY;
        } else if ("week".equals(interval)) {
            return GRANULARITY_WEEK;
        } else if ("month".equals(interval)) {
            return GRANULARITY_MONTH;
        }
        // Anything that is not exactly "day", "week" or "month" lands here, including "single",
        // "", or "Day", because equals is case-sensitive.
        return GRANULARITY_SINGLE;
    }
}
