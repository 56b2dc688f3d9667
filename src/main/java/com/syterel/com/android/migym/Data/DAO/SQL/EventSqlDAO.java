/*
 * Reads gym class events from the local SQLite database and turns each row into an Event. Most
 * readers build SQL around a bound gym result id and run it while holding
 * DatabaseHandler.lockObject. They skip rows that eventIsUnderHideFullSessionCategory flags and
 * pass the rest to createEventFromMappedRow, which reads columns by EventTable ordinal and looks
 * up a localized class description through getDescription. The schedule readers build their filter
 * from saved preferences, then keep only events whose gym is in the passed list and copy in that
 * gym's name. The name readers return sorted class or instructor names without duplicates, each
 * with one leading asterisk removed.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the SQL fragments the reads are built from and the context used for preferences, the
 * locale file and time formatting. Every query runs on the SQLiteDatabase passed into each call;
 * no database handle is stored here.
 */
public class EventSqlDAO extends AbstractSqlDAO {


    /**
     * Parses the start and end columns, which must follow the "yyyy-MM-dd HH:mm" layout.
     * SimpleDateFormat keeps mutable parse state, so this shared instance must not be used by two
     * threads at the same moment.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());

    /**
     * Select head that is joined with fromStatement and a bound gym id, giving for example "Select
     * * from <event table> WHERE <gym result id column>=?".
     */
    private String readGymEventsQuery = "Select *";
    /**
     * Same joining as readGymEventsQuery, so eventsCountForSelectedGym gets a single-row,
     * single-column count for one gym.
     */
    private String readGymEventsCountQuery = "SELECT COUNT(*)";

    // Get main Table
    private String readGymEventsDesSql = "SELECT "
            + GymDataBaseConstants.EventDescTable.ID + ","
            + GymDataBaseConstants.EventDescTable.DESCRIPTION + " From "
            + GymDataBaseConstants.EventDescTable.getTableName() + " WHERE " + GymDataBaseConstants.EventDescTable.ID + "=";

    /**
     * Ends right after the table name. readInstructorNamesForGyms appends the WHERE clause and an
     * opening parenthesis, and the leading ')' of orderByInstructorSql closes that parenthesis.
     */
    private String readInstructorsFromEventsForGymsSql = "SELECT DISTINCT instructor_name FROM "
            + GymDataBaseConstants.EventTable.getTableName();
    private String orderByInstructorSql = ") ORDER BY instructor_name ASC";

    /**
     * Built the same way as the instructor query: readEventNamesForGyms adds the WHERE clause and
     * "(", and orderByClassNameSql supplies the closing ')'.
     */
    private String readClassNamesFromEventsForGymsSql = "SELECT DISTINCT class_name FROM "
            + GymDataBaseConstants.EventTable.getTableName();
    private String orderByClassNameSql = ") ORDER BY class_name ASC";
    private String whereGymResultIdSql = GymDataBaseConstants.EventTable.GYM_RESULT_ID + " = ";
    /**
     * Repeated once per gym and joined with " OR ", with one gym id added to the argument list for
     * each copy so the placeholders and arguments stay in step.
     */
    private String whereGymResultIdArgSql = GymDataBaseConstants.EventTable.GYM_RESULT_ID + " = ?";
    /**
     * LIKE comparison whose argument the schedule readers prefix with '%', so it matches any
     * instructor name ending in the saved value.
     */
    private String whereInstructorNameArgSql = GymDataBaseConstants.EventTable.INSTRUCTOR_NAME + " LIKE ?";
    /**
     * Same suffix match as whereInstructorNameArgSql, applied to the class name column.
     */
    private String whereClassNameArgSql = GymDataBaseConstants.EventTable.CLASS_NAME + " LIKE ?";
    /**
     * getDescription appends "? and language_code = ?" to this "id=" prefix, so the arguments are
     * bound in the order description id, then language code.
     */
    private final String readGymEventsDesSqlLagCode = "SELECT desc,language_code From "
            + GymDataBaseConstants.EventDescTable.getTableName() + " WHERE id=";


    /**
     * Ends with "=" so callers append "?" and bind the gym result id rather than pasting it into
     * the SQL.
     */
    private String fromStatement = " from " + GymDataBaseConstants.EventTable.getTableName() + " WHERE " + GymDataBaseConstants.EventTable.GYM_RESULT_ID + "=";
    /**
     * Arguments are bound in the order category, then gym result id. The "<> ''" test drops empty
     * subcategories, and NULL subcategories are dropped as well because a comparison with NULL is
     * never true in SQL.
     */
    private String whereSubcategoryExists = "SELECT * FROM Event WHERE " + GymDataBaseConstants.EventTable.CATEGORY + " = ? AND " +
            GymDataBaseConstants.EventTable.SUBCATEGORY + " <> '' AND " + GymDataBaseConstants.EventTable.GYM_RESULT_ID + " = ?";
    /**
     * String.format fills the first %s with the current date and the second with the gym result
     * id, both as quoted literals inside the SQL text.
     */
    private String selectDistinctCategories = "SELECT DISTINCT category From Event WHERE category <> '' AND start_date >= '%s' AND gym_result_id = '%s'";
    /**
     * LIKE pattern that matches class names starting with "*Canceled-"; SQLite's LIKE ignores
     * ASCII case by default, so a lower-case "*canceled-" prefix matches too.
     */
    private String CANCELED_CLASS = "*Canceled-%";
    /**
     * LIKE pattern that matches instructor names starting with "*SUB", used to leave those rows
     * out of the instructor list.
     */
    private String SUBBED_INSTRUCTOR = "*SUB%";
    /**
     * Needed after construction for Preferences lookups, reading the "locale" file and
     * Utilities.getTimeString.
     */
    private Context eventSqlContext;

    public EventSqlDAO(Context context) {
        super(context);
        eventSqlContext = context;
    }

