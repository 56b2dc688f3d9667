package com.syterel.com.android.migym.galaxy.mapper;

import android.content.ContentValues;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * Parses the challenge endpoints' answers into rows of GalaxyProvider's challenges and
 * participants tables.
 *
 * A challenge is {"id": 12, "name": "...", "shortDescription": "...", "longDescription": "...",
 * "goal": 100, "units": "...", "startTime": millis, "endTime": millis, "totalProgress": 40,
 * "totalParticipants": 5, "joined": true, "myRank": 2, "myValue": 10, "myWorkouts": 4,
 * "remainingDays": 9, "workoutCreditMode": "...", "hidden": false, "rulesDescription": "..."}.
 * A participant is {"rank": 1, "name": "...", "workouts": 3, "value": 120}.
 */
public class ChallengeMapper {

    static final String[][] CHALLENGE_FIELDS = {
            {"id", "challenge_id", MapperSupport.INTEGER},
            {"name", "name", MapperSupport.TEXT},
            {"shortDescription", "short_desc", MapperSupport.TEXT},
            {"longDescription", "long_desc", MapperSupport.TEXT},
            {"goal", "goal", MapperSupport.INTEGER},
            {"units", "units", MapperSupport.TEXT},
            {"startTime", "start_time", MapperSupport.INTEGER},
            {"endTime", "end_time", MapperSupport.INTEGER},
            {"totalProgress", "total_prog", MapperSupport.INTEGER},
            {"totalParticipants", "total_parts", MapperSupport.INTEGER},
            {"joined", "joined", MapperSupport.BOOLEAN},
            {"myRank", "my_rank", MapperSupport.INTEGER},
            {"myValue", "my_value", MapperSupport.INTEGER},
            {"myWorkouts", "my_workouts", MapperSupport.INTEGER},
            {"remainingDays", "remaining_days", MapperSupport.INTEGER},
            {"workoutCreditMode", "workout_credit_mode", MapperSupport.TEXT},
            {"hidden", "hidden", MapperSupport.BOOLEAN},
            {"rulesDescription", "rules_desc", MapperSupport.TEXT}
    };

    static final String[][] PARTICIPANT_FIELDS = {
            {"rank", "rank", MapperSupport.INTEGER},
            {"name", "name", MapperSupport.TEXT},
            {"workouts", "workouts", MapperSupport.INTEGER},
            {"value", "value", MapperSupport.INTEGER}
    };

    /**
     * {"challenges": [challenge, ...]}; returns a list of rows.
     */
    public static Object parseChallenges(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        return MapperSupport.toContentValuesList(json.optJSONArray("challenges"), CHALLENGE_FIELDS);
    }

    /**
     * A single challenge object; returns its row.
     */
    public static Object parseChallenge(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        return MapperSupport.toContentValues(json, CHALLENGE_FIELDS);
    }

    /**
     * {"success": true|false} of a join or leave command.
     */
    public static Object parseResult(Map<String, Object> data) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        return Boolean.valueOf(json.optBoolean("success"));
    }

    /**
     * {"participants": [participant, ...]}; returns a list of rows, each with the challenge id
     * they belong to put into its challenge_id column.
     */
    public static Object parseParticipantsInsertChallenge(Map<String, Object> data, Integer challengeId) {
        JSONObject json = MapperSupport.body(data);
        if (json == null) {
            return null;
        }
        ArrayList<ContentValues> participants = MapperSupport.toContentValuesList(json.optJSONArray("participants"), PARTICIPANT_FIELDS);
        for (ContentValues participant : participants) {
            participant.put("challenge_id", challengeId);
        }
        return participants;
    }
}
