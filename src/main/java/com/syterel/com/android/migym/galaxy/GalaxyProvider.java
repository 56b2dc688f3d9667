/*
 * Exposes a local SQLite database through Android's ContentProvider interface, routing each URI to
 * one of six tables: goals, challenges, participants, workouts, aggregateworkouts and
 * workoutcategories. A static UriMatcher turns an incoming URI into an indicator code, and every
 * public operation switches on that code to pick the table and, for single-row URIs, the row id.
 * Reads go through SQLiteQueryBuilder with a per-table projection map, while writes go straight to
 * SQLiteDatabase. The framework calls onCreate first, which builds the helper the other methods
 * share. Each write and each query is tied to content-change notifications so observing cursors
 * are told to refresh.
 */
package com.syterel.com.android.migym.galaxy;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.AggregateWorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ParticipantTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.WorkoutCategoryTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.WorkoutTableMetaData;

import java.util.HashMap;

public class GalaxyProvider extends ContentProvider {

    /**
     * Used as the log tag by the upgrade path in DatabaseHelper; the update path logs under its
     * own literal tag instead.
     */
    private static final String TAG = GalaxyProvider.class.getSimpleName();

    /**
     * Set once in onCreate and shared by every query, insert, update and delete; the framework
     * calls onCreate before any of them, so it is never null there.
     */
    private DatabaseHelper dbHelper;
    //Declarations
    //Goals
    private static HashMap<String, String> goalProjectionMap;
    /**
     * The indicator codes come in pairs per table, with the odd value for the whole collection and
     * the next even value for one row addressed by a numeric id; the switch statements below
     * depend on these exact pairings.
     */
    public static final int INCOMING_GOAL_COLLECTION_URI_INDICATOR = 1;
    public static final int INCOMING_SINGLE_GOAL_URI_INDICATOR = 2;

    //Challenge
    private static HashMap<String, String> challengeProjectionMap;
    public static final int INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR = 3;
    public static final int INCOMING_SINGLE_CHALLENGE_URI_INDICATOR = 4;

    //Participant
    private static HashMap<String, String> participantsProjectionMap;
    public static final int INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR = 5;
    public static final int INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR = 6;

    //Workout
    private static HashMap<String, String> workoutsProjectionMap;
    public static final int INCOMING_WORKOUT_COLLECTION_URI_INDICATOR = 7;
    public static final int INCOMING_SINGLE_WORKOUT_URI_INDICATOR = 8;

    //Aggregate Workout
    private static HashMap<String, String> aggregateWorkoutsProjectionMap;
    public static final int INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR = 9;
    public static final int INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR = 10;

    //WorkoutCategories
    private static HashMap<String, String> workoutCategoriesProjectionMap;
    public static final int INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR = 11;
    public static final int INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR = 12;


    /**
     * Filled once in the static block and only read afterwards, so every provider call shares it
     * without further setup.
     */
    private static final UriMatcher uriMatcher;