    /**
     * Maps the cursor's current row to an Event. The cursor's column positions must line up with
     * the EventTable ordinals, because every value is read by ordinal rather than by name. The db
     * handle is only used for the description lookups, and the cursor is never moved or closed
     * here.
     */
    public Event createEventFromMappedRow(Cursor eventData, SQLiteDatabase db) {

        Event event = new Event();


        Date dt = new Date();

        // Text columns are copied as they are; a NULL column gives null in the Event.
        event.setGymResultId(eventData.getString(GymDataBaseConstants.EventTable.GYM_RESULT_ID
                .ordinal()));

        event.setInstructorDescription(eventData
                .getString(GymDataBaseConstants.EventTable.INSTRUCTOR_DESC
                        .ordinal()));
        event.setInstructorName(eventData
                .getString(GymDataBaseConstants.EventTable.INSTRUCTOR_NAME
                        .ordinal()));

        event.setInstructorPhone(eventData
                .getString(GymDataBaseConstants.EventTable.INSTRUCTOR_PHONE
                        .ordinal()));
        event.setLocation(eventData
                .getString(GymDataBaseConstants.EventTable.LOCATION
                        .ordinal()));

        event.setClassName(eventData
                .getString(GymDataBaseConstants.EventTable.CLASS_NAME
                        .ordinal()));

        event.setReserve_Class(eventData
                .getString(GymDataBaseConstants.EventTable.RESERVE_CLASS
                        .ordinal()));

        event.setMore_Info(eventData
                .getString(GymDataBaseConstants.EventTable.MORE_INFO
                        .ordinal()));
        String classDescriptionId = eventData
                .getString(GymDataBaseConstants.EventTable.CLASS_DESC_ID
                        .ordinal());
        String startDate = eventData
                .getString(GymDataBaseConstants.EventTable.START_DATE
                        .ordinal());
        // Capitalizes only the first character, e.g. "yoga" becomes "Yoga" and "HIIT cardio"
        // becomes "HIIT cardio"; a null or empty category is left unchanged.
        String categoryName = eventData.getString(GymDataBaseConstants.EventTable.CATEGORY.ordinal());

        if (!TextUtils.isEmpty(categoryName)) {
            categoryName = categoryName.substring(0, 1).toUpperCase() + categoryName.substring(1);
        }

        // The CMS event id is set only when the column holds a value, so for NULL the Event keeps
        // whatever default it was built with.
        if (!eventData.isNull(GymDataBaseConstants.EventTable.CMS_EVENT_ID
                .ordinal())) {

            event.setCmsEventId(eventData.getString(GymDataBaseConstants.EventTable.CMS_EVENT_ID
                    .ordinal()));
        }
        event.setCategoryName(categoryName);
        //check the subcategory exist for the events


        if (!eventData.isNull(GymDataBaseConstants.EventTable.SUBCATEGORY
                .ordinal())) {
            // A NULL subcategory becomes "", so consumers can test for an empty string without
            // also checking for null.
            String subcategoryName = eventData.getString(GymDataBaseConstants.EventTable.SUBCATEGORY
                    .ordinal());
            event.setSubcategoryName(subcategoryName);
        } else {
            event.setSubcategoryName("");
        }

        //set string representation of start date in db format
        event.setStartDateInDb(startDate);

        //set whether child care is available
        if (!eventData.isNull(GymDataBaseConstants.EventTable.CHILD_CARE
                .ordinal())) {
            // Only 1 means child care; 0, 2 or any other integer, as well as NULL, all give false.
            int childCareAvailability = eventData.getInt(GymDataBaseConstants.EventTable.CHILD_CARE
                    .ordinal());

            if (childCareAvailability == 1)
                event.setChildcareAvailable(true);
            else
                event.setChildcareAvailable(false);
        } else {
            event.setChildcareAvailable(false);
        }

        //set whether the event is bookable or not
        if (!eventData.isNull(GymDataBaseConstants.EventTable.BOOKABLE.ordinal())) {
            // Same rule as child care: exactly 1 means bookable, and every other value or NULL
            // means not bookable.
            int bookable = eventData.getInt(GymDataBaseConstants.EventTable.BOOKABLE.ordinal());

            if (bookable == 1) {
                event.setIsBookable(true);
            } else {
                event.setIsBookable(false);
            }
        } else {
            event.setIsBookable(false);
        }

        // The flag is copied to the Event here; eventIsUnderHideFullSessionCategory reads the same
        // column separately to decide whether the row is skipped before mapping.
        if (!eventData.isNull(GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.ordinal())) {
            int hideFullSession = eventData.getInt(GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.ordinal());
            if (hideFullSession == 1) {
                event.setHideFullSession(true);
            } else {
                event.setHideFullSession(false);
            }

        } else {
            event.setHideFullSession(false);
        }

        // Slots are set only when the column is non-NULL, leaving the Event's own default
        // otherwise.
        if (!eventData.isNull(GymDataBaseConstants.EventTable.SLOTS_AVAILABLE
                .ordinal())) {
            int slotsAvailable = eventData.getInt(GymDataBaseConstants.EventTable.SLOTS_AVAILABLE
                    .ordinal());

            event.setSlotsAvailable(slotsAvailable);
        }
        //set string representations of start date, startTime and dayOfWeek

        try {

            // If the start text doesn't match "yyyy-MM-dd HH:mm", parsing throws, and start date,
            // start time and day of week all stay unset while mapping goes on.
            dt = timeFormat.parse(startDate);

            String eventDateFull = DateFormat.getDateInstance(
                    DateFormat.MEDIUM).format(dt);

            String strformat = "EEEE";

            // "EEEE" gives the full weekday name in the device locale, e.g. "Monday" for an
            // English locale.
            SimpleDateFormat sdf = new SimpleDateFormat(strformat,
                    Locale.getDefault());

            String dayofWeek = sdf.format(dt);

            // The start date keeps the stored database text, unlike the end date, which is
            // reformatted below.
            event.setStartDate(startDate);
            // The displayed time comes from Utilities.getTimeString, which works from the raw
            // start text and the stored context.
            event.setStartTime(Utilities.getTimeString(startDate, eventSqlContext));
            event.setDayOfWeek(dayofWeek);


        } catch (ParseException e) {
            // Parse failures are only logged, so a bad date never stops the row from being
            // returned.
            Crashlytics.log(Log.ERROR, "ParseException EventSqlDAO createEventFromMappedRow",e.getMessage());

        }

        //set end date string
        String endDate = eventData
                .getString(GymDataBaseConstants.EventTable.END_DATE
                        .ordinal());
        // The raw end text is stored before parsing, so it is present even when parsing fails.
        event.setEndDateInDb(endDate);
        try {
            dt = timeFormat.parse(endDate);

            String eventDateFull = DateFormat.getDateInstance(
                    DateFormat.MEDIUM).format(dt);

            String strformat = "E";


            SimpleDateFormat sdf = new SimpleDateFormat(strformat,
                    Locale.getDefault());

            String dayofWeek = sdf.format(dt);


            // The end date is shown as the default-locale medium date format of the parsed value,
            // not the stored text.
            event.setEndDate(eventDateFull);
            event.setEndTime(Utilities.getTimeString(endDate, eventSqlContext));
        } catch (ParseException e) {
            Crashlytics.log(Log.ERROR, "ParseException EventSqlDAO createEventFromMappedRow",e.getMessage());

        }

        // The language for the description lookup comes from a file named "locale" read through
        // Utilities.
        String localeCode = Utilities.getStringFromFile(eventSqlContext, "locale");

        //set the description string for class description Id
        try {

            // Falls back in three steps: the saved locale, then "en", then an empty language code.
            // For example, with locale "fr" and only an English row stored, the first lookup
            // returns "" and the second finds the English text.
            String classDesc = getDescription(localeCode, classDescriptionId, db);

            if ("".equalsIgnoreCase(classDesc.toString().trim())) {

                classDesc = getDescription("en", classDescriptionId, db);

                if ("".equalsIgnoreCase(classDesc.toString().trim())) {

                    classDesc = getDescription("", classDescriptionId, db);

                }
            }

            event.setClassDescription(classDesc);

        } catch (Exception e) {
            // Any failure during the lookups is logged and leaves the class description unset on
            // the Event.
            Crashlytics.log(Log.ERROR, "Read Class Description using classDescriptionId",e.getMessage());
        }


        return event;
    }

