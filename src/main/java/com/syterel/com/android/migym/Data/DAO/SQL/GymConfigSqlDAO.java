/*
 * Keeps the chain's features as name-value string pairs in the Chain_Features table.
 * insertChainFeatureDetails replaces the table's contents with the keys of a JSON object, and
 * readAllGymConfig loads them back into a HashMap. Both methods return early when the table is
 * missing, do their work under DatabaseHandler.lockObject, and log failures rather than throw
 * them. Reading also confirms that both columns exist, using existsColumnInTable, before it
 * touches the cursor.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class GymConfigSqlDAO extends AbstractSqlDAO {

    private String TABLE_NAME = "Chain_Features";

    public GymConfigSqlDAO(Context context) {
        super(context);
    }

    /**
     * Column order here must follow the ChainFeaturesTable constants, since values are fetched by
     * each constant's ordinal.
     */
    private static String readGymsConfigSql = "SELECT " +
            GymDataBaseConstants.ChainFeaturesTable.FEATURE_NAME + "," +
            GymDataBaseConstants.ChainFeaturesTable.FEATURE_VALUE +
            " from Chain_Features";

    private String deleteSQL = "DELETE FROM " + TABLE_NAME;

    public HashMap<String, String> readAllGymConfig(SQLiteDatabase db) {
        HashMap<String, String> chainFeatureMap = new HashMap<>();
        // A missing table yields an empty map rather than an error.
        if(!isTableExists(db,TABLE_NAME)){
            return chainFeatureMap;
        }
        try {
            synchronized (DatabaseHandler.lockObject) {
                Cursor cursor = readDataFromDatabase(readGymsConfigSql, db);
                if (cursor != null) {
                    try {
                    // Both columns are checked by name before they are read by position. If either
                    // is absent the map stays empty, but the cursor is still closed by the finally
                    // block.
                    if (existsColumnInTable(db, TABLE_NAME,
                            GymDataBaseConstants.ChainFeaturesTable.FEATURE_NAME.toString()) &&
                            existsColumnInTable(db, TABLE_NAME,
                                    GymDataBaseConstants.ChainFeaturesTable.FEATURE_VALUE.toString())) {
                        if (cursor.moveToFirst()) {
                            do {
                                String featureName = cursor.getString(GymDataBaseConstants.ChainFeaturesTable.FEATURE_NAME.ordinal());
                                String featureValue = cursor.getString(GymDataBaseConstants.ChainFeaturesTable.FEATURE_VALUE.ordinal());
                                // A feature name that appears twice keeps the value from the later
                                // row.
                                chainFeatureMap.put(featureName, featureValue);
                            } while (cursor.moveToNext());
                        }
                    }
                    } finally {
                        cursor.close();
                    }
                }
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymConfigSqlDAO readAllGymConfig", e.getMessage());
        }finally {
            Log.d("Completed","GymConfigSqlDAO readAllGymConfig");
        }
        return chainFeatureMap;
    }

    public boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean exists = false;
        try {
            // LIMIT 0 returns no rows but still carries the column names, so getColumnIndex
            // returns -1 exactly when the column is absent. Any error, such as a missing table,
            // leaves the result false.
            Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            exists = (mCursor.getColumnIndex(columnToCheck) != -1);
            mCursor.close();
        } catch (Exception Exp) {
            Crashlytics.log(Log.ERROR, "GymConfigSqlDAO When checking whether a column exists in the table, an error occurred:", Exp.getMessage());
        }
        return exists;

    }

    public void insertChainFeatureDetails(JSONObject chainFeatureObj, SQLiteDatabase db) {
        if(!isTableExists(db,TABLE_NAME)){
            return ;
        }
        try {
            synchronized (DatabaseHandler.lockObject) {
                // Every existing row is removed first, so afterwards the table holds only the keys
                // of this object.
                executeSql(deleteSQL, db);
                Iterator<String> chainFeaturesIterator = chainFeatureObj.keys();
                while (chainFeaturesIterator.hasNext()) {
                    String key = chainFeaturesIterator.next();
                    // getString converts non-string values to text, so an entry like "maxGuests":
                    // 3 is stored as the row (maxGuests, "3").
                    String value = chainFeatureObj.getString(key);
                    ContentValues contentValues = new ContentValues();
                    contentValues.put(GymDataBaseConstants.ChainFeaturesTable.FEATURE_NAME.toString(), key);
                    contentValues.put(GymDataBaseConstants.ChainFeaturesTable.FEATURE_VALUE.toString(), value);
                    insertToDataBase(contentValues, db, TABLE_NAME);
                }
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception GymConfigSqlDAO insertChainFeatureDetails", e.getMessage());
        }finally {
            Log.d("Completed","GymConfigSqlDAO insertChainFeatureDetails");
        }
    }

}
