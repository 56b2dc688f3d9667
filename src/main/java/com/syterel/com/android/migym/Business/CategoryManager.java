package com.syterel.com.android.migym.Business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class CategoryManager {

	private static CategoryManager categoryManager;
	private static final Object sLock = new Object();
	private static Context myContext;
	private static MasterDAO masterDAO;
	private SQLiteDatabase db;

	private CategoryManager(Context paramContext) {
		myContext = paramContext;
		masterDAO = MasterDAO.getInstance(myContext);
	}

	/**
	 * 
	 * getInstance : Used to return the singleton instance of the Singleton class
	 * 
	 * @param paramContext context used to create the instance
	 * @return the shared CategoryManager
	 */
	public static CategoryManager getInstance(Context paramContext) {
		
		// Only creation is guarded, so the context passed on the first call is the one kept; later
		// contexts never replace it.
		synchronized (sLock) {
			if (categoryManager == null) {
				categoryManager = new CategoryManager(paramContext);

			}
		}
		// Runs on every call, outside the lock. A missing name or path both cause the name to be
		// reread, but the path itself is not set here.
		if (Utilities.DATABASE_NAME == null
				|| Utilities.getDataBasePath(myContext) == null) {

			readDataBaseNameAndPath(paramContext);

		}
		

		return categoryManager;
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
	 * Method to read the categories from the database
	 * 
	 * @return List<NewsData>
	 */
	public List<NewsData> readCategoryConfig() {
		// Same lock as the other managers, so opening, reading and closing the shared database
		// never interleave with theirs.
		synchronized (DatabaseHandler.lockObject) {
			List<NewsData> tileList = new ArrayList<NewsData>();
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					Utilities.DATABASE_NAME);
			tileList = masterDAO.readCategories(db);
			masterDAO.closeDataBase(db);
			return tileList;
		}
	}

}