    /**
     * Reads the class description for the given description id and language code.
     *
     * @return the description, or an empty string when none is found
     */
    private String getDescription(String localeCode, String classDescriptionId, SQLiteDatabase db) {
        // Stays "" when no row matches or the query fails, which is what drives the fallback chain
        // in createEventFromMappedRow.
        String classDesc = "";
        // The schema is checked on each call, so databases whose description table lacks
        // language_code still work, matching on id alone and ignoring localeCode.
        boolean columnExist = existsColumnInTable(db, "Event_Descriptions", "language_code");
        String readGymEventsDesSqlStmt;
        String[] descArgs;
        if (columnExist) {
            // Produces "SELECT desc,language_code From <table> WHERE id=? and language_code = ?",
            // with the description id and locale bound in that order.
            readGymEventsDesSqlStmt = readGymEventsDesSqlLagCode + "? and language_code = ?";
            descArgs = new String[]{classDescriptionId, localeCode};
        } else {
            readGymEventsDesSqlStmt = readGymEventsDesSql + "?";
            descArgs = new String[]{classDescriptionId};
        }

        Cursor evtDescCursor = null;
        try {
            evtDescCursor = db.rawQuery(readGymEventsDesSqlStmt, descArgs);
            // Only the first matching row is used; column 0 is the description in both query
            // forms.
            if (evtDescCursor.moveToFirst()) {
                classDesc = evtDescCursor.getString(0);
            }

            evtDescCursor.close();

        } catch (Exception e) {
            // The error is logged and the empty default is returned.
            Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  getDescription",e.getMessage());
        }
        return classDesc;
    }

