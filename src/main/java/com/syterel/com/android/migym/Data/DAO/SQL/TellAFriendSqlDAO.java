package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.TellAFriendData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines SQL operations for Tell A Friend data.
 */

public class TellAFriendSqlDAO extends AbstractSqlDAO {
	private String TABLE_NAME = "Tell_A_Friend";
	/** Query to read all Tell A Friend rows. */
	private static String readHomeConfigSql = "SELECT * from "

			+ "Tell_A_Friend";

	/**
	 * Instantiates a new tell a friend sql dao.
	 * 
	 * @param context
	 *            the context
	 */
	public TellAFriendSqlDAO(Context context) {
		super(context);

	}

	/**
	 * Returns one TellAFriendData per row. The list is empty when the table or its chain id column
	 * is missing, or on any exception.
	 */
	public List<TellAFriendData> readAllDescription(SQLiteDatabase database) {

		List<TellAFriendData> categoryNewsData = new ArrayList<TellAFriendData>();

		if (isTableExists(database, TABLE_NAME)) {
			try {
				synchronized (DatabaseHandler.lockObject) {

					Cursor cursor = readDataFromDatabase(readHomeConfigSql,
							database);

					if (cursor != null) {
						// Rows are mapped only when the chain id column exists. Otherwise the
						// cursor is left unread and the list stays empty.
						if (existsColumnInTable(database, TABLE_NAME,
								GymDataBaseConstants.TellAFriendTable.CHAIN_ID.toString())) {
							if (cursor.moveToFirst()) {
								// CHAIN_ID and DESCRIPTION ordinals index a SELECT * result, so
								// the enum order must match the table's column order.
								do {
									// read the records from the database and
									// map them to the model
									// chain id
									String chainRefId = cursor
											.getString(GymDataBaseConstants.TellAFriendTable.CHAIN_ID
													.ordinal());
									// description text
									String description = cursor
											.getString(GymDataBaseConstants.TellAFriendTable.DESCRIPTION
													.ordinal());

									TellAFriendData news = new TellAFriendData();
									news.setChainId(chainRefId);

									news.setDescription(description);

									categoryNewsData.add(news);
								} while (cursor.moveToNext());
							}

						}
						cursor.close();
					}
				}
			} catch (Exception e) {

				e.printStackTrace();

			} finally {
				Log.d("Completed", "HomeTileConfigSqlDAO readAll");

			}
		}
		return categoryNewsData;
	}

	/**
	 * Check whether column exist in the table passed as argument It returns true
	 * or false on the basis of search result
	 * 
	 * @param inDatabase
	 * @param inTable
	 * @param columnToCheck
	 * @return true if the column exists in the table
	 */
	public boolean existsColumnInTable(SQLiteDatabase inDatabase,
			String inTable, String columnToCheck) {
		// LIMIT 0 returns no rows, but the cursor still knows the column names. Any failure, such
		// as a missing table, leaves the result false.
		boolean isExist = false;
		try {
			// Query no rows, only the column names are needed
			Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable
					+ " LIMIT 0", null);
			// getColumnIndex() gives us the index (0 to ...) of the column -
			// otherwise we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				isExist = true;
			mCursor.close();

		} catch (Exception Exp) {
			Exp.printStackTrace();
		}

		return isExist;
	}
}
