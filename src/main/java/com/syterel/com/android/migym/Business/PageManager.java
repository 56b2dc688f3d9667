package com.syterel.com.android.migym.Business;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.DatabaseHandler;

import java.util.ArrayList;
import java.util.List;

public class PageManager {

	private static PageManager pageManager;
	private static final Object sLock = new Object();
	private static Context myContext;
	private SQLiteDatabase db;
	private static MasterDAO masterDAO;

	private PageManager(Context paramContext) {
		myContext = paramContext;
		masterDAO = MasterDAO.getInstance(myContext);
	}

	/**
	 * 
	 * getInstance : Used to return the singleton instance of the Singleton class
	 * 
	 * @param paramContext context used to create the instance
	 * @return the shared PageManager
	 */
	public static PageManager getInstance(Context paramContext) {
		
		// Creation is serialized so only one instance exists; its static context comes from the
		// first caller.
		synchronized (sLock) {
			if (pageManager == null) {
				pageManager = new PageManager(paramContext);
			}
		}
		// Evaluated outside the lock each time. It uses the stored context for the path but the
		// caller's context for reading the name file.
		if (Utilities.DATABASE_NAME == null
				|| Utilities.getDataBasePath(myContext) == null) {

			readDataBaseNameAndPath(paramContext);

		}
		return pageManager;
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
	 * Method to read the pages from the database
	 * 
	 * @return List<NewsData>
	 */
	public List<NewsData> readPageConfig() {
		// DatabaseHandler.lockObject is shared with the other managers, so reads through it never
		// hold an open database at the same time.
		synchronized (DatabaseHandler.lockObject) {
			List<NewsData> tileList = new ArrayList<NewsData>();
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					Utilities.DATABASE_NAME);
			tileList = masterDAO.readPage(db);
			masterDAO.closeDataBase(db);
			return tileList;
		}
	}

}
