package com.syterel.com.android.migym.Business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.TellAFriendData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class TellAFriendManager {

	private static TellAFriendManager tellAFriendManager;
	private static final Object sLock = new Object();
	private static Context myContext;
	private SQLiteDatabase db;
	private static MasterDAO masterDAO;

	private TellAFriendManager(Context paramContext) {
		myContext = paramContext;
		masterDAO = MasterDAO.getInstance(myContext);
	}

	/**
	 * 
	 * getInstance : Used to return the singleton instance of the Singleton class
	 * 
	 * @param paramContext context used to create the instance
	 * @return the shared TellAFriendManager
	 */
	public static TellAFriendManager getInstance(Context paramContext) {
		
		
		// Lazy creation under sLock. A second caller with a different context still gets the first
		// instance and its context.
		synchronized (sLock) {
			if (tellAFriendManager == null) {
				tellAFriendManager = new TellAFriendManager(paramContext);
			}
		}
		// Either value being null rereads only the database name from "sqlite_db", so this repeats
		// on every call until both are set.
		if (Utilities.DATABASE_NAME == null
				|| Utilities.getDataBasePath(myContext) == null) {

			readDataBaseNameAndPath(paramContext);

		}

		return tellAFriendManager;
	}

	/**
	 * 
	 * readDataBaseNameAndPath : Used to set the database name to Utilities
	 * 
	 * @param paramContext context used to read the file
	 * 
	 */
	private static void readDataBaseNameAndPath(Context paramContext) {
		Utilities.DATABASE_NAME = Utilities.getStringFromFile(paramContext,
				"sqlite_db");
	}

	/**
	 * 
	 * getApplicationContext : Used to return the ApplicationContext
	 * 
	 * @return : Context
	 */
	public Context getApplicationContext() {
		return myContext;
	}

	/**
	 * Method to read the tell-a-friend data from the database
	 * 
	 * @return List<TellAFriendData>
	 */
	public List<TellAFriendData> readTellAFriendConfig() {
		// Held across open, read and close so this handle is never closed during another manager's
		// read.
		synchronized (DatabaseHandler.lockObject) {
			List<TellAFriendData> tileList = new ArrayList<TellAFriendData>();
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					Utilities.DATABASE_NAME);
			// The empty list created above is replaced by whatever the DAO returns.
			tileList = masterDAO.readTellAFriendData(db);
			masterDAO.closeDataBase(db);
			return tileList;
		}
	}

}