    /**
     * Tells whether a table has a column by reading the column layout of an empty result. Java
     * monitors are reentrant, so this can be called by a thread that already holds
     * DatabaseHandler.lockObject, as the locked readers do through createEventFromMappedRow.
     */
    private boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean exists = false;
        try {
            // query no rows, only the column layout
            synchronized (DatabaseHandler.lockObject) {
                // LIMIT 0 returns no rows but still gives the cursor the full column list, so the
                // check costs little even on a large table.
                Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

                // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
                if (mCursor.getColumnIndex(columnToCheck) != -1)
                    exists = true;
                mCursor.close();

            }

        } catch (Exception Exp) {
            // something went wrong. Missing the database? The table?
            Crashlytics.log(Log.ERROR, "When checking whether a column exists in the table, an error occurred: ",Exp.getMessage());
            // Any failure, such as a missing table, is reported as the column not existing.
            return false;
        }
        return exists;
    }

    /**
     * Returns the first event for the gym that starts strictly after the current date from
     * GymConfig, or null when the gym or its id is null or nothing matches.
     */
    public Event readNextEventForGym(Gym gym, SQLiteDatabase db) {
        Event event = null;
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;
            readGymEventsSqlStmt = readGymEventsQuery;
            // The current date is pasted in as a quoted literal while the gym id is bound;
            // ordering by start date makes the first row the soonest upcoming event.
            readGymEventsSqlStmt += fromStatement + "?"
                    + " AND " + GymDataBaseConstants.EventTable.START_DATE + " >'" + GymConfig.getInstance().getDateNow() + "' ORDER BY " + GymDataBaseConstants.EventTable.START_DATE;

            try {

                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
                    cursor = db.rawQuery(
                            readGymEventsSqlStmt, new String[]{gym.getGymResultId()});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            // Only the first row is mapped, and it is not passed through the
                            // hide-full-session check that the list readers apply.
                            event = createEventFromMappedRow(cursor, db);
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                cursor.close();
                Log.d("Exception EventSqlDAO readEventsForGym", e + "");
            } finally {
                Log.d("Completed", "EventSqlDAO readEventsForGym");
            }
        }

        return event;
    }
    
    /**
     * Counts every event row stored for the gym, with no date filter and no hide-full-session
     * check; gives 0 for a null gym or id.
     */
    public int eventsCountForSelectedGym(Gym gym, SQLiteDatabase db) {
        int eventCount = 0;
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;
            readGymEventsSqlStmt = readGymEventsCountQuery;
            // Reuses fromStatement, so the statement is the count head followed by the bound gym
            // id.
            readGymEventsSqlStmt += fromStatement + "?";

            try {

                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
                    cursor = db.rawQuery(
                            readGymEventsSqlStmt, new String[]{gym.getGymResultId()});
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            eventCount = cursor.getInt(0);
                        }
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  eventsCountForTheGym",e.getMessage());
            } finally {
                Log.d("Completed", "EventSqlDAO eventsCountForTheGym");
            }
        }

        return eventCount;
    }

    /**
     * Returns the gym's events whose end date is on or after now, in start order; an empty list
     * for a null gym or id.
     */
    public List<Event> readEventsForGym(Gym gym, SQLiteDatabase db) {

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;
            readGymEventsSqlStmt = readGymEventsQuery;
            // Filtering on the end date rather than the start date keeps events that have started
            // but not yet finished.
            readGymEventsSqlStmt += fromStatement + "?"
                    + " and " + GymDataBaseConstants.EventTable.END_DATE + " >='" + GymConfig.getInstance().getDateNow() + "' order by " + GymDataBaseConstants.EventTable.START_DATE;

            try {

                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
					cursor = db.rawQuery(
							readGymEventsSqlStmt, new String[]{gym.getGymResultId()});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            do {
                                // In a do-while loop, continue jumps straight to the moveToNext()
                                // test, so a hidden row is skipped and the loop still advances.
                                if (eventIsUnderHideFullSessionCategory(cursor))
                                    continue;
                                Event event = createEventFromMappedRow(cursor, db);
                                results.add(event);

                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();


                    }

                }

            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForGym",e.getMessage());
            } finally {
                Log.d("Completed", "EventSqlDAO readEventsForGym");
            }
        }

        return results;
    }
    
    /**
     * Same mapping and hide-full-session filtering as readEventsForGym, but with no date
     * condition, so past and future events are both returned.
     */
    public List<Event> readAllEventsForGym(Gym gym, SQLiteDatabase db) {

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;

            readGymEventsSqlStmt = readGymEventsQuery;
            readGymEventsSqlStmt += fromStatement + "?"
                    + " order by " + GymDataBaseConstants.EventTable.START_DATE;

            try {

                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
					cursor = db.rawQuery(
							readGymEventsSqlStmt, new String[]{gym.getGymResultId()});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            do {
                                if (eventIsUnderHideFullSessionCategory(cursor))
                                    continue;
                                Event event = createEventFromMappedRow(cursor, db);
                                results.add(event);

                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();


                    }

                }

            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForGym",e.getMessage());
            } finally {
                Log.d("Completed", "EventSqlDAO readEventsForGym");
            }
        }

        return results;
    }

    /**
     * Returns the gym's events starting on or after now, in start order, with hidden full sessions
     * left out.
     */
    public List<Event> readAllSchedulesForGym(Gym gym, SQLiteDatabase db) {

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;

            readGymEventsSqlStmt = readGymEventsQuery;
            // Here the start date is compared with >=, while readNextEventForGym uses a strict >,
            // so an event starting exactly now appears in this list but not as the next event.
            readGymEventsSqlStmt += fromStatement + "?" + " AND start_date >='" + GymConfig.getInstance().getDateNow() + "' order by " + GymDataBaseConstants.EventTable.START_DATE;

            try {
                // This query runs without synchronizing on DatabaseHandler.lockObject.
                cursor = db.rawQuery(
                        readGymEventsSqlStmt, new String[]{gym.getGymResultId()});

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            if (eventIsUnderHideFullSessionCategory(cursor))
                                continue;
                            Event event = createEventFromMappedRow(cursor, db);
                            results.add(event);
                        }
                        while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForGym",e.getMessage());
            } finally {
                Log.d("Completed", "EventSqlDAO readEventsForGym");
            }
        }

        return results;
    }

    /**
     * Returns the gym's events that start on or before now, in start order, with hidden full
     * sessions left out.
     */
    public List<Event> readPastEventsForGym(Gym gym, SQLiteDatabase db) {

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;

        if (gym != null && gym.getGymResultId() != null) {
            String readGymEventsSqlStmt;
            readGymEventsSqlStmt = readGymEventsQuery + fromStatement + "?";
            // The "<=" test includes events starting at exactly the current date value.
            readGymEventsSqlStmt += " and " + GymDataBaseConstants.EventTable.START_DATE + " <='" + GymConfig.getInstance().getDateNow() + "' order by " + GymDataBaseConstants.EventTable.START_DATE;

            try {

                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
					cursor = db.rawQuery(
							readGymEventsSqlStmt, new String[]{gym.getGymResultId()});

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            do {
                                if (eventIsUnderHideFullSessionCategory(cursor))
                                    continue;
                                Event event = createEventFromMappedRow(cursor, db);
                                results.add(event);

                            }
                            while (cursor.moveToNext());
                        }
                        cursor.close();

                    }

                }
            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForGym",e.getMessage());
            } finally {
                Log.d("Completed", "EventSqlDAO readEventsForGym");
            }
        }

        return results;
    }
    
    /**
     * Reads the distinct class names of the selected gyms, excluding canceled classes.
     *
     * @param selectedGyms
     * @param db
     * @return sorted class names without duplicates
     */

    public List<String> readEventNamesForGyms(List<Gym> selectedGyms, SQLiteDatabase db) {

        List<String> results;
        String operator;
        Cursor cursor = null;

        // A null or empty gym list skips the query and yields an empty list.
        if (selectedGyms != null && selectedGyms.size() > 0) {
            StringBuilder sb = new StringBuilder();

            operator = "";
            String or = " OR ";

            // With two gyms the finished SQL reads "SELECT DISTINCT class_name FROM <table> WHERE
            // <class name column> NOT LIKE '*Canceled-%'  AND (<gym id> = ? OR <gym id> = ?) ORDER
            // BY class_name ASC".
            sb.append(readClassNamesFromEventsForGymsSql);
            sb.append(" WHERE ");

            sb.append(GymDataBaseConstants.EventTable.CLASS_NAME);
            // Canceled classes are removed in SQL, before the asterisk stripping below could make
            // them look like ordinary names.
            sb.append(" NOT LIKE '" + CANCELED_CLASS + "' ");

            sb.append(" AND (");

            List<String> gymIdArgs = new ArrayList<String>();
            for (Gym g : selectedGyms) {
                sb.append(operator);
                sb.append(whereGymResultIdArgSql);
                gymIdArgs.add(g.getGymResultId());

                // The first gym gets an empty prefix and every later one gets " OR ", so no stray
                // OR appears in the clause.
                operator = or;
            }

            sb.append(orderByClassNameSql);
            results = new ArrayList<String>();

            try {
                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
					cursor = db.rawQuery(
							sb.toString(), gymIdArgs.toArray(new String[0]));

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            do {
                                // Stripping the asterisk can make two DISTINCT rows equal, e.g.
                                // "*Yoga" and "Yoga" both become "Yoga", which is why the result
                                // is de-duplicated again.
                                results.add(removePrecedingAsterisk(cursor.getString(0)));
                            } while (cursor.moveToNext());
                            cursor.close();

                        }
                    }

                }

            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readClassNamesForGyms",e.getMessage());
            } finally {
                cursor.close();
                Log.d("Completed", "EventSqlDAO  readClassNamesForGyms");
            }
        } else {
            results = new ArrayList<String>();
        }

        // Sorts and collapses names that became equal after stripping; the SQL ordering alone
        // isn't enough because stripping can change the order.
        return removeDuplicateStrings(results);
    }

    /**
     * Same construction as readEventNamesForGyms, applied to instructor names, with substitute
     * instructors left out and empty names dropped.
     */
    public List<String> readInstructorNamesForGyms(List<Gym> selectedGyms, SQLiteDatabase db) {

        List<String> results;
        String operator;
        Cursor cursor = null;

        if (selectedGyms != null && selectedGyms.size() > 0) {
            StringBuilder sb = new StringBuilder();

            operator = "";
            String or = " OR ";

            sb.append(readInstructorsFromEventsForGymsSql);
            sb.append(" WHERE ");

            sb.append(GymDataBaseConstants.EventTable.INSTRUCTOR_NAME);
            // Rows whose instructor name starts with "*SUB" are left out in SQL.
            sb.append(" NOT LIKE '" + SUBBED_INSTRUCTOR + "' ");

            sb.append(" AND (");

            List<String> gymIdArgs = new ArrayList<String>();
            for (Gym g : selectedGyms) {
                sb.append(operator);
                sb.append(whereGymResultIdArgSql);
                gymIdArgs.add(g.getGymResultId());

                operator = or;
            }

            sb.append(orderByInstructorSql);
            results = new ArrayList<String>();

            try {
                // lock database access for thread safety
                synchronized (DatabaseHandler.lockObject) {
					cursor = db.rawQuery(
							sb.toString(), gymIdArgs.toArray(new String[0]));

                    if (cursor != null) {
                        if (cursor.moveToFirst()) {

                            do {
                                // Reads the column by name, so this depends on the EventTable
                                // INSTRUCTOR_NAME constant's string form matching the selected
                                // column name.
                                String inStructorName = cursor.getString(cursor.getColumnIndex(GymDataBaseConstants.EventTable.INSTRUCTOR_NAME.toString()));
                                // Null or empty names are skipped before the asterisk is stripped.
                                if (!TextUtils.isEmpty(inStructorName)) {
                                    results.add(removePrecedingAsterisk(inStructorName));
                                }
                            } while (cursor.moveToNext());
                            cursor.close();

                        }
                    }

                }

            } catch (Exception e) {
                cursor.close();
                Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readInstructorNamesForGyms",e.getMessage());
            } finally {
                cursor.close();
                Log.d("Completed", "EventSqlDAO  readInstructorNamesForGyms");
            }
        } else {
            results = new ArrayList<String>();
        }

        return removeDuplicateStrings(results);
    }

    /**
     * Asks the schedule reader for the first matching row only and returns it when exactly one
     * event survives the gym filter, otherwise null.
     */
    public Event readNextMyScheduleEventForGym(List<Gym> myScheduleGyms, SQLiteDatabase db) {

        List<Event> events = readEventsForMyScheduleList(db, myScheduleGyms, true);
        return (events != null && events.size() == 1) ? events.get(0) : null;
    }

    /**
     * Builds a WHERE clause from the saved schedule preferences: gyms from "location_ids", and
     * optionally instructors and classes; it also applies the free-classes setting and keeps only
     * events ending on or after now. Returns null when myScheduleGyms is null; otherwise the
     * result only contains events whose gym appears in myScheduleGyms.
     */
    public List<Event> readEventsForMyScheduleList(SQLiteDatabase db, List<Gym> myScheduleGyms, boolean returnFirstResult) {

        if (myScheduleGyms == null)
            return null;

        // Keys used here are "location_ids", "instructors" and "events"; a missing instructor or
        // class key leaves that filter out entirely.
        Map<String, String[]> preferenceMap = Preferences.getMyScheduleObjects(eventSqlContext);
        boolean onlyFreeClasses = Preferences.isOnlyShownFreeClasses(eventSqlContext);

        String[] resultIds = preferenceMap.get("location_ids");
        String[] instructors = null, classes = null;

        String[] columns;

        if (preferenceMap.containsKey("instructors"))
            instructors = preferenceMap.get("instructors");

        if (preferenceMap.containsKey("events"))
            classes = preferenceMap.get("events");

        // The column set depends on whether the table has the CMS event id column, so the same
        // code reads both the longer and the shorter table layout.
        if (existsColumnInTable(db, "Event", GymDataBaseConstants.EventTable.CMS_EVENT_ID.toString())) {
            columns = new String[]{
                    GymDataBaseConstants.EventTable.GYM_RESULT_ID.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_NAME.toString(),
                    GymDataBaseConstants.EventTable.CLASS_NAME.toString(),
                    GymDataBaseConstants.EventTable.CATEGORY.toString(),
                    GymDataBaseConstants.EventTable.SUBCATEGORY.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_DESC.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PHONE.toString(),
                    GymDataBaseConstants.EventTable.LOCATION.toString(),
                    GymDataBaseConstants.EventTable.RESERVE_CLASS.toString(),
                    GymDataBaseConstants.EventTable.MORE_INFO.toString(),
                    GymDataBaseConstants.EventTable.CLASS_DESC_ID.toString(),
                    GymDataBaseConstants.EventTable.START_DATE.toString(),
                    GymDataBaseConstants.EventTable.END_DATE.toString(),
                    GymDataBaseConstants.EventTable.CMS_EVENT_ID.toString(),
                    GymDataBaseConstants.EventTable.CHILD_CARE.toString(),
                    GymDataBaseConstants.EventTable.BOOKABLE.toString(),
                    GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.toString(),
                    GymDataBaseConstants.EventTable.SLOTS_AVAILABLE.toString(),
                    GymDataBaseConstants.EventTable.CLASS_CAOST.toString(),
                    GymDataBaseConstants.EventTable.BRING_A_FRIEND.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PICTURE.toString(),
                    GymDataBaseConstants.EventTable.LOCATION_ADDRESS.toString(),
                    GymDataBaseConstants.EventTable.CLASS_VIDFEO_URL.toString()

            };

        } else {
            columns = new String[]{
                    GymDataBaseConstants.EventTable.END_DATE.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_DESC.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PHONE.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_NAME.toString(),
                    GymDataBaseConstants.EventTable.LOCATION.toString(),
                    GymDataBaseConstants.EventTable.CATEGORY.toString(),
                    GymDataBaseConstants.EventTable.CLASS_NAME.toString(),
                    GymDataBaseConstants.EventTable.CLASS_DESC_ID.toString(),
                    GymDataBaseConstants.EventTable.GYM_RESULT_ID.toString(),
                    GymDataBaseConstants.EventTable.RESERVE_CLASS.toString(),
                    GymDataBaseConstants.EventTable.MORE_INFO.toString()

            };
        }

        List<String> selectionParams = new ArrayList<String>();

        StringBuilder sb = new StringBuilder();
        String operator = "";
        String or = " OR ";
        // For two gyms, one instructor and one class the clause becomes "(<gym> = ? OR <gym> = ?)
        // AND (<instructor> LIKE ? OR <class> LIKE ?) AND <end date> >= ?", with arguments added
        // in that same order.
        sb.append('(');
        // Build WHERE clause so club IDS must match a passed in club array.
        // Column = ? OR Column = ?
        for (String id : resultIds) {
            sb.append(operator);
            sb.append(whereGymResultIdArgSql);
            selectionParams.add(id);
            operator = or;
        }
        sb.append(')');

        if (instructors != null || classes != null) {
            sb.append(" AND (");

            if (instructors != null) {

                operator = "";
                for (String name : instructors) {
                    sb.append(operator);
                    sb.append(whereInstructorNameArgSql);
                    // The leading '%' makes this a suffix match, so a saved name "Yoga" still
                    // matches a stored "*Yoga", the form the name readers show with the asterisk
                    // removed.
                    selectionParams.add("%" + name);
                    operator = or;
                }
            }
            if (classes != null) {

                // After the instructor loop, operator is " OR " only when at least one instructor
                // was added, so the class conditions join the same parenthesized group with OR.
                if (instructors != null && instructors.length > 0) {
                    sb.append(operator);
                }
                operator = "";
                for (String name : classes) {
                    sb.append(operator);
                    sb.append(whereClassNameArgSql);
                    selectionParams.add("%" + name);
                    operator = or;
                }
            }

            sb.append(')');
        }

        // With the free-classes preference on, any class whose name contains a '$' character is
        // left out.
        if (onlyFreeClasses) {
            sb.append(" AND ");
            sb.append(GymDataBaseConstants.EventTable.CLASS_NAME);
            sb.append(" NOT LIKE ?");
            selectionParams.add("%$%");
        }

        // The current date is bound as an argument here, not pasted into the SQL as in the
        // single-gym readers.
        sb.append(" AND ");
        sb.append(GymDataBaseConstants.EventTable.END_DATE);
        sb.append(" >= ?");
        selectionParams.add(GymConfig.getInstance().getDateNow());

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;

        try {
            // lock database access for thread safety
            synchronized (DatabaseHandler.lockObject) {
                // The inherited executeSqlAndMapRows receives the table, the chosen columns, the
                // built clause, its arguments and the start-date column name.
                cursor = executeSqlAndMapRows(
                        GymDataBaseConstants.EventTable.getTableName(),
                        columns, sb.toString(), selectionParams.toArray(new String[0]),
                        GymDataBaseConstants.EventTable.START_DATE.toString(), db);
                if (cursor != null) {
                    // When returnFirstResult is false every row is walked with the hide check;
                    // when it is true only the first row is looked at.
                    if (cursor.moveToFirst() && !returnFirstResult) {
                        do {
                            if (eventIsUnderHideFullSessionCategory(cursor))
                                continue;
                            Event event = createEventFromMappedRow(cursor, db);
                            results.add(event);
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else if (cursor.moveToFirst() && returnFirstResult && !eventIsUnderHideFullSessionCategory(cursor)) {
                        Event event = createEventFromMappedRow(cursor, db);
                        results.add(event);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EventSQLDAO", e.toString());
            cursor.close();
            Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForMySchedule",e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Log.d("Completed", "EventSqlDAO  readEventsForMySchedule");
        }
        // Events are kept only when their gym id matches a gym in myScheduleGyms, so an id saved
        // in preferences but absent from that list yields no events.
        return eventsAppendedWithGymNames(myScheduleGyms, results);
    }

    /**
     * Works like readEventsForMyScheduleList but selects three more booking-related columns when
     * the CMS column exists and applies no end-date filter, so past events for the selected gyms
     * are included.
     */
    public List<Event> readEventsForMySchedule(SQLiteDatabase db, List<Gym> myScheduleGyms, boolean returnFirstResult) {

        if (myScheduleGyms == null)
            return null;

        Map<String, String[]> preferenceMap = Preferences.getMyScheduleObjects(eventSqlContext);
        boolean onlyFreeClasses = Preferences.isOnlyShownFreeClasses(eventSqlContext);

        String[] resultIds = preferenceMap.get("location_ids");
        String[] instructors = null, classes = null;

        String[] columns;

        if (preferenceMap.containsKey("instructors"))
            instructors = preferenceMap.get("instructors");

        if (preferenceMap.containsKey("events"))
            classes = preferenceMap.get("events");

        // Same schema check as the list reader; the longer layout here adds the bookable start,
        // bookable end and cancellable end columns.
        if (existsColumnInTable(db, "Event", GymDataBaseConstants.EventTable.CMS_EVENT_ID.toString())) {
            columns = new String[]{
                    GymDataBaseConstants.EventTable.GYM_RESULT_ID.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_NAME.toString(),
                    GymDataBaseConstants.EventTable.CLASS_NAME.toString(),
                    GymDataBaseConstants.EventTable.CATEGORY.toString(),
                    GymDataBaseConstants.EventTable.SUBCATEGORY.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_DESC.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PHONE.toString(),
                    GymDataBaseConstants.EventTable.LOCATION.toString(),
                    GymDataBaseConstants.EventTable.RESERVE_CLASS.toString(),
                    GymDataBaseConstants.EventTable.MORE_INFO.toString(),
                    GymDataBaseConstants.EventTable.CLASS_DESC_ID.toString(),
                    GymDataBaseConstants.EventTable.START_DATE.toString(),
                    GymDataBaseConstants.EventTable.END_DATE.toString(),
                    GymDataBaseConstants.EventTable.CMS_EVENT_ID.toString(),
                    GymDataBaseConstants.EventTable.CHILD_CARE.toString(),
                    GymDataBaseConstants.EventTable.BOOKABLE.toString(),
                    GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.toString(),
                    GymDataBaseConstants.EventTable.SLOTS_AVAILABLE.toString(),
                    GymDataBaseConstants.EventTable.CLASS_CAOST.toString(),
                    GymDataBaseConstants.EventTable.BRING_A_FRIEND.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PICTURE.toString(),
                    GymDataBaseConstants.EventTable.LOCATION_ADDRESS.toString(),
                    GymDataBaseConstants.EventTable.CLASS_VIDFEO_URL.toString(),
                    GymDataBaseConstants.EventTable.BOOKABLE_START_DATE.toString(),
                    GymDataBaseConstants.EventTable.BOOKABLE_END_DATE.toString(),
                    GymDataBaseConstants.EventTable.CANCELLABLE_END_DATE.toString()

            };

        } else {
            columns = new String[]{
                    GymDataBaseConstants.EventTable.END_DATE.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_DESC.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_PHONE.toString(),
                    GymDataBaseConstants.EventTable.INSTRUCTOR_NAME.toString(),
                    GymDataBaseConstants.EventTable.LOCATION.toString(),
                    GymDataBaseConstants.EventTable.CATEGORY.toString(),
                    GymDataBaseConstants.EventTable.CLASS_NAME.toString(),
                    GymDataBaseConstants.EventTable.CLASS_DESC_ID.toString(),
                    GymDataBaseConstants.EventTable.GYM_RESULT_ID.toString(),
                    GymDataBaseConstants.EventTable.RESERVE_CLASS.toString(),
                    GymDataBaseConstants.EventTable.MORE_INFO.toString()

            };
        }

        List<String> selectionParams = new ArrayList<String>();

        StringBuilder sb = new StringBuilder();
        String operator = "";
        String or = " OR ";
        sb.append('(');
        // Build WHERE clause so club IDS must match a passed in club array.
        // Column = ? OR Column = ?
        for (String id : resultIds) {
            sb.append(operator);
            sb.append(whereGymResultIdArgSql);
            selectionParams.add(id);
            operator = or;
        }
        sb.append(')');

        if (instructors != null || classes != null) {
            sb.append(" AND (");

            if (instructors != null) {

                operator = "";
                for (String name : instructors) {
                    sb.append(operator);
                    sb.append(whereInstructorNameArgSql);
                    selectionParams.add("%" + name);
                    operator = or;
                }
            }
            if (classes != null) {

                if (instructors != null && instructors.length > 0) {
                    sb.append(operator);
                }
                operator = "";
                for (String name : classes) {
                    sb.append(operator);
                    sb.append(whereClassNameArgSql);
                    selectionParams.add("%" + name);
                    operator = or;
                }
            }

            sb.append(')');
        }

        if (onlyFreeClasses) {
            sb.append(" AND ");
            sb.append(GymDataBaseConstants.EventTable.CLASS_NAME);
            sb.append(" NOT LIKE ?");
            selectionParams.add("%$%");
        }

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;


        try {
            // lock database access for thread safety
            synchronized (DatabaseHandler.lockObject) {
                cursor = executeSqlAndMapRows(
                        GymDataBaseConstants.EventTable.getTableName(),
                        columns, sb.toString(), selectionParams.toArray(new String[0]),
                        GymDataBaseConstants.EventTable.START_DATE.toString(), db);
                if (cursor != null) {
                    if (cursor.moveToFirst() && !returnFirstResult) {
                        do {
                            if (eventIsUnderHideFullSessionCategory(cursor))
                                continue;
                            Event event = createEventFromMappedRow(cursor, db);
                            results.add(event);
                        } while (cursor.moveToNext());
                        cursor.close();
                    } else if (cursor.moveToFirst() && returnFirstResult && !eventIsUnderHideFullSessionCategory(cursor)) {
                        Event event = createEventFromMappedRow(cursor, db);
                        results.add(event);
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EventSQLDAO", e.toString());
            cursor.close();
            Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForMySchedule",e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Log.d("Completed", "EventSqlDAO  readEventsForMySchedule");
        }
        return eventsAppendedWithGymNames(myScheduleGyms, results);
    }


    /**
     * Tells whether the gym has any event in the category with a non-empty subcategory after
     * hidden full sessions are left out. Each matching row is fully mapped, including description
     * lookups, only to be counted.
     */
    public boolean doesEventWithSubcategoryExistForCategory(SQLiteDatabase db, String category, String currentGymResultId) {

        List<Event> results = new ArrayList<Event>();
        Cursor cursor = null;


        try {
            // lock database access for thread safety
            synchronized (DatabaseHandler.lockObject) {
                cursor = db.rawQuery(
                        whereSubcategoryExists, new String[]{category, currentGymResultId});
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            if (eventIsUnderHideFullSessionCategory(cursor))
                                continue;
                            Event event = createEventFromMappedRow(cursor, db);
                            results.add(event);
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EventSQLDAO", e.toString());
            cursor.close();
            Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForMySchedule",e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Log.d("Completed", "EventSqlDAO  readEventsForMySchedule");
        }
        // True as soon as one visible row was mapped; an empty result or a failed query gives
        // false.
        return results.size() > 0;
    }

    public List<String> listOfUniqueEventCategories(SQLiteDatabase db, String gymResultId) {

        List<String> results = new ArrayList<String>();
        Cursor cursor = null;


        try {
            // lock database access for thread safety
            synchronized (DatabaseHandler.lockObject) {
                // The date and gym id are formatted into the SQL text, and the inherited
                // executeSqlAndMapRows is called with only the finished statement and the
                // database.
                cursor = executeSqlAndMapRows(
                        String.format(selectDistinctCategories, GymConfig.getInstance().getDateNow(), gymResultId), db);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            results.add(cursor.getString(GymDataBaseConstants.EventTable.SUBCATEGORY.ordinal()));
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            Log.e("EventSQLDAO", e.toString());
            cursor.close();
            Crashlytics.log(Log.ERROR, "Exception EventSqlDAO  readEventsForMySchedule",e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            Log.d("Completed", "EventSqlDAO  readEventsForMySchedule");
        }
        return null;
    }

    @Deprecated
    public List<Event> listOfEventsForCategoryAndGym(SQLiteDatabase db, String category, String gymResultId) {

        return null;
    }

    /**
     * Pairs each event with the gym that has the same result id, sets the event's club name from
     * it and keeps it; events with no matching gym are dropped. For example, with gyms A and B and
     * events for A, C and B, the result is the A and B events in their original order.
     */
    private List<Event> eventsAppendedWithGymNames(List<Gym> gyms, List<Event> events) {

        List<Event> appendedEvents = new ArrayList<Event>(events.size());

        for (Event e : events) {
            String eId = e.getGymResultId();

            for (Gym g : gyms) {
                String gId = g.getGymResultId();

                // Each matching gym adds the event once, so two gyms with the same id would add
                // the same Event object twice.
                if (gId.equals(eId)) {
                    e.setClubName(g.getName());
                    appendedEvents.add(e);
                }
            }
        }

        return appendedEvents;
    }

    /**
     * Trims whitespace and then removes at most one leading '*', e.g. " *Spin " becomes "Spin" and
     * "**Spin" becomes "*Spin".
     */
    private String removePrecedingAsterisk(String str) {
        String s = str.trim();
        return s.charAt(0) == '*' ? s.substring(1, s.length()) : s;
    }

    /**
     * Returns lists of fewer than two entries unchanged, including null. Otherwise it sorts and
     * walks adjacent pairs, adding an entry only when the next one differs. For example,
     * ["b","a","b"] is sorted to ["a","b","b"]: "a" is added when "b" follows, the repeated "b" is
     * skipped, and the last "b" is added after the loop.
     */
    private List<String> removeDuplicateStrings(List<String> listOfStrings) {
        List<String> newList;

        if (listOfStrings == null || listOfStrings.size() < 2) {
            newList = listOfStrings;
        } else {
            // Sorting happens in place, so the caller's list is reordered as well as copied.
            Collections.sort(listOfStrings);
            newList = new ArrayList<String>();

            String previousEntry = listOfStrings.get(0);

            for (int index = 1; index < listOfStrings.size(); ++index) {
                String currentEntry = listOfStrings.get(index);
                // Skip the duplicate entry.
                if (!previousEntry.equals(currentEntry)) {
                    newList.add(previousEntry);
                }
                previousEntry = currentEntry;
            }
            // The last run of equal values is never added inside the loop, so it is appended here.
            if (!newList.contains(previousEntry)) {
                newList.add(previousEntry);
            }

        }

        return newList;
    }

    /**
     * Decides whether a row is left out of the lists: true only when the hide-full-session column
     * is non-NULL and non-zero and the available slots are zero or below.
     */
    private boolean eventIsUnderHideFullSessionCategory(Cursor cursor) {

        boolean hideFullSession;
        // Defaults to 1 so a NULL slots column never counts as full.
        int slotsAvailable = 1;

        // A NULL flag and a flag of 0 both mean the session is shown; any other value turns hiding
        // on.
        if (!cursor.isNull(GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.ordinal()) && cursor.getInt(GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.ordinal()) == 0 ||
                cursor.isNull(GymDataBaseConstants.EventTable.HIDE_FULL_SESSION.ordinal())) {
            hideFullSession = false;

        } else {
            hideFullSession = true;
        }
        if(!cursor.isNull(GymDataBaseConstants.EventTable.SLOTS_AVAILABLE.ordinal())){
            slotsAvailable = cursor.getInt(GymDataBaseConstants.EventTable.SLOTS_AVAILABLE.ordinal());
        }
        // For example, flag 1 with 0 slots is hidden, flag 1 with NULL slots is shown because
        // slots stay 1, and flag 0 with -3 slots is shown because hiding is off.
        return hideFullSession && slotsAvailable <= 0;
    }

}
