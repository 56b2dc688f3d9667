/*
 * Builds the app's startup configuration into the shared GymConfig singleton.
 * readreadGymConfigrationsFromPlist loads plist settings (skipped for the aggregate app), derives
 * the cloud database URL and name, then hands off to copylocalDB, which prepares the local
 * databases and calls readGymConfigFromDataBase. That method takes a key-to-string feature map
 * from GymManager. For each known key it writes either the parsed value or a fixed default into
 * GymConfig. Colors stored as decimal integers are masked to 24 bits and reparsed as hex, and
 * flags that depend on earlier values are worked out last.
 */
package com.syterel.com.android.migym.Utility;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.DownloadandUnzipManager;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.HashMap;

public class StartUpManager {

    /**
     * Static, so each constructor call replaces the DAO seen by every StartUpManager instance.
     */
    private static MasterDAO masterDAO;
    /**
     * Holds the GymConfig singleton, so every setter called below changes configuration shared
     * with the rest of the app, not a private copy.
     */
    private GymConfig miGymConfig;
    private DownloadandUnzipManager downloadandUnzipManager;
    private Context context;
    /**
     * Null until readGymConfigFromDataBase runs. setOutOfMarketEnabled and setNotificationsToFile
     * read it, so they must only be reached from the end of that method.
     */
    private HashMap<String,String> chainFeatureMap;
    /**
     * Scratch values for setMyYogaWorks; they are overwritten from GymConfig on every call.
     */
    private String linkInSliderLabel ="";
    private String linkInSliderUrl = "";
    private boolean isMyYogaWorks = false;

    /**
     * Scratch state for setMemberPerks; the result is pushed into GymConfig at the end of that
     * method.
     */
    private boolean isMemberPerksEnabled;
    private String memberPerksLabel ="";
    private String memberPerksrUrl = "";
    /**
     * Plain 24-bit RGB values with no alpha byte; they are formatted as "#RRGGBB" before
     * Color.parseColor, which yields fully opaque colors.
     */
    private int default_primary_color = 0x303030;
    private int default_tertiary_color = 0x6C6C6C;

    /**
     * Keeps the caller's context for plist reading, database paths and file writes, while the DAO
     * and download manager are built from the application context that GymManager returns.
     */
    public StartUpManager(Context con) {
        this.context = con;
        masterDAO = MasterDAO.getInstance(GymManager.getInstance(con).getApplicationContext());
        downloadandUnzipManager = new DownloadandUnzipManager(GymManager.getInstance(con).getApplicationContext());
        Log.d("DownloadandUnzipManager",downloadandUnzipManager.getClass().getName());
        miGymConfig = GymConfig.getInstance();
    }

    /**
     * Entry point for startup. Any exception from the plist read, database copy or feature parsing
     * is only logged to Crashlytics and swallowed, so the caller cannot tell whether GymConfig was
     * fully populated.
     */
    public void readreadGymConfigrationsFromPlist(){
        try{
            if(!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                XMLPropertyListConfiguration.readPlist(context);
            }

            // Fetched again after the plist read, since that read is what fills the singleton.
            miGymConfig =  GymConfig.getInstance();
            if(miGymConfig != null){
                // The download URL is cloudURL + cloud directory + zipFileName. A directory "abc"
                // gives cloudURL + "abc" + zipFileName.
                miGymConfig.setDburlPath(GymConstants.cloudURL + miGymConfig.getCloud_db_directory() + GymConstants.zipFileName);
                // With directory "abc" this gives "abc_migym.sqlite". copylocalDB later replaces
                // it with Utilities.DOWNLOADEDDB_NAME.
                Utilities.DATABASE_NAME =  miGymConfig.getCloud_db_directory() + "_migym.sqlite";

                copylocalDB();
            }
        } catch(Exception e){
            Crashlytics.log(Log.ERROR, "Exception StartUpManager copylocalDB readreadGymConfigrationsFromPlist", e.getMessage());
        }
    }

