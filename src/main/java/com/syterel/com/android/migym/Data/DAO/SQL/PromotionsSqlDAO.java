/*
 * Reads a gym's promotions from the Promotions table and promotion images from Promotions_Images,
 * turning the rows into Promotion objects or a list of promotion texts. Each query is a constant
 * SQL prefix ending in "=" plus a quoted key whose single quotes are doubled, and it runs through
 * executeSqlAndMapRows inherited from AbstractSqlDAO. The two gym readers hold
 * DatabaseHandler.lockObject while they query and walk the cursor; the image readers take no lock.
 * Every column is read through getStringFromDB, getIntFromDB or getImageBlob, which turn SQL NULL
 * or a thrown error into "", 0 or null. The image readers decode the stored blob into a Bitmap and
 * set it on the Promotion they are given.
 */
package com.syterel.com.android.migym.Data.DAO.SQL;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymDataBaseConstants;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.DatabaseHandler;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Defines SQL operations for Gym's promotions
 */
public class PromotionsSqlDAO extends AbstractSqlDAO {

	/**
	   * Query to read the promotions of a gym
	 */
	static String kReadGymPromotionsSql = "SELECT "+GymDataBaseConstants.PromotionTable.PROMOTION_ID+","+GymDataBaseConstants.PromotionTable.GYM_RESULT_ID
			+","+GymDataBaseConstants.PromotionTable.URL+","+GymDataBaseConstants.PromotionTable.TARGET+","
			+GymDataBaseConstants.PromotionTable.GLOBALID+","+GymDataBaseConstants.PromotionTable.TEXT+","
			+GymDataBaseConstants.PromotionTable.SHARE_URL+
    				" FROM Promotions WHERE "+GymDataBaseConstants.PromotionTable.GYM_RESULT_ID+" =";

	/**
	 * Selects only the TEXT column; callers append a quoted gym result id, e.g. id 42 gives "... =
	 * '42' ORDER BY ..." with the promotion id order added.
	 */
	static  String kReadGymPromotionTextsSql = "SELECT "+ GymDataBaseConstants.PromotionTable.TEXT
	+" FROM Promotions WHERE "+GymDataBaseConstants.PromotionTable.GYM_RESULT_ID+" =";

	/**
	   * The Constant kReadPromotionsImagesSql.
	   * 
	   * Query to read the Promotions images
	 */
	static String kReadPromotionsImagesSql = "SELECT "+GymDataBaseConstants.PromotionsImageTable.URL+","+
                                                    GymDataBaseConstants.PromotionsImageTable.IMAGE+  
		        							" FROM Promotions_Images WHERE "+GymDataBaseConstants.PromotionsImageTable.URL+" = ";





	public PromotionsSqlDAO(Context context) {
		super(context);
	}
  
    
      
  	
   
