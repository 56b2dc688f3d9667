/*
 * Holds values shared across the app: keys for the gym configuration's feature flags and tile
 * settings, URL templates and path pieces for web services, booking result codes, timing values,
 * and mutable globals that screens write and read to share state. The fields copied from Constants
 * get their values once, when this class is first loaded, so a later reassignment in Constants
 * does not show up here. The one method, setDatabaseName, reads the cloud database directory from
 * the GymConfig singleton, derives the SQLite file name from it, stores that name in Utilities
 * fields and saves it through Utilities.saveStringsToFile. Nearly every field is non-final, so any
 * code can reassign it and all readers then see the new value.
 */
package com.syterel.com.android.migym.Config;

import android.content.Context;

import com.actionbarsherlock.app.SherlockFragment;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.migym.constants.Constants;

import java.util.HashMap;

/**
 * This is a class for the constants to be used in whole application
 */
public class GymConstants {

    public static final String FINISH="FINISH";
    public static final String INTENT_TYPE="text/plain";
    /**
     * Starts as null and stays null until runtime code assigns it, so readers must check for null
     * first.
     */
    public static String BAR_CODE_CHAIN_NAME=null;
    /**
     * Mutable flag with a default of false; it is true only after some code sets it.
     */
    public static boolean CHAIN_WITH_SINGLE_GYM = false;

    public static String ACTIVITY_NAME;
    /**
     * A final int with a constant value, so the compiler copies 200 into each class that uses it;
     * after changing it, recompile those classes too.
     */
    public static final int MAX_ALLOWED_COUNT_FOR_SYNC_LOADING=200;

    public static String logoFileUrl = "logo_file_url";

    public static String BOOKED="BOOKED";

    public static String EZFACILITY_WEBSITE = "https://qa.ord.ezfacility.com/tmscp_lecafe/default.aspx";
    /**
     * These three gym identifiers start as null and are filled in at runtime, so any read made
     * before that returns null.
     */
    public static String GYM_RESULT_ID=null;
    public static String GYM_NAME=null;
    public static String GYM_ID=null;
    public static String AggregateApp = "AggregateApp";

    /********************************************
     * URL S3 QA & PRODUCTION
     ********************************************/

    public static String SELECT_APP = "";

    /**
     * These copy the Constants values when the class loads; later changes must be made to these
     * fields directly.
     */
    public static String S3_URL_PRODUCTION = Constants.S3_URL_PRODUCTION;
    public static String S3_URL_QA = Constants.S3_URL_QA;
    public static String BASE_URL_QA = Constants.BASE_URL_QA;
    public static String BASE_URL_PRODUCTION = Constants.BASE_URL_PRODUCTION;
    public static String URL = Constants.URL;
    public static String cloudURL = Constants.cloudURL;
    /**
     * Private cache of the GymConfig singleton. Each setDatabaseName call overwrites it, and no
     * other code in this class reads it.
     */
    private static GymConfig gymConfig;

    public static String EZFacility = Constants.EZFacility;

    public static boolean isQA = Constants.isQA;

    /**
     * Download-state flags that all start false; different parts of the database download share
     * them through these static fields.
     */
    public static boolean SQLITE_DOWNLOAD_FAVOURITE = false;
    public static boolean SQLITE_DOWNLOAD_READY = false;
    public static boolean SQLITE_DOWNLOAD = false;

    /****************************************************
     * Numbers
     *****************************************************/

    public static int ZERO=0;
    public static int ASK_ME_LATER_COUNT = -15;
    public static String ZERO_STRING = "0";
    public static int ONE=1;
    public static int TWO=2;
    public static int THREE=3;
    public static int FOUR=4;
    public static int FIVE=5;
    public static int SEARCHED_LOCATION_COUNT=24;
    public static int GYM_LIST_SIZE=25;
    public static int APP_LAUNCH_COUNT = 5;
    public static int UPDATE_APP_LAUNCH_COUNT = 2;

    public static boolean isNeedToRefreshSearch = true;


    /******************************************
     * Trys Us Constants
     *****************************************/

    public static int TRYUS_REQUEST_FREETRIAL=1;
    /**
     * These step codes run from 1 to 5 and differ from one another, so they can be compared to
     * tell the steps apart.
     */
    public static int TRYUS_REGISTRATION=2;
    public static int TRYUS_REG_TERMS_AND_CONDITIONS=3;
    public static int TRYUS_GOT_TRIALPASS=4;
    public static int TRYUS_GOT_TERMS_AND_CONDITIONS=5;

