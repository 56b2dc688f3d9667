package com.syterel.com.android.migym.Business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HomeManager {
	private static HomeManager homeManager;
	private static final Object sLock = new Object();
	private static Context myContext;
	private static MasterDAO masterDAO;
	private SQLiteDatabase db;

	private HomeManager(Context paramContext) {
		myContext = paramContext;
		masterDAO = MasterDAO.getInstance(myContext);
	}

	/**
	 * 
	 * getInstance : Used to return the singleton instance of the Singleton class
	 * 
	 * @param paramContext context used to create the instance
	 * @return the shared HomeManager
	 */
	public static HomeManager getInstance(Context paramContext) {

		// The first caller's context becomes the stored static context; later calls only get the
		// existing instance back.
		synchronized (sLock) {
			if (homeManager == null) {
				homeManager = new HomeManager(paramContext);

			}
		}
		// Checked on every call, outside sLock. A missing name or path both lead to rereading the
		// name from the "sqlite_db" file; the path is left as is.
		if (Utilities.DATABASE_NAME == null
				|| Utilities.getDataBasePath(myContext) == null) {

			readDataBaseNameAndPath(paramContext);

		}
		return homeManager;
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
	 * Method to read the home tile configurations from the database
	 * 
	 * @return List<Map<String, String>>
	 */
	public List<Map<String, String>> readHomeConfig() {
		// The shared DatabaseHandler lock keeps this open, read, close sequence from overlapping
		// with other managers using it.
		synchronized (DatabaseHandler.lockObject) {
			List<Map<String, String>> tileList = new ArrayList<Map<String, String>>();
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					Utilities.DATABASE_NAME);
			tileList = masterDAO.readHomeTileConfigurations(db);
			List<NewsData> subList = new ArrayList<NewsData>();
			subList = masterDAO.readCategories(db);
			subList = masterDAO.readPage(db);
			// Closed only after all three reads, since they share the one open handle.
			masterDAO.closeDataBase(db);
			return tileList;
		}
	}

}