    /**
     * Unlike the startup path, this always reads the plist, whatever GymConstants.SELECT_APP
     * holds. It returns the configured app name, or null when reading fails or no config exists.
     * The context parameter shadows the field.
     */
    public String selectAppSettingsFromPlist(Context context){
        String selectedAppName = null;

        try{
            XMLPropertyListConfiguration.readPlist(context);

            miGymConfig =  GymConfig.getInstance();
            if(miGymConfig != null){


                selectedAppName = miGymConfig.getSelectApp();
            }
        }catch(Exception exception){

            Crashlytics.log(Log.ERROR, "Exception StartUpManager copylocalDB readreadGymConfigrationsFromPlist", exception.getMessage());

        }
        return selectedAppName;

    }

    /**
     * The order matters. The database name and path are set first, the downloaded and config
     * databases are created next, DATABASE_NAME is switched last, and only then is the feature map
     * read. Only IOException is caught here; parse errors from readGymConfigFromDataBase escape to
     * the caller's generic catch.
     */
    private void copylocalDB(){
        try {
            GymConstants.setDatabaseName(context);
            String pathString = Utilities.getDataBasePath(context);

            masterDAO.createLocalDataBase(pathString,Utilities.DOWNLOADEDDB_NAME);
            masterDAO.createDataBase(pathString,GymConstants.CONFIGDB_NAME);
            // Switches the shared name away from the cloud-directory-derived value before the
            // configuration is read.
            Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;
            readGymConfigFromDataBase();
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, "Exception StartUpManager copylocalDB", e.getMessage());
        }
    }


    /**
     * Public, so it can be rerun to refresh GymConfig from the database. Each block follows one
     * pattern: when the key is present, the raw string goes through Utilities.getString or
     * getBoolean; when it is absent, a default is written, usually "" or false. Those defaults
     * overwrite any earlier values, so a key removed from the database resets its setting.
     */
    public void readGymConfigFromDataBase(){
        chainFeatureMap = new HashMap<String, String>();

        // The returned map must not be null, because containsKey is called on it below with no
        // check.
        chainFeatureMap =  GymManager.getInstance(context).readGymConfiguration();

        if(chainFeatureMap.containsKey(GymConstants.logoFileUrl)){

            miGymConfig.setTileLogoURL(Utilities.getString(chainFeatureMap.get(GymConstants.logoFileUrl),GymConstants.logoFileUrl,miGymConfig));

        }
        else
        {
            // Unlike most string settings, a missing logo key clears the URL to null rather than
            // "".
            miGymConfig.setTileLogoURL(null);
        }

        if(chainFeatureMap.containsKey(GymConstants.NEWS_INFO_ENABLED))
        {
            miGymConfig.setNewsInfoEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.NEWS_INFO_ENABLED),GymConstants.NEWS_INFO_ENABLED,miGymConfig));

        }
        else
        {
            miGymConfig.setNewsInfoEnabled(false);
        }
        if(chainFeatureMap.containsKey(GymConstants.HOME_TILE_ENABLED))
        {
            miGymConfig.setHomeTileEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.HOME_TILE_ENABLED),GymConstants.HOME_TILE_ENABLED,miGymConfig));

        }
        else
        {
            miGymConfig.setHomeTileEnabled(false);
        }
//        pubnub_pub_key

        if(chainFeatureMap.containsKey(GymConstants.PUBNUB_PUB_KEY)){
            // These keys default to "" and are later written out by setNotificationsToFile whether
            // or not they were present.
            miGymConfig.pubnub_pub_key(Utilities.getString(chainFeatureMap.get(GymConstants.PUBNUB_PUB_KEY),GymConstants.PUBNUB_PUB_KEY,miGymConfig));

        }
        else{
            miGymConfig.pubnub_pub_key("");

        }
