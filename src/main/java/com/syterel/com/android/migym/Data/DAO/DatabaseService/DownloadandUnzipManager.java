/*
 * Downloads a zipped database, unpacks it into the app's database directory when it has changed,
 * and then loads the chain's feature settings into the shared GymConfig singleton.
 * downloadDatabaseFromRemoteLocation is the entry point, and the constructor must run first
 * because it fixes the file paths. The download goes to a temp zip, and its MD5 is compared with
 * the stored zip from the last successful update. Only a difference, a missing file or an earlier
 * unzip failure leads to extraction, which is done under DatabaseHandler.lockObject. Afterwards
 * copylocalDB opens the databases named by the static Utilities fields and fills GymConfig,
 * deriving several flags from the values it has just set.
 */
package com.syterel.com.android.migym.Data.DAO.DatabaseService;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.MasterDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.DatabaseHandler;
import com.syterel.com.android.migym.Utility.MD5Checksum;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The Class DownloadandUnzipManager is used to download the zip file from
 * Database URL and then decompress it using zip utilitis.
 **/
public class DownloadandUnzipManager {
    /**
     * Kept for the whole object's life; used to resolve the database directory, string resources
     * and the helper DAOs.
     */
    private Context context;
    /**
     * Static and replaced by each constructor call, so every instance shares whichever MasterDAO
     * was fetched last.
     */
    public static MasterDAO masterDAO;
    private String url;
    /**
     * Stored zip from the last successful update. It is the reference side of the MD5 comparison,
     * and it is deleted when extraction fails so that the next run is forced to extract.
     */
    private String FileName;
    /**
     * Defaults to false and is set only by downloadDatabaseFromRemoteLocation. A true value makes
     * a later call on the same instance extract even when the checksums match.
     */
    private boolean isUnZipFailed;
    /**
     * Download target. After a successful extraction it is renamed over FileName.
     */
    private String tempFileName;
    /**
     * Directory that directory entries from the zip are created under and checked against.
     */
    private String _location;
    /**
     * Process-wide configuration singleton. Every value read from the database ends up here.
     */
    private GymConfig gymConfig;
    /**
     * Scratch copies that setMyYogaWorks and setMemberPerks fill from GymConfig before deciding
     * their flags.
     */
    private String linkInSliderLabel = "";
    private String linkInSliderUrl = "";
    private boolean isMyYogaWorks = false;
    private String memberPerksLabel = "";
    private String memberPerksrUrl = "";
    private boolean isMemberPerksEnabled;
    /**
     * Used only to delete the current database after a failed extraction.
     */
    private AbstractSqlDAO abstractSqlDAO;
    /**
     * Key-to-value settings read from the database. It is filled by readGymConfigFromDataBase and
     * read again by setNotificationsToFile and setOutOfMarketEnabled, so those must run after it
     * is filled.
     */
    private HashMap<String, String> chainFeatureMap;

    /**
     * Fallback RGB values with no alpha byte. They are formatted as "#303030" and "#6C6C6C", so
     * Color.parseColor returns them fully opaque.
     */
    private int default_primary_color = 0x303030;
    private int default_tertiary_color = 0x6C6C6C;

