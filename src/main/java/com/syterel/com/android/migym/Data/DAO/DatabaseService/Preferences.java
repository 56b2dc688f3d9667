/*
 * Stores the app's settings in one private SharedPreferences file, through typed static getters
 * and setters grouped by feature. Every read goes through getPreferences and passes its own
 * default, which callers read as "not set yet". Every write opens an editor and commits
 * synchronously. Most writes touch one key, but a few methods commit related keys together. The My
 * Schedule filter is kept as JSON array strings under three keys and rebuilt into a map of string
 * arrays on reading. The two launch counters advance each time they are read.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.content.SharedPreferences;

import com.syterel.com.android.migym.Config.GymConstants;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's small settings, kept in one private SharedPreferences file. Every method is static and
 * takes the context it reads the file through.
 */
public class Preferences {

    private static final String PREFERENCES_NAME = "MiGymPreferences";

    // Gym choice
    private static final String FAVORITE_GYM_ID = "favoriteGymId";
    /**
     * The gym chosen last. MiGym reads it back at the next start as the last selected gym.
     */
    private static final String SELECTED_GYM_ID = "selectedGymId";
    private static final String FAVOURITE_GYMS = "favouriteGyms";
    private static final String CURRENT_CHAIN_ID = "currentChainId";
    private static final String MY_CHAIN_NAME = "myChainName";
    private static final String MY_CHAIN_TIME = "myChainTime";
    private static final String SEARCH_SCREEN = "searchScreen";
    private static final String FAVOURITE_SCREEN_SWIPE = "favouriteScreenSwipe";

    // Launch and rate dialog
    private static final String FIRST_TIME = "firstTime";
    /**
     * Stored as a long: getLaunchCount reads it with getLong, so any writer must use putLong or
     * the read fails with a ClassCastException.
     */
    private static final String LAUNCH_COUNT = "launchCount";
    private static final String UPGRADE_LAUNCH_COUNT = "upgradeLaunchCount";
    private static final String VERSION_CODE = "versionCode";
    private static final String DEFAULT_SCREEN = "defaultScreen";

    // My Schedule
    private static final String MY_SCHEDULE_LOCATION_IDS = "location_ids";
    /**
     * The My Schedule key strings also serve as the keys of the map that getMyScheduleObjects
     * returns.
     */
    private static final String MY_SCHEDULE_INSTRUCTORS = "instructors";
    private static final String MY_SCHEDULE_EVENTS = "events";
    private static final String MY_SCHEDULE_ONLY_FREE = "myScheduleOnlyFreeClasses";
    private static final String SELECTED_CATEGORY = "selectedCategory";
    private static final String MY_SCHEDULES_INFO_POPUP = "didViewMySchedulesInfoPopup";
    private static final String TOOLBAR_INFO_POPUP = "didViewToolBarInfoPopup";

    // Notifications and sharing
    private static final String NEW_NOTIFICATION = "newNotificationExists";
    private static final String SHARE_COUNT = "shareCount";
    private static final String STOP_ASK = "clickedStopAskBtn";

    // Accounts
    private static final String EZFACILITY_USER_NAME = "ezFacilityUserName";
    private static final String EZFACILITY_USER_PASSWORD = "ezFacilityUserPassword";
    private static final String MINDBODY_USER_ID = "mindbodyUserId";
    private static final String REDEEM_DATE = "redeemDate";
    private static final String REFERRAL_CODE = "referralCode";
    private static final String SIGNED_INTO_FITFRIENDS = "signedIntoFitFriends";
    private static final String FORCE_FITFRIENDS_MESSAGE_HISTORY = "forceFitFriendsMessageHistory";

    // Misc
    private static final String IS_BARCODE = "isBarcode";
    private static final String MEMBERSHIP_CARD_EXIST = "membershipCardExist";
    private static final String ACTION_BAR_HEIGHT = "actionBarHeight";
    private static final String HOME_IMAGE_TILE_LONG_PRESS = "homeImageTileLongPress";

