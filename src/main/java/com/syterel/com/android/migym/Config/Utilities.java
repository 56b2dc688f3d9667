package com.syterel.com.android.migym.Config;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.DataBaseDownloadService;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.DataBaseReceiver;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.Connectivity;
import com.syterel.com.android.migym.View.Views.AdminNotificationActivity;
import com.syterel.com.android.migym.reservationflow.info.MindbodyBookingDetails;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers and process-wide state shared by the whole app: database names and path, the
 * small private files, colours of the chain's theme, date and time text, validators, intents and
 * the start of the database download service.
 */
public class Utilities {

    /**
     * File name of the main chain database in getDataBasePath. Null until read from the
     * "sqlite_db" file or set from the plist's cloud directory.
     */
    public static String DATABASE_NAME = null;
    /**
     * File name of the database the last download or asset copy unzipped.
     */
    public static String DOWNLOADEDDB_NAME = null;
    public static int DATABASE_VERSION = 1;

    /**
     * The screen in front, set by each screen when it starts.
     */
    public static Activity currentActivity;
    public static boolean initialDownloadFinished = false;
    /**
     * True while an aggregate-app download runs; the receiver clears it.
     */
    public static boolean SQLITE_DOWNLOAD_SERVICE = false;
    /**
     * True once the "no connection" state was noticed on the schedules screen.
     */
    public static boolean messageShown = false;
    public static String APPLICATIONNAME = "";

    /**
     * Database date and time form, e.g. "2013-11-21 19:15".
     */
    private static final String DATABASE_DATE_FORMAT = "yyyy-MM-dd HH:mm";
    /**
     * Date forms a booking service may send for a class start.
     */
    private static final String[] BOOKING_DATE_FORMATS = {DATABASE_DATE_FORMAT, "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy-MM-dd HH:mm:ss", "MM/dd/yyyy hh:mm:ss a", "MM/dd/yyyy HH:mm"};
    /**
     * Time forms read besides the device's own: 24-hour and English 12-hour.
     */
    private static final String[] TIME_FORMATS = {"HH:mm", "hh:mm a", "h:mm a"};

    /**
     * Countries that measure distances in miles.
     */
    private static final List<String> MILE_COUNTRY_CODES = Arrays.asList("US", "GB", "LR", "MM");
    /**
     * A device farther than this from every gym of the chain is out of the chain's market.
     */
    private static final double MARKET_RADIUS_KM = 80;

    private static final String MINDBODY_USER_FILE = "mindbodyUsers";
    private static final String HOME_SCREEN = "Home";
    private static final String MEMBER_CARD_SCREEN = "MemberCard";

    private static final int DEFAULT_PRIMARY_COLOR = 0xFF303030;
    private static final int DEFAULT_SECONDARY_COLOR = Color.rgb(81, 81, 81);
    private static final int DEFAULT_TERTIARY_COLOR = 0xFF6C6C6C;

    /*********************************************
     * Database and private files
     *********************************************/