//        pubnub_sub_key
        if(chainFeatureMap.containsKey(GymConstants.PUBNUB_SUB_KEY)){

            miGymConfig.pubnub_sub_key(Utilities.getString(chainFeatureMap.get(GymConstants.PUBNUB_SUB_KEY),GymConstants.PUBNUB_SUB_KEY,miGymConfig));

        }
        else{
            miGymConfig.pubnub_sub_key("");

        }
//        netpulse_brand_name
        if(chainFeatureMap.containsKey(GymConstants.NETPULSE_BRAND_NAME)){

            miGymConfig.netpulse_brand_name(Utilities.getString(chainFeatureMap.get(GymConstants.NETPULSE_BRAND_NAME),GymConstants.NETPULSE_BRAND_NAME,miGymConfig));

        }
        else{
            miGymConfig.netpulse_brand_name("");


        }
//        netpulse_one_enabled
        if(chainFeatureMap.containsKey(GymConstants.NETPULSE_ONE_ENABLED)){
            miGymConfig.netpulse_one_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.NETPULSE_ONE_ENABLED),GymConstants.NETPULSE_ONE_ENABLED,miGymConfig));

        }
        else{
            miGymConfig.netpulse_one_enabled(false);

        }
//        search_by_instructor_enabled
        if (chainFeatureMap.containsKey(GymConstants.INSTRUCTOR_ENABLED)) {
            miGymConfig.search_by_instructor_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.INSTRUCTOR_ENABLED), GymConstants.INSTRUCTOR_ENABLED, miGymConfig));

        }
        else {
            miGymConfig.search_by_instructor_enabled(false);

        }
//        barcode_type
        if(chainFeatureMap.containsKey(GymConstants.BARCODE_TYPE)){
            // An empty barcode type here makes setBarcodeEnabled turn barcodes off.
            miGymConfig.barcode_type(Utilities.getString(chainFeatureMap.get(GymConstants.BARCODE_TYPE),GymConstants.BARCODE_TYPE,miGymConfig));

        }
        else{
            miGymConfig.barcode_type("");

        }
//        admin_notification_enabled
        if(chainFeatureMap.containsKey(GymConstants.ADMIN_NOTIFICATION_ENABLED)){
            miGymConfig.admin_notification_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.ADMIN_NOTIFICATION_ENABLED),GymConstants.ADMIN_NOTIFICATION_ENABLED,miGymConfig));

        }
        else{
            miGymConfig.admin_notification_enabled(false);

        }
//        feedback_enabled
        if(chainFeatureMap.containsKey(GymConstants.FEEDBACK_ENABLED)){
            miGymConfig.feedback_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.FEEDBACK_ENABLED),GymConstants.FEEDBACK_ENABLED,miGymConfig));

        }
        else{
            miGymConfig.feedback_enabled(false);

        }

//        gamification_enabled
        if(chainFeatureMap.containsKey(GymConstants.GAMIFICATION_ENABLED)){
            miGymConfig.gamification_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.GAMIFICATION_ENABLED),GymConstants.GAMIFICATION_ENABLED,miGymConfig));

        }
        else{
            miGymConfig.gamification_enabled(false);

        }

//        feedback_flow_enabled
        if(chainFeatureMap.containsKey(GymConstants.FEEDBACK_FLOW)){
            miGymConfig.feedback_flow_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.FEEDBACK_FLOW),GymConstants.FEEDBACK_FLOW,miGymConfig));

        }
        else{
            miGymConfig.feedback_flow_enabled(false);

        }