    /******************************************
     * Download Request
     *****************************************/

    public static int DOWNLOAD_REQUEST=102;
    /**
     * Starts at 0 and is shared, mutable state for the database download result.
     */
    public static int DOWNLOAD_DATABASE_RESPONSE_CODE = 0;

    /*********************************************
     * These are Rewards URL Constants
     *********************************************/
    /** API url and some nomenclature used in reward's api*/
    public static String api = "http://rewards-host.example/RewardsWebService/gymmembers";
    /**
     * The pieces below either start with a slash, so they can follow a base URL, or end with a
     * question mark, so query parameters can follow them; api + getRewards gives
     * ".../gymmembers/getRewards".
     */
    public static String rewardApi = "http://rewards-host.example/RewardsWebService/rewards";
    public static String barcodeApi = "http://services.example/MiGymServices/";
    public static String devices = "/devices/";
    public static String getRewards = "/getRewards";
    public static String earnPoints = "/earnPoints?";
    public static String registerUser = "/registerUser";
    public static String giveReward = "/giveReward";
    public static String validateReward = "/validateReward?";
    public static String redeemReward = "/redeemReward?";
    public static String key = "";
    public static String GET_REWARD = "GET_REWARD";
    public static String EARN_POINTS = "EARN_POINTS";
    public static String REGISTER_USER = "REGISTER_USER";
    public static String REDEEM_REWARD = "REDEEM_REWARD";
    public static String GIVE_REWARD = "GIVE_REWARD";
    public static String VALIDATE_REWARD = "VALIDATE_REWARD";
    public static String POSTED = "POSTED";
    public static String ACTIVITY="";
    public static String SOCIAL="SOCIAL";
    public static String REWARD_ACTIVITY="REWARD_ACTIVITY";
    public static String FIRST_TIME="FIRST_TIME";
    public static final String URL_PERKVILLE = "https://www.perkville.com/login/";



    /**
     * Used as a factor, it scales by one thousandth; for example, 2500 * 0.001 = 2.5.
     */
    public static final  double kms=0.001;

    /*********************************************
     * Barcode formats
     *********************************************/
    public static final String CODE_128 = "Code128";
    public static final String CODE_39 = "Code39";
    public static final String CODE_93 = "Code93";
    public static final String CODABAR = "CODABAR";
    /*********************************************
     * The following Constants are used for fetching lat and longitude
     * from google by passing address string
     *********************************************/
    public static String GEOCODE_API = "http://maps.googleapis.com/maps/api/geocode/json?address=";
    /**
     * A charset name in the form java.net.URLEncoder.encode accepts, for encoding the address text
     * placed between GEOCODE_API and SENSOR_GEOCODE.
     */
    public static String UTF_ENCODE = "utf-8";
    public static String SENSOR_GEOCODE = "&sensor=true";

    /*********************************************
     * This is used to set database name
     ********************************************/