    /**
     * Every accessor reopens the file by name; the same name always gives the same file, so all
     * methods see each other's writes.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static void putString(Context context, String key, String value) {
        // commit() writes to disk before returning; its boolean result is ignored, so a failed
        // write goes unnoticed here.
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    private static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).commit();
    }

    private static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    /*********************************************
     * Gym choice
     *********************************************/

    public static String getFavoriteGymIDFromPreference(Context context) {
        return getPreferences(context).getString(FAVORITE_GYM_ID, null);
    }

    public static void setFavoriteGymIDToPreference(Context context, String gymId) {
        putString(context, FAVORITE_GYM_ID, gymId);
    }

    /**
     * The gym stored by setSelectedGymIDInPreference, or null when none was chosen yet.
     */
    public static String getLastSelectedGymIDFromPreference(Context context) {
        return getPreferences(context).getString(SELECTED_GYM_ID, null);
    }

    /**
     * "0" when no gym was chosen yet.
     */
    public static String getSelectedGymIDFromPreference(Context context) {
        // Shares the SELECTED_GYM_ID key with getLastSelectedGymIDFromPreference and differs only
        // in the default, so callers choose between null and GymConstants.ZERO_STRING for "none".
        return getPreferences(context).getString(SELECTED_GYM_ID, GymConstants.ZERO_STRING);
    }

    public static void setSelectedGymIDInPreference(Context context, String gymId) {
        putString(context, SELECTED_GYM_ID, gymId);
    }

    /**
     * The favourite gyms as one string joined by "///"; "" when there is none.
     */
    public static String getFavouriteGym(Context context) {
        return getPreferences(context).getString(FAVOURITE_GYMS, "");
    }

    /**
     * The caller builds the joined string; this method stores it as given.
     */
    public static void saveFavouriteGym(Context context, String favouriteGyms) {
        putString(context, FAVOURITE_GYMS, favouriteGyms);
    }

    public static void clearFavouriteGym(Context context) {
        // After removal, getFavouriteGym falls back to its "" default.
        getPreferences(context).edit().remove(FAVOURITE_GYMS).commit();
    }

    public static String getCurrentChainIDFromPreference(Context context) {
        return getPreferences(context).getString(CURRENT_CHAIN_ID, "");
    }

    public static void saveCurrentChainIDToPreference(Context context, String chainId) {
        putString(context, CURRENT_CHAIN_ID, chainId);
    }

    /**
     * The chain whose database was downloaded last; "" when none.
     */
    public static String getMyChainName(Context context) {
        return getPreferences(context).getString(MY_CHAIN_NAME, "");
    }

    /**
     * When the chain of getMyChainName was downloaded, in milliseconds; 0 when never.
     */
    public static long getMyChainTime(Context context) {
        return getPreferences(context).getLong(MY_CHAIN_TIME, 0);
    }

    public static void saveMyChain(Context context, String chainName, String timeInMillis) {
        // Long.parseLong runs before commit, so a null or non-numeric time (for example "abc")
        // throws NumberFormatException and neither the name nor the time is saved. A value such as
        // "12345" is stored as 12345L together with the name in one commit.
        getPreferences(context).edit().putString(MY_CHAIN_NAME, chainName)
                .putLong(MY_CHAIN_TIME, Long.parseLong(timeInMillis)).commit();
    }

    public static boolean getSearchScreen(Context context) {
        return getPreferences(context).getBoolean(SEARCH_SCREEN, false);
    }

    public static void setSearchScreen(boolean searchScreen, Context context) {
        putBoolean(context, SEARCH_SCREEN, searchScreen);
    }

    /**
     * True until the swipe hint of the favourites screen has been dismissed.
     */
    public static boolean getFavouriteScreenSwipe(Context context) {
        return getPreferences(context).getBoolean(FAVOURITE_SCREEN_SWIPE, true);
    }

    public static void setFavouriteScreenSwipe(boolean showSwipe, Context context) {
        putBoolean(context, FAVOURITE_SCREEN_SWIPE, showSwipe);
    }