    /**
     * Projection maps and URI matcher setup
     */
    static {

        /**
         * Goals
         */
        goalProjectionMap = new HashMap<String, String>();
        // Each projection map sends a column name to itself; through SQLiteQueryBuilder this
        // limits the columns a caller may request to the keys listed, and when the projection is
        // null the query returns these values as its columns.
        goalProjectionMap.put("goal_id", "goal_id");
        goalProjectionMap.put("name", "name");
        goalProjectionMap.put("type", "type");
        goalProjectionMap.put("target_amount", "target_amount");
        goalProjectionMap.put("remaining_days", "remaining_days");
        goalProjectionMap.put("total_days", "total_days");
        goalProjectionMap.put("total_workout_unit", "total_workout_unit");
        goalProjectionMap.put("percent_complete", "percent_complete");
        goalProjectionMap.put("percent_achieved", "percent_achieved");
        goalProjectionMap.put("progress_state", "progress_state");
        goalProjectionMap.put("measurement_unit", "measurement_unit");
        goalProjectionMap.put("completed_time_utc", "completed_time_utc");

        /**
         * Challenges
         */
        challengeProjectionMap = new HashMap<String, String>();
        // The image column is a BLOB in the table, so a cursor over challenges that includes it
        // returns binary data rather than text for that column.
        challengeProjectionMap.put("challenge_id", "challenge_id");
        challengeProjectionMap.put("name", "name");
        challengeProjectionMap.put("short_desc", "short_desc");
        challengeProjectionMap.put("long_desc", "long_desc");
        challengeProjectionMap.put("goal", "goal");
        challengeProjectionMap.put("units", "units");
        challengeProjectionMap.put("start_time", "start_time");
        challengeProjectionMap.put("end_time", "end_time");
        challengeProjectionMap.put("total_prog", "total_prog");
        challengeProjectionMap.put("total_parts", "total_parts");
        challengeProjectionMap.put("image", "image");
        challengeProjectionMap.put("joined", "joined");
        challengeProjectionMap.put("my_rank", "my_rank");
        challengeProjectionMap.put("my_value", "my_value");
        challengeProjectionMap.put("my_workouts", "my_workouts");
        challengeProjectionMap.put("remaining_days", "remaining_days");
        challengeProjectionMap.put("hidden", "hidden");
        challengeProjectionMap.put("rules_desc", "rules_desc");
        challengeProjectionMap.put("workout_credit_mode", "workout_credit_mode");

        /**
         * Participants
         */
        participantsProjectionMap = new HashMap<String, String>();
        // Participants are the one table keyed by _id, and challenge_id here holds the challenge a
        // row belongs to; the provider itself does not enforce that link.
        participantsProjectionMap.put("_id", "_id");
        participantsProjectionMap.put("rank", "rank");
        participantsProjectionMap.put("name", "name");
        participantsProjectionMap.put("workouts", "workouts");
        participantsProjectionMap.put("value", "value");
        participantsProjectionMap.put("challenge_id", "challenge_id");

        /**
         * Workouts
         */
        workoutsProjectionMap = new HashMap<String, String>();
        // The map lists all twenty-four columns of the workouts table, so a null projection on a
        // workouts URI returns every stored column.
        workoutsProjectionMap.put("workout_id", "workout_id");
        workoutsProjectionMap.put("startTimeUtc", "startTimeUtc");
        workoutsProjectionMap.put("startTimeLocal", "startTimeLocal");
        workoutsProjectionMap.put("timezone", "timezone");
        workoutsProjectionMap.put("duration", "duration");
        workoutsProjectionMap.put("distanceValues", "distanceValues");
        workoutsProjectionMap.put("distanceUnits", "distanceUnits");
        workoutsProjectionMap.put("distanceInterval", "distanceInterval");
        workoutsProjectionMap.put("distanceTotal", "distanceTotal");
        workoutsProjectionMap.put("calories", "calories");
        workoutsProjectionMap.put("workoutType", "workoutType");
        workoutsProjectionMap.put("deviceType", "deviceType");
        workoutsProjectionMap.put("speedValues", "speedValues");
        workoutsProjectionMap.put("speedAverage", "speedAverage");
        workoutsProjectionMap.put("speedUnits", "speedUnits");
        workoutsProjectionMap.put("speedInterval", "speedInterval");
        workoutsProjectionMap.put("heartRateValues", "heartRateValues");
        workoutsProjectionMap.put("heartRateInterval", "heartRateInterval");
        workoutsProjectionMap.put("heartRateAverage", "heartRateAverage");
        workoutsProjectionMap.put("resistanceValues", "resistanceValues");
        workoutsProjectionMap.put("resistanceInterval", "resistanceInterval");
        workoutsProjectionMap.put("resistanceAverage", "resistanceAverage");
        workoutsProjectionMap.put("verticalValue", "verticalValue");
        workoutsProjectionMap.put("verticalUnits", "verticalUnits");

        /**
         * AggregateWorkouts
         */
        aggregateWorkoutsProjectionMap = new HashMap<String, String>();
        // The aggregateworkouts table has an _id primary key, but _id is not a key in this map, so
        // a null projection leaves it out and a caller asking for _id by name is refused by the
        // builder.
        aggregateWorkoutsProjectionMap.put("startDateUtc", "startDateUtc");
        aggregateWorkoutsProjectionMap.put("startDateLocal", "startDateLocal");
        aggregateWorkoutsProjectionMap.put("distanceTotal", "distanceTotal");
        aggregateWorkoutsProjectionMap.put("durationTotal", "durationTotal");
        aggregateWorkoutsProjectionMap.put("caloriesTotal", "caloriesTotal");
        aggregateWorkoutsProjectionMap.put("workoutTotal", "workoutTotal");
        aggregateWorkoutsProjectionMap.put("speedAverage", "speedAverage");
        aggregateWorkoutsProjectionMap.put("heartRateAverage", "heartRateAverage");
        aggregateWorkoutsProjectionMap.put("resistanceAverage", "resistanceAverage");
        aggregateWorkoutsProjectionMap.put("granularity", "granularity");

        /**
         * WorkoutCategories
         */
        workoutCategoriesProjectionMap = new HashMap<String, String>();
        // Workout categories are sorted by name rather than by id when the caller gives no order,
        // as set in query.
        workoutCategoriesProjectionMap.put("category_id", "category_id");
        workoutCategoriesProjectionMap.put("name", "name");
        workoutCategoriesProjectionMap.put("caloriePerMinute", "caloriePerMinute");

        // URIs that match no pattern below give NO_MATCH, which reaches the default branch of each
        // switch and raises IllegalArgumentException.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // In the patterns with a trailing "/#", the '#' matches a segment of digits only, so for
        // single-row URIs path segment 1 is always the numeric row id that the methods below read
        // with getPathSegments().get(1).
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "goals", INCOMING_GOAL_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "goals/#", INCOMING_SINGLE_GOAL_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "challenges", INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "challenges/#", INCOMING_SINGLE_CHALLENGE_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "participants", INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "participants/#", INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "workouts", INCOMING_WORKOUT_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "workouts/#", INCOMING_SINGLE_WORKOUT_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "aggregateworkouts", INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "aggregateworkouts/#", INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "workoutcategories", INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR);
        uriMatcher.addURI("com.syterel.com.migym.RealFitUK.galaxy.GalaxyProvider", "workoutcategories/#", INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR);
    }

    /**
     * Database helper
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Opens or creates the database file "galaxy.db" at schema version 1 with the default
         * cursor factory; the file is not touched until a readable or writable database is first
         * requested.
         */
        DatabaseHelper(Context context) {
            super(context, "galaxy.db", null, 1);
        }

        /**
         * SQLiteOpenHelper calls this only when the database file does not yet exist, on the first
         * getReadableDatabase or getWritableDatabase call, and all six tables are created in that
         * single pass.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //Creates goals table
            db.execSQL("CREATE TABLE goals ("
                    + "goal_id INTEGER PRIMARY KEY, "
                    + "name TEXT, "
                    + "type TEXT, "
                    + "target_amount REAL, "
                    + "remaining_days INTEGER, "
                    + "total_days INTEGER, "
                    + "total_workout_unit REAL, "
                    + "percent_complete REAL, "
                    + "percent_achieved REAL, "
                    + "progress_state TEXT, "
                    + "measurement_unit TEXT, "
                    + "completed_time_utc TEXT"
                    + ");");
            //Creates challenges table
            db.execSQL("CREATE TABLE challenges ("
                    + "challenge_id INTEGER PRIMARY KEY, "
                    + "name TEXT, "
                    + "short_desc TEXT, "
                    + "long_desc TEXT, "
                    + "goal INTEGER, "
                    + "units TEXT, "
                    + "start_time INTEGER, "
                    + "end_time INTEGER, "
                    + "total_prog INTEGER, "
                    + "total_parts INTEGER, "
                    + "joined INTEGER, "
                    + "my_rank INTEGER, "
                    + "my_value INTEGER, "
                    + "my_workouts INTEGER, "
                    + "remaining_days INTEGER, "
                    + "workout_credit_mode TEXT, "
                    + "hidden INTEGER, "
                    + "rules_desc TEXT, "
                    + "image BLOB"
                    + ");");
            //Create participants table
            db.execSQL("CREATE TABLE participants ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "rank INTEGER, "
                    + "name TEXT, "
                    + "workouts INTEGER, "
                    + "value INTEGER, "
                    + "challenge_id INTEGER"
                    + ");");

            //Create workouts table
            db.execSQL("CREATE TABLE workouts ("
                    + "workout_id INTEGER PRIMARY KEY, "
                    + "startTimeUtc INTEGER, "
                    + "startTimeLocal TEXT, "
                    + "timezone TEXT, "
                    + "duration REAL, "
                    + "distanceValues TEXT, "
                    + "distanceUnits TEXT, "
                    + "distanceInterval REAL, "
                    + "distanceTotal REAL, "
                    + "calories INTEGER, "
                    + "workoutType TEXT, "
                    + "deviceType TEXT, "
                    + "speedValues TEXT, "
                    + "speedUnits TEXT, "
                    + "speedInterval REAL, "
                    + "speedAverage REAL, "
                    + "heartRateValues TEXT, "
                    + "heartRateInterval REAL, "
                    + "heartRateAverage REAL, "
                    + "resistanceValues TEXT, "
                    + "resistanceInterval REAL, "
                    + "resistanceAverage REAL, "
                    + "verticalValue REAL, "
                    + "verticalUnits TEXT"
                    + ");");

            //Create aggregateworkouts table
            db.execSQL("CREATE TABLE aggregateworkouts ("
                    + "_id INTEGER PRIMARY KEY, "
                    + "startDateUtc INTEGER, "
                    + "startDateLocal TEXT, "
                    + "durationTotal INTEGER, "
                    + "distanceTotal INTEGER, "
                    + "caloriesTotal INTEGER, "
                    + "workoutTotal INTEGER, "
                    + "speedAverage REAL, "
                    + "resistanceAverage REAL, "
                    + "heartRateAverage REAL, "
                    + "granularity INTEGER"
                    + ");");

            //Create workoutcategories table
            db.execSQL("CREATE TABLE workoutcategories ("
                    + "category_id INTEGER PRIMARY KEY, "
                    + "name TEXT, "
                    + "caloriePerMinute REAL"
                    + ");");

        }

        /**
         * Runs when the stored schema version is below the version passed to the constructor;
         * rather than migrating, it discards every table and rebuilds the schema, so all stored
         * rows are lost.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(TAG, "Upgrading Database from version " + oldVersion
                    + " to version " + newVersion
                    + ". This will destroy all old data!");
            // Every table is dropped before onCreate is called, because the CREATE TABLE
            // statements there have no IF NOT EXISTS and would fail on a table that still exists.
            db.execSQL("DROP TABLE IF EXISTS goals");
            db.execSQL("DROP TABLE IF EXISTS challenges");
            db.execSQL("DROP TABLE IF EXISTS participants");
            db.execSQL("DROP TABLE IF EXISTS workouts");
            db.execSQL("DROP TABLE IF EXISTS aggregateworkouts");
            db.execSQL("DROP TABLE IF EXISTS workoutcategories");
            // Reuses the creation path so an upgraded database ends up with exactly the same
            // schema as a freshly created one.
            onCreate(db);
        }

    }

    /**
     * Life Cycle methods
     */
    @Override
    public boolean onCreate() {
        // Only builds the helper; opening or creating the database file is put off until the first
        // data call, which keeps provider start-up light.
        dbHelper = new GalaxyProvider.DatabaseHelper(getContext());
        // Returning true tells the framework the provider loaded; no failure case is reported from
        // here.
        return true;
    }

    /**
     * Delete records
     */
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Asks for a writable database on every call; the first such call is the one that makes
        // the helper create the tables if the file is new.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        // Collection URIs pass the caller's where clause and arguments through unchanged, so a
        // null where deletes every row of that table.
        switch (uriMatcher.match(uri)) {
            case INCOMING_GOAL_COLLECTION_URI_INDICATOR:
                count = db.delete("goals", where, whereArgs);
                break;
            case INCOMING_SINGLE_GOAL_URI_INDICATOR:
                // Segment 0 is the table path, such as "goals", and segment 1 is the digits
                // matched by '#'.
                String goalId = uri.getPathSegments().get(1);
                // The id is ANDed with any caller clause: for goals/7 with where "type=?", the
                // clause becomes "goal_id=7 AND (type=?)" and whereArgs still bind to the caller's
                // placeholders; with an empty where it is just "goal_id=7".
                count = db.delete("goals",
                        "goal_id=" + goalId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;

            case INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR:
                count = db.delete("challenges", where, whereArgs);
                break;
            case INCOMING_SINGLE_CHALLENGE_URI_INDICATOR:
                String challengeId = uri.getPathSegments().get(1);
                count = db.delete("challenges",
                        "challenge_id=" + challengeId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR:
                count = db.delete("participants", where, whereArgs);
                break;
            case INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR:
                String participantId = uri.getPathSegments().get(1);
                // Participants and aggregate workouts are keyed by _id, unlike the other tables,
                // so their single-row clauses name _id.
                count = db.delete("participants",
                        "_id=" + participantId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_WORKOUT_COLLECTION_URI_INDICATOR:
                count = db.delete("workouts", where, whereArgs);
                break;
            case INCOMING_SINGLE_WORKOUT_URI_INDICATOR:
                String workoutId = uri.getPathSegments().get(1);
                count = db.delete("workouts",
                        "workout_id=" + workoutId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR:
                count = db.delete("aggregateworkouts", where, whereArgs);
                break;
            case INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR:
                String aggregateWorkoutId = uri.getPathSegments().get(1);
                count = db.delete("aggregateworkouts",
                        "_id=" + aggregateWorkoutId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR:
                count = db.delete("workoutcategories", where, whereArgs);
                break;
            case INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR:
                String workoutCategoryId = uri.getPathSegments().get(1);
                count = db.delete("workoutcategories",
                        "category_id=" + workoutCategoryId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            // An unmatched URI throws before any row is touched and before the notification below
            // is sent.
            default:
                throw new IllegalArgumentException("Uknown uri: " + uri);
        }
        // Sent on the incoming URI after every matched delete, even when count is 0, so cursors
        // registered on that URI through query are told to requery.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Get type for specific Uri
     */
    @Override
    public String getType(Uri uri) {
        // Maps each of the twelve indicator codes to a MIME type: the vnd.android.cursor.dir form
        // for collection URIs and the vnd.android.cursor.item form for single-row URIs, with the
        // table name as the subtype suffix.
        String contentType;
        switch (uriMatcher.match(uri)) {
            case INCOMING_GOAL_COLLECTION_URI_INDICATOR:
                // Goal collection URIs report a directory type, meaning a query on them can return
                // many rows.
                contentType = "vnd.android.cursor.dir/vnd.galaxy.goals";
                break;
            case INCOMING_SINGLE_GOAL_URI_INDICATOR:
                // Single-goal URIs report an item type, meaning at most one row is expected.
                contentType = "vnd.android.cursor.item/vnd.galaxy.goals";
                break;
            case INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR:
                contentType = "vnd.android.cursor.dir/vnd.galaxy.challenges";
                break;
            case INCOMING_SINGLE_CHALLENGE_URI_INDICATOR:
                contentType = "vnd.android.cursor.item/vnd.galaxy.challenges";
                break;
            case INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR:
                contentType = "vnd.android.cursor.dir/vnd.galaxy.participants";
                break;
            case INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR:
                contentType = "vnd.android.cursor.item/vnd.galaxy.participants";
                break;
            case INCOMING_WORKOUT_COLLECTION_URI_INDICATOR:
                contentType = "vnd.android.cursor.dir/vnd.galaxy.workouts";
                break;
            case INCOMING_SINGLE_WORKOUT_URI_INDICATOR:
                contentType = "vnd.android.cursor.item/vnd.galaxy.workouts";
                break;
            case INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR:
                contentType = "vnd.android.cursor.dir/vnd.galaxy.aggregateworkouts";
                break;
            case INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR:
                contentType = "vnd.android.cursor.item/vnd.galaxy.aggregateworkouts";
                break;
            case INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR:
                contentType = "vnd.android.cursor.dir/vnd.galaxy.workoutcategories";
                break;
            case INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR:
                contentType = "vnd.android.cursor.item/vnd.galaxy.workoutcategories";
                break;
            default:
                throw new IllegalArgumentException("Uknown uri: " + uri);
        }
        return contentType;
    }

    /**
     * Insert records
     */
    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;

        // The caller's values are copied into a new ContentValues so the caller's object is not
        // changed, and a null argument becomes an empty set, which the insert helpers can still
        // store through their nullColumnHack.
        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        Uri url;
        // Only the six collection codes are accepted; each table has its own helper that inserts
        // the row and builds the returned URI.
        switch (uriMatcher.match(uri)) {
            case INCOMING_GOAL_COLLECTION_URI_INDICATOR:
                url = insertGoal(values);
                break;
            case INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR:
                url = insertChallenge(values);
                break;
            case INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR:
                url = insertParticipant(values);
                break;
            case INCOMING_WORKOUT_COLLECTION_URI_INDICATOR:
                url = insertWorkout(values);
                break;
            case INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR:
                url = insertAggregateWorkout(values);
                break;
            case INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR:
                url = insertWorkoutCategory(values);
                break;
            // Single-row URIs such as goals/7 are not valid insert targets and land here, throwing
            // IllegalArgumentException.
            default:
                throw new IllegalArgumentException("Uknown uri: " + uri);
        }
        return url;

    }

    /**
     * Query the records
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        // The builder holds the table, projection map and any id restriction chosen by the switch,
        // and then produces the final SELECT.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String sortingOrder;

        // Each case picks a table, its projection map and a default sort order; the single-row
        // cases also restrict the query to the id taken from the URI.
        switch (uriMatcher.match(uri)) {
            case INCOMING_GOAL_COLLECTION_URI_INDICATOR:
                sortingOrder = "goal_id ASC";
                qb.setTables("goals");
                qb.setProjectionMap(goalProjectionMap);
                break;
            case INCOMING_SINGLE_GOAL_URI_INDICATOR:
                sortingOrder = "goal_id ASC";
                qb.setTables("goals");
                qb.setProjectionMap(goalProjectionMap);
                // appendWhere adds to the builder's own WHERE text, and the caller's selection is
                // ANDed with it when the query runs, so goals/7 with selection "type=?" reads rows
                // where goal_id=7 and type matches.
                qb.appendWhere("goal_id=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR:
                sortingOrder = "challenge_id ASC";
                qb.setTables("challenges");
                qb.setProjectionMap(challengeProjectionMap);
                break;
            case INCOMING_SINGLE_CHALLENGE_URI_INDICATOR:
                sortingOrder = "challenge_id ASC";
                qb.setTables("challenges");
                qb.setProjectionMap(challengeProjectionMap);
                qb.appendWhere("challenge_id=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR:
                // Participants are ordered by rank by default, while goals, challenges and
                // workouts order by their id or start time.
                sortingOrder = "rank ASC";
                qb.setTables("participants");
                qb.setProjectionMap(participantsProjectionMap);
                break;
            case INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR:
                sortingOrder = "rank ASC";
                qb.setTables("participants");
                qb.setProjectionMap(participantsProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_WORKOUT_COLLECTION_URI_INDICATOR:
                sortingOrder = "startTimeUtc ASC";
                qb.setTables("workouts");
                qb.setProjectionMap(workoutsProjectionMap);
                break;
            case INCOMING_SINGLE_WORKOUT_URI_INDICATOR:
                sortingOrder = "startTimeUtc ASC";
                qb.setTables("workouts");
                qb.setProjectionMap(workoutsProjectionMap);
                qb.appendWhere("workout_id=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR:
                sortingOrder = "startDateUtc ASC";
                qb.setTables("aggregateworkouts");
                qb.setProjectionMap(aggregateWorkoutsProjectionMap);
                break;
            case INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR:
                sortingOrder = "startDateUtc ASC";
                qb.setTables("aggregateworkouts");
                qb.setProjectionMap(aggregateWorkoutsProjectionMap);
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;
            case INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR:
                // Categories default to alphabetical order by name.
                sortingOrder = "name ASC";
                qb.setTables("workoutcategories");
                qb.setProjectionMap(workoutCategoriesProjectionMap);
                break;
            case INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR:
                sortingOrder = "name ASC";
                qb.setTables("workoutcategories");
                qb.setProjectionMap(workoutCategoriesProjectionMap);
                qb.appendWhere("category_id=" + uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Uknown uri: " + uri);

        }
        // A non-empty caller sort order replaces the table default in full; null or "" keeps the
        // default, so goals with no sort order come back as "goal_id ASC".
        if (!TextUtils.isEmpty(sortOrder)) {
            sortingOrder = sortOrder;
        }
        // A readable database is enough here; on a new install this call is also what makes the
        // helper create the tables.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // No GROUP BY or HAVING clause is passed, so rows come back one per stored record.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortingOrder);
        // Registers the cursor on the request URI so the notifyChange calls made by insert, update
        // and delete reach it and it can requery.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;

    }

    /**
     * Update the records
     */
    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        // Follows the same routing as delete: collection URIs pass the caller's clause through
        // unchanged, and single-row URIs AND the id from path segment 1 with any caller clause.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count;
        switch (uriMatcher.match(uri)) {
            case INCOMING_GOAL_COLLECTION_URI_INDICATOR:
                count = db.update("goals", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_GOAL_URI_INDICATOR:
                // For challenges/3 with where null, the update clause becomes just
                // "challenge_id=3", so at most that one row is changed; the returned count says
                // how many rows matched.
                String goalId = uri.getPathSegments().get(1);
                count = db.update("goals", values,
                        "goal_id=" + goalId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_CHALLENGE_COLLECTION_URI_INDICATOR:
                count = db.update("challenges", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_CHALLENGE_URI_INDICATOR:
                String challengeId = uri.getPathSegments().get(1);
                count = db.update("challenges", values,
                        "challenge_id=" + challengeId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_PARTICIPANT_COLLECTION_URI_INDICATOR:
                count = db.update("participants", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_PARTICIPANT_URI_INDICATOR:
                String participantId = uri.getPathSegments().get(1);
                count = db.update("participants", values,
                        "_id=" + participantId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_WORKOUT_COLLECTION_URI_INDICATOR:
                count = db.update("workouts", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_WORKOUT_URI_INDICATOR:
                String workoutId = uri.getPathSegments().get(1);
                count = db.update("workouts", values,
                        "workout_id=" + workoutId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_AGGREGATEWORKOUT_COLLECTION_URI_INDICATOR:
                count = db.update("aggregateworkouts", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_AGGREGATEWORKOUT_URI_INDICATOR:
                String aggregateWorkoutId = uri.getPathSegments().get(1);
                count = db.update("aggregateworkouts", values,
                        "_id=" + aggregateWorkoutId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            case INCOMING_WORKOUTCATEGORY_COLLECTION_URI_INDICATOR:
                count = db.update("workoutcategories", values, where, whereArgs);
                break;
            case INCOMING_SINGLE_WORKOUTCATEGORY_URI_INDICATOR:
                String workoutCategoryId = uri.getPathSegments().get(1);
                count = db.update("workoutcategories", values,
                        "category_id=" + workoutCategoryId
                                + (!TextUtils.isEmpty(where) ? " AND ("
                                + where + ')' : ""), whereArgs);
                break;
            default:
                // An unmatched URI throws here before any notification is sent.
                throw new IllegalArgumentException("Unknown uri: " + uri);
        }
        // Like delete, update sends a change notification, so cursors watching these URIs
        // are told to requery.
        getContext().getContentResolver().notifyChange(uri, null);
        // Logs the number of rows changed under the tag "Count", including when it is 0.
        Log.d("Count", "Count=" + count);
        return count;
    }


    /**
     * insert goal record
     */
    private Uri insertGoal(ContentValues values) {
        // Shared by insert for goal collection URIs; the returned URI is the goal CONTENT_URI with
        // the new row id appended.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // "name" is the nullColumnHack: with empty values, SQLite cannot insert a row that names
        // no column, so the row is written with name set to NULL instead.
        long rowId = db.insert("goals", "name", values);
        // SQLiteDatabase.insert returns -1 on failure; only a positive row id is treated as
        // success and turned into an item URI.
        if (rowId > 0) {
            Uri goalUri = ContentUris.withAppendedId(GoalTableMetaData.CONTENT_URI, rowId);
            // The notification goes to the new item's URI; cursors registered on the collection
            // URI through query observe descendant URIs as well, so they are told too.
            getContext().getContentResolver().notifyChange(goalUri, null);
            return goalUri;
        }
        // Any non-positive row id ends in SQLException, so insert never returns null.
        throw new SQLException("Failed to insert row into " + GoalTableMetaData.CONTENT_URI);
    }

    /**
     * Insert challenge record
     */
    private Uri insertChallenge(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Challenges use the same "name" hack column and the same success test as goals.
        long rowId = db.insert("challenges", "name", values);
        if (rowId > 0) {
            Uri challengeUri = ContentUris.withAppendedId(ChallengeTableMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(challengeUri, null);
            return challengeUri;
        }
        throw new SQLException("Failed to insert row into " + ChallengeTableMetaData.CONTENT_URI);
    }

    /**
     * Insert Participant record
     */
    private Uri insertParticipant(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Participants use "name" as the hack column too, so an empty insert yields a row with
        // only _id assigned.
        long rowId = db.insert("participants", "name", values);
        if (rowId > 0) {
            Uri participantUri = ContentUris.withAppendedId(ParticipantTableMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(participantUri, null);
            return participantUri;
        }
        throw new SQLException("Failed to insert row into " + ParticipantTableMetaData.CONTENT_URI);
    }

    /**
     * Insert Workout record
     */
    private Uri insertWorkout(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Workouts have no name column, so workoutType is the column written as NULL when values
        // are empty.
        long rowId = db.insert("workouts", "workoutType", values);
        if (rowId > 0) {
            Uri workoutUri = ContentUris.withAppendedId(WorkoutTableMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(workoutUri, null);
            return workoutUri;
        }
        throw new SQLException("Failed to insert row into " + WorkoutTableMetaData.CONTENT_URI);
    }

    /**
     * Insert Aggregate Workout record
     */
    private Uri insertAggregateWorkout(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // startDateLocal serves as the hack column for aggregate workouts, the only text column
        // besides the numeric totals.
        long rowId = db.insert("aggregateworkouts", "startDateLocal", values);
        if (rowId > 0) {
            Uri aggregateWorkoutUri = ContentUris.withAppendedId(AggregateWorkoutTableMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(aggregateWorkoutUri, null);
            return aggregateWorkoutUri;
        }
        throw new SQLException("Failed to insert row into " + AggregateWorkoutTableMetaData.CONTENT_URI);
    }

    /**
     * Insert Workout Category record
     */
    private Uri insertWorkoutCategory(ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Categories follow the same pattern as goals, with "name" as the hack column.
        long rowId = db.insert("workoutcategories", "name", values);
        if (rowId > 0) {
            Uri workoutCategoryUri = ContentUris.withAppendedId(WorkoutCategoryTableMetaData.CONTENT_URI, rowId);
            getContext().getContentResolver().notifyChange(workoutCategoryUri, null);
            return workoutCategoryUri;
        }
        // As with the other insert helpers, failure raises SQLException naming the table's
        // CONTENT_URI.
        throw new SQLException("Failed to insert row into " + WorkoutCategoryTableMetaData.CONTENT_URI);
    }
}