//        promotion_name
        if(chainFeatureMap.containsKey(GymConstants.PROMOTION_NAME)){
            miGymConfig.promotion_name(Utilities.getString(chainFeatureMap.get(GymConstants.PROMOTION_NAME),GymConstants.PROMOTION_NAME,miGymConfig));

        }
        else{
            miGymConfig.promotion_name("");

        }
        if(chainFeatureMap.containsKey(GymConstants.WEBLINK_IMAGE_URL)){
            // The image URL, label and target URL set in this group must all be non-empty after
            // trimming for setWeblinkEnabled to switch the web link on.
            miGymConfig.weblink_image_url   (Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_IMAGE_URL),GymConstants.WEBLINK_IMAGE_URL,miGymConfig));

        }
        else{
            miGymConfig.weblink_image_url("");

        }
        if(chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)){
            miGymConfig.weblink_label   (Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_LABEL),GymConstants.WEBLINK_LABEL,miGymConfig));
        }
        else{
            miGymConfig.weblink_label("");
        }
        if(chainFeatureMap.containsKey(GymConstants.WEBLINK_MENU_IMAGE_URL)){
            // The menu image URL is not part of the web link enabled check.
            miGymConfig.setWeblinkMenuImageUrl(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_MENU_IMAGE_URL),GymConstants.WEBLINK_MENU_IMAGE_URL,miGymConfig));

        }
        else{
            miGymConfig.setWeblinkMenuImageUrl("");
        }
        if(chainFeatureMap.containsKey(GymConstants.WEBLINK_TARGET_URL)){
            miGymConfig.weblink_target_url(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_TARGET_URL),GymConstants.WEBLINK_TARGET_URL,miGymConfig));

        }
        else{
            miGymConfig.weblink_target_url("");
        }
        if(chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)){
            miGymConfig.weblink_label   (Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_LABEL),GymConstants.WEBLINK_LABEL,miGymConfig));
        }
        else{
            miGymConfig.weblink_label("");
        }
        if(chainFeatureMap.containsKey(GymConstants.RECIPROCAL_PASS_ENABLED_KEY)){
            miGymConfig.setReciprocalPassEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.RECIPROCAL_PASS_ENABLED_KEY),GymConstants.RECIPROCAL_PASS_ENABLED_KEY,miGymConfig));

        }
        else{
            miGymConfig.setReciprocalPassEnabled(false);
        }

        if(chainFeatureMap.containsKey(GymConstants.TRAVEL_PASS_ENABLED_KEY)){
            miGymConfig.setTravelPassEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TRAVEL_PASS_ENABLED_KEY),GymConstants.TRAVEL_PASS_ENABLED_KEY,miGymConfig));
        }
        else{
            miGymConfig.setTravelPassEnabled(false);
        }


        if(chainFeatureMap.containsKey(GymConstants.IN_MARKET_CONFIG)){
            miGymConfig.setTileConfigForInMarket(Utilities.getString(chainFeatureMap.get(GymConstants.IN_MARKET_CONFIG),GymConstants.IN_MARKET_CONFIG,miGymConfig));
        }
        else{
            miGymConfig.setTileConfigForInMarket("");

        }

        if(chainFeatureMap.containsKey(GymConstants.OUT_MARKET_CONFIG)){
            miGymConfig.setTileConfigForOutOfMarket(Utilities.getString(chainFeatureMap.get(GymConstants.OUT_MARKET_CONFIG),GymConstants.OUT_MARKET_CONFIG,miGymConfig));
        }
        else{
            miGymConfig.setTileConfigForOutOfMarket("");

        }

        //        login_flow_enabled
        if(chainFeatureMap.containsKey(GymConstants.LOGIN_FLOW_ENABLED)){
            miGymConfig.login_flow_enabled_on_download(Utilities.getBoolean(chainFeatureMap.get(GymConstants.LOGIN_FLOW_ENABLED),GymConstants.LOGIN_FLOW_ENABLED,miGymConfig));
        }
        else{
            miGymConfig.login_flow_enabled_on_download(false);
        }
//        login_type

        if(chainFeatureMap.containsKey(GymConstants.LOGIN_TYPE)){
            miGymConfig.login_type(Utilities.getString(chainFeatureMap.get(GymConstants.LOGIN_TYPE),GymConstants.LOGIN_TYPE,miGymConfig));

        }
        else{
            miGymConfig.login_type("");

        }