    /**
     * Returns the non-empty promotion texts for the gym, ordered by promotion id; NULL texts come
     * back from getStringFromDB as "" and are dropped by the isEmpty check.
     */
    public List<String> readPromotionTextsForGym(Gym gym, SQLiteDatabase database){
    	List<String> promoTexts = new ArrayList<String>();

    	// single quotes are doubled so the id stays inside the SQL string literal
    	String kReadGymPromotionTextsSqlStmt =  kReadGymPromotionTextsSql + "'"+String.valueOf(gym.getGymResultId()).replace("'", "''")+"'"+ " ORDER BY "+GymDataBaseConstants.PromotionTable.PROMOTION_ID;

    	try{
    		synchronized (DatabaseHandler.lockObject) {
//				Perform SQL operation
				Cursor cursor = executeSqlAndMapRows(kReadGymPromotionTextsSqlStmt, database);
				// The getCount check means an empty result leaves the list empty without entering
				// the loop.
				if (cursor != null && cursor.getCount()>0 && cursor.moveToFirst()) {
					do{
						String promoText = getStringFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.TEXT.toString()));

						if (!TextUtils.isEmpty(promoText)) {
							promoTexts.add(promoText);
						}
					}while (cursor.moveToNext());
				}
				// The cursor is closed while the lock is still held, so no other locked reader
				// shares the database during the read.
				cursor.close();
    		}
    	}catch(NullPointerException e){
    		// A NullPointerException, such as one from a null cursor, is only logged at debug
    		// level, and the texts gathered so far are returned.
    		Log.d("NullPointerException PromotionsSqlDAO readPromotionForGym " , ""+e);
    		return promoTexts;
    	}
    	catch (IllegalStateException e) {
    		Crashlytics.log(Log.ERROR,"IllegalStateException PromotionsSqlDAO readPromotionForGym",e.getMessage());
    		return promoTexts;
    	}finally{
    		// Runs on every path, including the early returns from the catch blocks.
    		Log.d("Completed", "PromotionsSqlDAO readPromotionForGym");
    	}

    	return promoTexts;
    }
	
	/**
	   * Reads promotions for given gym.
	   *
	   * @param gym the gym
	   * @param database the database to read from
	   * @return the list of Promotion info
	 */
    public List<Promotion> readPromotionForGym(Gym gym, SQLiteDatabase database){

    	// The list is returned even when mapping fails part way, so callers get every promotion
    	// mapped before the failure.
    	List<Promotion> promotions = new ArrayList<Promotion>();

    	// single quotes are doubled so the id stays inside the SQL string literal
    	String kReadGymPromotionsSqlStmt =  kReadGymPromotionsSql + "'"+String.valueOf(gym.getGymResultId()).replace("'", "''")+"'"+ " ORDER BY "+GymDataBaseConstants.PromotionTable.PROMOTION_ID;

    	// The lock covers the query, the whole mapping loop and the close in the finally block.
    	synchronized (DatabaseHandler.lockObject) {   		
//			Perform SQL operation
		    Cursor cursor = executeSqlAndMapRows(kReadGymPromotionsSqlStmt, database);				
				  
				
				try{
					if (cursor != null) {        
				    	 // An empty result skips mapping and returns an empty list.
				    	 if( cursor.getCount()>0 && cursor.moveToFirst() ) {
				    		do {
//							Map results to promotion model object
				    		  Promotion promotion  = new Promotion();
				    		  // Columns are found by name, so their order in kReadGymPromotionsSql
				    		  // does not matter; if a read throws, the helper stores "" instead.
				    		  promotion.setPromotionUrl(getStringFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.URL.toString())));
				    		  promotion.setTarget(getStringFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.TARGET.toString())));
				    		  // The global promotion id is stored as an int; a NULL value becomes
				    		  // 0.
				    		  promotion.setGlobalPromoId(getIntFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.GLOBALID.toString())));
				    		  promotion.setPromoText(getStringFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.TEXT.toString())));
				    		  promotion.setSocialShareUrl(getStringFromDB(cursor,cursor.getColumnIndex(GymDataBaseConstants.PromotionTable.SHARE_URL.toString())));

				    		  if (!TextUtils.isEmpty(promotion.getSocialShareUrl())) {
				    		  }

