/*
 * Keeps the home screen tile layout in the Home_Screen_Tile SQLite table and reads it back as one
 * string map per tile. insertHomeTileDetails replaces every row with the elements of a JSON array
 * inside a single transaction. readAllHomeConfig reads the rows in tile_order, and
 * setAllHomeConfigInMap turns each row into a map. That map carries the raw tile_type and an
 * integer type code from tileTypeAsIntFromConfigString, and rows whose code is -1 are dropped.
 * Both the read and the write hold DatabaseHandler.lockObject while they use the database, so they
 * do not interleave with each other.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.DatabaseHandler;
import com.syterel.com.android.migym.View.tiles.AbstractTile.TileType;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Data access for the home tile table, built on the query, insert and table-check helpers of
 * AbstractSqlDAO.
 */
public class HomeTileSqlDAO extends AbstractSqlDAO {

    /**
     * SELECT * returns columns in table order, and setAllHomeConfigInMap reads them by
     * HomeFeaturesTable ordinal, so the enum order must match the table's column order.
     */
    private static String readHomeConfigSql = "SELECT * from Home_Screen_Tile order by tile_order";

    private static String KEY_TILE_TYPE = "tileType";
    private static String KEY_BLOCK_WIDTH = "tileWidth";
    private static String KEY_BLOCK_HEIGHT = "tileHeight";

    /**
     * Config names for tile_type values, compared case-insensitively in
     * tileTypeAsIntFromConfigString; several pairs map to the same type (ihrsa/daypass,
     * membercard/card, promo/announcement, gallery/homescreengallery).
     */
    private static String ID_DAYPASS = "daypass";
    private static String ID_IHRSA = "ihrsa";
    private static String ID_LOGO = "logo";
    private static String ID_PROMO = "promo";
    private static String ID_ANNOUNCEMENT = "announcement";
    private static String ID_SCHEDULE = "schedule";
    private static String ID_MOTIVATION = "motivation";
    private static String ID_WEBLINK = "weblink";
    private static String ID_YOUTUBE = "youtube";
    private static String ID_FITFRIENDS = "fitfriends";
    private static String ID_MEMBERCARD = "membercard";
    private static String ID_CARD = "card";
    private static String ID_CHECKIN = "checkin";
    private static String ID_QRSCANNER = "qrscanner";
    private static String ID_NOTIFICATION = "notification";
    private static String ID_FACEBOOK = "facebook";
    private static String ID_TWITTER = "twitter";
    private static String ID_BOOKIT = "bookit";
    private static String ID_RECIPROCALPASS = "reciprocalpass";
    private static String ID_CHANGELOCATION = "changelocation";
    private static String ID_FREETRIAL = "freetrial";
    private static String ID_CONTACTUS = "contactus";
    private static String ID_FEEDBACK = "feedback";
    private static String ID_MYSCHEDULE = "myschedule";
    private static String ID_REWARD = "rewards";
    private static String ID_MYYOGAWORKS = "myyogaworks";
    private static String ID_GIVEREWARD = "givereward";
    private static String ID_HOMESCREENIMAGE = "gallery";
    private static String ID_HOMESCREENGALLERY = "homescreengallery";
    private static String ID_BLANKTILE = "blank";
    private static String ID_NEWSANDINFOTILE = "newsandinfo";
    private static String ID_IMAGETILE = "image";

    private String TABLE_NAME = "Home_Screen_Tile";
    /**
     * Has no WHERE clause, so it empties the whole table before a fresh set of tiles is inserted.
     */
    private String deleteSQL = "DELETE FROM " + TABLE_NAME;

    public HomeTileSqlDAO(Context context) {
        super(context);
    }