//        booking_type
        if(chainFeatureMap.containsKey(GymConstants.BOOKING_TYPE)){
            miGymConfig.booking_type(Utilities.getString(chainFeatureMap.get(GymConstants.BOOKING_TYPE),GymConstants.BOOKING_TYPE,miGymConfig));

        }
        else{
            miGymConfig.booking_type("");

        }

        if(chainFeatureMap.containsKey(GymConstants.MY_SCHEDULE_ENABLED)){
            miGymConfig.setMyScheduleEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.MY_SCHEDULE_ENABLED),GymConstants.MY_SCHEDULE_ENABLED,miGymConfig));
        }
        else{
            miGymConfig.setMyScheduleEnabled(false);
        }

        if(chainFeatureMap.containsKey(GymConstants.SCHEDULES_ENABLED)){
            miGymConfig.setSchedulesEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SCHEDULES_ENABLED),GymConstants.SCHEDULES_ENABLED,miGymConfig));
        }
        else{
            // Schedules default to enabled when the key is missing, unlike most flags here, which
            // default to false.
            miGymConfig.setSchedulesEnabled(true);
        }

        if(chainFeatureMap.containsKey(GymConstants.IS_SUBCATEGORIES_ENABLED)){
            miGymConfig.setIsSubcategoriesEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.IS_SUBCATEGORIES_ENABLED),GymConstants.IS_SUBCATEGORIES_ENABLED,miGymConfig));
        }
        else{
            miGymConfig.setIsSubcategoriesEnabled(false);
        }

//        validate_barcode_enabled
        if(chainFeatureMap.containsKey(GymConstants.VALIDATE_BARCODE_ENABLED)){
            miGymConfig.validate_barcode_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.VALIDATE_BARCODE_ENABLED),GymConstants.VALIDATE_BARCODE_ENABLED,miGymConfig));

        }
        else{
            miGymConfig.validate_barcode_enabled(false);

        }
//        complimentary_class_enabled
        if(chainFeatureMap.containsKey(GymConstants.COMPLIMENTARY_CLASS)){
            miGymConfig.complimentary_class_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.COMPLIMENTARY_CLASS),GymConstants.COMPLIMENTARY_CLASS,miGymConfig));
        }
        else{
            miGymConfig.complimentary_class_enabled(false);
        }

        if(chainFeatureMap.containsKey(GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED)){
            miGymConfig.setMyScheduleFreeClassFilterEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED),GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED,miGymConfig));
        }
        else{
            miGymConfig.setMyScheduleFreeClassFilterEnabled(false);
        }


//        default_screen
        if (chainFeatureMap.containsKey(GymConstants.DEFAULT_SCREEN)) {
            miGymConfig.default_screen(Utilities.getString(chainFeatureMap.get(GymConstants.DEFAULT_SCREEN), GymConstants.DEFAULT_SCREEN, miGymConfig));
        } else {
            // A missing key falls back to the literal screen name "Home", not to "".
            miGymConfig.default_screen("Home");
        }

//chain_name
        if (chainFeatureMap.containsKey(GymConstants.CHAIN_NAME)) {
            miGymConfig.chain_name(Utilities.getString(chainFeatureMap.get(GymConstants.CHAIN_NAME), GymConstants.CHAIN_NAME, miGymConfig));

        } else {
            miGymConfig.chain_name("");

        }
//        toolbar_change_location_enabled
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED)) {
            miGymConfig.toolbar_change_location_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED), GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED, miGymConfig));

        } else {
            miGymConfig.toolbar_change_location_enabled(false);

        }
//        toolbar_filter_enabled
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FILTER_ENABLED)) {
            miGymConfig.toolbar_filter_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FILTER_ENABLED), GymConstants.TOOLBAR_FILTER_ENABLED, miGymConfig));

        } else {
            miGymConfig.toolbar_filter_enabled(false);

        }
