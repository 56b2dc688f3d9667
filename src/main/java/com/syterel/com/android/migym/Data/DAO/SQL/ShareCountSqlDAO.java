/*
 * Keeps a share count for each gym result id in a two-column table, an id stored as text and a
 * count stored as an integer. Callers create the table, use recordExist to choose between
 * insertShareData and updateShareCount, and read the value back with getShareCount. Lookups append
 * a quoted id with its single quotes doubled to a constant SQL prefix. The read methods hold
 * DatabaseHandler.lockObject; the create, insert and update methods do not.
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

public class ShareCountSqlDAO extends AbstractSqlDAO {
	/** The share count table name. */
	private static String tableName = "ShareConunt";

    /**
     * getShareCount reads this SELECT by enum ordinal, so GYM_RESULT_ID and COUNT_SHARE must keep
     * ordinals 0 and 1 to match the column order here.
     */
    static String readCountQuery = "SELECT "+GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID+","
    		+GymDataBaseConstants.ShareCountTable.COUNT_SHARE+
			  " FROM "+tableName+"  WHERE "+GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID+ " = ";
	static String shareCountTableCount = "SELECT COUNT(*) from "+tableName;

	static String  recordExistQuery = "SELECT * FROM "+tableName+" WHERE  "+GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID.toString()  +	 " = ";

	private String createSQL = "CREATE TABLE " 	+ tableName + " ("
	+ GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID+" text,"
	+GymDataBaseConstants.ShareCountTable.COUNT_SHARE+" integer)" ;
	/**
	 * Instantiates a new share count sql dao.
	 * 
	 * @param context
	 *            the context
	 */
	public ShareCountSqlDAO(Context context) {
		super(context);

	}

	public void createTableIfNotExist(SQLiteDatabase db) {
		String kCreateNotificationTableSqlStmt = createSQL;
		executeSql(kCreateNotificationTableSqlStmt, db);
	}

	public void insertShareData(String gymResultId, SQLiteDatabase database,int shareCount)
	{
		Log.d("ShareCountSqlDAO SHARE COUNT"," INSERT COUNT ID");
		ContentValues values = new ContentValues();
		values.put(GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID.toString(), gymResultId);
		values.put(GymDataBaseConstants.ShareCountTable.COUNT_SHARE.toString(), shareCount);
		insertToDataBase(values, database, tableName);
	}

	/**
	 * Sets the count on every row with the given id; if no row matches, nothing changes, which is
	 * why callers check recordExist before choosing update or insert.
	 */
	public void updateShareCount(String gymResultId, SQLiteDatabase database,int shareCount){

		ContentValues initialValues = new ContentValues();
		initialValues.put(GymDataBaseConstants.ShareCountTable.COUNT_SHARE.toString(), shareCount);
		// the id is quoted with single quotes doubled so it stays a SQL string literal
		database.update(tableName, initialValues, GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID.toString() + " = '" + String.valueOf(gymResultId).replace("'", "''") + "'", null);
	}
	
	public boolean recordExist(String gymResultId, SQLiteDatabase sqlLiteDatabase){

		try{
			synchronized (DatabaseHandler.lockObject) {
				// The id is wrapped in quotes with its single quotes doubled, e.g. O'Neil becomes
				// 'O''Neil', so it stays one SQL string literal.
				Cursor mCursor = readDataFromDatabase(recordExistQuery+"'"+String.valueOf(gymResultId).replace("'", "''")+"'", sqlLiteDatabase);
				if(mCursor!=null){
					boolean exists = mCursor.getCount()>0;
					mCursor.close();
					return exists;
				}
			}
		}catch (Exception a) {
			Crashlytics.log(Log.ERROR,"Exception ShareCountSqlDAO recordExist",a.getMessage());
		}
		// false is returned for no matching row, for a null cursor and after any exception.
		return false;
	}

	public int getShareCount(SQLiteDatabase database, String gymResultId){
		int count =0;

		try{
			synchronized (DatabaseHandler.lockObject) {



//			get the cursor with complete read count query
				Cursor cursor = readDataFromDatabase(readCountQuery+"'"+String.valueOf(gymResultId).replace("'", "''")+"'", database);


				// With duplicate rows for one id, the loop leaves count set to the last row's
				// value.
				if (cursor != null && cursor.moveToFirst()) {
					do {

						String gymId = 	cursor.getString(GymDataBaseConstants.ShareCountTable.GYM_RESULT_ID.ordinal());
						 count = cursor.getInt(GymDataBaseConstants.ShareCountTable.COUNT_SHARE.ordinal());
						Log.d("Gym Result Id",""+gymId);
						
					} while (cursor.moveToNext());
					cursor.close();

					
				}

				cursor.close();
			}
		}catch (Exception a) {
			Crashlytics.log(Log.ERROR,"Exception ShareCountSqlDAO getShareCount",a.getMessage());
		}finally{
			
			Log.d("Completed", "ShareCountSqlDAO getShareCount");
		}
		// Returns 0 when no row exists, when the stored value is NULL and after any exception.
		return count;
	}

	public boolean isTableExist(SQLiteDatabase db) {
		return isTableExists(db, tableName);
	}

	public int getTableCount(SQLiteDatabase db) {
		return executeCountSql(shareCountTableCount, db);
	}

}
