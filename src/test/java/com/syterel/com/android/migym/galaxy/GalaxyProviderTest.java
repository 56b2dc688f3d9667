/*
 * Feeds the provider ContentValues that the goal, challenge and workout mappers build from JSON
 * answers, and works it only through the ContentResolver. roundTrip runs one row through insert, a
 * type check, update, query and delete by its row URI, and ends with the table empty again. The
 * second test covers what acts on a whole table: a selection filter, the order of rows when no
 * order is asked for, a second row with a key already taken, and a URI the provider does not
 * match.
 */
package com.syterel.com.android.migym.galaxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.AggregateWorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ChallengeTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.GoalTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.ParticipantTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.WorkoutCategoryTableMetaData;
import com.syterel.com.android.migym.galaxy.GalaxyProviderMetaData.WorkoutTableMetaData;
import com.syterel.com.android.migym.galaxy.mapper.ChallengeMapper;
import com.syterel.com.android.migym.galaxy.mapper.GoalMapper;
import com.syterel.com.android.migym.galaxy.mapper.WorkoutMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** GalaxyProvider as the mappers' rows reach it, through the content URIs the manifest declares. */
@RunWith(RobolectricTestRunner.class)
public class GalaxyProviderTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets this resolver anew from
     * the Robolectric application.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Wraps a JSON body in the map shape the mappers parse: an httpStatus of 200 beside the body
     * under "content".
     */
    private static Map<String, Object> answer(String json) {
        Map<String, Object> data = new HashMap<String, Object>();
        data.put("httpStatus", 200);
        data.put("content", json);
        return data;
    }

    @SuppressWarnings("unchecked")
    private static ContentValues first(Object rows) {
        return rows instanceof List ? ((List<ContentValues>) rows).get(0) : (ContentValues) rows;
    }

    /** Inserts the row, then reads, changes and deletes it by its row URI; returns that URI. */
    private Uri roundTrip(Uri table, ContentValues row, long id, String column, Object changed) {
        Uri uri = resolver.insert(table, row);
        // The returned URI must be the table URI with the expected id appended: the key from the
        // JSON (goal 7 gives .../7), or 1 for participant and aggregate rows, whose JSON carries
        // no id, being the first row in an empty table.
        assertEquals(ContentUris.withAppendedId(table, id), uri);
        // The item and directory MIME types differ only in their prefix; both end in "vnd.galaxy."
        // and the table's last path segment.
        assertEquals("vnd.android.cursor.item/vnd.galaxy." + table.getLastPathSegment(), resolver.getType(uri));
        assertEquals("vnd.android.cursor.dir/vnd.galaxy." + table.getLastPathSegment(), resolver.getType(table));

        ContentValues change = new ContentValues();
        // The new value is stored as its string form and compared as a string after the read, so
        // the Integer 1 for "joined" is checked as "1".
        change.put(column, changed.toString());
        assertEquals(1, resolver.update(uri, change, null, null));
        Cursor cursor = resolver.query(uri, new String[]{column}, null, null, null);
        cursor.moveToFirst();
        assertEquals(changed.toString(), cursor.getString(0));
        cursor.close();

        assertEquals(1, resolver.delete(uri, null, null));
        // The whole table, not just the row, must be empty afterwards, so every roundTrip expects
        // to start from an empty table and leaves it that way for the next.
        assertEquals(0, resolver.query(table, null, null, null, null).getCount());
        return uri;
    }

    @Test
    public void eachTableTakesTheMappersRowsAndReadsChangesAndDeletesThemByRow() {
        // Goal 7 is inserted with 50 percent achieved, and that column is then changed to 75.5.
        roundTrip(GoalTableMetaData.CONTENT_URI, first(GoalMapper.parseGoal(answer(
                "{\"goal\":{\"id\":7,\"name\":\"Twice a week\",\"type\":\"Workout\",\"targetAmount\":2,\"percentAchieved\":50}}"))),
                7, "percent_achieved", "75.5");
        roundTrip(ChallengeTableMetaData.CONTENT_URI, first(ChallengeMapper.parseChallenges(answer(
                "{\"challenges\":[{\"id\":12,\"name\":\"Workout Month\",\"joined\":false,\"myRank\":0}]}"))),
                12, "joined", 1);
        ContentValues participant = first(ChallengeMapper.parseParticipantsInsertChallenge(answer(
                "{\"participants\":[{\"rank\":1,\"name\":\"Jamie R.\",\"workouts\":9,\"value\":9}]}"), 12));
        // The participants' JSON has no challenge id, so the 12 passed as an argument must appear
        // on the row.
        assertEquals(Integer.valueOf(12), participant.getAsInteger("challenge_id"));
        roundTrip(ParticipantTableMetaData.CONTENT_URI, participant, 1, "value", 10);
        roundTrip(WorkoutTableMetaData.CONTENT_URI, first(WorkoutMapper.parseWorkout(answer(
                "{\"id\":31,\"startTimeUtc\":1797580800000,\"duration\":45,\"calories\":315,\"workoutType\":\"Group Exercise Class\"}"))),
                31, "calories", 320);
        ContentValues week = first(WorkoutMapper.parseWorkoutAggregate(answer(
                "{\"interval\":\"week\",\"aggregates\":[{\"startDateUtc\":1797580800000,\"startDateLocal\":\"2026-12-10\",\"workoutTotal\":2}]}")));
        // An "interval" of "week" must become the GRANULARITY_WEEK code in the granularity column.
        assertEquals(Integer.valueOf(WorkoutMapper.GRANULARITY_WEEK), week.getAsInteger("granularity"));
        roundTrip(AggregateWorkoutTableMetaData.CONTENT_URI, week, 1, "workoutTotal", 3);
        roundTrip(WorkoutCategoryTableMetaData.CONTENT_URI, first(WorkoutMapper.parseWorkoutCategories(answer(
                "{\"categories\":[{\"id\":5,\"name\":\"Group Exercise Class\",\"caloriePerMinute\":7.0}]}"))),
                5, "caloriePerMinute", "7.5");
    }

    @Test
    public void collectionsFilterAndSortAndRefuseASecondRowWithTheSameKey() {
        // The rows are inserted with ranks 3, 1, 2, so a first row of rank 1 cannot come from
        // insertion order.
        for (Object[] row : new Object[][]{{3, "Sam K."}, {1, "Jamie R."}, {2, "Pat L."}}) {
            ContentValues values = new ContentValues();
            values.put("rank", (Integer) row[0]);
            values.put("name", (String) row[1]);
            values.put("challenge_id", 12);
            resolver.insert(ParticipantTableMetaData.CONTENT_URI, values);
        }
        // The sort order is null, so Jamie R. coming first shows that the provider applies its own
        // default order.
        Cursor board = resolver.query(ParticipantTableMetaData.CONTENT_URI, new String[]{"name"}, "challenge_id = ?",
                new String[]{"12"}, null);
        board.moveToFirst();
        assertEquals("Jamie R.", board.getString(0));
        assertEquals(3, board.getCount());
        // Delete with a selection returns the number of rows it removed, here all three of
        // challenge 12.
        assertEquals(3, resolver.delete(ParticipantTableMetaData.CONTENT_URI, "challenge_id = ?", new String[]{"12"}));

        ContentValues goal = new ContentValues();
        goal.put("goal_id", 8);
        goal.put("name", "Move more");
        resolver.insert(GoalTableMetaData.CONTENT_URI, goal);
        try {
            // A second insert with the same goal_id must throw SQLException, and the table must
            // still hold only the first goal 8.
            resolver.insert(GoalTableMetaData.CONTENT_URI, goal);
            fail("a second goal 8 was taken");
        } catch (SQLException e) {
            assertEquals(1, resolver.query(GoalTableMetaData.CONTENT_URI, null, null, null, null).getCount());
        }
        try {
            // "goals/x" has a non-numeric id segment, so it must match no pattern and the query
            // must throw IllegalArgumentException.
            resolver.query(Uri.parse("content://" + GalaxyProviderMetaData.AUTHORITY + "/goals/x"), null, null, null, null);
            fail("an unknown uri was answered");
        } catch (IllegalArgumentException e) {
            // as the provider's matcher has it
        }
    }
}