    /**
     * Walks the chained conditionals in order and returns the first match's TileType code, or -1
     * when nothing matches. For example "Card" matches ID_CARD and gives
     * TileType.MemberCard.getInt(), while "banner" falls through to -1. tileConfig must not be
     * null, since equalsIgnoreCase is called on it.
     */
    private static Integer tileTypeAsIntFromConfigString(String tileConfig) {
        return tileConfig.equalsIgnoreCase(ID_BOOKIT) ? TileType.BookIt.getInt() : tileConfig.equalsIgnoreCase(ID_IHRSA) || tileConfig.equalsIgnoreCase(ID_DAYPASS) ? TileType.DayPass.getInt() : tileConfig.equalsIgnoreCase(ID_FITFRIENDS) ? TileType.FitFriends.getInt() : tileConfig.equalsIgnoreCase(ID_CHECKIN) ? TileType.CheckIn.getInt() : tileConfig.equalsIgnoreCase(ID_LOGO) ? TileType.Logo.getInt() : tileConfig.equalsIgnoreCase(ID_MEMBERCARD) || tileConfig.equalsIgnoreCase(ID_CARD) ? TileType.MemberCard.getInt() : tileConfig.equalsIgnoreCase(ID_MOTIVATION) ? TileType.Motivation.getInt() : tileConfig.equalsIgnoreCase(ID_PROMO) || tileConfig.equalsIgnoreCase(ID_ANNOUNCEMENT) ? TileType.Promo.getInt() : tileConfig.equalsIgnoreCase(ID_QRSCANNER) ? TileType.QRScanner.getInt() : tileConfig.equalsIgnoreCase(ID_SCHEDULE) ? TileType.Schedule.getInt() : tileConfig.equalsIgnoreCase(ID_WEBLINK) ? TileType.WebLink.getInt() : tileConfig.equalsIgnoreCase(ID_YOUTUBE) ? TileType.Youtube.getInt() : tileConfig.equalsIgnoreCase(ID_NOTIFICATION) ? TileType.Notification.getInt() : tileConfig.equalsIgnoreCase(ID_TWITTER) ? TileType.Twitter.getInt() : tileConfig.equalsIgnoreCase(ID_FACEBOOK) ? TileType.Facebook.getInt() : tileConfig.equalsIgnoreCase(ID_RECIPROCALPASS) ? TileType.ReciprocalPass.getInt() : tileConfig.equalsIgnoreCase(ID_FREETRIAL) ? TileType.FreeTrial.getInt() : tileConfig.equalsIgnoreCase(ID_CONTACTUS) ? TileType.ContactUs.getInt() : tileConfig.equalsIgnoreCase(ID_FEEDBACK) ? TileType.Feedback.getInt() : tileConfig.equalsIgnoreCase(ID_MYSCHEDULE) ? TileType.MySchedule.getInt() : tileConfig.equalsIgnoreCase(ID_CHANGELOCATION) ? TileType.ChangeLocation.getInt() : tileConfig.equalsIgnoreCase(ID_REWARD) ? TileType.Reward.getInt() : tileConfig.equalsIgnoreCase(ID_MYYOGAWORKS) ? TileType.MyYogaWorks.getInt() : tileConfig.equalsIgnoreCase(ID_GIVEREWARD) ? TileType.GiveReward.getInt() : tileConfig.equalsIgnoreCase(ID_HOMESCREENIMAGE) || tileConfig.equalsIgnoreCase(ID_HOMESCREENGALLERY) ? TileType.HomeScreenImage.getInt() : tileConfig.equalsIgnoreCase(ID_BLANKTILE) ? TileType.Blank.getInt() : tileConfig.equalsIgnoreCase(ID_NEWSANDINFOTILE) ? TileType.NewsInfoTile.getInt() : tileConfig.equalsIgnoreCase(ID_IMAGETILE) ? TileType.Image.getInt() : -1;
    }

