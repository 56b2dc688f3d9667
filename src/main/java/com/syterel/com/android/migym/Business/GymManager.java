/*
 * Connects the app's screens to the SQLite data layer for gyms, events, membership cards, free
 * passes, admin notifications and chain configuration, and filters an already loaded gym's events
 * in memory. Most data methods follow one sequence while holding DatabaseHandler.lockObject: fetch
 * the MasterDAO, open one database (the schedule database named by Utilities.DATABASE_NAME,
 * GymConstants.CONFIGDB_NAME or GymConstants.ADMIN_NOTIFICATION_DB), make one DAO call, then close
 * it. The selected gym and event live in Singleton. The gym list cache, location, contacts and
 * running activity live on the one GymManager from getInstance. getInstance must run before
 * anything else, since it stores the context every method uses.
 */
package com.syterel.com.android.migym.Business;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.BookIt;
import com.syterel.com.android.migym.Data.Info.Contact;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.FreeTrialPass;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.HomeScreenImages;
import com.syterel.com.android.migym.Data.Info.MembershipCard;
import com.syterel.com.android.migym.DatabaseHandler;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.async.ReadSchedulesAsyncTask;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * This class should only hit the data access layer both for gyms and events
 */

public class GymManager {

	/**
	 * Single shared instance, created lazily by getInstance under sLock.
	 */
	private static GymManager gymManager;
	private Gym gym;
	/**
	 * Context captured by the first getInstance call. Later calls passing another context do not
	 * replace it, so every database path is resolved from this one.
	 */
	private static Context myContext;
	/**
	 * Cache behind getAllGyms, refilled by readAllGyms, updateAllGyms and updateAllGymsForPush.
	 */
	private List<Gym> allGyms;
	private static final Object sLock = new Object(); // A single lock for all
														// of our instances
														// to synchronize on.
	private SQLiteDatabase db;
	/**
	 * Static DAO handle that most methods reassign from MasterDAO.getInstance before using it.
	 */
	private static MasterDAO masterDAO;
	public static String packageName = "";
	public static String CURRENT_OPEN_ACTIVITY = "";
	public boolean[] menuStatusArray;
	private ArrayList<Contact> contactList;

	private Activity runningActivity;

	/**
	 * Both coordinates read 0.0 until a setter stores a real position.
	 */
	private Double latitude = 0.0;
	private Double longitude = 0.0;

	private GymManager(Context context) {
		GymManager.myContext = context;
		masterDAO = MasterDAO.getInstance(myContext);

	}

	/**
	 * Creation is guarded by sLock, but the database-name check below runs unlocked on every call.
	 * Whenever the name or path is missing, the name is reloaded from the "sqlite_db" file using
	 * the context passed in this call.
	 */
	public static GymManager getInstance(Context context) {
		synchronized (sLock) {
			if (gymManager == null) {
				gymManager = new GymManager(context);
			}
		}

		if (Utilities.DATABASE_NAME == null || Utilities.getDataBasePath(myContext) == null) {
			GymManager.readDataBaseNameAndPath(context);
		}
		return gymManager;
	}

	/**
	 * Only Utilities.DATABASE_NAME is set here; the path is always derived from the context by
	 * Utilities.getDataBasePath.
	 */
	private static void readDataBaseNameAndPath(Context context) {
		Utilities.DATABASE_NAME = Utilities.getStringFromFile(context, "sqlite_db");
	}

	public Context getApplicationContext() {
		return myContext;
	}

	/**
	 * Falls back to the database when Singleton holds no gym, or holds one without a name. The
	 * result-id file supplies the key. The fetched gym is not written back to Singleton, so each
	 * fallback call queries the database again.
	 */
	public Gym getSelectedGym() {
		Gym selectedGym = Singleton.getInstance().selectedGym;
		if (selectedGym == null || selectedGym.getName() == null) {
			String resultId = Utilities.getStringFromFile(myContext, "resultid");
			selectedGym = readSelectedGym(resultId);
		}
		return selectedGym;
	}