    /**
     * The directory that holds the app's databases and downloads, ending with '/'. Null without a
     * context.
     */
    public static String getDataBasePath(Context context) {
        if (context == null) {
            return null;
        }
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    /**
     * Writes the value as the whole content of the private file; a null value writes an empty
     * file.
     */
    public static void saveStringsToFile(String value, String fileName, Context context) {
        FileOutputStream outputStream = null;
        try {
            outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            outputStream.write((value == null ? "" : value).getBytes("UTF-8"));
        } catch (IOException e) {
            Crashlytics.log(Log.ERROR, "Utilities saveStringsToFile " + fileName, e.getMessage());
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    Crashlytics.log(Log.ERROR, "Utilities saveStringsToFile close", e.getMessage());
                }
            }
        }
    }

    /**
     * The content of the private file, or "" when the file does not exist or cannot be read.
     */
    public static String getStringFromFile(Context context, String fileName) {
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(fileName);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int length;
            while ((length = inputStream.read(buffer)) > 0) {
                content.write(buffer, 0, length);
            }
            return content.toString("UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Crashlytics.log(Log.ERROR, "Utilities getStringFromFile close", e.getMessage());
                }
            }
        }
    }

    /**
     * Writes the device language ("en", "fr"…) to the "locale" file, which picks the language of
     * the class descriptions.
     */
    public static void setLanguageToFiles(Context context) {
        saveStringsToFile(Locale.getDefault().getLanguage(), "locale", context);
    }

    /**
     * The remote user id stored for each gym result id after a Mindbody login. Null when none was
     * stored yet.
     */
    public static Map<String, String> getMap(Context context) {
        String stored = getStringFromFile(context, MINDBODY_USER_FILE);
        if (stored.trim().length() == 0) {
            return null;
        }
        Map<String, String> userDetails = new HashMap<String, String>();
        try {
            JSONObject jsonObject = new JSONObject(stored);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                userDetails.put(key, jsonObject.getString(key));
            }
        } catch (JSONException e) {
            Crashlytics.log(Log.ERROR, "Utilities getMap", e.getMessage());
            return null;
        }
        return userDetails;
    }

    public static void saveHashmap(Context context, Map<String, String> userDetails) {
        saveStringsToFile(new JSONObject(userDetails).toString(), MINDBODY_USER_FILE, context);
    }

    /*********************************************
     * Chain feature values
     *********************************************/

    /**
     * A chain feature's text value; "" when the feature has no value.
     */
    public static String getString(String value, String key, GymConfig gymConfig) {
        if (value == null) {
            Log.d("Utilities", "No value for chain feature " + key);
            return "";
        }
        return value;
    }

    /**
     * A chain feature's flag: "true" (any case) or "1" is on; anything else, or no value, is off.
     */
    public static boolean getBoolean(String value, String key, GymConfig gymConfig) {
        if (value == null) {
            Log.d("Utilities", "No value for chain feature " + key);
            return false;
        }
        String flag = value.trim();
        return GymConstants.TRUE.equalsIgnoreCase(flag) || "1".equals(flag);
    }

    /*********************************************
     * Database download service
     *********************************************/

    /**
     * Starts the download of the chain's database. The result comes back to a DataBaseReceiver
     * that refreshes the screen in front.
     */
    public static void startDataBaseDownlodingService(Context context) {
        startDownloadService(context, false);
    }

    /**
     * Same download for the aggregate app, which downloads the chain in GymConstants.chainName.
     */
    public static void startAggregatorDatabaseDownloadService(Context context) {
        SQLITE_DOWNLOAD_SERVICE = true;
        startDownloadService(context, false);
    }

    /**
     * Download after a push message: the receiver then reloads the configuration and opens the
     * gym of the message.
     */
    public static void startAggregatorDatabaseDownloadServiceForPush(Context context) {
        SQLITE_DOWNLOAD_SERVICE = true;
        startDownloadService(context, true);
    }

    /**
     * Download after switching between the QA and production servers.
     */
    public static void startQAProductionDatabaseDownloadService(Activity activity) {
        startDownloadService(activity, false);
    }

    private static void startDownloadService(Context context, boolean isPush) {
        DataBaseReceiver receiver = new DataBaseReceiver(new Handler());
        receiver.setParentContext(context);
        Intent intent = new Intent(context, DataBaseDownloadService.class);
        intent.putExtra("receiver", receiver);
        intent.putExtra("isPush", isPush);
        context.startService(intent);
    }

    /*********************************************
     * Start screen
     *********************************************/

    /**
     * The fully qualified class of the start screen saved under this title: the schedules, the
     * member card, or else the home screen.
     */
    public static String getDefaultActivity(String screenTitle) {
        switch (getDefautlScreenPos(screenTitle)) {
            case 1:
                return GymConstants.SCHEDULE_CLASS_NAME;
            case 2:
                return GymConstants.MEMBER_CARD_CLASS_NAME;
            default:
                return GymConstants.HOME_CLASS_NAME;
        }
    }

    /**
     * Position of the start screen in the settings list: 0 home, 1 schedules, 2 member card, -1
     * for any other title. Takes the saved screen titles and the chain's default_screen names
     * ("Home", "Schedules").
     */
    public static int getDefautlScreenPos(String screenTitle) {
        if (screenTitle == null) {
            return -1;
        }
        String screen = screenTitle.trim();
        if (screen.equalsIgnoreCase(HOME_SCREEN) || screen.equalsIgnoreCase(screenTitle(R.string.slider_home_title))) {
            return 0;
        }
        if (screen.equalsIgnoreCase(GymConstants.SCHEDULE_SCREEN)
                || screen.equalsIgnoreCase(screenTitle(R.string.slider_schedule_title))) {
            return 1;
        }
        if (screen.equalsIgnoreCase(MEMBER_CARD_SCREEN)) {
            return 2;
        }
        return -1;
    }

    /**
     * The text of a screen title, read through the screen in front; null when no screen is set.
     */
    private static String screenTitle(int titleId) {
        if (currentActivity == null) {
            return null;
        }
        return currentActivity.getString(titleId);
    }

    /**
     * Opens the notifications screen when a push message is waiting in
     * GymConstants.adminNotification. On the notifications screen itself the message is stored so
     * that it shows in the list.
     */
    public static void redirectToNotificationsPageIfAny(GymManager gymManager, Activity activity) {
        if (GymConstants.adminNotification == null) {
            return;
        }
        if (activity instanceof AdminNotificationActivity) {
            gymManager.insertNotification(GymConstants.adminNotification);
        } else {
            activity.startActivity(new Intent(activity, AdminNotificationActivity.class));
        }
    }

    /*********************************************
     * Colours
     *********************************************/

    public static int brandColor() {
        return GymConfig.getInstance().getBrandColor();
    }

    /**
     * Colour of text on the brand colour: white or black as the chain configures it.
     */
    public static int textColor() {
        return GymConfig.getInstance().isBrandTextColorWhite() ? Color.WHITE : Color.BLACK;
    }

    /**
     * Background of the screens: the theme's primary colour.
     */
    public static int getBackgroundColor() {
        return getPrimaryColor();
    }

    public static int getPrimaryColor() {
        GymConfig gymConfig = GymConfig.getInstance();
        return gymConfig.isPrimaryColor() ? gymConfig.getTheme_primary_color() : DEFAULT_PRIMARY_COLOR;
    }

    public static int getSecondaryColor() {
        GymConfig gymConfig = GymConfig.getInstance();
        return gymConfig.isSecondaryColor() ? gymConfig.getTheme_secondary_color() : DEFAULT_SECONDARY_COLOR;
    }

    public static int getTertiaryColor() {
        GymConfig gymConfig = GymConfig.getInstance();
        return gymConfig.isTertiaryColor() ? gymConfig.getTheme_tertiary_color() : DEFAULT_TERTIARY_COLOR;
    }

    /**
     * Colour of the "updated" mark on a changed class: the brand colour.
     */
    public static int getUpdatedTextColor() {
        return brandColor();
    }

    /**
     * Background of the split (bottom) action bar: the theme's secondary colour.
     */
    public static int getActionBarBackground() {
        return getSecondaryColor();
    }

    /**
     * Drawer icon of the action bar, in the colour of text on the brand colour.
     */
    public static int slidrMenuButton() {
        return GymConfig.getInstance().isBrandTextColorWhite() ? R.drawable.ic_drawer_white : R.drawable.ic_drawer_dark;
    }

    /**
     * Back icon that replaces the drawer icon, in the colour of text on the brand colour.
     */
    public static int backButton() {
        return GymConfig.getInstance().isBrandTextColorWhite() ? R.drawable.ic_back_white : R.drawable.ic_back_dark;
    }

    /**
     * Brand-coloured button with the brand text colour.
     */
    public static void setButtonBackground(Button button, Context context) {
        button.setBackgroundColor(brandColor());
        button.setTextColor(textColor());
    }

    /**
     * White field with a thin brand-coloured border.
     */
    @SuppressWarnings("deprecation")
    public static void setCustomBorder(View view) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(Color.WHITE);
        border.setStroke(2, brandColor());
        view.setBackgroundDrawable(border);
    }

    /**
     * Shows the icon, greyed out when disabled, and enables or disables the view.
     */
    @SuppressWarnings("deprecation")
    public static void setImageButtonEnabled(Context context, boolean enabled, ImageView item, int iconResId) {
        item.setEnabled(enabled);
        Drawable icon = context.getResources().getDrawable(iconResId).mutate();
        if (!enabled) {
            ColorMatrix greyScale = new ColorMatrix();
            greyScale.setSaturation(0);
            icon.setColorFilter(new ColorMatrixColorFilter(greyScale));
            icon.setAlpha(128);
        }
        item.setImageDrawable(icon);
    }

    public static Typeface getCustomFontsRobotoLight(Context context) {
        return Typeface.create("sans-serif-light", Typeface.NORMAL);
    }

    public static Typeface getCustomFontsRobotoThin(Context context) {
        return Typeface.create("sans-serif-thin", Typeface.NORMAL);
    }

    public static float convertDpToPixel(float dp, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    public static float convertPixelsToDp(float px, Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return px / (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    /*********************************************
     * Dates and times
     *********************************************/

    /**
     * The time of "yyyy-MM-dd HH:mm", "MM-dd-yyyy HH:mm" (or a time alone) in the device's time
     * format, e.g. "7:15 PM" or "19:15".
     */
    public static String getTimeString(String dateTime, Context context) {
        return formatTime(timePart(dateTime), context);
    }

    /**
     * The time of a class start in the device's time format. Takes the database form and the
     * reservation form "Thu,11/21 07:15 AM".
     */
    public static String getTime(String dateTime, Context context) {
        return formatTime(timePart(dateTime), context);
    }

    /**
     * A class time (as getTimeString gives it, or "HH:mm") again in the device's current time
     * format. Text that is no time comes back unchanged.
     */
    public static String convertToCurrentDeviceTimeFormat(String time, Context context) {
        return formatTime(time, context);
    }

    /**
     * Date and time of a booked class, "Thu Nov 21, 7:15 PM": date, comma, time. The start date as
     * sent comes back unchanged when it is in no known form.
     */
    public static String getTime(MindbodyBookingDetails bookingDetails, Context context) {
        Date start = parseDate(bookingDetails.startDate, BOOKING_DATE_FORMATS);
        if (start == null) {
            return bookingDetails.startDate;
        }
        return new SimpleDateFormat("EEE MMM d", Locale.getDefault()).format(start) + ", "
                + android.text.format.DateFormat.getTimeFormat(context).format(start);
    }

    /**
     * A reservation start "Thu,11/21 07:15 AM" with the time in the device's time format:
     * "Thu,11/21 7:15 AM", or "11/21 7:15 AM" without the day name. Text in another form comes
     * back unchanged.
     */
    public static String getTimeWithDate(String startTime, Context context, boolean withDayName) {
        if (startTime == null) {
            return "";
        }
        String[] dayAndDate = startTime.split(",", 2);
        if (dayAndDate.length == 2) {
            String[] dateAndTime = dayAndDate[1].trim().split(" ", 2);
            if (dateAndTime.length == 2) {
                String dateTime = dateAndTime[0] + " " + formatTime(dateAndTime[1], context);
                return withDayName ? dayAndDate[0].trim() + "," + dateTime : dateTime;
            }
        }
        return startTime;
    }

    /**
     * Day and date of a class start, "Thu,11/21". Takes the database form or the reservation form
     * "Thu,11/21 07:15 AM", whose date part it keeps as sent.
     */
    public static String getDate(String startDate) {
        Date start = parseDate(startDate, new String[]{DATABASE_DATE_FORMAT});
        if (start != null) {
            return new SimpleDateFormat("EEE,MM/dd", Locale.getDefault()).format(start);
        }
        return startDate.trim().split(" ")[0];
    }

    /**
     * A date in milliseconds in the device's short date format, e.g. "11/21/2013".
     */
    public static String getDate(Long timeInMillis, Context context) {
        return android.text.format.DateFormat.getDateFormat(context).format(new Date(timeInMillis));
    }

    public static String getDateForNotification(Long timeInMillis, Context context, String format) {
        return new SimpleDateFormat(format, Locale.ENGLISH).format(new Date(timeInMillis));
    }

    /**
     * The date of a class start ("yyyy-MM-dd HH:mm") for a day header, e.g. "November 21, 2013".
     */
    public static String getHederStartDate(String startDate, Context context) {
        Date start = parseDate(startDate, new String[]{DATABASE_DATE_FORMAT});
        if (start == null) {
            return startDate;
        }
        return android.text.format.DateFormat.getLongDateFormat(context).format(start);
    }

    /**
     * The date of a class start ("yyyy-MM-dd HH:mm") for a list row, e.g. "Thu, Nov 21".
     */
    public static String getStartDate(String startDate, Context context) {
        Date start = parseDate(startDate, new String[]{DATABASE_DATE_FORMAT});
        if (start == null) {
            return startDate;
        }
        return new SimpleDateFormat("EEE, MMM d", Locale.getDefault()).format(start);
    }

    public static boolean isFutureDate(Date date) {
        return date != null && date.after(new Date());
    }

    /**
     * True for a notification more than a month old.
     */
    public static boolean isReadyForDeletion(Long timeInMillis, Context context) {
        Calendar oneMonthAgo = Calendar.getInstance();
        oneMonthAgo.add(Calendar.MONTH, -1);
        return timeInMillis < oneMonthAgo.getTimeInMillis();
    }

    /**
     * The time of a date-and-time text: what follows a leading date ("2013-11-21 19:15",
     * "Thu,11/21 07:15 AM"), or the whole text.
     */
    private static String timePart(String dateTime) {
        String text = dateTime.trim();
        int space = text.indexOf(' ');
        if (space > 0) {
            String first = text.substring(0, space);
            if (first.contains("-") || first.contains("/")) {
                return text.substring(space + 1).trim();
            }
        }
        return text;
    }

    /**
     * The time in the device's time format. It reads the device's own format (what getTimeString
     * gives), "HH:mm" and English "hh:mm a"; other text comes back unchanged.
     */
    private static String formatTime(String time, Context context) {
        if (time == null) {
            return "";
        }
        java.text.DateFormat deviceFormat = android.text.format.DateFormat.getTimeFormat(context);
        Date parsed = parseWhole(deviceFormat, time);
        if (parsed == null) {
            parsed = parseDate(time, TIME_FORMATS);
        }
        if (parsed == null) {
            return time;
        }
        return deviceFormat.format(parsed);
    }

    /**
     * The text parsed with the first of the forms that takes it whole; null when none does.
     */
    private static Date parseDate(String text, String[] formats) {
        if (text == null) {
            return null;
        }
        for (String format : formats) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
            dateFormat.setLenient(false);
            Date date = parseWhole(dateFormat, text);
            if (date != null) {
                return date;
            }
        }
        return null;
    }

    /**
     * The text parsed with the format when the format takes all of it; null otherwise.
     */
    private static Date parseWhole(java.text.DateFormat format, String text) {
        String trimmed = text.trim();
        ParsePosition position = new ParsePosition(0);
        Date date = format.parse(trimmed, position);
        if (date != null && position.getIndex() == trimmed.length()) {
            return date;
        }
        return null;
    }

    /*********************************************
     * Device
     *********************************************/

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "Utilities getAppVersionCode", e.getMessage());
            return 0;
        }
    }

    /**
     * Device, Android and app version, one per line, for feedback mails.
     */
    public static String getDeviceDetails(Context context) {
        String appVersion = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = packageInfo.versionName + " (" + packageInfo.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.log(Log.ERROR, "Utilities getDeviceDetails", e.getMessage());
        }
        String lineSeparator = System.getProperty("line.separator");
        return "Device: " + Build.MANUFACTURER + " " + Build.MODEL + lineSeparator
                + "Android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")" + lineSeparator
                + "App version: " + appVersion;
    }

    public static boolean internetOn(Context context) {
        return Connectivity.isConnected(context);
    }

    /**
     * Hides the soft keyboard opened for the view's window.
     */
    public static void checkkeyBoardVisible(Context context, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /*********************************************
     * Phone, mail and web
     *********************************************/

    /**
     * Opens the dialler with the number.
     */
    public static void callPhoneNumber(Context context, String phoneNumber) {
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.trim()));
        startActivity(context, intent);
    }

    /**
     * Opens the address in the browser; an address without a scheme is taken as http.
     */
    public static void goToWebsite(String url, Context context) {
        String address = url.trim();
        if (!address.startsWith("http://") && !address.startsWith("https://")) {
            address = "http://" + address;
        }
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(address)));
    }

    /**
     * Lets the user send a mail with a mail app. From a screen the result comes back to it under
     * the request code.
     */
    public static void sendMail(Context context, String subject, String to, String body, String cc, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        if (cc != null && cc.trim().length() > 0) {
            intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        }
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        Intent chooser = Intent.createChooser(intent, subject);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(chooser, requestCode);
        } else {
            startActivity(context, chooser);
        }
    }

    private static void startActivity(Context context, Intent intent) {
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /*********************************************
     * Validators
     *********************************************/

    /**
     * Letters and digits only.
     */
    public static boolean isAlpha(String text) {
        return text != null && text.matches("[a-zA-Z0-9]+");
    }

    /**
     * The Chicago Athletic Clubs' cards: letters, digits and hyphens.
     */
    public static boolean isAlphaCAC(String text) {
        return text != null && text.matches("[a-zA-Z0-9-]+");
    }

    public static boolean isEmailAddress(String text) {
        return text != null && Patterns.EMAIL_ADDRESS.matcher(text.trim()).matches();
    }

    public static boolean isValidEmail(String email) {
        return isEmailAddress(email);
    }

    /**
     * Digits with the usual separators ("+1 (312) 555-0100"), 7 to 15 digits.
     */
    public static boolean isPhoneNumber(String text) {
        if (text == null || !text.trim().matches("\\+?[0-9()\\-. ]+")) {
            return false;
        }
        int digits = text.replaceAll("[^0-9]", "").length();
        return digits >= 7 && digits <= 15;
    }

    /**
     * An amount such as "10", "$10.5" or "$ 10.00".
     */
    public static boolean isMonetaryValue(String text) {
        return text != null && text.trim().matches("\\$?\\s*[0-9]+(\\.[0-9]{1,2})?");
    }

    /*********************************************
     * Distances
     *********************************************/

    /**
     * Countries that show distances in miles.
     */
    public static List<String> getLocalCodeArray() {
        return MILE_COUNTRY_CODES;
    }

    /**
     * Sets the gym's distance from the device: miles in the countries of getLocalCodeArray (except
     * for City of Edmonton, which shows km), km elsewhere.
     */
    public static void setGymDistance(Gym gym, double latitude, double longitude, String countryCode) {
        double kilometres = distanceInKm(gym, latitude, longitude);
        String cloudDirectory = GymConfig.getInstance().getCloud_db_directory();
        boolean inMiles = getLocalCodeArray().contains(countryCode)
                && !GymConstants.CITY_OF_EDMONTON.equalsIgnoreCase(cloudDirectory);
        gym.setDistance(inMiles ? kilometres * GymConstants.MILES_PER_KILOMETER : kilometres);
    }

    /**
     * Nearest gym first.
     */
    public static void sortListByDistance(List<Gym> gyms) {
        Collections.sort(gyms, new Comparator<Gym>() {
            @Override
            public int compare(Gym first, Gym second) {
                return Double.compare(first.getDistance(), second.getDistance());
            }
        });
    }

    /**
     * True when the device is more than MARKET_RADIUS_KM from every gym. Without a location fix
     * (0, 0) the device counts as in the market.
     */
    public static boolean isDeviceOutOfMarket(List<Gym> gyms, Double latitude, Double longitude) {
        if (gyms == null || latitude == null || longitude == null || (latitude == 0 && longitude == 0)) {
            return false;
        }
        for (Gym gym : gyms) {
            if (distanceInKm(gym, latitude, longitude) <= MARKET_RADIUS_KM) {
                return false;
            }
        }
        return true;
    }

    private static double distanceInKm(Gym gym, double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, Double.parseDouble(gym.getLatitude().trim()),
                Double.parseDouble(gym.getLongitude().trim()), results);
        return results[0] * GymConstants.kms;
    }

    /*********************************************
     * Booking errors
     *********************************************/

    /**
     * Title ([0]) and message ([1]) of the alert for a booking service status code.
     */
    public static String[] getMindBodyErrorTitle(String statusCode, Context context) {
        int title = R.string.mindbody_error_title;
        int message = R.string.mindbody_error_message;
        String code = statusCode == null ? "" : statusCode.trim();
        if (code.equalsIgnoreCase(GymConstants.INVALID_LOGIN)) {
            title = R.string.mindbody_error_login_title;
            message = R.string.mindbody_error_invalid_login;
        } else if (code.equalsIgnoreCase(GymConstants.USER_NOT_FOUND)) {
            title = R.string.mindbody_error_login_title;
            message = R.string.mindbody_error_user_not_found;
        } else if (code.equalsIgnoreCase(GymConstants.MULTIPLE_USERS_FOUND)) {
            title = R.string.mindbody_error_login_title;
            message = R.string.mindbody_error_multiple_users;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_NOT_FOUND)) {
            title = R.string.mindbody_error_not_found_title;
            message = R.string.ezfacility_class_no_longer_available_error;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_CLASS_FULL)) {
            title = R.string.mindbody_error_class_full_title;
            message = R.string.mindbody_error_class_full;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_WAITLIST_FULL)) {
            title = R.string.mindbody_error_waitlist_full_title;
            message = R.string.mindbody_error_waitlist_full;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_ALREADY_BOOKED)) {
            title = R.string.mindbody_error_already_booked_title;
            message = R.string.mindbody_error_already_booked;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_ALREADY_ON_WAITLIST)) {
            title = R.string.mindbody_error_already_on_waitlist_title;
            message = R.string.mindbody_error_already_on_waitlist;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_OUTSIDE_SCHEDULE_WINDOW)) {
            title = R.string.mindbody_error_schedule_window_title;
            message = R.string.mindbody_error_schedule_window;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_PREREQUISITE_NOT_MET)) {
            message = R.string.mindbody_error_prerequisite;
        } else if (code.equalsIgnoreCase(GymConstants.PAYMENT_REQUIRED)
                || code.equalsIgnoreCase(GymConstants.PACKAGE_REQUIRED)) {
            title = R.string.mindbody_error_payment_title;
            message = R.string.mindbody_error_payment;
        } else if (code.equalsIgnoreCase(GymConstants.MINDBODY_SERVER_ERROR)
                || code.equalsIgnoreCase(GymConstants.MINDBODY_INTERNAL_SERVER_ERROR)) {
            title = R.string.mindbody_error_server_title;
            message = R.string.mindbody_error_server;
        } else if (code.equalsIgnoreCase(GymConstants.CONNECTION_TIMOUT)) {
            title = R.string.mindbody_error_timeout_title;
            message = R.string.mindbody_error_timeout;
        } else if (code.equalsIgnoreCase(GymConstants.MISSING_INFORMATION)) {
            message = R.string.mindbody_error_missing_information;
        }
        return new String[]{context.getString(title), context.getString(message)};
    }

    /**
     * Title of the alert for a booking service status code.
     */
    public static String getErrorMessageTitle(String statusCode, Context context) {
        return getMindBodyErrorTitle(statusCode, context)[0];
    }
}