    /**
     * Builds the stored and temp zip paths by plain string concatenation onto the database path.
     * It also stamps GymConfig with the current time formatted as "yyyy-MM-dd HH:mm" in the
     * device's default time zone.
     */
    public DownloadandUnzipManager(Context con) {
        this.context = con;
        masterDAO = MasterDAO.getInstance(con);
        // Both zip paths share the database directory, so a successful rename in copyToLocalFile
        // stays within one directory.
        this.FileName = Utilities.getDataBasePath(context) + "test.zip";
        this.tempFileName = Utilities.getDataBasePath(context) + "test_temp.zip";
        this._location = Utilities.getDataBasePath(context);
        String format = "yyyy-MM-dd HH:mm";
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.ENGLISH);
        String now = sdf.format(new Date()).toString();
        gymConfig = GymConfig.getInstance();
        gymConfig.setDateNow(now);
        abstractSqlDAO = new AbstractSqlDAO(con);
    }

    /**
     * Download database from remote location.
     *
     * @return true, if successful
     * @throws IllegalStateException  the illegal state exception
     * @throws ClientProtocolException the client protocol exception
     * @throws UnknownHostException the unknown host exception
     */
    public boolean downloadDatabaseFromRemoteLocation() throws IllegalStateException,
            ClientProtocolException, UnknownHostException {

        // Only a successful extraction sets this to true. A matching checksum or any failure
        // leaves it false.
        boolean needRefresh = false;
        try {
            //Start downloading! Compare if the new zip file is different from old one and if its different use it.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
                // The aggregate app builds the URL from the cloud base, the chain name and the zip
                // file name. Every other app takes the URL stored in GymConfig.
                url = GymConstants.cloudURL + GymConstants.chainName + GymConstants.zipFileName;
            } else {
                url = gymConfig.getDburlPath();
            }
            Log.d("TIME", "Download Db start time " + new Date().getTime());
            // Its boolean result is ignored. A non-200 status arrives as an IOException, which
            // goes to the IOException catch below and falls back to the local database.
            downloadUrl(url); // Downloading zip db and storing it in location.

            //compare the local and remote db to see if db is needs to be updated
            Log.d("DownloadandUnzipManager", "Comparing files..");
            // Returns false when either file is missing. On a first run test.zip does not exist
            // yet, so extraction always happens.
            boolean filesAreEqual = compareFiles(FileName, tempFileName);
            Log.d("DownloadandUnzipManager", "File comparisson finished = " + filesAreEqual);

            // Extraction is skipped only when the previous attempt on this instance succeeded and
            // the MD5 values match.
            if ((!isUnZipFailed) && (filesAreEqual)) // no change, just dismiss
            {
                Log.d("DownloadandUnzipManager", "Local and Remote files are equal, NO need to update local db.");
            } else {
                Log.d("DownloadandUnzipManager", "Local and Remote files are different, need to update local db.");

                //lock the db
                synchronized (DatabaseHandler.lockObject) {

                    // Extraction holds the same lock that DatabaseHandler uses, so database files
                    // are not replaced while other code holds that lock.
                    if (unzipDownloadedDB(tempFileName)) // unzip the downloaded db
                    {
                        //replace the local zip file with the downloaded one
                        copyToLocalFile();
                        // copyToLocalFile has just made the new download the stored zip, so the
                        // next run compares against it.
                        needRefresh = true;
                        isUnZipFailed = false;
                    } else {
                        // The failed unzip has already deleted the stored zip. Together with this
                        // flag, the next attempt extracts again.
                        isUnZipFailed = true;
                        needRefresh = false;
                    }
                }
            }
        } catch (IllegalStateException e) {
            // Only the catch branches set initialDownloadFinished in this method; the success path
            // leaves it unchanged.
            Utilities.initialDownloadFinished = true;
            Log.d("ClientProtocolException DownloadandUnzipManager downloadDatabaseFromRemoteLocation", "" + e);
            // Rethrown without the original cause. In this branch and the ClientProtocolException
            // branch, copylocalDB and the DATABASE_NAME assignment below do not run.
            throw new IllegalStateException();
        } catch (URISyntaxException e) {
            // For URI, I/O and other errors the local databases are opened in the catch block, and
            // opened again by the unconditional call after the try.
            Utilities.initialDownloadFinished = true;
            Log.d("URISyntaxException DownloadandUnzipManager downloadDatabaseFromRemoteLocation", "" + e);
            //failed to download file from server, so open default local db.
            copylocalDB();

        } catch (ClientProtocolException e) {
            Utilities.initialDownloadFinished = true;
            throw new ClientProtocolException();
        } catch (IOException e) {
            Utilities.initialDownloadFinished = true;
            Log.d("IOException DownloadandUnzipManager downloadDatabaseFromRemoteLocation", "" + e);
            //failed to download file from server, so open default local db.
            copylocalDB();
        } catch (Exception e) {
            // This catch also covers the plain Exception that compareFiles declares, such as a
            // failure while computing a checksum.
            Utilities.initialDownloadFinished = true;
            Log.d("Exception DownloadandUnzipManager downloadDatabaseFromRemoteLocation", "" + e);
            copylocalDB();
        }

        //copy file to db name
        copylocalDB();
        // Runs after the configuration has been reloaded. It points the app at the name of the
        // last file extracted from the zip, or at the name already held if nothing was extracted.
        Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;
        // True means a new database was extracted and callers should refresh their data.
        return needRefresh;
    }


    /**
     * Copy to local file.
     */
    private void copyToLocalFile() {
        // Deletes the stored zip, then renames the temp zip onto its path. The temp file is
        // therefore gone until the next download creates it again.
        File tempFile = new File(tempFileName);
        File realFile = new File(FileName);
        realFile.delete();
        tempFile.renameTo(realFile);
    }

    /**
     * Compare files, compares the remote db with the previously downloaded db, and determines if this update needs to refresh
     * the db or not.
     *
     * @param fileName1 the first file name
     * @param fileName2 the second file name
     * @return true if the files are equal else false.
     * @throws Exception
     */
    private boolean compareFiles(String fileName1, String fileName2) throws Exception {
        //check if the files are the same or different, do a checksum to check the files.
        //the downloaded db file is compared with fileName2:
        boolean isEqual = false;

        // The first file is the stored zip kept from the last successful update.
        File file1 = new File(fileName1);
        // The second path is the newly downloaded temp zip.
        File file2 = new File(fileName2);
        // When either file is missing, the method skips hashing and returns false, which the
        // caller treats as changed.
        if ((file1.exists()) && (file2.exists())) {
            //files exist, compare the files
            String checksumFile1 = MD5Checksum.calculateMD5(file1);
            String checksumFile2 = MD5Checksum.calculateMD5(file2);
            Log.d("DownloadandUnzipManager", "checksums are " + checksumFile1 + " == " + checksumFile2);
            // The MD5 checksums are compared as strings, so identical bytes give equal strings and
            // any change gives different ones.
            isEqual = ((checksumFile1.equals(checksumFile2)));

        }
        // Exceptions from MD5Checksum are not caught here and reach the caller's generic catch.
        return isEqual;
    }

    /**
     * Copylocal db. Creates the local databases and reads the gym configuration.
     */
    private void copylocalDB() {
        // Only IOException is caught here. Other exceptions from the DAO calls or from
        // readGymConfigFromDataBase reach the caller.
        try {
            // The names are set before the databases are created, so the createLocalDataBase and
            // createDataBase calls below see the current values.
            GymConstants.setDatabaseName(context);
            String filesDir = Utilities.getDataBasePath(context);
            // Opens or creates the downloaded database under the name recorded during extraction,
            // then the configuration database under its fixed name.
            masterDAO.createLocalDataBase(filesDir, Utilities.DOWNLOADEDDB_NAME);
            masterDAO.createDataBase(filesDir, GymConstants.CONFIGDB_NAME);
            Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;
            // The configuration is read only after both databases exist, because GymManager
            // queries them.
            readGymConfigFromDataBase();

        } catch (IOException e) {
            // The failure is logged to Crashlytics only. The method returns normally, and
            // GymConfig keeps whatever it held before.
            Crashlytics.log(android.util.Log.ERROR, "Exception StartUpManager copylocalDB", e.getMessage());
        }
    }



    /**
     * Reads the gym configuartions from the database. This data is assigned into the gymconfig
     * object and accessed with the global gymconfig object
     */
    private void readGymConfigFromDataBase() {
        // The new map is replaced by the one GymManager returns. From here on, that returned map
        // is what the other methods read.
        chainFeatureMap = new HashMap<String, String>();
        GymManager gymManager = GymManager.getInstance(context);
        // Each block below follows the same rule: if the key is present, its value is converted
        // through Utilities; if it is absent, a fixed default is written, so values from an
        // earlier run never carry over.
        chainFeatureMap = gymManager.readGymConfiguration();

        // A missing logo key sets the URL to null, not an empty string, unlike the other string
        // settings.
        if (chainFeatureMap.containsKey(GymConstants.logoFileUrl)) {
            gymConfig.setTileLogoURL(Utilities.getString(chainFeatureMap.get(GymConstants.logoFileUrl), GymConstants.logoFileUrl, gymConfig));

        } else {
            gymConfig.setTileLogoURL(null);
        }

        if (chainFeatureMap.containsKey(GymConstants.NEWS_INFO_ENABLED)) {
            gymConfig.setNewsInfoEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.NEWS_INFO_ENABLED), GymConstants.NEWS_INFO_ENABLED, gymConfig));
        } else {
            gymConfig.setNewsInfoEnabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.HOME_TILE_ENABLED)) {
            gymConfig.setHomeTileEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.HOME_TILE_ENABLED), GymConstants.HOME_TILE_ENABLED, gymConfig));
        } else {
            gymConfig.setHomeTileEnabled(false);
        }

        // The pub and sub keys written here are later saved to files by setNotificationsToFile.
        if (chainFeatureMap.containsKey(GymConstants.PUBNUB_PUB_KEY)) {
            gymConfig.pubnub_pub_key(Utilities.getString(chainFeatureMap.get(GymConstants.PUBNUB_PUB_KEY), GymConstants.PUBNUB_PUB_KEY, gymConfig));
        } else {
            gymConfig.pubnub_pub_key("");
        }

        if (chainFeatureMap.containsKey(GymConstants.PUBNUB_SUB_KEY)) {
            gymConfig.pubnub_sub_key(Utilities.getString(chainFeatureMap.get(GymConstants.PUBNUB_SUB_KEY), GymConstants.PUBNUB_SUB_KEY, gymConfig));
        } else {
            gymConfig.pubnub_sub_key("");
        }

        if (chainFeatureMap.containsKey(GymConstants.NETPULSE_BRAND_NAME)) {
            gymConfig.netpulse_brand_name(Utilities.getString(chainFeatureMap.get(GymConstants.NETPULSE_BRAND_NAME), GymConstants.NETPULSE_BRAND_NAME, gymConfig));
        } else {
            gymConfig.netpulse_brand_name("");
        }

        if (chainFeatureMap.containsKey(GymConstants.NETPULSE_ONE_ENABLED)) {
            gymConfig.netpulse_one_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.NETPULSE_ONE_ENABLED), GymConstants.NETPULSE_ONE_ENABLED, gymConfig));
        } else {
            gymConfig.netpulse_one_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.INSTRUCTOR_ENABLED)) {
            gymConfig.search_by_instructor_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.INSTRUCTOR_ENABLED), GymConstants.INSTRUCTOR_ENABLED, gymConfig));
        } else {
            gymConfig.search_by_instructor_enabled(false);
        }

        // setBarcodeEnabled later derives barcode_enabled from this value, so this assignment must
        // come first.
        if (chainFeatureMap.containsKey(GymConstants.BARCODE_TYPE)) {
            gymConfig.barcode_type(Utilities.getString(chainFeatureMap.get(GymConstants.BARCODE_TYPE), GymConstants.BARCODE_TYPE, gymConfig));
        } else {
            gymConfig.barcode_type("");
        }

        if (chainFeatureMap.containsKey(GymConstants.ADMIN_NOTIFICATION_ENABLED)) {
            gymConfig.admin_notification_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.ADMIN_NOTIFICATION_ENABLED), GymConstants.ADMIN_NOTIFICATION_ENABLED, gymConfig));
        } else {
            gymConfig.admin_notification_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.FEEDBACK_ENABLED)) {
            gymConfig.feedback_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.FEEDBACK_ENABLED), GymConstants.FEEDBACK_ENABLED, gymConfig));
        } else {
            gymConfig.feedback_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.GAMIFICATION_ENABLED)) {
            gymConfig.gamification_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.GAMIFICATION_ENABLED), GymConstants.GAMIFICATION_ENABLED, gymConfig));
        } else {
            gymConfig.gamification_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.FEEDBACK_FLOW)) {
            gymConfig.feedback_flow_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.FEEDBACK_FLOW), GymConstants.FEEDBACK_FLOW, gymConfig));
        } else {
            gymConfig.feedback_flow_enabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.PROMOTION_NAME)) {
            gymConfig.promotion_name(Utilities.getString(chainFeatureMap.get(GymConstants.PROMOTION_NAME), GymConstants.PROMOTION_NAME, gymConfig));
        } else {
            gymConfig.promotion_name("");
        }
        // The three weblink values set here are read back by setWeblinkEnabled at the end of this
        // method.
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_IMAGE_URL)) {
            gymConfig.weblink_image_url(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_IMAGE_URL), GymConstants.WEBLINK_IMAGE_URL, gymConfig));
        } else {
            gymConfig.weblink_image_url("");
        }
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)) {
            gymConfig.weblink_label(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_LABEL), GymConstants.WEBLINK_LABEL, gymConfig));
        } else {
            gymConfig.weblink_label("");
        }
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_MENU_IMAGE_URL)) {
            gymConfig.setWeblinkMenuImageUrl(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_MENU_IMAGE_URL), GymConstants.WEBLINK_MENU_IMAGE_URL, gymConfig));
        } else {
            gymConfig.setWeblinkMenuImageUrl("");
        }
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_TARGET_URL)) {
            gymConfig.weblink_target_url(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_TARGET_URL), GymConstants.WEBLINK_TARGET_URL, gymConfig));
        } else {
            gymConfig.weblink_target_url("");
        }
        if (chainFeatureMap.containsKey(GymConstants.WEBLINK_LABEL)) {
            gymConfig.weblink_label(Utilities.getString(chainFeatureMap.get(GymConstants.WEBLINK_LABEL), GymConstants.WEBLINK_LABEL, gymConfig));
        } else {
            gymConfig.weblink_label("");
        }
        if (chainFeatureMap.containsKey(GymConstants.RECIPROCAL_PASS_ENABLED_KEY)) {
            gymConfig.setReciprocalPassEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.RECIPROCAL_PASS_ENABLED_KEY), GymConstants.RECIPROCAL_PASS_ENABLED_KEY, gymConfig));
        } else {
            gymConfig.setReciprocalPassEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.TRAVEL_PASS_ENABLED_KEY)) {
            gymConfig.setTravelPassEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TRAVEL_PASS_ENABLED_KEY), GymConstants.TRAVEL_PASS_ENABLED_KEY, gymConfig));
        } else {
            gymConfig.setTravelPassEnabled(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.IN_MARKET_CONFIG)) {
            gymConfig.setTileConfigForInMarket(Utilities.getString(chainFeatureMap.get(GymConstants.IN_MARKET_CONFIG), GymConstants.IN_MARKET_CONFIG, gymConfig));
        } else {
            gymConfig.setTileConfigForInMarket("");
        }
        if (chainFeatureMap.containsKey(GymConstants.OUT_MARKET_CONFIG)) {
            gymConfig.setTileConfigForOutOfMarket(Utilities.getString(chainFeatureMap.get(GymConstants.OUT_MARKET_CONFIG), GymConstants.OUT_MARKET_CONFIG, gymConfig));
        } else {
            gymConfig.setTileConfigForOutOfMarket("");
        }
        if (chainFeatureMap.containsKey(GymConstants.LOGIN_FLOW_ENABLED)) {
            gymConfig.login_flow_enabled_on_download(Utilities.getBoolean(chainFeatureMap.get(GymConstants.LOGIN_FLOW_ENABLED), GymConstants.LOGIN_FLOW_ENABLED, gymConfig));
        } else {
            gymConfig.login_flow_enabled_on_download(false);
        }
        if (chainFeatureMap.containsKey(GymConstants.LOGIN_TYPE)) {
            gymConfig.login_type(Utilities.getString(chainFeatureMap.get(GymConstants.LOGIN_TYPE), GymConstants.LOGIN_TYPE, gymConfig));
        } else {
            gymConfig.login_type("");
        }
        if (chainFeatureMap.containsKey(GymConstants.BOOKING_TYPE)) {
            gymConfig.booking_type(Utilities.getString(chainFeatureMap.get(GymConstants.BOOKING_TYPE), GymConstants.BOOKING_TYPE, gymConfig));
        } else {
            gymConfig.booking_type("");
        }

        if (chainFeatureMap.containsKey(GymConstants.MY_SCHEDULE_ENABLED)) {
            gymConfig.setMyScheduleEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.MY_SCHEDULE_ENABLED), GymConstants.MY_SCHEDULE_ENABLED, gymConfig));
        } else {
            gymConfig.setMyScheduleEnabled(false);
        }
        // Unlike most flags, schedules default to enabled when the key is absent.
        if (chainFeatureMap.containsKey(GymConstants.SCHEDULES_ENABLED)) {
            gymConfig.setSchedulesEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SCHEDULES_ENABLED), GymConstants.SCHEDULES_ENABLED, gymConfig));
        } else {
            gymConfig.setSchedulesEnabled(true);
        }

        if (chainFeatureMap.containsKey(GymConstants.IS_SUBCATEGORIES_ENABLED)) {
            gymConfig.setIsSubcategoriesEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.IS_SUBCATEGORIES_ENABLED), GymConstants.IS_SUBCATEGORIES_ENABLED, gymConfig));
        } else {
            gymConfig.setIsSubcategoriesEnabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.VALIDATE_BARCODE_ENABLED)) {
            gymConfig.validate_barcode_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.VALIDATE_BARCODE_ENABLED), GymConstants.VALIDATE_BARCODE_ENABLED, gymConfig));
        } else {
            gymConfig.validate_barcode_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.COMPLIMENTARY_CLASS)) {
            gymConfig.complimentary_class_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.COMPLIMENTARY_CLASS), GymConstants.COMPLIMENTARY_CLASS, gymConfig));
        } else {
            gymConfig.complimentary_class_enabled(false);
        }


        if (chainFeatureMap.containsKey(GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED)) {
            gymConfig.setMyScheduleFreeClassFilterEnabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED), GymConstants.MYSCHEDULE_FREE_CLASS_FILTER_ENABLED, gymConfig));
        } else {
            gymConfig.setMyScheduleFreeClassFilterEnabled(false);
        }

        // The default screen falls back to the literal "Home" rather than to an empty string.
        if (chainFeatureMap.containsKey(GymConstants.DEFAULT_SCREEN)) {
            gymConfig.default_screen(Utilities.getString(chainFeatureMap.get(GymConstants.DEFAULT_SCREEN), GymConstants.DEFAULT_SCREEN, gymConfig));
        } else {
            gymConfig.default_screen("Home");
        }

        if (chainFeatureMap.containsKey(GymConstants.CHAIN_NAME)) {
            gymConfig.chain_name(Utilities.getString(chainFeatureMap.get(GymConstants.CHAIN_NAME), GymConstants.CHAIN_NAME, gymConfig));
        } else {
            gymConfig.chain_name("");
        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED)) {
            gymConfig.toolbar_change_location_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED), GymConstants.TOOLBAR_CHANGE_LOCATION_ENABLED, gymConfig));
        } else {
            gymConfig.toolbar_change_location_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FILTER_ENABLED)) {
            gymConfig.toolbar_filter_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FILTER_ENABLED ), GymConstants.TOOLBAR_FILTER_ENABLED, gymConfig ));
        } else {
            gymConfig.toolbar_filter_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_DAY_SELECT_ENABLED)) {
            gymConfig.toolbar_day_select_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_DAY_SELECT_ENABLED), GymConstants.TOOLBAR_DAY_SELECT_ENABLED, gymConfig));
        } else {
            gymConfig.toolbar_day_select_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED)) {
            gymConfig.toolbar_free_events_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_FREE_EVENTS_ENABLED), GymConstants.TOOLBAR_FREE_EVENTS_ENABLED, gymConfig));
        } else {
            gymConfig.toolbar_free_events_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED)) {
            gymConfig.toolbar_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED), GymConstants.TOOLBAR_SCHEDULE_HOME_ENABLED, gymConfig));
        } else {
            gymConfig.toolbar_schedule_home_enabled(false);
        }

        if (chainFeatureMap.containsKey(GymConstants.SETTING_SCHEDULE_HOME_ENABLED)) {
            gymConfig.setting_schedule_home_enabled(Utilities.getBoolean(chainFeatureMap.get(GymConstants.SETTING_SCHEDULE_HOME_ENABLED), GymConstants.SETTING_SCHEDULE_HOME_ENABLED, gymConfig));
        } else {
            gymConfig.setting_schedule_home_enabled(false);
        }

        // Colors are stored as decimal integers. For example, "16711680" becomes 0xFF0000, is
        // formatted as "#FF0000", and is parsed back as opaque red 0xFFFF0000.
        if (chainFeatureMap.containsKey(GymConstants.BRAND_COLOR)) {
            // A value that is not numeric makes Integer.parseInt throw NumberFormatException,
            // which nothing in this class catches.
            Integer color = Integer.parseInt(chainFeatureMap.get(GymConstants.BRAND_COLOR));
            // Masking keeps only the RGB bytes, so any alpha in the stored value is dropped. For
            // example, "-1" becomes 0xFFFFFF, which is "#FFFFFF".
            int bgColor = color & 0xFFFFFF;
            String colorString = String.format("#%06X", bgColor);
            gymConfig.setBrandColor(Color.parseColor(colorString));

        } else {
          // Without a brand color key, the color comes from resources or from the RGB components
          // already held in GymConfig.
          setTheBrandColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.BRAND_TEXT_COLOR_IS_WHITE)) {
            boolean brandTextColor = false;
            // Only the exact lowercase string "true" counts as true; "TRUE" or "1" give false.
            if (chainFeatureMap.get(GymConstants.BRAND_TEXT_COLOR_IS_WHITE).equals("true")) {
                brandTextColor = true;
            }else {
                brandTextColor = false;
            }
            gymConfig.text_color_is_white(brandTextColor);

        } else {
            // With the key absent, the current value is written back unchanged, so an earlier
            // setting is kept.
            boolean brandTextColor = gymConfig.isBrandTextColorWhite();
            gymConfig.text_color_is_white(brandTextColor);
        }


        // The primary flag is set to true in both branches; only the color value differs.
        if (chainFeatureMap.containsKey(GymConstants.THEME_PRIMARY_COLOR)) {
            gymConfig.setPrimaryColor(true);
            // Same decimal-to-opaque conversion as for the brand color.
            Integer color = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_PRIMARY_COLOR));
            int bgColor = color & 0xFFFFFF;
            String colorString = String.format("#%06X", bgColor);
            gymConfig.theme_primary_color(Color.parseColor(colorString));

        } else {
            // Without a key, the fixed default #303030 is used.
            setPrimaryColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.THEME_SECONDARY_COLOR)) {
            gymConfig.setSecondaryColor(true);
            Integer color = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_SECONDARY_COLOR));
            int bgColor = color & 0xFFFFFF;
            String colorString = String.format("#%06X", bgColor);
            gymConfig.theme_secondary_color(Color.parseColor(colorString));


        } else {
            // The flag and a gray of RGB 81,81,81 are written first, then setSecondaryColor
            // recomputes both from the value it reads back from GymConfig.
            gymConfig.setSecondaryColor(false);
            gymConfig.theme_secondary_color(Color.rgb(81, 81, 81));
            setSecondaryColor();
        }

        if (chainFeatureMap.containsKey(GymConstants.THEME_TERTIARY_COLOR)) {
            gymConfig.setTertiaryColor(true);
            // Same conversion as for the other theme colors; the alpha byte is replaced by full
            // opacity.
            Integer color = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TERTIARY_COLOR));

            int bgColor = color & 0xFFFFFF;
            String colorString = String.format("#%06X", bgColor);
            gymConfig.theme_tertiary_color(Color.parseColor(colorString));

        } else {
            // Without a key, a stored value other than -1 is kept and made opaque; otherwise the
            // default #6C6C6C is used.
            setTertiaryColor();
        }

        // A configured text color also switches on the light theme. The fallback uses white text
        // with the light theme off.
        if (chainFeatureMap.containsKey(GymConstants.THEME_TEXT_COLOR)) {
            Integer color = Integer.parseInt(chainFeatureMap.get(GymConstants.THEME_TEXT_COLOR));

            int bgColor = color & 0xFFFFFF;
            String colorString = String.format("#%06X", bgColor);
            gymConfig.theme_text_color(Color.parseColor(colorString));
            gymConfig.setLightTheme(true);

        } else {
            setThemeTextColor();
        }

        // These derived settings must run last because they read values written above, and in two
        // cases chainFeatureMap directly.
        setWeblinkEnabled();
        setMyYogaWorks();
        setMemberPerks();
        setNotificationsToFile();
        setBarcodeEnabled();
        setOutOfMarketEnabled();
        setTheAppIsCorePower();

    }

    /**
     * Saves the pub and sub keys to the files "pub" and "sub". It also writes a marker file only
     * for each notification type whose flag evaluates true.
     */
    private void setNotificationsToFile() {
        // Reads the keys from GymConfig, so readGymConfigFromDataBase must have set them first.
        String pubString = gymConfig.getPubnub_pub_key();
        Utilities.saveStringsToFile(pubString, "pub", context);
        String subString = gymConfig.getPubnub_sub_key();
        Utilities.saveStringsToFile(subString, "sub", context);

        // fit-friend notification
        boolean isFitFriendNotificationEnabled = Utilities.getBoolean(chainFeatureMap.get("fitfriends_enabled"), "fitfriends_enabled", gymConfig);
        // The flag is read straight from chainFeatureMap by literal key, so a missing key passes
        // null to Utilities.getBoolean.
        if (isFitFriendNotificationEnabled) {
            String fitFriendString = "fitfriend";
            Utilities.saveStringsToFile(fitFriendString, "notification", context);
        }

        // admin notification
        boolean isAdminNotificationEnabled = Utilities.getBoolean(chainFeatureMap.get("admin_notification_enabled"), "admin_notification_enabled", gymConfig);
        // The admin flag is evaluated the same way, from the map rather than from the value
        // already stored in GymConfig.
        if (isAdminNotificationEnabled) {
            String adminNotificationString = "adminNotification";
            Utilities.saveStringsToFile(adminNotificationString, "adminNotification", context);
        }
    }


    /**
     * Sets the Core Power flag by comparing the cloud database directory with
     * GymConstants.CORE_POWER_YOGA, ignoring case.
     */
    private void setTheAppIsCorePower() {
        String cloudDBDirectory = gymConfig.getCloud_db_directory();

        if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(cloudDBDirectory)) {
            gymConfig.setCorePower(true);
        } else {
            gymConfig.setCorePower(false);
        }
    }


    /**
     * Fallback used when no theme text color is configured: white text with the light theme off.
     */
    private void setThemeTextColor() {
        int themeTextColor = Color.WHITE;
        gymConfig.theme_text_color(themeTextColor);
        gymConfig.setLightTheme(false);

    }



    /**
     * Chooses the brand color when the database gives none.
     */
    private void setTheBrandColor() {
        // Only the aggregate app checks the app_name resource, and only one specific app name
        // takes its color from the brand_color string resource.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            if (context.getResources().getString(R.string.app_name).equals("MembrAssist")) {
                String brandColor = context.getResources().getString(R.string.brand_color);
                gymConfig.setBrandColor(Color.parseColor(brandColor));
            } else {
                int brandRed = gymConfig.getBrand_color_red();
                int brandGreen = gymConfig.getBrand_color_green();
                int brandBlue = gymConfig.getBrand_color_blue();
                gymConfig.setBrandColor(Color.rgb(brandRed, brandGreen, brandBlue));
            }
        } else {
            // Every other case builds an opaque color from the red, green and blue components held
            // in GymConfig. Color.rgb expects each component in 0 to 255.
            int brandRed = gymConfig.getBrand_color_red();
            int brandGreen = gymConfig.getBrand_color_green();
            int brandBlue = gymConfig.getBrand_color_blue();
            gymConfig.setBrandColor(Color.rgb(brandRed, brandGreen, brandBlue));
        }
    }



    /**
     * Always writes the fixed default #303030 and sets the primary flag to true, whatever value
     * GymConfig held before.
     */
    private void setPrimaryColor() {
        gymConfig.getTheme_primary_color();
        String primaryColorStr = String.format("#%06X", (default_primary_color & 0xFFFFFF));
        gymConfig.theme_primary_color(Color.parseColor(primaryColorStr));
        gymConfig.setPrimaryColor(true);
    }



    /**
     * Re-reads the secondary color from GymConfig.
     */
    private void setSecondaryColor() {
        int themesecondarycolor = gymConfig.getTheme_secondary_color();
        // Any value other than -1 is made opaque and marks the secondary color as set. For
        // example, 0x00515151 becomes "#515151", which parses to 0xFF515151.
        if (themesecondarycolor != -1) {
            String secondaryColorStr = String.format("#%06X", (themesecondarycolor & 0xFFFFFF));
            gymConfig.theme_secondary_color(Color.parseColor(secondaryColorStr));
            gymConfig.setSecondaryColor(true);
        } else {
            gymConfig.theme_secondary_color(Color.rgb(81, 81, 81));
            gymConfig.setSecondaryColor(false);
        }
    }



    /**
     * Keeps a stored tertiary color if there is one, otherwise uses the default; the tertiary flag
     * ends up true in both branches.
     */
    private void setTertiaryColor() {

        // -1 is the value treated as no stored tertiary color.
        int defaultColor = -1;
        int themetertiarycolor = gymConfig.getTheme_tertiary_color();
        // A stored value such as 0x80123456 is masked to "#123456" and comes back as opaque
        // 0xFF123456.
        if (themetertiarycolor != defaultColor) {
            String tertiaryColorStr = String.format("#%06X", (themetertiarycolor & 0xFFFFFF));
            gymConfig.theme_tertiary_color(Color.parseColor(tertiaryColorStr));
            gymConfig.setTertiaryColor(true);

        } else {
            String tertiaryColorStr = String.format("#%06X", (default_tertiary_color & 0xFFFFFF));
            gymConfig.theme_tertiary_color(Color.parseColor(tertiaryColorStr));
            gymConfig.setTertiaryColor(true);

        }
    }


    /**
     * Barcode scanning is enabled whenever a barcode type is present.
     */
    private void setBarcodeEnabled() {
        String barcodeType = gymConfig.getBarcode_type();
        // The comparison with "" ignores case, which amounts to a non-empty check without
        // trimming, so a type of " " still enables barcodes.
        if ((barcodeType != null) && (!barcodeType.toString().equalsIgnoreCase(""))) {
            gymConfig.barcode_enabled(true);
        } else {
            gymConfig.barcode_enabled(false);
        }
    }


    /**
     * Out-of-market mode defaults to enabled when the key is missing, unlike most flags, which
     * default to false.
     */
    private void setOutOfMarketEnabled() {
        boolean isOutOfMarketenabled;
        if (chainFeatureMap.containsKey(GymConstants.OUT_MARKET_ENABLED)) {
            isOutOfMarketenabled = Utilities.getBoolean(chainFeatureMap.get(GymConstants.OUT_MARKET_ENABLED), GymConstants.OUT_MARKET_ENABLED, gymConfig);
            gymConfig.setOutOfMarketEnabled(isOutOfMarketenabled);
        } else {
            gymConfig.setOutOfMarketEnabled(true);
        }
    }


    /**
     * The flag is true only when the slider link label and URL are both non-null and neither
     * equals GymConstants.EMPTY_STRING, compared without trimming.
     */
    private void setMyYogaWorks() {
        linkInSliderLabel = gymConfig.getLink_in_slider_label();
        linkInSliderUrl = gymConfig.getLink_in_slider_url();
        if ((linkInSliderLabel != null)
                && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(linkInSliderLabel.toString()))) {
            if ((linkInSliderUrl != null)
                    && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(linkInSliderUrl.toString()))) {
                isMyYogaWorks = true;
            } else {
                isMyYogaWorks = false;
            }
        } else {
            isMyYogaWorks = false;
        }
        gymConfig.setIsMyYogaWorks(isMyYogaWorks);
    }


    /**
     * Same rule as setMyYogaWorks, but both values are trimmed before the comparison with
     * GymConstants.EMPTY_STRING.
     */
    private void setMemberPerks() {
        memberPerksLabel = gymConfig.getMember_perks_label();
        memberPerksrUrl = gymConfig.getMember_perks_url();
        if ((memberPerksLabel != null)
                && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksLabel.toString().trim()))) {
            if ((memberPerksrUrl != null)
                    && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(memberPerksrUrl.toString().trim()))) {
                isMemberPerksEnabled = true;
            } else {
                isMemberPerksEnabled = false;
            }
        } else {
            isMemberPerksEnabled = false;
        }
        gymConfig.setIsMemberPerks(isMemberPerksEnabled);
    }



    /**
     * The weblink is enabled only when all three values are present, checked after
     * readGymConfigFromDataBase has written them.
     */
    private void setWeblinkEnabled() {
        String webLinkImageUrlString = gymConfig.getWeblink_image_url();
        String webLinkLabelString = gymConfig.getWeblink_label();
        String webLinkTargetUrlString = gymConfig.getWeblink_target_url();

        // Null checks come first so that the trim calls never run on a null. Each value is trimmed
        // and must differ from GymConstants.EMPTY_STRING.
        if ((webLinkImageUrlString != null) && (webLinkLabelString != null) && (webLinkTargetUrlString != null)
                && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(webLinkTargetUrlString.toString().trim())
                && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(webLinkLabelString.toString().trim())
                && (!GymConstants.EMPTY_STRING.equalsIgnoreCase(webLinkImageUrlString.toString().trim()))))) {

            gymConfig.setWebLinkEnabled(true);
        } else {
            gymConfig.setWebLinkEnabled(false);

        }

    }



    /**
     * Makes sure the temp file and its directory exist, then downloads into it and returns true on
     * success. Failures arrive as exceptions, never as false.
     */
    private boolean downloadUrl(String url) throws URISyntaxException,
            ClientProtocolException, IOException, IllegalStateException {
        boolean downloaded;
        Log.d("Download Manager", "downloading started");

        File targetFile = new File(tempFileName);
        // mkdir creates only the last directory level. createNewFile then fails with IOException
        // if the parent directory still does not exist.
        createFileIfNotExists(targetFile, _location);
        downloaded = downloadUrl(url, targetFile);

        return downloaded;
    }



    /**
     * Performs one GET with a new DefaultHttpClient and streams the body into targetFile,
     * overwriting its contents.
     */
    private boolean downloadUrl(String url, File targetFile) throws URISyntaxException,
            IOException, ClientProtocolException, IllegalStateException {
        boolean downloaded = false;

        // No timeouts or headers are set here; addIfModifiedSinceHeader is not applied to this
        // request.
        HttpClient httpClient = new DefaultHttpClient();
        HttpGet request = new HttpGet();
        // new URI throws URISyntaxException for a malformed URL, which the caller handles by
        // opening the local database.
        request.setURI(new URI(url));
        Log.d("Download Manager", "downloading url " + url);
        HttpResponse response = httpClient.execute(request);
        // Any status other than 200 becomes an IOException before the file is opened, so the
        // previous temp zip stays unchanged.
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new IOException("Unexpected status " + response.getStatusLine().getStatusCode());
        }

        WriteToDisk(targetFile, response);
        downloaded = true;

        return downloaded;
    }

    /**
     * Adds an If-Modified-Since header built from the file's last-modified time. The header is
     * only added when the file exists.
     */
    public void addIfModifiedSinceHeader(File targetFile, HttpRequestBase httpRequest) {
        long lastmodillied = 0;
        String dateString = "";
        String hdDateFormat = "EEE, d MMM yyyy HH:mm:ss 'GMT'";
        // The header is added only when the target file exists, using its last-modified time. The
        // date is formatted with SimpleDateFormat in an English locale and the GMT time zone.
        if (targetFile.exists()) {
            // lastModified is in epoch milliseconds. Wrapping it in a Date lets the formatter
            // render it as an HTTP-style GMT date.
            lastmodillied = targetFile.lastModified();
            dateString = getDateFormatted(hdDateFormat, new Date(lastmodillied));
            Log.d("Download Manager", "last modified = " + dateString);
            httpRequest.addHeader("If-Modified-Since", dateString);
        }
    }

    /**
     * Creates a new SimpleDateFormat on each call, with an English locale and GMT, so day and
     * month names and the zone do not depend on the device settings.
     */
    private static String getDateFormatted(String format, Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.ENGLISH);
        // Without this setting the time would be printed in local time but labelled with the
        // literal GMT from the pattern.
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        return formatter.format(date);
    }

    /**
     * Copies the response body to the file in 1024-byte chunks and closes the streams in finally,
     * even when reading fails.
     */
    private static void WriteToDisk(File targetFile, HttpResponse response) throws IllegalStateException, IOException {
        BufferedInputStream bi = null;
        FileOutputStream fileOut = null;
        BufferedOutputStream bos = null;

        try {
            bi = new BufferedInputStream(response.getEntity().getContent());
            fileOut = new FileOutputStream(targetFile);
            // Opening the FileOutputStream truncates the file, so a partial read leaves only the
            // bytes copied so far.
            bos = new BufferedOutputStream(fileOut, 1024);
            byte[] data = new byte[1024];
            int x = 0;
            // read returns -1 at the end of the stream, which ends the loop; the buffered stream
            // writes each chunk out in order.
            while ((x = bi.read(data, 0, 1024)) >= 0) {
                bos.write(data, 0, x);
            }
        } finally {
            // The network stream is closed first, whether or not the copy finished.
            if (bi != null) {
                bi.close();
            }
            // The flush and close calls run only when both file streams were created.
            if (fileOut != null) {
                if (bos != null) {
                    fileOut.flush();
                    bos.flush();
                }
            }
            // fileOut is closed before bos, so bos's final flush happens on a closed stream. The
            // explicit bos.flush above is what pushes its buffered bytes to the file.
            if (fileOut != null) {
                if (bos != null) {
                    fileOut.close();
                    bos.close();

                }
            }
        }
    }

    //create file and its directory if the file doesn't exist.
    private static void createFileIfNotExists(File targetFile, String _location) throws IOException {
        // An existing file is left as it is; the download later overwrites it.
        if (!targetFile.exists()) {
            File f = new File(_location);
            // Creates the single directory level named by _location; its parents must already
            // exist.
            f.mkdir();
            targetFile.createNewFile();
        }
    }

    /**
     * Unzip downloaded db, unzip the database into local dir.
     *
     * @param zipFile2 the zip file2
     * @return true if the unzip was successful.
     */
    public boolean unzipDownloadedDB(String zipFile2) {
        // Every file is extracted into the database directory, and the last extracted name is
        // recorded as DOWNLOADEDDB_NAME. Returns true after the whole archive is read, or false
        // after cleaning up on any exception.
        boolean unzipped = false;
        ZipInputStream zin = null;
        FileOutputStream fout = null;
        try {
            // The FileInputStream is closed through zin.close; it is not held separately.
            FileInputStream fin = new FileInputStream(zipFile2);
            zin = new ZipInputStream(fin);
            ZipEntry ze;
            // getNextEntry returns null after the last entry, which ends the loop.
            while ((ze = zin.getNextEntry()) != null) {
                // Directory entries are path-checked and created under _location, but no data is
                // written for them.
                if (ze.isDirectory()) {
                    // An entry such as "../x/" resolves outside the base directory, so the
                    // exception sends control to the cleanup in the catch block.
                    if (!isInsideDirectory(new File(_location), new File(_location + ze.getName()))) {
                        throw new IOException("Zip entry outside target directory: " + ze.getName());
                    }
                    // _dirChecker joins _location and the entry name by string concatenation, so
                    // the result relies on _location ending with a separator.
                    _dirChecker(ze.getName());
                } else {
                    // Any entry whose name contains MACOSX is skipped. For example, with "gym.db"
                    // and "__MACOSX/._gym.db" in the archive, only gym.db is extracted.
                    if (!ze.getName().toString().trim().contains("MACOSX")) {
                        // File entries are resolved against the database path again, and that
                        // resolved file is what the containment check tests.
                        File fi = new File(Utilities.getDataBasePath(context), ze.getName());
                        // An entry such as "../evil.db" would resolve outside the database
                        // directory. The canonical-path check rejects it before any byte is
                        // written.
                        if (!isInsideDirectory(new File(Utilities.getDataBasePath(context)), fi)) {
                            throw new IOException("Zip entry outside target directory: " + ze.getName());
                        }
                        // An existing file with the same name is overwritten.
                        fout = new FileOutputStream(fi);
                        byte[] data = new byte[1024];
                        int x = 0;
                        // zin.read returns -1 at the end of the current entry, not at the end of
                        // the archive, so only this entry's bytes are copied.
                        while ((x = zin.read(data, 0, 1024)) >= 0) {
                            fout.write(data, 0, x);
                        }
                        // closeEntry positions the stream for the next getNextEntry call.
                        zin.closeEntry();
                        fout.close();
                        // Each extracted file overwrites this name, so with several database files
                        // the last one in the archive wins.
                        Utilities.DOWNLOADEDDB_NAME = ze.getName();
                    }
                }
            }
            // Closing zin also closes the underlying FileInputStream.
            zin.close();

            // Reached only when every entry was processed without an exception.
            unzipped = true;
        } catch (Exception e) {
            // On any failure, the database named by the current DATABASE_NAME is deleted and false
            // is returned. The temp zip is kept, the stored zip is removed so the next run extracts
            // again, and files already extracted stay on disk.
            closeQuietly(fout);
            // Closes whatever was open. These are the only closes on the failure path, because the
            // normal closes inside the loop were skipped.
            closeQuietly(zin);
            // Deleting the stored zip makes compareFiles return false next time, which forces
            // another extraction.
            new File(FileName).delete();
            // The database deleted is the one named by DATABASE_NAME at that moment, not
            // necessarily the file being written. Files already extracted stay on disk.
            abstractSqlDAO.deleteDataBase(context, Utilities.DATABASE_NAME);
            Log.d("Exception DownloadandUnzipManager unzipDownloadedDB", "" + e);
            // unzipped is still false here.
            return unzipped;
        }
        // The downloaded zip is kept so the caller can store it for the next comparison.
        if (!zipFile2.equals(tempFileName)) {
            // Only a zip other than the temp download is deleted. The temp file is kept because
            // copyToLocalFile renames it into the stored zip.
            new File(zipFile2).delete();
        }
        // Success is reported directly; the unzipped variable matters only on the failure path.
        return true;

    }

    /**
     * Canonical paths resolve "." and ".." segments and symbolic links before the comparison, so a
     * name like "a/../../b" is judged by its real location.
     */
    private static boolean isInsideDirectory(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // The trailing separator keeps a sibling such as "/data/dbs2" from matching the base
        // "/data/dbs".
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        // The base directory itself also counts as inside.
        return targetPath.equals(basePath) || targetPath.startsWith(prefix);
    }

    /**
     * Closes a stream if it is present, ignoring a failure to close, so cleanup can continue with
     * the remaining steps.
     */
    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Creates the entry's directory, including any missing parents, under _location.
     */
    private void _dirChecker(String dir) {
        File f = new File(_location + dir);
        // An existing directory is left alone. If a plain file already has that path, mkdirs does
        // nothing.
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }
}