    public static String CONFIGDB_NAME = "MiGymUserConfig.sqlite"; // To keep database name in config db
    /**
     * 1000 ms * 60 * 2 = 120000 ms.
     */
    public static int TWO_MINUTES = 1000 * 60 * 2;
    /**
     * Multiplying kilometres by this gives miles; for example, 10 km * .621 = 6.21 miles.
     */
    public static double MILES_PER_KILOMETER = .621;
    public static String GYM_FILENAME = "selectedGym";
    /**
     * Android replaces a shown notification that has the same id, so this id (100) and
     * FITFRIEND_NOTIFICATION_ID (101) must stay different for both notifications to appear
     * together.
     */
    public static int ADMIN_NOTIFICATION_ID = 100;
    public static String FITFRIEND = "FITFRIEND";
    public static int FITFRIEND_NOTIFICATION_ID = 101;
    public static String ADMIN_NOTIFICATION_DB = "AdminNotification.sqlite";
    public static String ADMIN_CHANNEL = "adminNotificationChannel";
    public static String zipFileName = "/migym.sqlite.zip";
    public static String chainName = "";
    public static String gymId = "";
    public static String pageId = "";
    public static AdminNotification adminNotification = null;
    /**
     * Configuration keys: settings are looked up by these string values, not by the field names,
     * so changing a string changes which setting is read.
     */
    public static String FITFRIENDS_ENABLED = "fitfriends_enabled";
    public static String INSTRUCTOR_ENABLED = "search_by_instructor_enabled";
    public static String PROMOTION_ENABLED = "promotion_enabled";
    public static String BARCODE_ENABLED = "barcode_enabled";
    public static String YOUTUBE_ENABLED = "youtube_enabled";
    public static String BOOKIT_ENABLED = "bookit_enabled";
    public static String GAMIFICATION_ENABLED = "gamification_enabled";
    public static String NETPULSE_ONE_ENABLED = "netpulse_one_enabled";
    public static String FEEDBACK_ENABLED = "feedback_enabled";
    public static String TRIAL_PASS_ENABLED = "trial_pass_enabled";
    public static String PUBNUB_PUB_KEY = "pubnub_pub_key";
    public static String PUBNUB_SUB_KEY = "pubnub_sub_key";
    public static String NETPULSE_BRAND_NAME = "netpulse_brand_name";
    public static String DEFAULT_SCREEN = "default_screen";
    public static String CHAIN_NAME = "chain_name";
    public static String ADMIN_NOTIFICATION_ENABLED = "admin_notification_enabled";
    public static String SMS_EMAIL_ENABLED = "sms_email_checkin_enabled";
    public static String BARCODE_TYPE = "barcode_type";
    public static String PUBNUB_ORIGIN = "pubsub.pubnub.com";
    /**
     * Holds the same key string as an earlier flag constant, so both fields read the same setting.
     */
    public static String FITNESS_TRACK = "netpulse_one_enabled";
    public static String MY_YOGAWORKS = "my_yogaworks";
    public static String FEEDBACK_FLOW = "feedback_flow_enabled";
    public static String MEMBER_PERKS = "member_perks";
    public static String WEBLINK_LABEL = "weblink_label";
    public static String WEBLINK_TARGET_URL = "weblink_target_url";
    public static String WEBLINK_IMAGE_URL = "weblink_image_url";
    public static String WEBLINK_MENU_IMAGE_URL = "weblink_menu_image_url";
    public static String PROMOTION_NAME = "promotion_name";
    public static String RECIPROCAL_PASS_ENABLED_KEY = "reciprocal_pass_enabled";
    /**
     * The key string differs from the field name; the string value is what gets looked up.
     */
    public static String TRAVEL_PASS_ENABLED_KEY = "day_pass_enabled";
    public static String OUT_MARKET_CONFIG = "tile_out_market_config";
    public static String IN_MARKET_CONFIG = "tile_in_market_config";
    public static String OUT_MARKET_ENABLED = "tile_out_market_enabled";
    public static String SCHEDULES_ENABLED = "scheduling_enabled";
    public static String MY_SCHEDULE_ENABLED = "my_schedules_enabled";
    public static boolean isSettingsLogin = false;
    public static String NEWS_INFO_ENABLED = "news_info_enabled";

    public static String HOME_TILE_ENABLED = "home_tile_enabled";
    public static String IS_SUBCATEGORIES_ENABLED = "schedule_subcategories_enabled";
    public static String CHECKIN_INSTRUCTIONS = "checkin_instructions";
    public static String BRAND_COLOR = "brand_color";
    public static String BRAND_TEXT_COLOR_IS_WHITE = "brand_text_color_is_white";
    public static String THEME_TEXT_COLOR = "theme_text_color";
    public static String THEME_PRIMARY_COLOR = "theme_primary_color";
    public static String THEME_SECONDARY_COLOR = "theme_secondary_color";
    public static String THEME_TERTIARY_COLOR = "theme_tertiary_color";
    public static String LOGIN_FLOW_ENABLED = "login_flow_enabled_on_download";
    public static String VALIDATE_BARCODE_ENABLED = "validate_barcode_enabled";
    public static String CHILD_CARE_AVAILABLE = "childcare_available";
    public static String COMPLIMENTARY_CLASS = "complimentary_class_enabled";
    public static String MYSCHEDULE_FREE_CLASS_FILTER_ENABLED = "myschedule_free_class_filter_enabled";

    public static String TOOLBAR_SCHEDULE_HOME_ENABLED = "toolbar_schedule_home_enabled";

    public static String TOOLBAR_CHANGE_LOCATION_ENABLED = "toolbar_change_location_enabled";
    public static String TOOLBAR_FILTER_ENABLED = "toolbar_filter_enabled";
    public static String TOOLBAR_DAY_SELECT_ENABLED = "toolbar_jump_to_date_enabled";
    public static String TOOLBAR_FREE_EVENTS_ENABLED = "toolbar_free_classes_enabled";
    public static String SETTING_SCHEDULE_HOME_ENABLED = "setting_schedule_home_enabled";

