/*
 * Keeps admin notifications in the Notifications table, packing each message and its gym id into
 * one text value joined by @@@@@ and unpacking it on read. insertAdminNotification skips a
 * notification whose date already exists, while insertAdminNotificationList inserts every item
 * without that check. readAllAdminNotification returns at most the ten newest rows by date. It
 * keeps a row only if it has no gym id part or its gym id equals GymConstants.GYM_ID. Cursor reads
 * run under DatabaseHandler.lockObject; the other methods create, empty, count or copy the table
 * through inherited helpers.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class NotificationSqlDAO extends AbstractSqlDAO {

	private static String tableName = "Notifications";


	/**
	 * The column order, MESSGAE then DATE, is what createAdminNotificationMapping reads at index 0
	 * and 1.
	 */
	private String readAdminNotificationSql = "SELECT "+GymDataBaseConstants.NotificationTable.MESSGAE+","+GymDataBaseConstants.NotificationTable.DATE+" from "+ tableName+" order by date DESC limit 10";
	/**
	 * Ends with '=' so insertAdminNotification can append a message date and look for an existing
	 * row.
	 */
	private String readAdminNotificationForProvidedTimeInMillisSql = "SELECT "+GymDataBaseConstants.NotificationTable.DATE+" from "+ tableName+" WHERE "+GymDataBaseConstants.NotificationTable.DATE+"=";
	/**
	 * Both strings hold the same unfiltered delete. deleteTwoDaysBeforeNotification appends a
	 * where clause to the second, while deleteNotificationTable runs the first as is, removing
	 * every row but keeping the table.
	 */
	private String deleteSQL="DELETE FROM "+tableName;
	private String deleteNotificationSQL="DELETE FROM "+tableName;
	private String createSQL="CREATE TABLE "+ tableName + " ("+GymDataBaseConstants.NotificationTable.GYMID+" text,"+GymDataBaseConstants.NotificationTable.MESSGAE+" text,"+GymDataBaseConstants.NotificationTable.DATE+" text)";
	private String readNotificationCount="SELECT COUNT(*) FROM " + tableName;

	public NotificationSqlDAO(Context context) {
		super(context);
	}		

	/**
	 * Reads by position, so it depends on the select list putting the message first and the date
	 * second.
	 */
	private static AdminNotification createAdminNotificationMapping(Cursor cursor){
		AdminNotification adminNotification = new AdminNotification();
		adminNotification.setAdminMessage(cursor.getString(0));
		adminNotification.setMessageDate(cursor.getLong(1));

		return adminNotification;
	}

	/**
	 * Returns null only if the read throws before the list is created; a later failure returns the
	 * rows mapped so far.
	 */
	public ArrayList<AdminNotification> readAllAdminNotification(SQLiteDatabase db){
		ArrayList<AdminNotification> adminNotifications = null;
		try {
			synchronized (DatabaseHandler.lockObject) {
				Cursor cursor = readDataFromDatabase(readAdminNotificationSql, db);
				adminNotifications = new ArrayList<AdminNotification>();
				if((cursor!=null) && cursor.moveToFirst()){
					do {
						AdminNotification adminNotification = createAdminNotificationMapping(cursor);
						// Rows with a null or empty message are skipped.
						if(!TextUtils.isEmpty(adminNotification.getAdminMessage())){
							// split takes a regex, but @@@@@ has no special characters, so it
							// splits on the literal text. Trailing empty pieces are dropped, so a
							// stored Hello@@@@@ yields just Hello and is kept as a message with no
							// gym id.
							String[] message=adminNotification.getAdminMessage().split("@@@@@");

							// Example: Pool closed@@@@@7 splits into Pool closed and 7. It is kept
							// with gym id 7 only when GymConstants.GYM_ID is 7; rows for other
							// gyms are dropped.
							if (message.length>1) {
								if (message[1].equals(GymConstants.GYM_ID)) {
									adminNotification.setGymId(message[1]);
									adminNotification.setAdminMessage(message[0]);
									adminNotifications.add(adminNotification);
								}
							}else{
								adminNotification.setAdminMessage(message[0]);
								adminNotifications.add(adminNotification);
							}
						}
					} while (cursor.moveToNext());
					cursor.close();
				}
				cursor.close();
			}
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, "Exception NotificationSqlDAO readAllAdminNotification", e.getMessage());
		}finally {
			Log.d("Completed", "NotificationSqlDAO readAllAdminNotification");
		}
		return adminNotifications;
	}

	/**
	 * Uses the message date as the duplicate key: if any row already has that date, nothing is
	 * inserted, even when the message text differs.
	 */
	public void insertAdminNotification(AdminNotification adminNotification, SQLiteDatabase db){
		boolean isNotificationAlreadyInserted=false;
		try {
			synchronized (DatabaseHandler.lockObject) {
				Cursor cursor = readDataFromDatabase(readAdminNotificationForProvidedTimeInMillisSql+adminNotification.getMessageDate(), db);

				if((cursor!=null) && cursor.moveToFirst()){
					isNotificationAlreadyInserted=true;
					cursor.close();
				}
				cursor.close();
			}
		} catch (Exception e) {
			Crashlytics.log(Log.ERROR, "Exception NotificationSqlDAO readAllAdminNotification", e.getMessage());
		}finally {
			Log.d("Completed", "NotificationSqlDAO readAllAdminNotification");
		}
		if(!isNotificationAlreadyInserted){


			Log.d("NotificationDAO NOTIFICATION"," INSERT NOTIFICATION");
			ContentValues contentValues = new ContentValues();
			// String concatenation writes a null gym id as the text null, which
			// readAllAdminNotification then compares with GymConstants.GYM_ID.
			contentValues.put(GymDataBaseConstants.NotificationTable.MESSGAE.toString(), adminNotification.getAdminMessage()+"@@@@@"+adminNotification.getGymId());
			contentValues.put(GymDataBaseConstants.NotificationTable.DATE.toString(), adminNotification.getMessageDate());
			insertToDataBase(contentValues, db, tableName);
		}
	}
	/**
	 * Inserts every item in order with no date check, so a date already present gets a second row.
	 */
	public void insertAdminNotificationList(ArrayList<AdminNotification> adminNotificationList, SQLiteDatabase db){

		Log.d("NotificationDAO NOTIFICATION"," INSERT NOTIFICATION");
		for(int i = 0; i < adminNotificationList.size(); i++) {
			AdminNotification adminNotification=adminNotificationList.get(i);
			ContentValues contentValues = new ContentValues();
			contentValues.put(GymDataBaseConstants.NotificationTable.MESSGAE.toString(), adminNotification.getAdminMessage()+"@@@@@"+adminNotification.getGymId());
			contentValues.put(GymDataBaseConstants.NotificationTable.DATE.toString(), adminNotification.getMessageDate());
			insertToDataBase(contentValues, db, tableName);
		}
	}

	public boolean isNotificationExist(SQLiteDatabase db) {
		return super.isTableExists(db, tableName);
	}


	public void createNotification(SQLiteDatabase db){
		String kCreateNotificationTableSqlStmt = createSQL;
		executeSql(kCreateNotificationTableSqlStmt, db);
	}
	public void deleteNotificationTable(SQLiteDatabase db){
		String kRemoveNotificationTableSqlStmt = deleteSQL;
		executeSql(kRemoveNotificationTableSqlStmt, db);
	}
	/**
	 * Deletes only rows whose stored date equals the given value, compared as quoted text; rows
	 * with any other date stay.
	 */
	public void deleteTwoDaysBeforeNotification(SQLiteDatabase db,Long date){
		String kRemoveNotificationTableSqlStmt = deleteNotificationSQL+" where "+GymDataBaseConstants.NotificationTable.DATE.toString()+"='"+date+"'";
		executeSql(kRemoveNotificationTableSqlStmt, db);
	}
	public void copyNotificationDataBase(String dataBasePath, String dataBaseName) {
		copyNotificationDB(dataBasePath, dataBaseName);
	}

	public int countNotificationData(SQLiteDatabase db) {
		return executeCountSql(readNotificationCount, db);
	}
}
