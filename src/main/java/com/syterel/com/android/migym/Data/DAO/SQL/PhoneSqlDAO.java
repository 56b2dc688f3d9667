/*
 * Reads one gym's phone numbers from the phone table, ordered by phone id, and maps each row into
 * a Phone. The gym id is escaped into the WHERE clause, and the cursor is walked under
 * DatabaseHandler.lockObject. A null gym or id returns an empty list without running a query.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.Phone;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.List;

public class PhoneSqlDAO extends AbstractSqlDAO {

	public static String phoneTableName = "phone";

	/**
	 * Ends with '=' for the escaped gym id. GYM_RESULT_ID stays first in the select list so each
	 * column's position equals its PhoneTable ordinal, although it is never copied into a Phone.
	 */
	public static String readGymPhonesSql = "SELECT "+ GymDataBaseConstants.PhoneTable.GYM_RESULT_ID + ","+
			GymDataBaseConstants.PhoneTable.EXTENSION + ","+
			GymDataBaseConstants.PhoneTable.PHONE_NUMBER + ","+
			GymDataBaseConstants.PhoneTable.DEPARTMENT_NAME + ","+
			GymDataBaseConstants.PhoneTable.PHONE_ID + 
			" FROM phone WHERE " +
			GymDataBaseConstants.PhoneTable.GYM_RESULT_ID +"=";

	public PhoneSqlDAO(Context context) {
		super(context);
	}

	public List<Phone> readPhonesForGym(Gym gym, SQLiteDatabase db){		
		List<Phone> phones = new ArrayList<Phone>(); 
		if (gym==null || gym.getGymResultId()==null) {
			return phones;
		}
		// Example: gym id ab'c is appended as 'ab''c', followed by ORDER BY and the phone id
		// column.
		String readGymPhonesSqlStmt = readGymPhonesSql + DatabaseUtils.sqlEscapeString(gym.getGymResultId())+" ORDER BY "+GymDataBaseConstants.PhoneTable.PHONE_ID;
		try {
			synchronized (DatabaseHandler.lockObject) {
				Cursor cursor = executeSqlAndMapSingleRow(readGymPhonesSqlStmt, db);		
				if(cursor!=null){
					if(cursor.moveToFirst()){
						do {
							Phone phone = new Phone();
							phone.setExtension(cursor.getString(GymDataBaseConstants.PhoneTable.EXTENSION.ordinal())); 
							phone.setPhoneNumber(cursor.getString(GymDataBaseConstants.PhoneTable.PHONE_NUMBER.ordinal())); 
							phone.setDepartmentName(cursor.getString(GymDataBaseConstants.PhoneTable.DEPARTMENT_NAME.ordinal()));
							phone.setPhoneId(cursor.getString(GymDataBaseConstants.PhoneTable.PHONE_ID.ordinal())); 
							phones.add(phone);
						} while (cursor.moveToNext());
					}
					cursor.close();
				}
			}
		} catch (Exception e) {
			// A failure is logged to Crashlytics, and the phones mapped before it are still
			// returned.
			Crashlytics.log(Log.ERROR, "Exception PhoneSqlDAO readPhonesForGym", e.getMessage());
		}finally {
			Log.d("Completed", "PhoneSqlDAO readPhonesForGym");
		}
		return phones;
	}		
}