//							add the promotion to the list of promotions
								promotions.add(promotion);
					    	 
				    		} while (cursor.moveToNext());
				    	 }
												
					}
				}catch(NullPointerException e){
					// Only Crashlytics sees this error; the caller still gets the partial list.
					Crashlytics.log(Log.ERROR,"NullPointerException PromotionsSqlDAO readPromotionForGym",e.getMessage());

				}catch (IllegalStateException e) {
					Crashlytics.log(Log.ERROR,"IllegalStateException PromotionsSqlDAO readPromotionForGym",e.getMessage());
				}
				finally{
					// The cursor is closed here even after a caught exception.
					cursor.close();
					Log.d("Completed", "PromotionsSqlDAO readPromotionForGym");
				}
    	  
    	  // The return sits inside the synchronized block, so the lock is released only as the
    	  // method returns.
    	  return promotions;
		}
    	
    }
    
    /**
     * Finds the image rows whose URL equals the promotion's URL and decodes each non-null blob;
     * with several matching rows the last decoded bitmap is the one kept. A null URL becomes the
     * literal text 'null' in the query through String.valueOf.
     */
    private void readPromotionImage(Promotion promotion, SQLiteDatabase database){
    	ByteArrayInputStream promotionByteArrayInputStream = null;
    	
		// single quotes are doubled so the url stays inside the SQL string literal
		String kReadPromotionsImagesSqlstmt =  kReadPromotionsImagesSql + "'"+String.valueOf(promotion.getPromotionUrl()).replace("'", "''")+"'";
		
		Cursor imageCursor =  null;
//		Perform SQL operation and map the results to model
		imageCursor = executeSqlAndMapRows(kReadPromotionsImagesSqlstmt, database);
					   if(imageCursor!=null ){ 
					     if( imageCursor.getCount()>0 &&  imageCursor.moveToFirst() ){
					    do{
								String promotionUrl = getStringFromDB(imageCursor,imageCursor.getColumnIndex(GymDataBaseConstants.PromotionsImageTable.URL.toString()));
								Log.d("Promotion URL",""+promotionUrl);
								int index = imageCursor.getColumnIndex(GymDataBaseConstants.PromotionsImageTable.IMAGE.toString());
								byte[] promotionImageByteArray = getImageBlob(imageCursor, index);
								if(promotionImageByteArray!=null)
								{
									promotionByteArrayInputStream =new ByteArrayInputStream(promotionImageByteArray);
									promotion.setByteArrayInputStream(promotionByteArrayInputStream);
									if (promotionByteArrayInputStream != null) {

										try {
											BitmapFactory.Options options = new BitmapFactory.Options();
											// This first pass reads only the image dimensions into
											// options and builds no bitmap.
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeStream(promotionByteArrayInputStream, null, options);
											BitmapFactory.Options options2 = new BitmapFactory.Options();
											// A sample size of 1 decodes at full resolution with
											// no downscaling.
											options2.inSampleSize = 1;
											// A new stream over the same bytes is needed because
											// the bounds pass has already read the previous stream
											// to its end.
											promotionByteArrayInputStream =new ByteArrayInputStream(promotionImageByteArray);
											Bitmap preScaledBitmap = BitmapFactory.decodeStream(promotionByteArrayInputStream, null, options2);
											
											// decodeStream returns null when the bytes are not a
											// decodable image, so the drawable may be set to null.
											promotion.setPromotionsDrawable(preScaledBitmap);
											try {
												promotionByteArrayInputStream.close();
											} catch (IOException e) {
												Crashlytics.log(Log.ERROR,"IOException PromotionsSqlDAO readPromotionForGym",e.getMessage());
											}
										}catch(OutOfMemoryError e){
											// Catching OutOfMemoryError leaves the drawable unset
											// for a too-large image instead of ending the app.
											Crashlytics.log(Log.ERROR,"OutOfMemoryError PromotionsSqlDAO readPromotionForGym",e.getMessage());
										}finally{
											// Closing a ByteArrayInputStream a second time has no
											// effect, so this close after the one in the try block
											// does no harm.
											if (promotionByteArrayInputStream != null) {
												try {
													promotionByteArrayInputStream.close();
												} catch (IOException e) {
													Crashlytics.log(Log.ERROR,"IOException PromotionsSqlDAO readPromotionForGym inputStream",e.getMessage());
												}
											}
										}
									}
								}
					     }while( imageCursor.moveToNext() );
					     
					     
					     
					   }
					   }
			// Closed after the loop; this method takes no lock, unlike the gym readers.
			imageCursor.close();  
    	
    }
    
    /**
     * Returns null both for a SQL NULL blob and for any Throwable from the cursor, such as a bad
     * column index; the index is logged.
     */
    private byte [] getImageBlob(Cursor cursor, int index){
    	byte[] promotionImageByteArray = null;
    	try{
    	   if ((!cursor.isNull(index)) )   
		    	 promotionImageByteArray = cursor.getBlob(index);
			}catch (Throwable a) {
			
				Log.d("Log", "[c] - "+index, a);
			}
    	
    	return promotionImageByteArray;
    }
    
    /**
     * Never returns null: SQL NULL and any thrown error both give "", so callers test for
     * emptiness and not for null.
     */
    private String getStringFromDB(Cursor cursor, int index){
    	String value ;
    	try{
    	   if ((!cursor.isNull(index)) )   
    		   value	    = cursor.getString(index);
		    	 
    	   else
    		   value = "";
    	   
			}catch (Throwable a) {
			
				Log.d("Log", "[c] - "+index, a);
				value="";
			}
    	
    	return value;
    }
    
    /**
     * SQL NULL and any thrown error both give 0, so a stored 0 and a missing value look the same.
     */
    private int getIntFromDB(Cursor cursor, int index){
    	int value =0;
    	try{
    	   if ((!cursor.isNull(index)) )   
		    	 value	    = cursor.getInt(index);
    	   else
    		   value = 0;
			}catch (Throwable a) {
				Log.d("Log", "[c] - "+index, a);
				value=0;
			}
    	return value;
    }
    /**
     * Works like readPromotionImage but is keyed by the social share URL and stores the bitmap
     * with setPromoShareImage; it does not set the byte stream on the promotion.
     */
    private void readSocialShareImage(Promotion promotion, SQLiteDatabase database){
    	ByteArrayInputStream promotionByteArrayInputStream = null;
    	
		// single quotes are doubled so the url stays inside the SQL string literal
		String kReadPromotionsImagesSqlstmt =  kReadPromotionsImagesSql + "'"+String.valueOf(promotion.getSocialShareUrl()).replace("'", "''")+"'";
		
		Cursor imageCursor =  null;
//		Perform SQL operation and map the results to model
		imageCursor = executeSqlAndMapRows(kReadPromotionsImagesSqlstmt, database);
		// Returns early on a null cursor; an empty cursor makes moveToFirst return false, so the
		// loop is skipped.
		if(imageCursor==null)
			return;
					   if(imageCursor.moveToFirst() ){
					    do{
								String promotionUrl = getStringFromDB(imageCursor,imageCursor.getColumnIndex(GymDataBaseConstants.PromotionsImageTable.URL.toString()));
								Log.d("Promotion URL",""+promotionUrl);
								int index = imageCursor.getColumnIndex(GymDataBaseConstants.PromotionsImageTable.IMAGE.toString());
								byte[] promotionImageByteArray = getImageBlob(imageCursor, index);
								if(promotionImageByteArray!=null)
								{
									promotionByteArrayInputStream =new ByteArrayInputStream(promotionImageByteArray);
									
									if (promotionByteArrayInputStream != null) {

										try {
											BitmapFactory.Options options = new BitmapFactory.Options();
											options.inJustDecodeBounds = true;
											BitmapFactory.decodeStream(promotionByteArrayInputStream, null, options);
											
											BitmapFactory.Options options2 = new BitmapFactory.Options();
											options2.inSampleSize = 1;
											promotionByteArrayInputStream =new ByteArrayInputStream(promotionImageByteArray);
											Bitmap preScaledBitmap = BitmapFactory.decodeStream(promotionByteArrayInputStream, null, options2);
											// With several matching rows, each decoded bitmap
											// replaces the previous one.
											promotion.setPromoShareImage(preScaledBitmap);
											try {
												promotionByteArrayInputStream.close();
											} catch (IOException e) {
												Crashlytics.log(Log.ERROR,"IOException PromotionsSqlDAO readPromotionForGym",e.getMessage());
											}
										}catch(OutOfMemoryError e){
											Crashlytics.log(Log.ERROR,"OutOfMemoryError PromotionsSqlDAO readPromotionForGym",e.getMessage());
										}finally{
											if (promotionByteArrayInputStream != null) {
												try {
													promotionByteArrayInputStream.close();
												} catch (IOException e) {
													Crashlytics.log(Log.ERROR,"IOException PromotionsSqlDAO readPromotionForGym inputStream",e.getMessage());
												}
											}
										}
									}
								}
					     }while( imageCursor.moveToNext() );
					     
					     
					     
					   }
			// Only reached when the cursor is non-null, because of the early return above.
			imageCursor.close();  
    	
    }
}
