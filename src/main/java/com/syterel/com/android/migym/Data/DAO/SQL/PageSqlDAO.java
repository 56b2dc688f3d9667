/*
 * Loads the Page table into NewsData entries, each marked as a non-category item that starts
 * closed. readAllPages returns an empty list when the table is missing or lacks the CATEGORY_ID
 * column. It uses existsColumnInTable to probe the column layout without reading rows. Rows are
 * read with SELECT * under DatabaseHandler.lockObject and mapped by enum ordinal.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class PageSqlDAO extends AbstractSqlDAO {

	private static String readPageSql = "SELECT * from Page";

	private String TABLE_NAME = "Page";

	public PageSqlDAO(Context context) {
		super(context);
	}

	public List<NewsData> readAllPages(SQLiteDatabase db){
		List<NewsData> pageNewsData = new ArrayList<>();

		// Checking existence first keeps the select from running against a missing table. Errors
		// inside are printed, and the pages mapped so far are returned.
		if(isTableExists(db,TABLE_NAME)) {
			try {
				synchronized (DatabaseHandler.lockObject) {
					Cursor cursor = readDataFromDatabase(readPageSql, db);
					try {
					// SELECT * returns columns in table order, so each PageTable ordinal must
					// match that column's position in the table. The CATEGORY_ID check guards
					// against tables built without that column.
					if (cursor != null && existsColumnInTable(db, TABLE_NAME, GymDataBaseConstants.PageTable.CATEGORY_ID.toString())) {
						if (cursor.moveToFirst()){
							do {
								String id = cursor.getString(GymDataBaseConstants.PageTable.ID.ordinal());
								String categoryId = cursor.getString(GymDataBaseConstants.PageTable.CATEGORY_ID.ordinal());
								String name = cursor.getString(GymDataBaseConstants.PageTable.NAME.ordinal());
								String pageContent = cursor.getString(GymDataBaseConstants.PageTable.PAGE_CONTENT.ordinal());

								NewsData newsData = new NewsData();
								newsData.setId(id);
								newsData.setCatagoryId(categoryId);
								newsData.setName(name);
								newsData.setIsCategory(false);
								newsData.setIsOpened(false);
								newsData.setPageContent(pageContent);

								pageNewsData.add(newsData);
							} while (cursor.moveToNext());

							cursor.close();
						}

					}
					} finally {
						if (cursor != null) cursor.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				Log.d("Completed", "HomeTileConfigSqlDAO readAll");
			}
		}
		return pageNewsData;
	}

	/**
	 * Returns true only when the column name appears in the table's layout; any failure, such as a
	 * missing table, yields false.
	 */
	public boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
		try {
			// Query no rows, only the column layout
			Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
			try {

			// getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
			if (mCursor.getColumnIndex(columnToCheck) != -1)
				return true;
			else
				return false;
			} finally {
				mCursor.close();
			}

		} catch (Exception Exp) {
			// Something went wrong. Missing the database? The table?
			Exp.printStackTrace();
			return false;
		}
	}
}