	public List<Gym> readGymsForResultIds(List<String> resultIds) {

		synchronized (DatabaseHandler.lockObject) {

			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			List<Gym> gyms = masterDAO.readGymsForResultIds(resultIds, db);
			masterDAO.closeDataBase(db);
			return gyms;
		}
	}

	/**
	 * Separate from Singleton's selected gym; getSelectedGym never reads this field.
	 */
	@Deprecated
	public Gym getGym() {
		return gym;
	}

	public void setGym(Gym gym) {
		this.gym = gym;
	}

	public void setSelectedGym(Gym gym) {
		Singleton.getInstance().selectedGym = gym;
	}

	public void setSelectedEvent(Event event) {
		Singleton.getInstance().selectedEvent = event;
	}

	public Event getSelectedEvent() {
		Event selectedEvent = Singleton.getInstance().selectedEvent;
		return selectedEvent;
	}

	/**
	 * "Others" (trimmed, any case) is rewritten to "" so it matches events with an empty category
	 * name. For example, " others " becomes "" and returns only events whose category is "". A
	 * null category stays null, and equalsIgnoreCase(null) is false, so the result is an empty
	 * list.
	 */
	public ArrayList<Event> getEventsByCategory(Gym g, String category) {
		ArrayList<Event> catEvents = new ArrayList<Event>();
		if (category != null && category.trim().equalsIgnoreCase("Others"))
			category = "";
		if (g.getEvents() != null) {
			for (Event event : g.getEvents()) {
				if (event.getCategoryName().equalsIgnoreCase(category))
					catEvents.add(event);
			}
		}

		return catEvents;
	}

	public ArrayList<Event> getEventsBySubcategoryAndCategory(Gym g, String subcategory, String category) {

		ArrayList<Event> catEvents = new ArrayList<Event>();
		if (subcategory != null && subcategory.trim().equalsIgnoreCase("Others"))
			subcategory = "";
		if (g.getEvents() != null) {
			for (Event event : g.getEvents()) {
				// An event matches when its subcategory equals the requested one ignoring case, or
				// when the request is empty and the event's subcategory is exactly "Other". Its
				// category must also match. For example, asking for "Others" in "Yoga" returns
				// Yoga events with subcategory "" or "Other".
				if ((event.getSubcategoryName().equalsIgnoreCase(subcategory)
						|| TextUtils.isEmpty(subcategory) && "Other".equals(event.getSubcategoryName()))
						&& event.getCategoryName().equalsIgnoreCase(category)) {
					// This renames the shared Event objects in place. Later lookups therefore see
					// "Other" on these events rather than an empty subcategory, and "Others"
					// matches that name too.
					if (TextUtils.isEmpty(subcategory)) {
						event.setSubcategoryName("Other");
					}
					catEvents.add(event);
				}
			}
		}

		return catEvents;
	}

	/**
	 * The "Others" rewrite sits inside the loop but can only fire on the first pass, because "" no
	 * longer equals "Others". With no events the name is never rewritten.
	 */
	public ArrayList<Event> getEventsByInstructor(Gym g, String instructorName) {

		ArrayList<Event> catEvents = new ArrayList<Event>();
		if (g.getEvents() != null) {
			for (Event event : g.getEvents()) {
				if (instructorName != null && "Others".equalsIgnoreCase(instructorName.trim()))
					instructorName = "";
				if (event.getInstructorName().equalsIgnoreCase(instructorName))
					catEvents.add(event);
			}
		}

		return catEvents;
	}

	/**
	 * Duplicates are removed through a HashSet, so the returned order is arbitrary and may include
	 * an empty subcategory. A category with no events yields a new empty list rather than null.
	 */
	public List<String> getSubcategoriesForCategory(Gym g, String category) {

		ArrayList<Event> categoricalEvents = getEventsByCategory(g, category);
		List<String> subcategories = null;
		if (categoricalEvents == null || categoricalEvents.size() < 1) {
			subcategories = new ArrayList<String>();
			return subcategories;
		}

		ArrayList<String> allSubcategories = new ArrayList<String>();
		for (Event e : categoricalEvents) {
			allSubcategories.add(e.getSubcategoryName());
		}

		subcategories = new ArrayList<String>(new HashSet<String>(allSubcategories));

		return subcategories;
	}