    public static String LOGIN_TYPE = "login_type";

    public static String BOOKING_TYPE = "booking_type";

    /**
     * A String.format template whose %1$s is filled in; with "42" it becomes
     * ".../MiGymServices/42/log/addToCalendar".
     */
    public static String CALENDAR_ADD = "http://services.example/MiGymServices/%1$s/log/addToCalendar";
    /**
     * Each pair is a tick interval and a total length, both in milliseconds; 2000 ms with a 400 ms
     * interval gives about five ticks.
     */
    public static long INTERVAL_NOTIFICATION = 400;
    public static long MILLIS_IN_FUTURE_NOTIFICATION = 2000;

    public static long INTERVAL_RATE_DIALOG = 600;
    public static long MILLIS_IN_FUTURE_RATE_DIALOG = 2000;

    public static long INTERVAL_SPLASH = 400;
    public static long MILLIS_IN_FUTURE_SPLASH = 1000;

    /**
     * A date in yyyy-MM-dd form.
     */
    public static String dateDefault = "2007-10-10";
    public static String memberPerksUrl = "http://www.athletic-club.example/services/member-perks?MOBILE=true";
    public static String viewPagerCurrentItem = "currentItem";
    public static String tab = "tab";
    /**
     * The suffix setDatabaseName adds to the cloud directory; the directory "abc" gives
     * "abc_migym.sqlite".
     */
    public static String SQLITE = "_migym.sqlite";

    public static String GYM_CONFIG = "gymConfig";
    public static String CONFIG_PLIST = "Config.plist";
    /**
     * Fully qualified class names kept as text. The compiler does not check them, so renaming or
     * moving one of these classes without updating its string breaks any lookup by name.
     */
    public static String MEMBER_CARD_CLASS_NAME = "com.syterel.com.android.migym.View.Views.BarcodeCreateActivity";
    public static String SCHEDULE_CLASS_NAME = "com.syterel.com.android.migym.View.Views.SchedulesActivity";
    public static String HOME_CLASS_NAME = "com.syterel.com.android.migym.View.Views.HomeActivity";
    public static String FITFRIENDS_CLASS_NAME = "com.syterel.com.android.migym.View.Views.FitFriendsActivity";
    public static String ADMIN_NOTIFIOCATION_CLASS_NAME = "com.syterel.com.android.migym.View.Views.Notifications";
    public static boolean SCHEDULE_LOADED = false;


    public static String WORLD_HEALTH = "World_Health";
    public static String ADMIN = "admin";
    public static String TRUE = "true";
    public static String FALSE = "false";
    public static String NO_PUSH = "noPush";
    /**
     * The two halves go around a user name: URL_ONE + name + URL_TWO.
     */
    public static String YOUTUBE_URL_ONE = "http://gdata.youtube.com/feeds/api/users/";
    public static String YOUTUBE_URL_TWO = "/uploads?v=2&alt=jsonc&max-results=50";
    public static String CC_ADDRESS = "feedback@company.example";

    /**
     * 60 * 60000 ms = 3600000 ms, one hour.
     */
    public static int HOURS = 60 * 60000;

    public static int PROMOTION_PAGER_MARGIN = 10;

    public static int CONTACT_ADREES_PADDING = 5;

    public static String MAPURL = "file:///android_asset/map/map.html";
    public static String LOCATIONS_MAP_URL = "file:///android_asset/map/locationsmap.html";

    public static String DAC = "Denver_Athletic_Club";
    public static String CAC = "Chicago_Athletic_Clubs";
    public static String IN_SHAPE = "In_Shape";
    public static int EMAIL_REQ_CODE = 10;
    public static String EMPTY_STRING = "";

    /**
     * A boxed Boolean: it works with if-tests only while it is non-null, and assigning null would
     * make unboxing throw a NullPointerException.
     */
    public static Boolean IS_FITFRIENDS_BACKGROUND_SERVICE_RUNNING = false;
    public static String IN_MARKET_KEY = "inmarket";

    public static String RAC_APP = "Renaissance_Athletic_Club";


    /*****************************************************
     * Mindbody Constants
     *****************************************************/

    public static String MEM_WITH_ID = "withID";
    public static String MEM_WITHOUT_ID = "withOutID";
    /**
     * The %1$s placeholder is filled in with String.format before the request is sent.
     */
    public static String MEMSHIP_LOGIN_API = "http://login-host.example/MiGymServices/%1$s/login";
    public static String TRP = "TRP";

