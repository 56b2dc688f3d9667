/*
 * Reads the booking buttons stored for a gym in the BookIt table. The constructor builds a SELECT
 * prefix ending in "= ", and readBookItBasedOnLocation appends the gym's quoted result id and an
 * ordering. It runs that query through readDataFromDatabase under DatabaseHandler.lockObject and
 * maps each row with createRowMapping. Rows are read by the ordinal of BookItTable constants, so
 * the SELECT list order must follow the enum order.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.BookIt;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class BookItSqlDAO extends AbstractSqlDAO {
    private static String tableName = "BookIt";
    private String readBookitSql;


    public BookItSqlDAO(Context context) {
        super(context);
        // createRowMapping reads each value at its enum ordinal, so BUTTON_NAME, third in this
        // list, is read correctly only if its ordinal is 2.
        readBookitSql = "SELECT " +
                GymDataBaseConstants.BookItTable.BOOKIT_ID +
                "," + GymDataBaseConstants.BookItTable.GYM_RESULT_ID +
                "," +  GymDataBaseConstants.BookItTable.BUTTON_NAME +
                "," + GymDataBaseConstants.BookItTable.BUTTON_EMAIL +
                "," + GymDataBaseConstants.BookItTable.BUTTON_WEB  +
                "," + GymDataBaseConstants.BookItTable.BUTTON_PHONE +
                "," + GymDataBaseConstants.BookItTable.BUTTON_PHONE +
        " from " + tableName + " WHERE "+
                GymDataBaseConstants.BookItTable.GYM_RESULT_ID +
                "= ";
    }

    public List<BookIt> readBookItBasedOnLocation(Gym selectedLocation, SQLiteDatabase db) {
        // A result id of 42 gives "... WHERE <result id column>= '42' ORDER BY <id column> ASC";
        // the value is placed between single quotes as it is.
        String sql = readBookitSql  + "'" + selectedLocation.getGymResultId() + "' ORDER BY " + GymDataBaseConstants.BookItTable.BOOKIT_ID + " ASC";
        Cursor cursor = null;
        List<BookIt> allBookIt = null;
        try{
            synchronized (DatabaseHandler.lockObject) {
                cursor = readDataFromDatabase(sql, db);
                // The list exists before rows are read, so no rows, a null db or a failed query
                // yield an empty list.
                allBookIt = new ArrayList<>();

                if (null != cursor && cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        do {
                            allBookIt.add(createRowMapping(cursor));
                        } while (cursor.moveToNext());
                    }
                    // Closed here on success; the finally block closes it when an exception
                    // skipped this.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception BootItSqlDAO readBookItBasedOnLocation", e.getMessage());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
            Log.d("Completed", "BootItSqlDAO readBookItBasedOnLocation");
        }
        return allBookIt;
    }

    public boolean isBookitExist(SQLiteDatabase db) {
        // Checks sqlite_master for the BookIt table under the shared lock.
        return isTableExists(db, tableName);
    }

    private BookIt createRowMapping(Cursor cursor) {
        BookIt bookItData = new BookIt();
        // Only name, email, web and phone are mapped; the id and gym result id columns are not
        // copied into BookIt.
        bookItData.setName(cursor.getString(GymDataBaseConstants.BookItTable.BUTTON_NAME.ordinal()));
        bookItData.setEmailId(cursor.getString(GymDataBaseConstants.BookItTable.BUTTON_EMAIL.ordinal()));
        bookItData.setWebId(cursor.getString(GymDataBaseConstants.BookItTable.BUTTON_WEB.ordinal()));
        bookItData.setPhoneNumber(cursor.getString(GymDataBaseConstants.BookItTable.BUTTON_PHONE.ordinal()));
        return bookItData;
    }

}
