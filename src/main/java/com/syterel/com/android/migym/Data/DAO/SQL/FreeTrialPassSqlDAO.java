/*
 * Stores and reads free trial pass requests in the FreeTrialPass table, keyed by a gym's result
 * id. Queries are built by appending the gym's id, with single quotes doubled, to fixed SQL
 * prefixes, then passed to helpers inherited from AbstractSqlDAO along with a database the caller
 * supplies. Reading walks a cursor and maps each row into a FreeTrialPass by column position.
 * Inserting builds ContentValues keyed by the same column constants. Only the read holds
 * DatabaseHandler.lockObject; delete, count and insert take no lock here.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.FreeTrialPass;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class FreeTrialPassSqlDAO extends AbstractSqlDAO {

    private String tableName = "FreeTrialPass";

    /**
     * The SELECT list must follow the declaration order of the FreeTrialPassTable constants,
     * because each row is read back using a constant's ordinal as the column index. The string
     * stops at an opening quote, so callers must append the id and a closing quote.
     */
    private String kReadGymFreeTrialPassSql = "SELECT " + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + "," + GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER + "," +
            GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE + "," + GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM + "," +
            GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER + "," + GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE +
            " FROM FreeTrialPass WHERE " + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '";

    /**
     * Deletes every row for one gym; like the read prefix, it ends with an opening quote.
     */
    private String kRemoveFreeTrialPassSql = "DELETE FROM FreeTrialPass WHERE " + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '";

    // "%@" is replaced with the gym result id before the query is run
    private String kTrialPassTableCount = "SELECT COUNT(*) from FreeTrialPass WHERE " + GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID + " = '%@'";

    public FreeTrialPassSqlDAO(Context context) {
        super(context);
    }

    public void removeAllFreeTrialPassesForGym(Gym gym, SQLiteDatabase db) {
        // the opening quote is already part of kRemoveFreeTrialPassSql; quotes in the id are doubled
        String removeFreeTrialPassSqlStmt = kRemoveFreeTrialPassSql + String.valueOf(gym.getGymResultId()).replace("'", "''") + "'";
        executeSql(removeFreeTrialPassSqlStmt, db);
    }

    public List<FreeTrialPass> readFreeTrailPassForGym(Gym gym, SQLiteDatabase db) {
        List<FreeTrialPass> freeTrialPassDetails = new ArrayList<>();
        if (gym == null) {
            return freeTrialPassDetails;
        }
        // For a gym result id of 12 this yields "... WHERE <id column> = '12'", and an id of a'b
        // becomes 'a''b'.
        String kReadGymFreeTrialPassSqlStmt = kReadGymFreeTrialPassSql + String.valueOf(gym.getGymResultId()).replace("'", "''") + "'";
        try {
            // The lock is a static object on DatabaseHandler that GymConfigSqlDAO also
            // synchronizes on, so these blocks do not run concurrently with each other.
            synchronized (DatabaseHandler.lockObject) {
                Cursor cursor = executeSqlAndMapSingleRow(kReadGymFreeTrialPassSqlStmt, db);
                // A null cursor or an empty result leaves the list empty; otherwise the loop reads
                // the first row before advancing and adds one pass per row.
                if ((cursor != null) && cursor.moveToFirst()) {
                    do {
                        FreeTrialPass freeTrialPass = new FreeTrialPass();
                        freeTrialPass.setGymResultId(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID.ordinal()));
                        freeTrialPass.setNameOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER.ordinal()));
                        freeTrialPass.setPhoneNumberOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE.ordinal()));
                        freeTrialPass.setLocationOfGym(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM.ordinal()));
                        freeTrialPass.setEmailOfUser(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER.ordinal()));
                        freeTrialPass.setFreePassRequestedDate(cursor.getString(GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE.ordinal()));
                        freeTrialPassDetails.add(freeTrialPass);
                    } while (cursor.moveToNext());
                    cursor.close();
                }
            }
        } catch (Exception ex) {
            Crashlytics.log(Log.ERROR,"Exception FreeTrialPassSqlDAO readFreeTrailPassForGym",ex.getMessage());
        }finally {
            Log.d("Completed","FreeTrialPassSqlDAO readFreeTrailPassForGym");
        }
        return freeTrialPassDetails;
    }

    public int countOfRowsInFreeTrialPassTable(Gym gym, SQLiteDatabase db) {
        String countSql = kTrialPassTableCount;
        if (gym != null) {
            // Substitutes the escaped id for the %@ placeholder; when gym is null, the template is
            // passed on with the placeholder still in it.
            countSql = kTrialPassTableCount.replace("%@", String.valueOf(gym.getGymResultId()).replace("'", "''"));
        }
        return executeCountSql(countSql, db);
    }

    /**
     * Each field is stored under the column name given by its constant's toString(), then written
     * to the FreeTrialPass table by the inherited insert helper. freeTrialPass must not be null,
     * since its getters are called directly.
     */
    public void insertFreePassData(FreeTrialPass freeTrialPass, SQLiteDatabase database) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.GYM_RESULT_ID.toString(), freeTrialPass.getGymResultId());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.NAME_OF_USER.toString(), freeTrialPass.getNameOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.PHONENUMBER_OF_USE.toString(), freeTrialPass.getPhoneNumberOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.LOCATION_OF_GYM.toString(), freeTrialPass.getLocationOfGym());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.EMAIL_OF_USER.toString(), freeTrialPass.getEmailOfUser());
        contentValues.put(GymDataBaseConstants.FreeTrialPassTable.DATE_REQ_BY_USE.toString(), freeTrialPass.getFreePassRequestedDate());
        insertToDataBase(contentValues, database, tableName);
    }
}