	/**
	 * Delegates entirely to the gym's own getEventsByActivity.
	 */
	public List<String> getCategories(Gym g) {

		List<String> distinctCategories = g.getEventsByActivity();
		return distinctCategories;
	}

	/**
	 * Returns true at the first event in the category with a non-empty subcategory. A category
	 * with no events returns false.
	 */
	public boolean doesCategoryContainSubcategories(Gym g, String category) {

		ArrayList<Event> events = getEventsByCategory(g, category);

		for (Event e : events) {
			String subcat = e.getSubcategoryName();
			if (subcat != null && !TextUtils.isEmpty(subcat))
				return true;
		}

		return false;

	}

	/**
	 * Also reads the chain configuration and ignores its result, then caches the gym list on the
	 * shared instance before closing the database.
	 */
	public List<Gym> readAllGyms() {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			List<Gym> gyms = masterDAO.readAllGyms(db, myContext);
			masterDAO.readGymConfigurations(db);
			GymManager.getInstance(myContext).setAllGyms(gyms);
			masterDAO.closeDataBase(db);
			return gyms;
		}

	}
	
	/**
	 * Each call rereads every gym from the database. Setting i to the list size ends the loop at
	 * the first match. If nothing matches, the first gym is returned: ids ["12", "40"] with gymId
	 * "99" yields gym "12". Null comes back only when there are no gyms.
	 */
	public Gym getGymFromGymId(String gymId) {
		Gym gym = null;
		List<Gym> list = readAllGyms();
		for (int i = 0; i < list.size(); i++) {
			
			if (list.get(i).getGymResultId().equals(gymId)) {
				gym = list.get(i);
				i = list.size();
			}
		}
		if (list.size() > 0 && gym == null){
			gym = list.get(0);
		}
		return gym;
	}

	/**
	 * Refreshes and caches every gym, then counts the selected gym's events to choose between
	 * loading them now or in the background. getSelectedGym may call readSelectedGym, which takes
	 * the same lock again; Java monitors are reentrant, so this does not block.
	 */
	public void updateAllGyms() throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("check", "gym2--" + Utilities.getDataBasePath(myContext));
			Log.d("check", "gym2--" + Utilities.DATABASE_NAME);

			GymManager.getInstance(myContext).setAllGyms(masterDAO.updateAllGyms(db, myContext));
			int eventCount = masterDAO.eventsCountForSelectedGym(getSelectedGym(), db);
			// Large schedules are read in the background instead
			if (eventCount < GymConstants.MAX_ALLOWED_COUNT_FOR_SYNC_LOADING) {

				// Besides checking the stored gym ID, isSelectedGymExist writes the matching gym,
				// or null, into Singleton before getSelectedGym is read below.
				if (isSelectedGymExist(GymManager.getInstance(myContext).getAllGyms())) {
					Gym gym = getSelectedGym();
					if (gym != null)
						masterDAO.readEventsForGym(getSelectedGym(), db);
				}
				masterDAO.readGymConfigurations(db);
				masterDAO.closeDataBase(db);
			} else {
				// The database is closed before the background task is created, so this method
				// leaves no handle open while the task runs.
				masterDAO.closeDataBase(db);
				// The static flag stops a second schedule task from starting while one is still
				// marked as running.
				if (!ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING) {
					new ReadSchedulesAsyncTask(myContext, getSelectedGym(), masterDAO).execute();
				}

			}

		}

	}

	/**
	 * Same gym refresh and configuration read as updateAllGyms, but loads no events and starts no
	 * background task.
	 */
	public void updateAllGymsForPush() throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("check", "gym2--" + Utilities.getDataBasePath(myContext));
			Log.d("check", "gym2--" + Utilities.DATABASE_NAME);

			GymManager.getInstance(myContext).setAllGyms(masterDAO.updateAllGyms(db, myContext));
			masterDAO.readGymConfigurations(db);
			masterDAO.closeDataBase(db);

		}

	}

	// Returns true whenever a gym ID is stored, even if no gym in the list matches it
	private boolean isSelectedGymExist(List<Gym> gyms) {
		// A stored ID of "0" means no gym has been chosen. For a stored ID of "7" with no gym
		// whose trimmed result ID equals "7", Singleton's gym is cleared to null. The next
		// getSelectedGym call then falls back to reading the gym from the database.
		String gymID = Preferences.getSelectedGymIDFromPreference(myContext);
		if (!"0".equalsIgnoreCase(gymID)){
			Gym selectedGym = null;
			for (Gym gym : gyms) {
				if (gym.getGymResultId().trim().equalsIgnoreCase(gymID.trim())) {
					selectedGym = gym;
					break;
				}
			}
			setSelectedGym(selectedGym);
		}else{
			return false;
		}
		return true;
	}

	public List<BookIt> readBookitByLocation(Gym selectedGym) {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			List<BookIt> bookitdata = masterDAO.readBookitByLocation(selectedGym, db);
			masterDAO.closeDataBase(db);
			return bookitdata;
		}

	}

	public boolean isBookitTableExist() {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			boolean istableExist = masterDAO.isBookitTableExist(db);
			masterDAO.closeDataBase(db);
			return istableExist;
		}
	}

	/**
	 * Checks the notification database, not the schedule database used by the gym readers.
	 */
	public boolean isNotificationTableExist() {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);
			boolean istableExist = masterDAO.isNotificationTableExist(db);
			masterDAO.closeDataBase(db);
			Log.d("isNotificationTableExist", "" + istableExist);
			return istableExist;
		}
	}

	public int countOfNotificationData() {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					GymConstants.ADMIN_NOTIFICATION_DB);
			int retValue = masterDAO.countNotificationData(db);
			masterDAO.closeDataBase(db);
			return retValue;
		}
	}

	/**
	 * Returns nothing; the DAO call receives the gym, which is the only object the phones can be
	 * attached to here.
	 */
	public void readPhonesForGym(Gym gym) throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			masterDAO.readPhonesForGym(gym, db);
			masterDAO.closeDataBase(db);
		}
	}

	public void readPastEventsForGym(Gym gym) throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("miTag_read events", Utilities.getDataBasePath(myContext) + "  " + Utilities.DATABASE_NAME);
			masterDAO.readPastEventsForGym(gym, db);
			masterDAO.closeDataBase(db);
		}
	}

	// read instructor names for the given gyms
	public List<String> readInstructorNamesForGyms(List<Gym> gym) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("miTag_read events", Utilities.getDataBasePath(myContext) + "  " + Utilities.DATABASE_NAME);
			List<String> instructorNames = masterDAO.readInstructorNamesForGyms(gym, db);
			masterDAO.closeDataBase(db);
			return instructorNames;
		}

	}

	// read class names for the given gyms
	public List<String> readClassNamesForGyms(List<Gym> gyms) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("miTag_read events", Utilities.getDataBasePath(myContext) + "  " + Utilities.DATABASE_NAME);
			List<String> classNames = masterDAO.readClassNamesForGyms(gyms, db);
			masterDAO.closeDataBase(db);
			return classNames;
		}
	}


	/**
	 * Without saved My Schedule preferences, no database is opened and an empty list is returned.
	 * The "location_ids" entry is passed through as is, even when that key is absent and it is
	 * null.
	 */
	public List<Event> readEventsForMySchedule() {
		synchronized (DatabaseHandler.lockObject) {
			List<Event> dEvents = new ArrayList<Event>();
			Map<String, String[]> preferenceMap = Preferences
					.getMyScheduleObjects(myContext);
			if (preferenceMap != null) {
				String[] resultIds = preferenceMap.get("location_ids");
				masterDAO = MasterDAO.getInstance(myContext);
				db = masterDAO.openDataBase(
						Utilities.getDataBasePath(myContext),
						Utilities.DATABASE_NAME);
				dEvents = masterDAO.readEventsForMySchedule(db, resultIds);
				masterDAO.closeDataBase(db);

			}
			return dEvents;
		}
	}

	public void readPromotionsForGym(Gym gym) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			masterDAO.readPromotionsForGym(gym, db);
			masterDAO.closeDataBase(db);

		}
	}
	/**
	 * The empty list created first is replaced by whatever the DAO returns.
	 */
	public ArrayList<AdminNotification> readNotificationData() {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);
			ArrayList<AdminNotification> adminNotification = new ArrayList<AdminNotification>();
			adminNotification = masterDAO.readAllAdminNotification(db);
			masterDAO.closeDataBase(db);
			return adminNotification;
		}
	}
	public Gym readSelectedGym(String resultId) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			Log.i("check", Utilities.DATABASE_NAME + "");
			// Uses a local handle instead of the shared db field. Calls made while another locked
			// method holds db open, such as getSelectedGym inside updateAllGyms, therefore leave
			// that field alone.
			SQLiteDatabase db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Gym gym = masterDAO.readSelectedGym(resultId, db);
			masterDAO.closeDataBase(db);
			return gym;
		}
	}

	/**
	 * Free trial passes come from the configuration database, not the schedule database.
	 */
	public void readtFreeTrialPasses(Gym gym) throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.readTrialPassForGym(gym, db);
			masterDAO.closeDataBase(db);
		}
	}

	public HashMap<String, String> readGymConfiguration() {
		HashMap<String, String> chainFeatureMap = new HashMap<String, String>();
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			chainFeatureMap = masterDAO.readGymConfigurations(db);
			masterDAO.closeDataBase(db);
		}
		return chainFeatureMap;
	}

	/**
	 * The lock and database work sit inside the try. Any exception prints its stack trace and
	 * returns 0, the same value as a gym with no events.
	 */
	public int eventsCountForTheGym(Gym gym) {
		int eventCount = 0;
		try {
			synchronized (DatabaseHandler.lockObject) {
				masterDAO = MasterDAO.getInstance(myContext);
				db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
				Log.d("miTag_read events count",
						Utilities.getDataBasePath(myContext) + "  " + Utilities.DATABASE_NAME);
				eventCount = masterDAO.eventsCountForSelectedGym(gym, db);
				masterDAO.closeDataBase(db);

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return eventCount;
	}

	// Here we have read all the events at once
	public void readEventsForGym(Gym gym) throws Exception {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			Log.d("miTag_read events", Utilities.getDataBasePath(myContext) + "  " + Utilities.DATABASE_NAME);
			masterDAO.readEventsForGym(gym, db);
			masterDAO.closeDataBase(db);
		}
	}

	// Starts a background schedule read unless one is already running
	public void readSchedulesForGym(Context context, Gym gym) throws Exception {

		if (!ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING) {
			new ReadSchedulesAsyncTask(context, gym, masterDAO).execute();
		}
	}

	public void readNextEventForGym(Gym gym) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			masterDAO.readNextEventForGym(gym, db);
			masterDAO.closeDataBase(db);
		}
	}

	/**
	 * When no My Schedule preferences are saved, nothing is read. The inner null check always
	 * passes, because it is already inside the outer one.
	 */
	public void readNextMyScheduleEventForGym(Gym gym) {
		synchronized (DatabaseHandler.lockObject) {

			Map<String, String[]> preferenceMap = Preferences
					.getMyScheduleObjects(myContext);
			if (preferenceMap != null) {
				masterDAO = MasterDAO.getInstance(myContext);
				db = masterDAO.openDataBase(
						Utilities.getDataBasePath(myContext),
						Utilities.DATABASE_NAME);
				String[] resultIds = null;
				if (preferenceMap != null) {
					resultIds = preferenceMap.get("location_ids");
				}
				masterDAO.readNextMyScheduleEventForGym(gym, resultIds,
						db);
				masterDAO.closeDataBase(db);
			}
		}
		
	}

	/**
	 * Unlike its neighbours, this method does not refresh masterDAO; it uses whichever instance
	 * was assigned last. isBarcodeAlreadyExist reads gym.getMembershipCards() right after this
	 * call, so it relies on the DAO filling the passed gym.
	 */
	public void loadMembershipCardForGym(Gym gym) {
		synchronized (DatabaseHandler.lockObject) {
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.readMembershipCardsForGym(gym, db);
			masterDAO.closeDataBase(db);

		}

	}

	/**
	 * Counts cards for getSelectedGym's gym. That lookup may query the schedule database while the
	 * configuration database is open, under the same reentrant lock.
	 */
	public int countOfMembershipCards() {
		synchronized (DatabaseHandler.lockObject) {

			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					GymConstants.CONFIGDB_NAME);
			int retValue = masterDAO.countOfMembershipCards(getSelectedGym(), db);
			masterDAO.closeDataBase(db);

			return retValue;
		}
	}

	public int countOfGym() {
		synchronized (DatabaseHandler.lockObject) {

			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
					Utilities.DATABASE_NAME);
			int retValue = masterDAO.countGym(db);
			masterDAO.closeDataBase(db);

			return retValue;
		}
	}

	/**
	 * Card number text, image bytes and name are stored for the gym in the configuration database.
	 */
	public void insertMembershipCard(Gym gym, String text, byte[] image, String name) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.insertMembershipCardDetails(gym, db, text, image, name);
			masterDAO.closeDataBase(db);
		}
	}

	public void insertFreePassData(FreeTrialPass freeTrialPass) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.insertFreePassDetails(freeTrialPass, db);
			masterDAO.closeDataBase(db);
		}
	}

	/**
	 * Opens the notification database once for the whole list, rather than once per item as
	 * insertNotification would.
	 */
	public void insertNotificationList(ArrayList<AdminNotification> adminNotificationList) {
		synchronized (DatabaseHandler.lockObject) {
			Log.d("NOTIFICATION", "INSERT NOTIFICATIONLIST");
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);

			masterDAO.insertAdminNotificationList(adminNotificationList, db);
			masterDAO.closeDataBase(db);
		}

	}

	public void insertNotification(AdminNotification adminNotificationList) {
		synchronized (DatabaseHandler.lockObject) {
			Log.d("NOTIFICATION", "INSERT NOTIFICATIONLIST");
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);

			masterDAO.insertNotification(adminNotificationList, db);
			masterDAO.closeDataBase(db);

		}

	}
	
	/**
	 * Only the timestamp is passed on; the DAO decides which notifications are removed relative to
	 * it.
	 */
	public void deleteTwoDaysBeforeNotification(Long notificationDate) {
		synchronized (DatabaseHandler.lockObject) {

			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);
			masterDAO.deleteTwoDaysBeforeNotification(db, notificationDate);
			masterDAO.closeDataBase(db);

		}

	}

	public void deleteMembershipCard(Gym gym, String memeberShipCard) {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.deleteMembershipCard(gym, db, memeberShipCard);
			masterDAO.closeDataBase(db);
		}
	}

	public void deleteNotificationTable() {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.ADMIN_NOTIFICATION_DB);
			masterDAO.deleteNotificationTable(db);
			masterDAO.closeDataBase(db);
		}

	}

	public boolean isMemberShipTableExist() {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			boolean exist = masterDAO.memberShipTableExist(db);
			masterDAO.closeDataBase(db);
			return exist;
		}
	}

	/**
	 * Runs without DatabaseHandler.lockObject and opens no database here; the DAO receives the
	 * path and name directly.
	 */
	public void copyNotificationDB(String dataBasePath, String string) {
		masterDAO = MasterDAO.getInstance(myContext);
		masterDAO.copyNotificationDB(dataBasePath, string);

	}

	/**
	 * Lets callers check for the name column before calling createNameColumn on the membership
	 * table.
	 */
	public Boolean isNameColumnExistInMemberShipTable() {
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			boolean exist = masterDAO.isNameColumnExistInMemberShipTable(db);
			masterDAO.closeDataBase(db);
			return exist;
		}
	}

	public void createNameColumn() {

		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.createNameColumn(db);
			masterDAO.closeDataBase(db);
		}

	}

	/**
	 * The selection is stored in Singleton before the events load, so it changes even if the read
	 * fails. Failures are only logged to Crashlytics, never thrown. The local masterDAO shadows
	 * the static field, which stays unchanged.
	 */
	public void setSelectedGymAndRead(Gym gym) {
		synchronized (DatabaseHandler.lockObject) {
			try {
				Singleton.getInstance().selectedGym = gym;
				MasterDAO masterDAO = MasterDAO.getInstance(myContext);

				db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
				masterDAO.readEventsForGym(gym, db);
				masterDAO.closeDataBase(db);

			} catch (Exception e) {
				Crashlytics.log(Log.ERROR, " GymManager setSelectedGymAndRead", e.getMessage());
			}
		}
	}

	/**
	 * Creates the share-count table in the configuration database.
	 */
	public void createShareCountTable() {
		synchronized (DatabaseHandler.lockObject) {
			Log.d("createNotificationTable", "createNotificationTable");
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), GymConstants.CONFIGDB_NAME);
			masterDAO.creatShareCountTable(db);
			masterDAO.closeDataBase(db);

		}

	}

	/**
	 * Returns false without any read when the membership table is missing. Otherwise it reloads
	 * the gym's cards and compares numbers with List.contains, which is exact and case-sensitive:
	 * "ABC" does not match a stored "abc".
	 */
	public boolean isBarcodeAlreadyExist(String text, Gym gym) {
		boolean isAlreadyExist = false;
		if (isMemberShipTableExist()) {

			List<String> memebershipCardList = new ArrayList<String>();
			List<MembershipCard> membershipCards = new ArrayList<MembershipCard>();
			loadMembershipCardForGym(gym);
			membershipCards = gym.getMembershipCards();
			for (MembershipCard card : membershipCards) {
				memebershipCardList.add(card.getMembershipNumber());
			}
			if (memebershipCardList.contains(text))
				isAlreadyExist = true;
		}
		return isAlreadyExist;
	}

	/**
	 * The result id is read from its file before the lock is taken. Only the database read is
	 * synchronized.
	 */
	public List<HomeScreenImages> readHomeScreenImages() {
		String resultId = Utilities.getStringFromFile(myContext, "resultid");
		
		List<HomeScreenImages> homeScrImages = new ArrayList<HomeScreenImages>();
		synchronized (DatabaseHandler.lockObject) {
			masterDAO = MasterDAO.getInstance(myContext);
			db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext), Utilities.DATABASE_NAME);
			homeScrImages = masterDAO.readHomeScreenImages(db, resultId);
			masterDAO.closeDataBase(db);
		}
		return homeScrImages;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Activity getRunningActivity() {
		return runningActivity;
	}

	public void setRunningActivity(Activity runningActivity) {
		this.runningActivity = runningActivity;
	}

	public ArrayList<Contact> getContactList() {
		return contactList;
	}

	public void setContactList(ArrayList<Contact> contactList) {
		this.contactList = contactList;
	}

	/**
	 * A non-empty cache is returned directly. A null or empty cache triggers readAllGyms, which
	 * also refills it, so an empty gym table means a database read on every call.
	 */
	public List<Gym> getAllGyms() {
		if(allGyms != null && allGyms.size() > 0){
			return allGyms;
		} else {
			return GymManager.getInstance(myContext).readAllGyms();
		}
	}

	public void setAllGyms(List<Gym> allGyms) {
		this.allGyms = allGyms;
	}

	/**
	 * An empty string skips the database write, and malformed JSON is caught and printed. The
	 * finally block always reloads the gym configuration through StartUpManager, even when nothing
	 * was written. A null argument throws NullPointerException from equals; the finally block
	 * still runs before the exception propagates.
	 */
	public void insertDataToChainFeaturesTable(String chainFeaturesData) {
		synchronized (DatabaseHandler.lockObject) {
			try {
				if (!chainFeaturesData.equals("")) {
					JSONObject chainFeatureJSONObj = new JSONObject(chainFeaturesData);
					masterDAO = MasterDAO.getInstance(myContext);
					db = masterDAO.openDataBase(Utilities.getDataBasePath(myContext),
							Utilities.DATABASE_NAME);
					masterDAO.insertChainFeatureDetails(chainFeatureJSONObj, db);
					masterDAO.closeDataBase(db);
				}
			} catch (JSONException je) {
				je.printStackTrace();
			} finally {
				StartUpManager startUpManager = new StartUpManager(myContext);
				startUpManager.readGymConfigFromDataBase();
			}
		}
	}

}