    /*********************************************
     * Launch and rate dialog
     *********************************************/

    public static boolean isFirstTime(Context context) {
        // Defaults to true, so a fresh install counts as the first time until
        // setFirstTime(context, false) is called.
        return getPreferences(context).getBoolean(FIRST_TIME, true);
    }

    public static void setFirstTime(Context context, boolean firstTime) {
        putBoolean(context, FIRST_TIME, firstTime);
    }

    /**
     * Counts this launch: adds one to the stored launch number and returns the new number. The
     * rate dialog shows when it reaches GymConstants.APP_LAUNCH_COUNT; "ask me later" stores
     * ASK_ME_LATER_COUNT so the count takes that many more launches to get there again.
     */
    public static long getLaunchCount(Context context) {
        // Reading is also counting: with 4 stored, this stores and returns 5. On the first launch
        // the missing key gives 0, so the result is 1.
        long launchCount = getPreferences(context).getLong(LAUNCH_COUNT, 0) + 1;
        putLong(context, LAUNCH_COUNT, launchCount);
        return launchCount;
    }

    public static void setLaunchNumber(Context context, int launchNumber) {
        // The int is widened to long so that getLaunchCount can read it back with getLong.
        putLong(context, LAUNCH_COUNT, launchNumber);
    }

    /**
     * Counts this launch after an upgrade, the same way as getLaunchCount.
     */
    public static long getUpdatedLaunch(Context context) {
        // Uses its own key, so this counter and the ordinary launch count advance independently.
        long launchCount = getPreferences(context).getLong(UPGRADE_LAUNCH_COUNT, 0) + 1;
        putLong(context, UPGRADE_LAUNCH_COUNT, launchCount);
        return launchCount;
    }

    public static void setUpgradeLaunchNumber(Context context, int launchNumber) {
        // Stored as a long for the same reason as setLaunchNumber.
        putLong(context, UPGRADE_LAUNCH_COUNT, launchNumber);
    }

    /**
     * The version code saved when the rate dialog last showed; 0 when it never did.
     */
    public static int getVersionCodeFromPreference(Context context) {
        return getPreferences(context).getInt(VERSION_CODE, 0);
    }

    public static void saveVersion(int versionCode, Context context) {
        putInt(context, VERSION_CODE, versionCode);
    }

    /**
     * The title of the screen chosen as the start screen; "" when none.
     */
    public static String getDefaultScreenFromPreference(Context context) {
        return getPreferences(context).getString(DEFAULT_SCREEN, "");
    }

    public static void saveDefaultScreenToPreference(Context context, String screenTitle) {
        putString(context, DEFAULT_SCREEN, screenTitle);
    }

    /*********************************************
     * My Schedule
     *********************************************/

    /**
     * The My Schedule filter: "location_ids" always, "instructors" and "events" when chosen. Null
     * when no filter is stored.
     */
    public static Map<String, String[]> getMyScheduleObjects(Context context) {
        // The location key alone decides whether a filter exists; instructors and events are
        // optional extras.
        SharedPreferences preferences = getPreferences(context);
        String locationIds = preferences.getString(MY_SCHEDULE_LOCATION_IDS, null);
        if (locationIds == null) {
            return null;
        }
        // The only-free flag is not put in this map; it is read separately through
        // isOnlyShownFreeClasses.
        Map<String, String[]> myScheduleObjects = new HashMap<String, String[]>();
        try {
            myScheduleObjects.put(MY_SCHEDULE_LOCATION_IDS, toArray(locationIds));
            String instructors = preferences.getString(MY_SCHEDULE_INSTRUCTORS, null);
            if (instructors != null) {
                myScheduleObjects.put(MY_SCHEDULE_INSTRUCTORS, toArray(instructors));
            }
            String events = preferences.getString(MY_SCHEDULE_EVENTS, null);
            if (events != null) {
                myScheduleObjects.put(MY_SCHEDULE_EVENTS, toArray(events));
            }
        } catch (JSONException e) {
            // One unparsable entry discards the whole filter, even if the locations parsed, so
            // callers get null just as if nothing were stored.
            return null;
        }
        return myScheduleObjects;
    }