//        toolbar_day_select_enabled
        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_DAY_SELECT_ENABLED)) {
            miGymConfig.toolbar_day_select_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_DAY_SELECT_ENABLED), GymConstants.TOOLBAR_DAY_SELECT_ENABLED, miGymConfig));

        } else {
            miGymConfig.toolbar_day_select_enabled(false);

        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED)) {
            miGymConfig.toolbar_free_events_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED), GymConstants.TOOLBAR_FREE_EVENTS_ENABLED, miGymConfig));

        } else {
            miGymConfig.toolbar_free_events_enabled(false);

        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED)) {
            miGymConfig.toolbar_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED), GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED, miGymConfig));

        } else {
            miGymConfig.toolbar_schedule_home_enabled(false);

        }

        if (chainFeatureMap.containsKey(GymConstants.SETTING_SCHEDULE_HOME_ENABLED)) {
            miGymConfig.setting_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SETTING_SCHEDULE_HOME_ENABLED), GymConstants.SETTING_SCHEDULE_HOME_ENABLED, miGymConfig));

        } else {
            miGymConfig.setting_schedule_home_enabled(false);

        }

        if ( chainFeatureMap.containsKey(GymConstants.BRAND_COLOR)) {

            // The stored value is a decimal RGB integer. For "16711680", masking with 0xFFFFFF
            // gives 0xFF0000, which formats as "#FF0000" and parses to opaque red. "-1" masks to
            // "#FFFFFF", and "255" pads to "#0000FF". A non-numeric value throws
            // NumberFormatException, which stops this method and leaves every later setting
            // unchanged.
            Integer rgbColorInteger = Integer.parseInt(chainFeatureMap.get(GymConstants.BRAND_COLOR));
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.setBrandColor(Color.parseColor(hexColor));

        }
        else {
            // Without the key, the brand color is built from the separate red, green and blue
            // components already on GymConfig.
            setTheBrandColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.BRAND_TEXT_COLOR_IS_WHITE)) {

            boolean isWhite=false;
            // Only the exact lowercase string "true" selects white text. This comparison does not
            // go through Utilities.getBoolean, so "TRUE" or "1" mean false.
            if(chainFeatureMap.get(GymConstants.BRAND_TEXT_COLOR_IS_WHITE).equals("true")) {
                isWhite= true;
            }
            miGymConfig.text_color_is_white(isWhite);
        }
        else
        {
            // Without the key, the value already on GymConfig is written back unchanged.
            boolean isWhite=miGymConfig.isBrandTextColorWhite();
            miGymConfig.text_color_is_white(isWhite);
        }

        if(chainFeatureMap.containsKey(GymConstants.THEME_PRIMARY_COLOR)){
            // The flag is set before parsing, so a bad value leaves it true while the old color
            // stays in place.
            miGymConfig.setPrimaryColor(true);

            Integer rgbColorInteger = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR));
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_primary_color(Color.parseColor(hexColor));
        }
        else{
            setPrimaryColor();
        }

        if(chainFeatureMap.containsKey(GymConstants.THEME_SECONDARY_COLOR)){
            miGymConfig.setSecondaryColor(true);

            Integer rgbColorInteger = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_SECONDARY_COLOR));
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_secondary_color(Color.parseColor(hexColor));
        }
        else{
            setSecondaryColor();
        }

        if(chainFeatureMap.containsKey(GymConstants.THEME_TERTIARY_COLOR)){
            miGymConfig.setTertiaryColor(true);

            Integer rgbColorInteger = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TERTIARY_COLOR));
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_tertiary_color(Color.parseColor(hexColor));
        }
        else{
            setTertiaryColor();
        }

        if(chainFeatureMap.containsKey(GymConstants.THEME_TEXT_COLOR)){

            Integer rgbColorInteger = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TEXT_COLOR));
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_text_color(Color.parseColor(hexColor));

            // A configured text color marks the theme as light. Without it, setThemeTextColor uses
            // white text and a non-light theme.
            miGymConfig.setLightTheme(true);
        }
        else{
            setThemeTextColor();
        }



        // These derived settings must run after the map-driven setters above, because they read
        // the web link fields, barcode type and cloud directory those setters or the plist have
        // just written.
        setWeblinkEnabled();

        setMyYogaWorks();

        setMemberPerks();

        setNotificationsToFile();
        setBarcodeEnabled();
        setOutOfMarketEnabled();
        setTheAppIsCorePower();

    }

    /**
     * The constant is the receiver of equalsIgnoreCase, so a null cloud directory simply yields
     * false.
     */
    private void setTheAppIsCorePower() {
        if(GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(miGymConfig.getCloud_db_directory())){
            miGymConfig.setCorePower(true);
        }else{
            miGymConfig.setCorePower(false);
        }
    }

    private void setThemeTextColor() {
        miGymConfig.theme_text_color (Color.WHITE);
        miGymConfig.setLightTheme(false);
    }

    private void setTheBrandColor() {
        int red = miGymConfig.getBrand_color_red();
        int green = miGymConfig.getBrand_color_green();
        int blue = miGymConfig.getBrand_color_blue();
        miGymConfig.setBrandColor(Color.rgb(red,green,blue));
    }

    /**
     * Applies default_primary_color in every case, giving "#303030", and marks the primary color
     * as set.
     */
    private void setPrimaryColor() {
        Integer rgbColorInteger = miGymConfig.getTheme_primary_color();
        String hexColor = String.format("#%06X", (0xFFFFFF & default_primary_color));
        miGymConfig.theme_primary_color(Color.parseColor(hexColor));
        miGymConfig.setPrimaryColor(true);
    }

    /**
     * -1 means no secondary color. In that case nothing changes and the secondary flag is not set.
     * Any other value is masked to RGB and reapplied as opaque, so 0x80123456 becomes "#123456".
     */
    private void setSecondaryColor() {
        Integer rgbColorInteger = miGymConfig.getTheme_secondary_color();

        if(!(-1 == rgbColorInteger)) {
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_secondary_color(Color.parseColor(hexColor));
            miGymConfig.setSecondaryColor(true);
        }
    }


    /**
     * Works like setSecondaryColor, except that -1 falls back to default_tertiary_color
     * ("#6C6C6C"). The tertiary flag therefore always ends up true.
     */
    private void setTertiaryColor() {
        Integer rgbColorInteger = miGymConfig.getTheme_tertiary_color();

        if(!(-1 == rgbColorInteger)) {
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_tertiary_color(Color.parseColor(hexColor));
            miGymConfig.setTertiaryColor(true);
        }  else {
            rgbColorInteger = default_tertiary_color;
            String hexColor = String.format("#%06X", (0xFFFFFF & rgbColorInteger));
            miGymConfig.theme_tertiary_color(Color.parseColor(hexColor));
            miGymConfig.setTertiaryColor(true);
        }
    }

    /**
     * Barcodes are enabled only when a barcode type is set. The value is not trimmed, so a type of
     * " " still enables them.
     */
    private void setBarcodeEnabled() {
        String barcode_type = miGymConfig.getBarcode_type();
        if(barcode_type == null || barcode_type.toString().equalsIgnoreCase("")){
            miGymConfig.barcode_enabled(false);
        }else{
            miGymConfig.barcode_enabled(true);
        }
    }

    /**
     * Unlike most flags, out-of-market support defaults to enabled when the key is missing.
     */
    private void setOutOfMarketEnabled() {
        boolean hasKey = chainFeatureMap.containsKey(GymConstants.OUT_MARKET_ENABLED);
        if(hasKey){
            miGymConfig.setOutOfMarketEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.OUT_MARKET_ENABLED),GymConstants.OUT_MARKET_ENABLED,miGymConfig));
        }else{
            miGymConfig.setOutOfMarketEnabled(true);
        }
    }

    /**
     * The slider link is enabled only when both label and URL are non-null and neither equals
     * GymConstants.EMPTY_STRING, ignoring case. The values are not trimmed here, unlike in
     * setMemberPerks.
     */
    private void setMyYogaWorks() {
        linkInSliderLabel = miGymConfig.getLink_in_slider_label();
        linkInSliderUrl = miGymConfig.getLink_in_slider_url();

        if(linkInSliderLabel != null && !(GymConstants.EMPTY_STRING.equalsIgnoreCase(linkInSliderLabel.toString()))){
            if(linkInSliderUrl != null && !(GymConstants.EMPTY_STRING.equalsIgnoreCase(linkInSliderUrl.toString()))){
                isMyYogaWorks = true;
            }else{
                isMyYogaWorks = false;
            }
        }else{
            isMyYogaWorks = false;
        }
        miGymConfig.setIsMyYogaWorks(isMyYogaWorks);
    }

    /**
     * Same rule as setMyYogaWorks, but the values are trimmed first, so a label or URL of only
     * spaces disables member perks.
     */
    private void setMemberPerks() {
        memberPerksLabel = miGymConfig.getMember_perks_label();
        memberPerksrUrl = miGymConfig.getMember_perks_url();

        if(memberPerksLabel != null && !(GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksLabel.toString().trim()))){
            if(memberPerksrUrl != null && !(GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksrUrl.toString().trim()))){
                isMemberPerksEnabled = true;
            }else{
                isMemberPerksEnabled = false;
            }
        }else{
            isMemberPerksEnabled = false;
        }
        miGymConfig.setIsMemberPerks(isMemberPerksEnabled);
    }

    /**
     * The web link is enabled only when the image URL, label and target URL are all non-null and
     * none equals GymConstants.EMPTY_STRING after trimming. A single missing or blank part
     * disables it.
     */
    private void setWeblinkEnabled(){
        String imageUrl = miGymConfig.getWeblink_image_url();
        String labelString = miGymConfig.getWeblink_label();
        String targetUrlString = miGymConfig.getWeblink_target_url();
        if((imageUrl != null) && (labelString != null) && (targetUrlString != null)){

            if((GymConstants.EMPTY_STRING.equalsIgnoreCase(targetUrlString.toString().trim())) || (GymConstants.EMPTY_STRING.equalsIgnoreCase(labelString.toString().trim())) || (GymConstants.EMPTY_STRING.equalsIgnoreCase(imageUrl.toString().trim()))){
                miGymConfig.setWebLinkEnabled(false);
            } else {
                miGymConfig.setWebLinkEnabled(true);
            }
        }else{
            miGymConfig.setWebLinkEnabled(false);
        }
    }

    /**
     * Writes both pub/sub keys out on every run, including empty defaults.
     */
    private void setNotificationsToFile(){
        Utilities.saveStringsToFile(miGymConfig.getPubnub_pub_key(),"pub" ,context);
        Utilities.saveStringsToFile(miGymConfig.getPubnub_sub_key(),"sub" ,context);

        // The two notification markers are written only when their flags parse true. These lookups
        // use literal key strings rather than GymConstants, and they pass the raw map value even
        // when the key is absent.
        if(Utilities.getBoolean(chainFeatureMap.get("fitfriends_enabled"),"fitfriends_enabled",miGymConfig)) {
            Utilities.saveStringsToFile("fitfriend", "notification", context);
        }

        if(Utilities.getBoolean(chainFeatureMap.get("admin_notification_enabled"),"admin_notification_enabled",miGymConfig)) {
            Utilities.saveStringsToFile("adminNotification", "adminNotification", context);
        }
    }
}
