/*
 * Stores gym membership card barcodes in the MembershipCard table as TEXT rows of gym result id,
 * card number and display name. Inserts and reads follow one rule. When the selected app is the
 * aggregate app, rows are written under GymConstants.chainName and only rows with that id are read
 * back. Otherwise the gym's own result id is written and every row is returned. Reads hold
 * DatabaseHandler.lockObject while the cursor is walked, and counting and deleting go through
 * inherited helpers. isNameColumnExist and addNameColumn let a caller add the name column to a
 * table created without it, checking before adding.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.MembershipCard;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

public class MembershipCardSqlDAO extends AbstractSqlDAO {

    static String kMembershipCardTableName = "MembershipCard";
    /**
     * The column order here and in the select below must follow the declaration order of
     * MemberShipCardTable, because rows are read back using each constant's ordinal as the cursor
     * index.
     */
    static String kMembershipCardTableSchema = "CREATE TABLE " + kMembershipCardTableName + " ("
            + GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID
            + " TEXT,"
            + GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER
            + " TEXT,"
            + GymDataBaseConstants.MemberShipCardTable.NAME
            + " TEXT)";
    static String kReadGymMembershipCardSql = "SELECT "
            + GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID
            + ","
            + GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER
            + ","
            + GymDataBaseConstants.MemberShipCardTable.NAME
            + " FROM " +
            kMembershipCardTableName + " ";
    static String kMembershipCardsCount = "SELECT COUNT(*) from " + kMembershipCardTableName;
    /**
     * Ends with '=' so a quoted value can be appended; deleteMembershipCard supplies that value
     * escaped.
     */
    static String kMembershipCardsDelete = "DELETE FROM " + kMembershipCardTableName + " where " +
            GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER + "=";

    public MembershipCardSqlDAO(Context context) {
        super(context);
    }

    public boolean isMembershipTableExist(SQLiteDatabase db) {
        return super.isTableExists(db, kMembershipCardTableName);
    }

    /**
     * Selects every row with no WHERE clause and filters in Java, so the gym argument plays no
     * part in the result. On an exception the error goes to Crashlytics and the cards mapped up to
     * that point are returned, so the list is never null.
     */
    public ArrayList<MembershipCard> readMembershipCardForGym(Gym gym, SQLiteDatabase db) {
        String kReadMembershipCardSqlStmt = kReadGymMembershipCardSql;
        ArrayList<MembershipCard> membershipCards = new ArrayList<MembershipCard>();
        try {
            synchronized (DatabaseHandler.lockObject) {
                Cursor cursor = executeSqlAndMapSingleRow(kReadMembershipCardSqlStmt, db);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            MembershipCard membershipCard = new MembershipCard();
                            membershipCard.setGymResultId(cursor.getString(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID.ordinal()));
                            membershipCard.setMembershipNumber(cursor.getString(GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER.ordinal()));
                            membershipCard.setBarcodeName(cursor.getString(GymDataBaseConstants.MemberShipCardTable.NAME.ordinal()));

                            // In the aggregate app only rows stored under chainName are kept,
                            // matching what insertMembershipCards writes in that mode; other apps
                            // keep every row.
                            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                                if (membershipCard.getGymResultId().equals(GymConstants.chainName)) {
                                    membershipCards.add(membershipCard);
                                }
                            } else {
                                membershipCards.add(membershipCard);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "Exception MembershipCardSqlDAO readMembershipCardForGym", e.getMessage());
        } finally {
            Log.d("Completed", "MembershipCardSqlDAO readMembershipCardForGym");
        }
        return membershipCards;

    }

    /**
     * Counts all rows in the table; the gym argument is not applied as a filter.
     */
    public int countOfMembershipCards(Gym gym, SQLiteDatabase db) {
        return executeCountSql(kMembershipCardsCount, db);
    }

    public void insertMembershipCards(Gym gym, SQLiteDatabase db, String barCode, String name) {
        ContentValues contentValues = new ContentValues();
        // The aggregate app files every card under chainName instead of the gym's id, so gym is
        // only dereferenced in the other branch and may be null in aggregate mode.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            contentValues.put(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID.toString(), GymConstants.chainName);
        } else {
            contentValues.put(GymDataBaseConstants.MemberShipCardTable.GYM_RESULT_ID.toString(), gym.getGymResultId());
        }
        contentValues.put(GymDataBaseConstants.MemberShipCardTable.MEMBERSHIP_CARD_NUMBER.toString(), barCode);
        contentValues.put(GymDataBaseConstants.MemberShipCardTable.NAME.toString(), name);
        insertToDataBase(contentValues, db, kMembershipCardTableName);
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles inner quotes, so AB'1 becomes
     * 'AB''1'. String.valueOf turns a null barcode into the text null, so a null argument deletes
     * rows whose number is that literal text instead of throwing.
     */
    public void deleteMembershipCard(Gym gym, SQLiteDatabase db, String selectedBarcode) {
        // Quote and escape the barcode so it cannot alter the statement
        String kRemoveAllGymMembershipCardSqlStmt = kMembershipCardsDelete + DatabaseUtils.sqlEscapeString(String.valueOf(selectedBarcode));
        executeSql(kRemoveAllGymMembershipCardSqlStmt, db);
    }

    /**
     * Pairs with addNameColumn: check first, so the column is added only to a table that lacks it.
     */
    public boolean isNameColumnExist(SQLiteDatabase db) {
        return isTableColumnExist(db, kMembershipCardTableName, GymDataBaseConstants.MemberShipCardTable.NAME.toString());
    }

    public void addNameColumn(SQLiteDatabase db) {
        addColumn(db, kMembershipCardTableName, GymDataBaseConstants.MemberShipCardTable.NAME.toString());
    }
}