    /**
     * Stores the My Schedule filter. Null or empty locations clear the whole filter; null or empty
     * instructor and class lists are left out of it.
     */
    public static void setMyScheduleObjects(Context context, List<String> locationIds,
                                            List<String> instructors, List<String> classes, boolean onlyFreeClasses) {
        // All removals and puts share one editor and one commit, so the old filter is replaced as
        // a whole.
        SharedPreferences.Editor editor = getPreferences(context).edit();
        // Every key is cleared first, so instructors or events from an earlier filter do not
        // survive when the new call leaves them out.
        editor.remove(MY_SCHEDULE_LOCATION_IDS);
        editor.remove(MY_SCHEDULE_INSTRUCTORS);
        editor.remove(MY_SCHEDULE_EVENTS);
        editor.remove(MY_SCHEDULE_ONLY_FREE);
        if (locationIds != null && !locationIds.isEmpty()) {
            // For example, locations ["12"], no instructors and classes ["Yoga"] store
            // location_ids as ["12"] and events as ["Yoga"], and leave no instructors key.
            editor.putString(MY_SCHEDULE_LOCATION_IDS, new JSONArray(locationIds).toString());
            if (instructors != null && !instructors.isEmpty()) {
                editor.putString(MY_SCHEDULE_INSTRUCTORS, new JSONArray(instructors).toString());
            }
            if (classes != null && !classes.isEmpty()) {
                editor.putString(MY_SCHEDULE_EVENTS, new JSONArray(classes).toString());
            }
            // Written only when locations exist; otherwise the flag stays removed and
            // isOnlyShownFreeClasses returns false.
            editor.putBoolean(MY_SCHEDULE_ONLY_FREE, onlyFreeClasses);
        }
        editor.commit();
    }

