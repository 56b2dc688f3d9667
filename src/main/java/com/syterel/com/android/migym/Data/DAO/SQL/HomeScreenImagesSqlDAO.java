/*
 * Reads home screen image entries (id, caption and image URL) from SQLite and returns them as a
 * list of HomeScreenImages objects. The query matches rows whose gym_result_id equals the given id
 * or is NULL, so unassigned rows come back for every gym. The query runs through
 * executeSqlAndMapRows from AbstractSqlDAO while holding DatabaseHandler.lockObject, and the
 * cursor is closed in a finally block. Each column is read through a helper that returns a default
 * ("", 0 or null) when the value is NULL or the read throws. A private helper can decode the image
 * blob column into a Bitmap.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.HomeScreenImages;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeScreenImagesSqlDAO extends AbstractSqlDAO {

    private static String tableName = "Home_Screen_Images";
    private String readHomeScreenImageSql = "SELECT " + GymDataBaseConstants.HomeScreenImagesTable.ID + "," +
            GymDataBaseConstants.HomeScreenImagesTable.CAPTION + "," +
            GymDataBaseConstants.HomeScreenImagesTable.IMAGE_URL +
            " from " + tableName;

    /**
     * The id goes between these two fragments, so an id of abc gives "... where gym_result_id =
     * 'abc' or gym_result_id IS NULL".
     */
    private String whereCondition = " where gym_result_id = '";
    private String nullCondition = "' or gym_result_id IS NULL";

    public HomeScreenImagesSqlDAO(Context mContext) {
        super(mContext);
    }

    /**
     * For an id of O'Neil the literal becomes 'O''Neil'. The result is an empty list, never null,
     * when no rows match or the read fails early.
     */
    public List<HomeScreenImages> readHomeScreenImages(SQLiteDatabase db, String gymResultId) {
        List<HomeScreenImages> homeScreenImages = new ArrayList<>();
        // Escape single quotes so the id stays inside the SQL string literal
        String safeResultId = gymResultId == null ? null : gymResultId.replace("'", "''");
        String homeScreenImagesQuery = readHomeScreenImageSql + whereCondition + safeResultId + nullCondition;
        // The shared lock is held from the query until the cursor is closed, so the whole read
        // happens under one lock hold.
        synchronized (DatabaseHandler.lockObject) {
            Cursor c = executeSqlAndMapRows(homeScreenImagesQuery, db);
            try {
                // An empty result skips the loop, and moveToFirst positions the cursor before the
                // first row is mapped.
                if (c != null && c.getCount() > 0 && c.moveToFirst()) {
                    do {

                        HomeScreenImages homeScreenImage = new HomeScreenImages();
                        homeScreenImage.setId(getIntFromDB(c, c.getColumnIndex(GymDataBaseConstants.HomeScreenImagesTable.ID.toString())));
                        homeScreenImage.setCaption(getStringFromDB(c, c.getColumnIndex(GymDataBaseConstants.HomeScreenImagesTable.CAPTION.toString())));
                        homeScreenImage.setHomeScreenImageUrls(getStringFromDB(c, c.getColumnIndex(GymDataBaseConstants.HomeScreenImagesTable.IMAGE_URL.toString())));

                        homeScreenImages.add(homeScreenImage);
                    } while (c.moveToNext());
                }
            }catch (NullPointerException npe){
                Crashlytics.log(Log.ERROR, "NullPointerException HomeScreenImagesSqlDAO readHomeScreenImages", npe.getMessage());
            }catch (IllegalStateException ise){
                Crashlytics.log(Log.ERROR, "IllegalStateException HomeScreenImagesSqlDAO readHomeScreenImages", ise.getMessage());
            }finally {
                if (c != null) {
                    c.close();
                }
                Log.d("Completed", "HomeScreenImagesSqlDAO readHomeScreenImages");
            }
        }

        return homeScreenImages;
    }

    /**
     * Returns null when the IMAGE column is NULL or unreadable, or when decoding runs out of
     * memory.
     */
    private Bitmap readHomeScreenImage(Cursor c){
        Bitmap bm = null;
        ByteArrayInputStream imageStream = null;
        int promotionImageColumnIndex = c.getColumnIndex(GymDataBaseConstants.HomeScreenImagesTable.IMAGE.toString());
        byte[] promotionImageByteArray = getImageBlob(c,promotionImageColumnIndex);
        if(promotionImageByteArray != null){
            imageStream = new ByteArrayInputStream(promotionImageByteArray);
        }

        if(imageStream != null) {
            try {
                // Decode image size
                BitmapFactory.Options o = new BitmapFactory.Options();
                // With inJustDecodeBounds set, the decoder reads only the image dimensions and
                // returns no pixels, so bm stays null here.
                o.inJustDecodeBounds = true;
                bm = BitmapFactory.decodeStream(imageStream, null, o);

                // The image is decoded at full size
                int scale = 1;

                // Decode with inSampleSize
                BitmapFactory.Options o2 = new BitmapFactory.Options();
                // An inSampleSize of 1 means no downsampling.
                o2.inSampleSize = scale;
                // The bounds pass has already read the first stream to its end, so a new stream
                // over the same bytes is needed for the real decode.
                imageStream = new ByteArrayInputStream(promotionImageByteArray);
                bm = BitmapFactory.decodeStream(imageStream, null, o2);
                try {imageStream.close();} catch (IOException ie) { Crashlytics.log(Log.ERROR, "IOException PromotionsSqlDAO readPromotionForGym", ie.getMessage()); }

            } catch (OutOfMemoryError err) {
                Crashlytics.log(Log.ERROR, "OutOfMemoryError PromotionsSqlDAO readPromotionForGym", err.getMessage());
            } finally {
                // Closing a ByteArrayInputStream has no effect, so a second close after the one in
                // the try block does no harm.
                if (imageStream != null) {
                    try {
                        imageStream.close();
                    } catch (IOException ie) {
                        Crashlytics.log(Log.ERROR, "IOException PromotionsSqlDAO readPromotionForGym inputStream", ie.getMessage());
                    }
                }
            }
        }

        return bm;
    }

    /**
     * getColumnIndex returns -1 for a missing column; the exception that follows is caught here
     * and logged, and null is returned.
     */
    private byte[] getImageBlob(Cursor c, int columnIndex){
        byte[] b ;
        try{
            if(!(c.isNull(columnIndex))){
                b = c.getBlob(columnIndex);
                return b;
            }
        }catch(Throwable pe){

            Log.d("Log", "[c] - " + columnIndex, pe);
        }
        return null;
    }

    /**
     * A NULL column and a real empty string both give "", so callers cannot tell the two apart.
     */
    private String getStringFromDB(Cursor c, int columnIndex){
        String str = "";
        try{
            if(!(c.isNull(columnIndex))){
                str = c.getString(columnIndex);
                return str;
            }
        }catch(Throwable pe){

            Log.d("Log", "[c] - " + columnIndex, pe);
        }
        return str;
    }
    /**
     * A NULL column or a failed read gives 0, the same value as a stored zero.
     */
    private int getIntFromDB(Cursor c, int columnIndex){
        int value = 0;
        try{
            if(!(c.isNull(columnIndex))){
                value = c.getInt(columnIndex);
                return value;
            }
        }catch(Throwable pe){

            Log.d("Log", "[c] - " + columnIndex, pe);
        }
        return value;
    }
}