    /**
     * Returns an empty list when the table is missing, the cursor is null, the width or height
     * column is absent, or there are no rows. Any exception is printed and the tiles gathered so
     * far are returned.
     */
    public List<Map<String, String>> readAllHomeConfig(SQLiteDatabase db) {
        List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();

        // Checked before querying, so a database that lacks this table yields an empty list
        // instead of a failed query.
        if (isTableExists(db, TABLE_NAME)) {
            Cursor cursor = null;
            try {
                // The cursor is opened and fully read under the shared lock, so an
                // insertHomeTileDetails run on another thread cannot replace the rows partway
                // through the read.
                synchronized (DatabaseHandler.lockObject) {
                    cursor = readDataFromDatabase(readHomeConfigSql, db);

                    // Both size columns must exist, because setAllHomeConfigInMap reads them by
                    // position; without them no tile is returned at all.
                    if (cursor != null && existsColumnInTable(db, TABLE_NAME, GymDataBaseConstants.HomeFeaturesTable.TILE_WIDTH.toString()) && existsColumnInTable(db, TABLE_NAME, GymDataBaseConstants.HomeFeaturesTable.TILE_HEIGHT.toString()))
                        if (cursor.moveToFirst()) {
                            do {
                                // The map stores the type code as a string, so an unknown type
                                // arrives here as "-1" and is filtered out by the check below.
                                HashMap<String, String> homeMap = setAllHomeConfigInMap(cursor);

                                // Skip tiles whose type is unknown
                                if (homeMap.containsKey(GymConstants.KEY_TILE_TYPE_VALUE) && !homeMap.get(GymConstants.KEY_TILE_TYPE_VALUE).equals("-1"))
                                    tileList.add(homeMap);
                            } while (cursor.moveToNext());
                        }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed in finally, so the cursor is released even when building a map throws.
                if (cursor != null)
                    cursor.close();
                Log.d("Completed", "HomeTileConfigSqlDAO readAll");

            }
        }

        return tileList;
    }

    /**
     * Copies one cursor row into a map keyed by GymConstants names, reading each column by its
     * HomeFeaturesTable ordinal. The caller must already have moved the cursor onto a row.
     */
    public HashMap<String, String> setAllHomeConfigInMap(Cursor cursor) {

        HashMap<String, String> homeMap = new HashMap<String, String>();

        String tileOrder = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_ORDER.ordinal());
        String tileWidth = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_WIDTH.ordinal());
        String tileHeight = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_HEIGHT.ordinal());
        String tileType = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_TYPE.ordinal());
        String tileBackgroundColor = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_BACKGROUND_COLOR.ordinal());
        String tileBorderColor = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_BORDER_COLOR.ordinal());
        String tileBackgroundAlpha = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_BACKGROUND_ALPHA.ordinal());
        String tileTitleText =  cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_TILE_TXT.ordinal());
        String tileFont =cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT.ordinal());
        String tileFontSize = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT_SIZE.ordinal());
        String tileFontColor = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT_COLOR.ordinal());
        String tileFooterText =cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_TXT.ordinal());
        String tileFooterFont = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT.ordinal()) ;
        String tileFooterFontSize =cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT_SIZE.ordinal());
        String tileFooterFontColor =cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT_COLOR.ordinal());
        String tilePadding =cursor.getString(GymDataBaseConstants.HomeFeaturesTable.TILE_PADDING.ordinal());
        String imageUrl = cursor.getString(GymDataBaseConstants.HomeFeaturesTable.IMAGE_URL.ordinal());
        try {
            // The stored image blob is turned into Base64 text so that it fits in the
            // String-valued map.
            byte[] data = cursor.getBlob(GymDataBaseConstants.HomeFeaturesTable.TILE_IMAGE_URL.ordinal());
            // A NullPointerException here, as from a null blob, is caught below. The map then
            // simply has no KEY_TILE_IMAGE_URL entry, and the remaining fields are still filled
            // in.
            String TILE_IMAGE_URL = Base64.encodeToString(data, Base64.DEFAULT);
            homeMap.put(GymConstants.KEY_TILE_IMAGE_URL,TILE_IMAGE_URL);
        }catch (NullPointerException e)
        {
            e.printStackTrace();
        }

        // A null tile_type column makes this call throw, and that exception is not caught inside
        // this method.
        Integer tileTypeCode = HomeTileSqlDAO.tileTypeAsIntFromConfigString(tileType);

        homeMap.put(GymConstants.KEY_BLOCK_WIDTH, tileWidth);
        homeMap.put(GymConstants.KEY_BLOCK_HEIGHT, tileHeight);
        // The code is stored as a decimal string; for example -1 becomes "-1", the value
        // readAllHomeConfig filters on.
        homeMap.put(GymConstants.KEY_TILE_TYPE_VALUE, "" + tileTypeCode);

        homeMap.put(GymConstants.KEY_TILE_ORDER, tileOrder);
        homeMap.put(GymConstants.KEY_TILE_TYPE, tileType);
        homeMap.put(GymConstants.KEY_TILE_BACKGROUND_COLOR, tileBackgroundColor);
        homeMap.put(GymConstants.KEY_TILE_BORDER_COLOR, tileBorderColor);
        homeMap.put(GymConstants.KEY_TILE_BACKGROUND_ALPHA, tileBackgroundAlpha);
        homeMap.put(GymConstants.KEY_TILE_TITLE_TXT,tileTitleText);
        homeMap.put(GymConstants.KEY_TILE_TITLE_FONT, tileFont);
        homeMap.put(GymConstants.KEY_TILE_TITLE_FONT_SIZE,tileFontSize);
        homeMap.put(GymConstants.KEY_TILE_TITLE_FONT_COLOR, tileFontColor);
        homeMap.put(GymConstants.KEY_TILE_FOOTER_TXT,tileFooterText);
        homeMap.put(GymConstants.KEY_TILE_FOOTER_FONT,tileFooterFont);
        homeMap.put(GymConstants.KEY_TILE_FOOTER_FONT_SIZE,tileFooterFontSize);
        homeMap.put(GymConstants.KEY_TILE_FOOTER_FONT_COLOR, tileFooterFontColor);
        homeMap.put(GymConstants.KEY_TILE_PADDING,tilePadding);
        homeMap.put(GymConstants.IMAGE_URL,imageUrl);

        return homeMap;
    }

    /**
     * Queries with LIMIT 0, which returns no rows but still gives the result's column names, so
     * getColumnIndex can be checked cheaply. It returns -1 when the column is absent.
     */
    public boolean existsColumnInTable(SQLiteDatabase inDatabase, String inTable, String columnToCheck) {
        boolean columnExists = false;
        try {
            // A failing query, such as one on a table that does not exist, is caught below and
            // leaves columnExists false.
            Cursor mCursor = inDatabase.rawQuery("SELECT * FROM " + inTable + " LIMIT 0", null);
            if (mCursor.getColumnIndex(columnToCheck) != -1)
                columnExists = true;
            // Only reached when the query succeeded, since a throw from rawQuery means there is no
            // cursor to close.
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // False both when the column is absent and when the check itself failed.
        return columnExists;
    }

    /**
     * Replaces the whole tile table with one row per element of homeTilesArray. It does nothing
     * when the table is missing. Every element must be a JSON object holding all the keys read
     * below; values are fetched with getString, so a number such as 2 is stored as "2".
     */
    public void insertHomeTileDetails(JSONArray homeTilesArray,SQLiteDatabase db) {

        if (isTableExists(db, TABLE_NAME)) {
            try {
                synchronized (DatabaseHandler.lockObject) {
                    // The transaction starts inside the lock so that the delete and every insert
                    // commit together or not at all, and no reader sees a half-filled table.
                    db.beginTransaction();
                    // Runs inside the transaction, so the delete is undone when any later step
                    // fails.
                    executeSql(deleteSQL, db);

                    // getString throws when a key is missing, which ends the loop. The delete and
                    // the tiles before the failing element are then rolled back, so the old tiles
                    // stay, and the exception is only logged.
                    for (int i = 0; i < homeTilesArray.length(); i++) {
                        // Throws when the element is not a JSON object, which aborts the import in
                        // the same way as a missing key.
                        JSONObject homeTileObj = homeTilesArray.getJSONObject(i);
                        ContentValues contentValues = new ContentValues();
                        // ContentValues keys are the HomeFeaturesTable names, and each value is
                        // read from the JSON key of the same meaning.
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_ORDER.toString(), homeTileObj.getString("tile_order"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_WIDTH.toString(), homeTileObj.getString("tile_width"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_HEIGHT.toString(), homeTileObj.getString("tile_height"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_TYPE.toString(), homeTileObj.getString("tile_type"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_BACKGROUND_COLOR.toString(), homeTileObj.getString("background_color"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_BORDER_COLOR.toString(), homeTileObj.getString("border_color"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_BACKGROUND_ALPHA.toString(), homeTileObj.getString("background_alpha"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_TILE_TXT.toString(), homeTileObj.getString("title_text"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT.toString(), homeTileObj.getString("title_font"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT_SIZE.toString(), homeTileObj.getString("title_font_size"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FONT_COLOR.toString(), homeTileObj.getString("title_font_color"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_TXT.toString(), homeTileObj.getString("footer_text"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT.toString(), homeTileObj.getString("footer_font"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT_SIZE.toString(), homeTileObj.getString("footer_font_size"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_FOOTER_FONT_COLOR.toString(), homeTileObj.getString("footer_font_color"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TILE_PADDING.toString(),homeTileObj.getString("tile_padding"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.IMAGE_URL.toString(),homeTileObj.getString("image_url"));
                        // The mid-text and font-weight keys are required too; a tile lacking any
                        // one of them aborts the whole import.
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.MID_FONT.toString(), homeTileObj.getString("mid_font"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.MID_FONT_COLOR.toString(), homeTileObj.getString("mid_font_color"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.MID_FONT_SIZE.toString(), homeTileObj.getString("mid_font_size"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.MID_FONT_WEIGHT.toString(), homeTileObj.getString("mid_font_weight"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.MID_TEXT.toString(), homeTileObj.getString("mid_text"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.FOOTER_FONT_WEIGHT.toString(), homeTileObj.getString("footer_font_weight"));
                        contentValues.put(GymDataBaseConstants.HomeFeaturesTable.TITLE_FONT_WEIGHT.toString(), homeTileObj.getString("title_font_weight"));
                        // Inserts one row per element, in array order; the display order on
                        // reading comes from the tile_order value, not from the insert order.
                        insertToDataBase(contentValues, db, TABLE_NAME);
                    }
                    // Only reached when every element was inserted. With an empty array the loop
                    // does not run, so the commit leaves the table empty.
                    db.setTransactionSuccessful();
                }
            } catch (Exception e) {
                // The failure is only logged, with the exception message, and is not rethrown, so
                // the caller cannot tell whether the tiles were replaced.
                Crashlytics.log(Log.ERROR, "Exception HomeTileSqlDAO insertHomeTileDetails", e.getMessage());
            } finally {
                // endTransaction commits only if setTransactionSuccessful ran and otherwise rolls
                // back. The inTransaction check skips it when no transaction is open, such as when
                // beginTransaction itself threw.
                if (db.inTransaction()) {
                    db.endTransaction();
                }
                // Logged whether the import succeeded or failed.
                Log.d("Completed", "HomeTileSqlDAO insertHomeTileDetails");

            }
        }
    }
}
