package com.syterel.com.android.migym.Business;

import android.content.Context;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;

/**
 * Chooses the gym the app works with: the gym a search or the start-up flow picked becomes the
 * shared selection and is remembered for the next start.
 */
public class SearchManager {

	private static SearchManager searchManager;
	private static final Object sLock = new Object();
	private static Context myContext;

	private SearchManager(Context context) {
		myContext = context;
	}

	/**
	 * The context of the first call is kept for the life of the instance.
	 */
	public static SearchManager getInstance(Context context) {
		synchronized (sLock) {
			if (searchManager == null) {
				searchManager = new SearchManager(context);
			}
		}
		return searchManager;
	}

	/**
	 * Makes the gym the shared selection, stores its id as the selected gym, and writes it to the
	 * "resultid" file that GymManager falls back on when the selection is empty.
	 */
	public void setSelectedGym(Gym gym) {
		GymManager.getInstance(myContext).setSelectedGym(gym);
		Preferences.setSelectedGymIDInPreference(myContext, gym.getGymResultId());
		Utilities.saveStringsToFile(gym.getGymResultId(), "resultid", myContext);
	}

}
