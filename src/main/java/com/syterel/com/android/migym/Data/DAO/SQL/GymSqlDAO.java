/*
 * Reads gym rows from the local SQLite Gym table and turns them into Gym objects. Each reader
 * builds a SELECT from the shared column list and checks whether the optional check-in
 * instructions column exists. It records that answer in doesCheckInInstructionsExist, runs the
 * query and hands each cursor row to createGymFromRowMapping, which reads the flag to decide
 * whether column 20 is present. Because the flag is an instance field shared by every reader, most
 * readers set it and map rows inside the DatabaseHandler.lockObject block. The count helpers and
 * the time-zone lookup go through base-class helpers instead of mapping rows.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants.GymTable;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.DatabaseHandler;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class GymSqlDAO extends AbstractSqlDAO {

    /**
     * Column list shared by the readers. Each column's position here is the cursor index that
     * createGymFromRowMapping reads, from 0 for the result id to 19 for the YouTube URL, so
     * inserting a column shifts every later index. Readers append the check-in column as index 20
     * only when it exists.
     */
    private String readGymsSqlz = "SELECT " + GymTable.RESULT_ID + "," + GymTable.NAME + ","
            + GymTable.ADDRESS + "," + GymTable.SHORT_NAME + "," + GymTable.BARCODE_TYPE
            + "," + GymTable.CITY + "," + GymTable.EMAIL + "," + GymTable.FACEBOOK_URL
            + "," + GymTable.FAVORITE + "," + GymTable.FEEDBACK_EMAIL + "," + GymTable.LATTITUDE
            + "," + GymTable.LONGITUDE + "," + GymTable.STATE + "," + GymTable.TERMS_AND_CONDITION
            + "," + GymTable.TWITTER_URL + "," + GymTable.TRIALPASS_EMAIL + "," + GymTable.WEBSITE_URL
            + "," + GymTable.ZIP + "," + GymTable.HOURS + "," + GymTable.YOUTUBE_URL;


    private String gymFromClause = " FROM " + GymTable.getTableName();
    private String gymOrderByClause = " ORDER BY " + GymTable.NAME + " ASC";
    /**
     * Ends with "= " so callers finish it either with a quoted literal, as readSelectedGym does,
     * or with a "?" placeholder bound through rawQuery, as readGym and the time-zone lookup do.
     */
    private String gymWhereResultIdClause = " WHERE " + GymTable.RESULT_ID + " = ";

    /**
     * Predicate without WHERE, repeated once per id and joined with OR in readGymsForResultIds.
     */
    private String resultIdSql = GymTable.RESULT_ID + " = ";
    private String orderByNameSql = " ORDER BY " + GymTable.NAME + " ASC";

    private String readFavoriteGymsSql = "";
    /**
     * Names the table literally rather than through GymTable.getTableName(); countGyms runs it
     * through the base class's executeCountSql.
     */
    private String readGymCount = "SELECT COUNT(*) FROM Gym";
    private String readGymCountResultId = "SELECT COUNT(*) FROM Gym WHERE " + GymTable.RESULT_ID + "=";
    /**
     * Tells createGymFromRowMapping whether the current query selected the check-in column at
     * index 20. Every reader must set it to match its own SELECT before mapping rows, or the
     * mapper will read a column that is missing or skip one that is there.
     */
    private boolean doesCheckInInstructionsExist=false;
    /**
     * Built from gymFromClause and gymWhereResultIdClause, which Java initializes first because
     * they are declared above; getTimeZoneOfTheGym appends a "?" and binds the id.
     */
    private String readTimeZone="SELECT "+ GymTable.TIMEZONE_NAME+gymFromClause+gymWhereResultIdClause;

    public GymSqlDAO(Context context) {
        super(context);
    }

    /**
     * Maps the cursor's current row by position, so the query must select columns in readGymsSqlz
     * order. Besides building the Gym, it logs the name and stores it in the static
     * GymConstants.GYM_NAME, so after a list read that static holds the name of the last row
     * mapped.
     */
    public Gym createGymFromRowMapping(Cursor cursor) {

        Gym gym = new Gym();
        String resultID=cursor.getString(0);
        gym.setGymResultId(resultID);
        gym.setName(cursor.getString(1));
        Log.e("gym",cursor.getString(1));
        GymConstants.GYM_NAME=cursor.getString(1);
        String address =  cursor.getString(2);
        // A missing address, or the literal text "null" in any case and with surrounding spaces
        // ignored, is stored as an empty string.
        if (address != null  && !address.toString().trim().equalsIgnoreCase("null")) {
            gym.setAddress(cursor.getString(2));

        }
        else {
            gym.setAddress("");
        }

        gym.setShortName(cursor.getString(3));
        gym.setBarcodetype(cursor.getString(4));
        gym.setCity(cursor.getString(5));
        gym.setEmail(cursor.getString(6));
        gym.setFaccbookUrl(cursor.getString(7));
        gym.setFavorite(cursor.getString(8));
        gym.setFeedbackEmailAddress(cursor.getString(9));

        String latitude = cursor.getString(10);
        // Strips every comma, so for example "1,234.5" is stored as "1234.5"; the value stays a
        // string and is not parsed as a number here.
        if(latitude.contains(","))
        {
            latitude = latitude.replace(",","");
        }
        gym.setLatitude(latitude);

        String longitude = cursor.getString(11);
        if(longitude.contains(","))
        {
            longitude = longitude.replace(",","");
        }
        gym.setLongitude(longitude);

        gym.setState(cursor.getString(12));
        gym.setTermsAndConditions(cursor.getString(13));
        gym.setTwitterUrl(cursor.getString(14));
        gym.setTrialPassEmailAddress(cursor.getString(15));
        gym.setWebsiteUrl(cursor.getString(16));
        gym.setZip(cursor.getString(17));
        gym.setHours(cursor.getString(18));
        gym.setYoutubeUrl(cursor.getString(19));
        // When the column is absent, the instructions fall back to the app's localized
        // bar_code_scan_instructions string.
        if(doesCheckInInstructionsExist)
        {
            String checkInInstructions=cursor.getString(20);
            gym.setCheckInInstructions(checkInInstructions);
        }
        else
        {
            gym.setCheckInInstructions(myContext.getString(R.string.bar_code_scan_instructions));
        }
        return gym;
    }
    @Override
    public List<Gym> readGymsByLatandLong(String lats, String longs) {
        return null;
    }


    /**
     * Fills the caller's Gym in place instead of returning one. Every row of the whole table is
     * written into the same object in name order, so the values left are those of the last row.
     * Exceptions are logged to Crashlytics and swallowed, which can leave the Gym partly filled.
     */
    public void updateGyMFromDatabase(Gym gym , SQLiteDatabase database){
        Cursor cursor;
        try {
            synchronized (DatabaseHandler.lockObject) {
                String myReadGymsSql = readGymsSqlz;
                boolean isColumnExist = isTableColumnExist(database, GymTable.getTableName(), GymTable.CHECK_IN_INSTRUCTIONS.toString());
                if (isColumnExist) {
                    doesCheckInInstructionsExist=true;
                    myReadGymsSql += "," + GymTable.CHECK_IN_INSTRUCTIONS;
                }
                else
                {
                    doesCheckInInstructionsExist=false;
                }
                myReadGymsSql += gymFromClause + gymOrderByClause;
                cursor = readDataFromDatabase(myReadGymsSql, database);

                if (cursor.moveToFirst()) {
                    do {
                        // Indexes come from each GymTable constant's ordinal, so they line up with
                        // the SELECT only while the enum declares these constants in the same
                        // order that readGymsSqlz lists them.
                        String gymResultID = cursor.getString(GymTable.RESULT_ID.ordinal());
                        gym.setGymResultId(gymResultID);
                        gym.setName(cursor.getString(GymTable.NAME.ordinal()));
                        String address = cursor.getString(GymTable.ADDRESS.ordinal());

                        if (address != null && !address.toString().trim().equalsIgnoreCase("null")) {
                            gym.setAddress(address);

                        } else {
                            gym.setAddress("");
                        }

                        gym.setShortName(cursor.getString(GymTable.SHORT_NAME.ordinal()));
                        gym.setBarcodetype(cursor.getString(GymTable.BARCODE_TYPE.ordinal()));
                        gym.setCity(cursor.getString(GymTable.CITY.ordinal()));
                        gym.setEmail(cursor.getString(GymTable.EMAIL.ordinal()));
                        gym.setFaccbookUrl(cursor.getString(GymTable.FACEBOOK_URL.ordinal()));
                        gym.setFavorite(cursor.getString(GymTable.FAVORITE.ordinal()));
                        gym.setFeedbackEmailAddress(cursor.getString(GymTable.FEEDBACK_EMAIL.ordinal()));

                        String latitude = cursor.getString(GymTable.LATTITUDE.ordinal());
                        if (latitude.contains(",")) {
                            latitude = latitude.replace(",", "");
                        }
                        gym.setLatitude(latitude);

                        String longitude = cursor.getString(GymTable.LONGITUDE.ordinal());
                        if (longitude.contains(",")) {
                            longitude = longitude.replace(",", "");
                        }
                        gym.setLongitude(longitude);

                        gym.setState(cursor.getString(GymTable.STATE.ordinal()));
                        gym.setTermsAndConditions(cursor.getString(GymTable.TERMS_AND_CONDITION.ordinal()));
                        gym.setTwitterUrl(cursor.getString(GymTable.TWITTER_URL.ordinal()));
                        gym.setTrialPassEmailAddress(cursor.getString(GymTable.TRIALPASS_EMAIL.ordinal()));

                        gym.setWebsiteUrl(cursor.getString(GymTable.WEBSITE_URL.ordinal()));
                        gym.setZip(cursor.getString(GymTable.ZIP.ordinal()));
                        gym.setHours(cursor.getString(GymTable.HOURS.ordinal()));
                        gym.setYoutubeUrl(cursor.getString(GymTable.YOUTUBE_URL.ordinal()));
                    }
                    while (cursor.moveToNext());

                }
                cursor.close();
            }
        }
        catch (Exception e) {
            // Only the exception message is sent to Crashlytics, not the stack trace.
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO updateGyMFromDatabase", e.getMessage());
        } finally {
            Log.d("Completed","GymSqlDAO updateGyMFromDatabase");
        }
    }
    public int countGymsWithResultId(SQLiteDatabase database) {
        String sqlToExecute = readGymCountResultId;
        int membershipsCount = executeCountSql(sqlToExecute, database);
        return membershipsCount;
    }

    /**
     * Returns a new empty Gym when no row matches or the query fails. If several rows match, the
     * last one in name order wins, because each loop pass replaces gym.
     */
    public Gym readFavoriteGym(SQLiteDatabase database, int resultID) {
        Cursor cursor;
        Gym gym = new Gym();
        try {
            synchronized (DatabaseHandler.lockObject) {
                // Stored in a field and rebuilt on every call, so it is only set and read under the lock.
                readFavoriteGymsSql = createFavoriteQuery(resultID);
                // The favorite query never selects the check-in column.
                doesCheckInInstructionsExist=false;
                cursor = readDataFromDatabase(readFavoriteGymsSql, database);

                if(cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            gym = createGymFromRowMapping(cursor);
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO readFavoriteGym", e.getMessage());
        }
        finally {
            Log.d("Completed","GymSqlDAO readFavoriteGym");
        }
        return gym;
    }

    /**
     * The int id is concatenated without quotes. The table name and the ordering column are
     * written literally here instead of being taken from GymTable, and the select list is
     * readGymsSqlz's twenty columns with no check-in column.
     */
    private String createFavoriteQuery(int resultID) {
        String favoriteQuery = "SELECT " + GymTable.RESULT_ID + "," + GymTable.NAME + ","
                + GymTable.ADDRESS + "," + GymTable.SHORT_NAME + "," + GymTable.BARCODE_TYPE
                + "," + GymTable.CITY + "," + GymTable.EMAIL + "," + GymTable.FACEBOOK_URL
                + "," + GymTable.FAVORITE + "," + GymTable.FEEDBACK_EMAIL + "," + GymTable.LATTITUDE
                + "," + GymTable.LONGITUDE + "," + GymTable.STATE + "," + GymTable.TERMS_AND_CONDITION
                + "," + GymTable.TWITTER_URL + "," + GymTable.TRIALPASS_EMAIL + "," + GymTable.WEBSITE_URL
                + "," + GymTable.ZIP + "," + GymTable.HOURS + "," + GymTable.YOUTUBE_URL
                + " from Gym where " + GymTable.RESULT_ID + "=" + resultID + " ORDER BY name ASC";
        return favoriteQuery;
    }

    /**
     * Returns an empty list when the table has no rows, and null only if an exception is thrown
     * before the list is created. A failure while mapping still returns the rows mapped so far.
     */
    public List<Gym> readAllGyms(SQLiteDatabase sqLiteDatabase) {
        Cursor cursor = null;
        List<Gym> gyms = null;
        try {
            synchronized (DatabaseHandler.lockObject) {
                String myReadGymsSql = readGymsSqlz;
                boolean isColumnExist = isTableColumnExist(sqLiteDatabase, GymTable.getTableName(), GymTable.CHECK_IN_INSTRUCTIONS.toString());
                if (isColumnExist) {
                    doesCheckInInstructionsExist=true;
                    myReadGymsSql += "," + GymTable.CHECK_IN_INSTRUCTIONS;
                }
                else
                {
                    doesCheckInInstructionsExist=false;
                }
                myReadGymsSql += gymFromClause + gymOrderByClause;
                cursor = readDataFromDatabase(myReadGymsSql, sqLiteDatabase);
                gyms = new ArrayList<Gym>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Gym gym = createGymFromRowMapping(cursor);
                            gyms.add(gym);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO readAllGyms", e.getMessage());
        } finally {
            // Closes the cursor when mapping threw before the close inside the try was reached;
            // after a normal run the cursor is already closed and this is skipped.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            Log.d("Completed","GymSqlDAO readAllGyms");
        }
        return gyms;
    }

    public int countGyms(SQLiteDatabase sqLiteDatabase) {
        String sqlToExecute = readGymCount;
        int membershipsCount = executeCountSql(sqlToExecute, sqLiteDatabase);
        return membershipsCount;
    }

    /**
     * A null or empty array returns null rather than an empty list; otherwise the array is wrapped
     * in a list and the list overload does the work.
     */
    @Override
    public List<Gym> readGymsForResultIds(String[] resultIds, SQLiteDatabase aDatabase) {

        if(resultIds == null || resultIds.length < 1) {
            return null;
        }
        List<String> resultIdList = Arrays.asList(resultIds);
        return readGymsForResultIds(resultIdList, aDatabase);
    }

    /**
     * Builds one query that ORs one predicate per id. For example, ids "7" and "a'b" give WHERE
     * <id column> = '7' OR <id column> = 'a''b'. A duplicate id only repeats a predicate and does
     * not duplicate result rows.
     */
    public List<Gym> readGymsForResultIds(List<String> resultIds, SQLiteDatabase aDatabase) {

        Cursor cursor = null;
        List<Gym> gyms = null;
        String or = " OR ";
        String separator = "";

        StringBuilder sb = new StringBuilder(readGymsSqlz);
        boolean isColumnExist = isTableColumnExist(aDatabase, GymTable.getTableName(), GymTable.CHECK_IN_INSTRUCTIONS.toString());
        if (isColumnExist) {
            doesCheckInInstructionsExist=true;
            sb.append(',');
            sb.append(GymTable.CHECK_IN_INSTRUCTIONS);
        }
        else
        {
            doesCheckInInstructionsExist=false;
        }
        sb.append(gymFromClause);
        sb.append(" WHERE ");


        // separator starts empty so the first predicate gets no leading OR; it becomes " OR "
        // after the first pass.
        for (String resultId : resultIds) {

            sb.append(separator);
            sb.append(resultIdSql);
            sb.append('\'');
            // escape quotes so the id stays a single SQL string literal
            sb.append(String.valueOf(resultId).replace("'", "''"));
            sb.append('\'');
            separator = or;
        }
        sb.append(orderByNameSql);
        try {
            synchronized (DatabaseHandler.lockObject) {
                String myReadGymsSql = sb.toString();
                cursor = readDataFromDatabase(myReadGymsSql, aDatabase);
                // gyms stays null if the query throws; otherwise it holds one Gym per matching
                // row, sorted by name.
                gyms = new ArrayList<Gym>();
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            Gym gym = createGymFromRowMapping(cursor);
                            gyms.add(gym);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }

            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO readAllGyms", e.getMessage());
        } finally {
            Log.d("Completed", "GymSqlDAO readAllGyms");
        }
        return gyms;
    }

    /**
     * Binds the id as a "?" parameter, so it needs no quoting. Only the first row is mapped. With
     * no match, or after an exception that is logged, a new empty Gym is returned.
     */
    public Gym readGym(String resultID, SQLiteDatabase database) {
        Gym gym = new Gym();

        try {
            synchronized (DatabaseHandler.lockObject) {
                String myReadGymsSql = readGymsSqlz;
                boolean isColumnExist = isTableColumnExist(database, GymTable.getTableName(), GymTable.CHECK_IN_INSTRUCTIONS.toString());
                if (isColumnExist) {
                    doesCheckInInstructionsExist=true;
                    myReadGymsSql += "," + GymTable.CHECK_IN_INSTRUCTIONS;
                }
                else
                {
                    doesCheckInInstructionsExist=false;
                }
                myReadGymsSql += gymFromClause + gymWhereResultIdClause + "?";
                // String.valueOf turns a null id into the text "null", which is then bound as the
                // parameter value.
                Cursor cursor = database.rawQuery(myReadGymsSql, new String[]{String.valueOf(resultID)});
                if (cursor != null) {
                    if (cursor.moveToFirst())
                        gym = createGymFromRowMapping(cursor);

                    cursor.close();
                }
            }
        }
        catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO readGym", e.getMessage());
        }
        return gym;
    }

    // reads the gym with the given result id
    public Gym readSelectedGym(String nearGymid,SQLiteDatabase database) {
        // Embeds the id as a quoted literal and runs the query through the base class's
        // executeSqlAndMapSingleRow; every row returned is mapped in turn and the last one is
        // kept.
        Cursor cursor = null;
        Gym gym = new Gym();
        try {
            synchronized (DatabaseHandler.lockObject) {
                String myReadGymsSql = readGymsSqlz;
                boolean isColumnExist = isTableColumnExist(database, GymTable.getTableName(), GymTable.CHECK_IN_INSTRUCTIONS.toString());
                if (isColumnExist) {
                    doesCheckInInstructionsExist=true;
                    myReadGymsSql += "," + GymTable.CHECK_IN_INSTRUCTIONS;
                    }
                    else
                    {
                      doesCheckInInstructionsExist=false;
                    }
                myReadGymsSql += gymFromClause + gymWhereResultIdClause;
                // Doubling single quotes keeps the id inside one literal; for example, id 12
                // produces ... = '12'.
                myReadGymsSql+="'"+String.valueOf(nearGymid).replace("'", "''")+"'";
                cursor = executeSqlAndMapSingleRow(myReadGymsSql, database);
                if (cursor.moveToFirst()) {
                    do {
                        gym = createGymFromRowMapping(cursor);
                        }
                        while (cursor.moveToNext());
                    }
                cursor.close();
                }
            } catch (Exception e) {
            // Initializes Fabric with a Crashlytics kit before logging, and only on this error
            // path.
            Fabric.with(myContext, new Crashlytics());
            Crashlytics.log(Log.ERROR, "Exception GymSqlDAO readSelectedGym", e.getMessage());
        }
        finally {
            Log.d("Completed","GymSqlDAO readSelectedGym");
        }
        return gym;
    }

    /**
     * Takes no DatabaseHandler.lockObject and opens a readable database through the base class.
     * The timezone_name value is used only when exactly one row matches; zero or several matches
     * leave the empty default in place.
     */
    public String getTimeZoneOfTheGym(String resultID){
        String myReadGymsSql = readTimeZone;
        String timeZone="";
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = db.rawQuery(myReadGymsSql + "?", new String[]{String.valueOf(resultID)});
        if (c.getCount()==1) {
            c.moveToFirst();
            // The column is looked up by the literal name "timezone_name" rather than by position.
            timeZone=c.getString(c.getColumnIndex("timezone_name"));
        }
        c.close();
        // fall back to the device time zone
        if(timeZone.equalsIgnoreCase(""))
        {
            Calendar cal = Calendar.getInstance();
            // getID returns the default zone's identifier string, for example "Europe/London".
            timeZone=cal.getTimeZone().getID();
        }

        return timeZone;

    }
}
