package com.syterel.com.android.migym.galaxy.mapper;

import org.json.JSONObject;

import java.util.Map;

/**
 * Parses the goal endpoints' answers into rows of GalaxyProvider's goals table.
 *
 * A goal is {"id": 7, "name": "...", "type": "Workout|Calories|Time|Distance",
 * "targetAmount": 3, "remainingDays": 12, "totalDays": 14, "totalWorkoutUnit": 1,
 * "percentComplete": 14.3, "percentAchieved": 33.3, "progressState": "...",
 * "measurementUnit": "...", "completedTimeUtc": null or "yyyy-MM-dd'T'HH:mm:ss'Z'"}.
 */
public class GoalMapper {

    static final String[][] GOAL_FIELDS = {
            {"id", "goal_id", MapperSupport.INTEGER},
            {"name", "name", MapperSupport.TEXT},
            {"type", "type", MapperSupport.TEXT},
            {"targetAmount", "target_amount", MapperSupport.REAL},
            {"remainingDays", "remaining_days", MapperSupport.INTEGER},
            {"totalDays", "total_days", MapperSupport.INTEGER},
            {"totalWorkoutUnit", "total_workout_unit", MapperSupport.REAL},
            {"percentComplete", "percent_complete", MapperSupport.REAL},
            {"percentAchieved", "percent_achieved", MapperSupport.REAL},
            {"progressState", "progress_state", MapperSupport.TEXT},
            {"measurementUnit", "measurement_unit", MapperSupport.TEXT},
            {"completedTimeUtc", "completed_time_utc", MapperSupport.TEXT}
    };

    /**
     * {"goal": goal or null}; returns the goal's row, or null when there is no active goal.
     */
    public static Object parseGoal(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        JSONObject goal = json.optJSONObject("goal");
        if (goal == null) {
            return null;
        }
        return MapperSupport.toContentValues(goal, GOAL_FIELDS);
    }

    /**
     * Any JSON object (e.g. {"id": 8} for a new goal or workout); returns its top-level scalar
     * fields as a map of texts.
     */
    public static Object parseGenericResponse(Map<String, Object> data) {
        return MapperSupport.scalarFields(data);
    }

    /**
     * {"goals": [goal, ...]} of the finished goals; returns a list of rows.
     */
    public static Object parseCompletedGoalProgress(Map<String, Object> data) {
        return parseGoalList(data);
    }

    /**
     * {"goals": [goal]} holding the active goal's progress; returns a list of rows.
     */
    public static Object parseActiveGoalProgress(Map<String, Object> data) {
        return parseGoalList(data);
    }

    private static Object parseGoalList(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        return MapperSupport.toContentValuesList(json.optJSONArray("goals"), GOAL_FIELDS);
    }
}