    public static String SUCCESS = "SUCCESS";
    /**
     * This value ends with a space, so equals() against "SERVER_ERROR" (MINDBODY_SERVER_ERROR)
     * returns false.
     */
    public static String SERVER_ERROR = "SERVER_ERROR ";
    public static String SESSION_ERROR = "Session is not able to be booked.";
    public static String PAYMENT_REQUIRED = "PAYMENT_REQUIRED";
    public static String PACKAGE_REQUIRED = "PACKAGE_REQUIRED";
    public static String INVALID_LOGIN = "INVALID_LOGIN";
    public static String USER_NOT_FOUND = "USER_NOT_FOUND";
    public static String MULTIPLE_USERS_FOUND = "MULTIPLE_USERS_FOUND";
    public static String MINDBODY_NOT_FOUND = "NOT_FOUND";
    public static String MINDBODY_INTERNAL_SERVER_ERROR = "INTERNAL_SERVER_ERROR";
    public static String MINDBODY_CLASS_FULL = "CLASS_FULL";
    public static String MINDBODY_WAITLIST_FULL = "WAITLIST_FULL";
    public static String MINDBODY_ALREADY_BOOKED = "ALREADY_BOOKED";
    public static String MINDBODY_OUTSIDE_SCHEDULE_WINDOW = "OUTSIDE_SCHEDULE_WINDOW";
    public static String MINDBODY_SERVER_ERROR = "SERVER_ERROR";
    public static String MINDBODY_ALREADY_ON_WAITLIST = "ALREADY_ON_WAITLIST";
    public static String MINDBODY_PREREQUISITE_NOT_MET = "PREREQUISITE_NOT_MET";

    public static String CONNECTION_TIMOUT = "CONNECTION_TIMOUT";
    public static String MISSING_INFORMATION = "MISSING_INFORMATION";
    public static String MIND_BODY = "Mindbody";
    /**
     * Both fields take the same Constants value when the class loads, and each can be reassigned
     * separately afterwards.
     */
    public static String RESET_PASSWORD_SITE_URL = Constants.forgetPasswordUrl;
    public static String FORGET_PASSWORD_URL = Constants.forgetPasswordUrl;
    public static String FORGET_USERNAME_URL = "https://secure.ezfacility.com/TMSSelfService/NoAuth/UsernameAssistance.aspx";

    public static String LOGIN_TYPE_STRING = "TheRetentionPeople";
    public static String CITY_OF_EDMONTON = "City_Of_Edmonton";

    public static String MIND_BODY_API_PRODUCTION = Constants.MIND_BODY_API_PRODUCTION;
    public static String MIND_BODY_API_TEST = Constants.MIND_BODY_API_TEST;
    public static String MIND_BODY_API = Constants.MIND_BODY_API;

    /**
     * A shared, mutable map from a String key to a reservation list. Its entries stay for the life
     * of the process unless some code removes them.
     */
    public static HashMap<String, MindbodyReservationList> listOfBookedClasses = new HashMap<String, MindbodyReservationList>();

    /**
     * Format templates: String.format(MIND_BODY_RESULT_LIST_API, "base", "7") gives
     * "base/7/list/", and the others fill in their placeholders the same way.
     */
    public static String MIND_BODY_LOGIN_API = "%1$s/login";
    public static String MIND_BODYBOKKING_DETAILS_API = "%1$s/event/";
    public static String MIND_BODY_RESULT_LIST_API = "%1$s/%2$s/list/";
    public static String MIND_BODY_RESULT_LISTWITHOUTFILTER_API = "%1$s/%2$s/listWithoutFilter/";
    public static String MIND_BODY_FORGET_PWD_API = "%1$s/%2$s/reset/";
    public static String UPDATE_APP_CONFIG_API = "%1$s/features";


    /**
     * Tile padding value shared by tile layouts; it defaults to 0, meaning no padding.
     */
    public static int tilePadding = 0;

    /**
     * To know set tile padding is needed or not
     */
    public static boolean isTilePadding = false;

    public static String YMCA_APP = "YMCA_Chicago";

    public static String MY_YOGAWORKS_URL = "https://studio.example/";

    public static String YOGAWORKS_APP = "Yoga_Works";

    public static String CORE_POWER_YOGA = "Core_Power_Yoga";

    public static String LIVE_WELL = "LiveWell";

