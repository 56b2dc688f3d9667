/*
 * Turns rows of the Category table into NewsData entries for the current gym. readAllCategory
 * first confirms the table exists, then selects every column under DatabaseHandler.lockObject.
 * Rows are read only when existsColumnInTable finds the ID column, and each row is mapped by
 * CategoryTable ordinals. Only rows whose result id equals GymConstants.GYM_ID are returned.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class CategorySqlDAO extends AbstractSqlDAO {
    private String TABLE_NAME = "Category";
    /**
     * Static yet set by every constructor; all instances build the same string.
     */
    private static String readHomeConfigSql;

    public CategorySqlDAO(Context context) {
        super(context);
        readHomeConfigSql = "SELECT * from " + TABLE_NAME;
    }

    public List<NewsData> readAllCategory(SQLiteDatabase db) {
        Cursor cursor = null;
        List<NewsData> categoryNewsData = new ArrayList<NewsData>();
        // A missing table gives an empty list without querying.
        if (isTableExists(db, TABLE_NAME)) {
            try {
                synchronized (DatabaseHandler.lockObject) {
                    cursor = readDataFromDatabase(readHomeConfigSql, db);

                    // The ID check uses CategoryTable.ID.toString() as the column name; because
                    // SELECT * is read by ordinal, the table's column order must match the enum
                    // order.
                    if (null != cursor && existsColumnInTable(db, TABLE_NAME, GymDataBaseConstants.CategoryTable.ID.toString()) && cursor.moveToFirst()) {
                        do {
                            String id = cursor.getString(GymDataBaseConstants.CategoryTable.ID.ordinal());
                            String parentCategoryId = cursor.getString(GymDataBaseConstants.CategoryTable.PARENT_CATEGORY_ID.ordinal());
                            String name = cursor.getString(GymDataBaseConstants.CategoryTable.NAME.ordinal());
                            String resultId = cursor.getString(GymDataBaseConstants.CategoryTable.RESULT_ID.ordinal());

                            NewsData newsData = new NewsData();
                            newsData.setId(id);
                            newsData.setCatagoryId(parentCategoryId);
                            newsData.setName(name);
                            // Each entry is marked as a category and starts closed.
                            newsData.setIsCategory(true);
                            newsData.setIsOpened(false);

                            // Rows belonging to other gyms are dropped; a null result id never
                            // matches.
                            if (GymConstants.GYM_ID.equals(resultId)){
                                categoryNewsData.add(newsData);
                            }
                        } while (cursor.moveToNext());
                        cursor.close();
                    }
                }
            } catch (Exception e) {
                // Errors are printed, not sent to Crashlytics, and the entries gathered so far are
                // still returned.
                e.printStackTrace();
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                Log.d("Completed", "HomeTileConfigSqlDAO readAll");
            }
        }
        return categoryNewsData;
    }

    /**
     * Checks the column layout only; a closed handle is not reopened, and any failure, such as a
     * missing table, gives false.
     */
    public boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean isExists = false;
        try {
            // Query no rows, only the column layout
            Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);

            // getColumnIndex() gives us the index (0 to ...) of the column - otherwise we get a -1
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                isExists = true;
            mCursor.close();

        } catch (Exception Exp) {
            // Something went wrong. Missing the database? The table?
            Exp.printStackTrace();
        }

        return isExists;
    }
}