    private static String[] toArray(String jsonArray) throws JSONException {
        // Throws JSONException when the stored text is not a JSON array; getMyScheduleObjects
        // turns that into a null filter.
        JSONArray array = new JSONArray(jsonArray);
        String[] values = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            values[i] = array.getString(i);
        }
        return values;
    }

    public static boolean doesMyScheduleSettingsExist(Context context) {
        // Checks only that the location key is present; getMyScheduleObjects can still return null
        // here if that value fails to parse.
        return getPreferences(context).contains(MY_SCHEDULE_LOCATION_IDS);
    }

    public static boolean isOnlyShownFreeClasses(Context context) {
        return getPreferences(context).getBoolean(MY_SCHEDULE_ONLY_FREE, false);
    }

    public static void setselectedCategoryInPreference(Context context, GymConstants.ScheduleCategory category) {
        // Stores the enum constant's name; a null category throws NullPointerException before
        // anything is written.
        putString(context, SELECTED_CATEGORY, category.name());
    }

    public static boolean didViewMySchedulesInfoPopup(Context context) {
        return getPreferences(context).getBoolean(MY_SCHEDULES_INFO_POPUP, false);
    }

    public static void setDidViewMySchedulesInfoPopup(Context context) {
        // Only ever sets true; nothing in this class resets it, so the popup counts as seen for
        // good once this is called.
        putBoolean(context, MY_SCHEDULES_INFO_POPUP, true);
    }

    public static boolean didViewToolBarInfoPopup(Context context) {
        return getPreferences(context).getBoolean(TOOLBAR_INFO_POPUP, false);
    }

    public static void setDidViewToolBarInfoPopup(Context context) {
        // One-way flag, like setDidViewMySchedulesInfoPopup.
        putBoolean(context, TOOLBAR_INFO_POPUP, true);
    }

    /*********************************************
     * Notifications and sharing
     *********************************************/

    public static boolean doesNewNotificationExist(Context context) {
        return getPreferences(context).getBoolean(NEW_NOTIFICATION, false);
    }

    public static void setNewNotificationExists(Context context, boolean exists) {
        putBoolean(context, NEW_NOTIFICATION, exists);
    }

    public static int getShareCount(Context context) {
        // Returns only the stored total; the caller adds to it and writes the new value back with
        // saveShareCount.
        return getPreferences(context).getInt(SHARE_COUNT, 0);
    }

    public static void saveShareCount(int shareCount, Context context) {
        putInt(context, SHARE_COUNT, shareCount);
    }

    public static boolean isClickedStopAskBtn(Context context) {
        return getPreferences(context).getBoolean(STOP_ASK, false);
    }

    public static void saveTheClickStopAskBtn(Context context) {
        // Only sets the flag to true, so the choice to stop being asked cannot be undone through
        // this class.
        putBoolean(context, STOP_ASK, true);
    }

    /*********************************************
     * Accounts
     *********************************************/

    /**
     * "" when nobody is logged in.
     */
    public static String getEZFacilityUserName(Context context) {
        return getPreferences(context).getString(EZFACILITY_USER_NAME, "");
    }

    /**
     * "" when nobody is logged in.
     */
    public static String getEZFacilityUserPassword(Context context) {
        return getPreferences(context).getString(EZFACILITY_USER_PASSWORD, "");
    }

    public static void savEZFacilityUserToPreference(Context context, String userName, String password) {
        // Name and password go into one editor and one commit, so both are written together.
        getPreferences(context).edit().putString(EZFACILITY_USER_NAME, userName)
                .putString(EZFACILITY_USER_PASSWORD, password).commit();
    }

    public static void savMindbodyUserIdToPreference(Context context, String userId) {
        // No getter for this key is defined here.
        putString(context, MINDBODY_USER_ID, userId);
    }

    /**
     * The date the referral reward was redeemed (MM/dd/yyyy); "" when never.
     */
    public static String getRedeemDate(Context context) {
        return getPreferences(context).getString(REDEEM_DATE, "");
    }

    public static void setRedeemDate(Context context, String redeemDate) {
        putString(context, REDEEM_DATE, redeemDate);
    }

    public static String getRefferalCode(Context context) {
        return getPreferences(context).getString(REFERRAL_CODE, "");
    }

    public static void setRefferalCode(Context context, String referralCode) {
        putString(context, REFERRAL_CODE, referralCode);
    }

    public static boolean isSignedIntoFitFriends(Context context) {
        return getPreferences(context).getBoolean(SIGNED_INTO_FITFRIENDS, false);
    }

    public static void setForceFitFriendsMessageHistory(Context context, boolean force) {
        // No getter for this key is defined here.
        putBoolean(context, FORCE_FITFRIENDS_MESSAGE_HISTORY, force);
    }

    /*********************************************
     * Misc
     *********************************************/

    public static boolean isBarcode(Context context) {
        return getPreferences(context).getBoolean(IS_BARCODE, false);
    }

    public static void setIsBarcode(boolean isBarcode, Context context) {
        putBoolean(context, IS_BARCODE, isBarcode);
    }

    public static boolean isMembershipCardExist(Context context) {
        return getPreferences(context).getBoolean(MEMBERSHIP_CARD_EXIST, false);
    }

    public static void setIsMembershipCardExist(boolean exists, Context context) {
        putBoolean(context, MEMBERSHIP_CARD_EXIST, exists);
    }

    /**
     * 0 until a height was saved.
     */
    public static int getActionBarHeight(Context context) {
        // Callers have to treat 0 as "not measured yet" rather than as a real height.
        return getPreferences(context).getInt(ACTION_BAR_HEIGHT, 0);
    }

    public static void setActionBarHeight(Context context, int height) {
        putInt(context, ACTION_BAR_HEIGHT, height);
    }

    public static boolean isHomeImageTileLongPress(Context context) {
        return getPreferences(context).getBoolean(HOME_IMAGE_TILE_LONG_PRESS, false);
    }

    public static void setHomeImageTileLongPress(Context context) {
        // Only sets true; after the first long press this stays true.
        putBoolean(context, HOME_IMAGE_TILE_LONG_PRESS, true);
    }
}