    /**
     * API level 16, the value of Build.VERSION_CODES.JELLY_BEAN, for comparison with
     * Build.VERSION.SDK_INT.
     */
    public static int SDK_VERSION_JELLYBEAN = 16;

    public static String SCHEDULE_SCREEN = "schedules";

    public static String JAZZERCISE_APP = "Jazzercise";

    public static String HEALTH_QUEST = "HealthQuest";

    public static String LIBERTY_FIREARMS = "Liberty_Firearms_Institute";

    public static String CENTENNIAL_GUN_CLUBS = "Centennial_Gun_Club";

    public static String SCHEDULES_ACTIVITY = "com.syterel.com.android.migym.View.Views.SchedulesActivity";

    /**
     * Keys for tile settings; each must match the key text used where the tile data is stored or
     * parsed.
     */
    public static String KEY_TILE_TYPE_VALUE = "tileType";

    public static String KEY_BLOCK_WIDTH = "tileWidth";

    public static String KEY_BLOCK_HEIGHT = "tileHeight";

    public static String KEY_TILE_ORDER = "TILE_ORDER";

    public static String KEY_TILE_TYPE = "TILE_TYPE";

    public static String KEY_TILE_BACKGROUND_COLOR = "TILE_BACKGROUND_COLOR";

    public static String KEY_TILE_BORDER_COLOR = "TILE_BORDER_COLOR";

    public static String KEY_TILE_BACKGROUND_ALPHA = "TILE_BACKGROUND_ALPHA";

    public static String KEY_TILE_TITLE_TXT = "TILE_TITLE_TXT";

    public static String KEY_TILE_TITLE_FONT = "TILE_TITLE_FONT";

    public static String KEY_TILE_TITLE_FONT_SIZE = "TILE_TITLE_FONT_SIZE";

    public static String KEY_TILE_TITLE_FONT_COLOR = "TILE_TITLE_FONT_COLOR";

    public static String KEY_TILE_FOOTER_TXT = "TILE_FOOTER_TXT";

    public static String KEY_TILE_FOOTER_FONT = "TILE_FOOTER_FONT";

    public static String KEY_TILE_FOOTER_FONT_SIZE = "TILE_FOOTER_FONT_SIZE";

    public static String KEY_TILE_FOOTER_FONT_COLOR = "TILE_FOOTER_FONT_COLOR";

    public static String KEY_TILE_IMAGE_URL = "TILE_IMAGE_URL";

    public static String KEY_TILE_PADDING = "TILE_PADDING";


    public static String IMAGE_URL = "IMAGE_URL";

    /**
     * Static fragment references that code sets so other code can reach the current or login
     * fragment; both are null until assigned.
     */
    public static SherlockFragment currentFragment = null;

    public static String currentFragmentName = "";

    public static SherlockFragment loginFragment = null;



    /**
     * The ways a schedule can be grouped or filtered; UNSPECIFIED covers the case where none is
     * chosen.
     */
    public static enum ScheduleCategory {
        BY_DATE,
        BY_INSTRUCTOR,
        BY_ACTIVITY,
        MY_SCHEDULE,
        SUBCATEGORY,
        UNSPECIFIED
    }

    /**
     * Derives the SQLite file name from the configured cloud directory, stores it in both
     * Utilities name fields, and saves the names to a file. When the context or the directory is
     * null, nothing changes and any earlier names stay in place.
     */
    public static void setDatabaseName(Context context) {

        // Reads the singleton again on each call, so a directory changed since the last call is
        // picked up.
        gymConfig = GymConfig.getInstance();
        String cloudDbDirectory = gymConfig.getCloud_db_directory();

        // Both values are needed: the context for saving to a file and the directory for building
        // the name.
        if (context != null && cloudDbDirectory != null) {
            // The downloaded database and the open database get the same name; the directory
            // "gymA" gives "gymA_migym.sqlite".
            Utilities.DOWNLOADEDDB_NAME = cloudDbDirectory + GymConstants.SQLITE;
            Utilities.DATABASE_NAME = cloudDbDirectory + GymConstants.SQLITE;

            // Saves the config database name with the label "sqlite" and the derived database name
            // with "sqlite_db", so the names can be read back later.
            Utilities.saveStringsToFile(GymConstants.CONFIGDB_NAME, "sqlite", context);
            Utilities.saveStringsToFile(cloudDbDirectory + GymConstants.SQLITE, "sqlite_db", context);
        }
    }


}
