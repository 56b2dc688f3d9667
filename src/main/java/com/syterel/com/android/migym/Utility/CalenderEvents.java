/*
 * Adds a gym class or a reservation to the device calendar, posts the class details to a server,
 * and then counts the add and offers to share it. addToCalender stores the event in the static
 * selecedEvent, and every later step reads it from there, including the yes listener of the share
 * dialog. On SDK 14 and below it opens the calendar editor through an ACTION_EDIT intent. On newer
 * SDKs it inserts the event row directly, adds a one-hour alert reminder and increments the share
 * count, and that count decides whether a share dialog or a plain toast follows. Both add paths
 * then post the class to the server's calendar-add URL, but only when a cloud directory is
 * configured.
 */
package com.syterel.com.android.migym.Utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.DAO.SQL.GymSqlDAO;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.async.CalendarAddTask;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class CalenderEvents {
    private static final Uri EVENT_URI;
    /**
     * Static, so the context from the most recently constructed instance is the one every instance
     * uses for resources, toasts, dialogs and the content resolver.
     */
    private static Context currentContext;
    /**
     * Event being added, kept static so the dialog listeners and yesButtonClick read the same
     * event that addToCalender stored.
     */
    private static Event selecedEvent;
    private static SocializeImplementation socialize;
    CheckConnectivity connectivity;
    GymSqlDAO gymSqlDAO;
    private Activity activity;
    private GymManager gymManager;
    private String selectedEventResultId;
    /**
     * Gym used when sharing; it is set by saveShareCountToPreference(Gym) or loaded lazily in
     * yesButtonClick, while classAddedToCalendar and reservationClassAddedToCalendar work with
     * local variables of the same name and leave this field untouched.
     */
    private Gym selectedGym;
    private String selectedLoc;
    /**
     * When true, the share dialog shows its stop-asking button; both saveShareCountToPreference
     * overloads recompute it just before showShareAlert runs.
     */
    private boolean isThreeTime = false;
    /**
     * Request code sent with the calendar editor intent when the activity is started for a result.
     */
    private int REQ_CODE_CALENDAR = 110;

    static {
        // Base URI that buildEventUri extends with sync-adapter query parameters.
        EVENT_URI = CalendarContract.Events.CONTENT_URI;
    }

    public CalenderEvents(Context con) {
        currentContext = con;
        // The cast throws ClassCastException if the context is not an Activity, such as an
        // application context, so callers must pass an Activity.
        activity = (Activity) currentContext;
        gymManager = GymManager.getInstance(currentContext);
    }

    /**
     * The event goes into a static field, because the share dialog's yes button reads it later.
     * createShareTable runs outside the try, so its exceptions reach the caller, while failures
     * while adding are logged and shown to the user as a toast.
     */
    public void addToCalender(Event selEvent) {

        selecedEvent = selEvent;
        selectedEventResultId = selecedEvent.getGymResultId();
        createShareTable();
        try {
            addToCalandar();
        } catch (Exception ex) {
            Log.d("Exception CalenderEvents addToCalender", "" + ex);
        }

    }

    /**
     * Delegates to GymManager and runs before any add attempt, so the share-count table it
     * prepares is in place before the count is read.
     */
    private void createShareTable() {

        gymManager.createShareCountTable();

    }

    /**
     * Shown in place of the share dialog once the user has chosen stop asking; the format string
     * receives the class name.
     */
    private void createClassAddedAlert() {

        String message = String.format(currentContext.getResources().getString(R.string.calendar_event_added), selecedEvent.getClassName());

        Toast toast = Toast.makeText(currentContext,message, Toast.LENGTH_LONG);
        toast.show();

    }

    /**
     * Builds the share prompt from the class_added_alert layout. The buttons are looked up after
     * show(), once the dialog's content is installed, and each one is tinted with the brand and
     * text colors.
     */
    private void createShareAlert() {

        LayoutInflater inflator = (LayoutInflater) currentContext.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View popupView = inflator.inflate(R.layout.class_added_alert, null);

        String title = currentContext.getResources().getString(R.string.calendar_class_added);

        AlertDialog.Builder builder = new AlertDialog.Builder(currentContext);
        builder.setTitle(title);
        String message = currentContext.getResources().getString(R.string.calendar_class_shared);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setView(popupView);

        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        // Returns without showing anything if the host activity is gone or finishing, because a
        // dialog cannot be attached to a window that is being torn down.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog.show();

        Button stopAsking = (Button) dialog.findViewById(R.id.btn_class_added_stop_asking);

        // The stop-asking option appears only after enough adds, as decided by isThreeTime.
        if (isThreeTime) {
            stopAsking.setVisibility(View.VISIBLE);
        } else {
            stopAsking.setVisibility(View.GONE);
        }

        Button yes = (Button) dialog.findViewById(R.id.btn_class_added_yes);
        Button no = (Button) dialog.findViewById(R.id.btn_class_added_no);

        yes.setBackgroundColor(Utilities.brandColor());
        no.setBackgroundColor(Utilities.brandColor());
        stopAsking.setBackgroundColor(Utilities.brandColor());

        yes.setTextColor(Utilities.textColor());
        no.setTextColor(Utilities.textColor());
        stopAsking.setTextColor(Utilities.textColor());

        yes.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Shares the static event, so the message uses the class that was just added.
                yesButtonClick(selecedEvent);
            }
        });

        no.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        stopAsking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Persists the choice, so showShareAlert shows the short toast from then on
                // instead of this dialog.
                Preferences.saveTheClickStopAskBtn(currentContext);
                dialog.dismiss();
            }
        });

    }

    private void addToCalandar() {
        // Reservations store partial date strings that need a year added, while regular classes
        // store full ones, so each kind has its own method.
        if (selecedEvent.isReservationList())
            reservationClassAddedToCalendar();
        else
            classAddedToCalendar();
    }

    /**
     * Adds a reserved class. The space-separated start and end strings are rebuilt with the
     * current year, converted from the gym's time zone, and then sent through the editor intent or
     * a direct insert depending on the SDK level. Any exception is logged and reported with a
     * toast.
     */
    private void reservationClassAddedToCalendar() {
        try {
            Gym selectedGym = gymManager.readSelectedGym(selectedEventResultId);

            GymSqlDAO gymSqlDAO = new GymSqlDAO(currentContext);
            String eventTimezone;
            // The gym's zone id read from the database; it is used both to convert the times and
            // as EVENT_TIMEZONE. For an id it does not recognise, TimeZone.getTimeZone falls back
            // to GMT.
            String GymTimeZoneFromDB = gymSqlDAO.getTimeZoneOfTheGym(selecedEvent.getGymResultId());
            TimeZone GymTimezone = TimeZone.getTimeZone(GymTimeZoneFromDB);
            GymTimezone.getID();
            GymTimezone.getDisplayName(true, TimeZone.SHORT, Locale.getDefault());

            eventTimezone = GymTimeZoneFromDB;
            SimpleDateFormat timeFormat = new SimpleDateFormat("EE,MM/dd/yyyy hh:mm a");

            String[] startDateArray = selecedEvent.getStartDateInDb().split(" ");
            String[] endDateArray = selecedEvent.getEndDateInDb().split(" ");
            // reservation dates come without a year, so the current one is inserted
            int year = Calendar.getInstance().get(Calendar.YEAR);
            String startDate, endDate;
            // With the current year Y, a four-part start such as "Mon, 03/14 06:00 PM" becomes
            // "Mon, 03/14/Y 06:00 PM", and a three-part one such as "Mon,03/14 06:00 PM" becomes
            // "Mon,03/14/Y 06:00 PM". The end string is assumed to split the same way as the
            // start.
            if (startDateArray.length > 3) {

                startDate = startDateArray[0] + " " + startDateArray[1] + "/" + year + " " + startDateArray[2] + " " + startDateArray[3];
                endDate = endDateArray[0] + " " + endDateArray[1] + "/" + year + " " + endDateArray[2] + " " + endDateArray[3];
            } else {
                startDate = startDateArray[0] + "/" + year + " " + startDateArray[1] + " " + startDateArray[2];
                endDate = endDateArray[0] + "/" + year + " " + endDateArray[1] + " " + endDateArray[2];
            }
            // Interprets the rebuilt strings in the gym's zone, so the epoch milliseconds stored
            // as DTSTART and DTEND match the gym's local class time.
            Date dt_startDate = TimeZoneConverter.getConvertedDateBasedOnGymTimezone(GymTimeZoneFromDB, startDate);
            Date dt_endDate = TimeZoneConverter.getConvertedDateBasedOnGymTimezone(GymTimeZoneFromDB, endDate);


            String description = "";

            if (selectedGym == null) {
                selectedGym = gymManager.readSelectedGym(selectedEventResultId);
            }

            // The description gets only the parts that are not null, each with a label and
            // separated by blank lines; for example, if only the instructor name is set, the
            // result is "Instructor Name: X" followed by two newlines.
            if (selecedEvent.getInstructorName() != null) {
                description = description + "Instructor Name: "
                        + selecedEvent.getInstructorName() + "\n\n";

            }

            if (selecedEvent.getClassDescription() != null) {
                description = description + "Class Description: "
                        + selecedEvent.getClassDescription() + "\n\n";
            }

            if (selecedEvent.getInstructorDescription() != null) {
                description = description + "Instructor Description: "
                        + selecedEvent.getInstructorDescription();
            }

            // On SDK 14 and below the calendar app's editor opens with the legacy extras and the
            // user saves the event there, so this path adds no reminder and does not change the
            // share count.
            if (Build.VERSION.SDK_INT <= 14) {


                Intent i = new Intent(Intent.ACTION_EDIT);
                i.setType("vnd.android.cursor.item/event");

                i.putExtra("description", description);

                i.putExtra("eventLocation", selectedGym.getAddress());

                // Unlike the direct insert, this title uses GymConstants.GYM_NAME and no time-zone
                // label.
                i.putExtra("title", selecedEvent.getClassName() + "\n"
                        + GymConstants.GYM_NAME + " - "
                        + currentContext.getString(R.string.app_name));
                i.putExtra("beginTime", dt_startDate.getTime());
                i.putExtra("endTime", dt_endDate.getTime());
                activity.startActivityForResult(i, REQ_CODE_CALENDAR);


            } else {

                ContentResolver cr = currentContext.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(Events.DESCRIPTION, description);
                // Targets the first visible writable calendar, or row id 1 if none is found.
                // Direct inserts need calendar write permission, and without it the provider
                // throws SecurityException, which the catch below logs.
                values.put(Events.CALENDAR_ID, getWritableCalendarId(cr));
                values.put(Events.EVENT_LOCATION, selectedGym.getAddress());

                // The title stacks the class name, then "gym name - app name - ", then the zone's
                // long display name followed by its short daylight name in parentheses, where 0 is
                // TimeZone.SHORT.
                values.put(CalendarContract.Events.TITLE,
                        selecedEvent.getClassName()
                                + "\n"
                                + selectedGym.getName() + " - "
                                + currentContext.getString(R.string.app_name)
                                + " - "
                                + "\n"
                                + TimeZone.getTimeZone(GymTimeZoneFromDB)
                                .getDisplayName()
                                + "("
                                + TimeZone.getTimeZone(GymTimeZoneFromDB)
                                .getDisplayName(true, 0) + ")");

                values.put(Events.DTSTART, dt_startDate.getTime());
                values.put(Events.DTEND, dt_endDate.getTime());
                values.put(Events.EVENT_TIMEZONE, eventTimezone);
                values.put(Events.EVENT_LOCATION, selectedGym.getAddress());

                // The returned URI ends in the new row id, and the reminder needs that id; a null
                // URI makes getLastPathSegment throw, and the catch below handles it.
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                String eventID = uri.getLastPathSegment();

                Toast toast = Toast.makeText(
                        currentContext,
                        "Event added to calender" + eventID,
                        Toast.LENGTH_SHORT);
                toast.show();
                // The reminder is added before the share count, and the share count step then
                // opens the share dialog or the toast.
                addReminderBeforeAnHour(eventID);
                saveShareCountToPreference();
            }

            // Runs after either calendar path but inside the try, so if the calendar step fails,
            // nothing is posted to the server.
            addEventsToServer(selecedEvent);

        } catch (Exception e) {
            Log.d("Exception", "" + e);
            Toast.makeText(currentContext, "Could not add event to calendar", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds a regular class, whose stored start and end strings are complete and go to
     * TimeZoneConverter unchanged; the rest matches the reservation flow, except that the
     * older-SDK intent also carries the time-zone title and EVENT_TIMEZONE.
     */
    private void classAddedToCalendar() {
        try {
            String description = "";

            Gym selectedGym = gymManager.readSelectedGym(selectedEventResultId);
            GymSqlDAO gymSqlDAO = new GymSqlDAO(currentContext);

            String GymTimeZoneFromDB = gymSqlDAO.getTimeZoneOfTheGym(selecedEvent.getGymResultId());
            String eventTimezone = GymTimeZoneFromDB;
            TimeZone GymTimezone = TimeZone.getTimeZone(GymTimeZoneFromDB);
            GymTimezone.getID();
            GymTimezone.getDisplayName(true, TimeZone.SHORT, Locale.getDefault());

            Date dt_startDate = TimeZoneConverter.getConvertedDateBasedOnGymTimezone(GymTimeZoneFromDB, selecedEvent.getStartDateInDb());
            Date dt_endDate = TimeZoneConverter.getConvertedDateBasedOnGymTimezone(GymTimeZoneFromDB, selecedEvent.getEndDateInDb());

            TimeZone tz = TimeZone.getTimeZone(GymTimeZoneFromDB);
            SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            destFormat.setTimeZone(tz);

            if (selecedEvent.getInstructorName() != null) {
                description = description + "Instructor Name: "
                        + selecedEvent.getInstructorName() + "\n\n";
            }
            if (selecedEvent.getClassDescription() != null) {
                description = description + "Class Description: "
                        + selecedEvent.getClassDescription() + "\n\n";
            }
            if (selecedEvent.getInstructorDescription() != null) {
                description = description + "Instructor Description: "
                        + selecedEvent.getInstructorDescription();
            }
            if (Build.VERSION.SDK_INT <= 14) {

                Intent i = new Intent(Intent.ACTION_EDIT);
                i.setType("vnd.android.cursor.item/event");

                i.putExtra("description", description);

                i.putExtra("eventLocation", selectedGym.getAddress());

                i.putExtra("title", selecedEvent.getClassName() + "\n"
                        + selectedGym.getName() + " - "
                        + currentContext.getString(R.string.app_name)
                        + " - "
                        + "\n"
                        + TimeZone.getTimeZone(GymTimeZoneFromDB)
                        .getDisplayName()
                        + "("
                        + TimeZone.getTimeZone(GymTimeZoneFromDB)
                        .getDisplayName(true, 0) + ")");


                i.putExtra("beginTime", dt_startDate.getTime());
                i.putExtra("endTime", dt_endDate.getTime());

                // Passes the gym's zone so the editor shows the times in that zone rather than the
                // device's zone.
                i.putExtra(CalendarContract.Events.EVENT_TIMEZONE, eventTimezone);


                activity.startActivityForResult(i, REQ_CODE_CALENDAR);


            } else {

                ContentResolver cr = currentContext.getContentResolver();
                ContentValues values = new ContentValues();
                values.put(Events.DESCRIPTION, description);
                values.put(Events.CALENDAR_ID, getWritableCalendarId(cr));
                values.put(Events.EVENT_LOCATION, selectedGym.getAddress());
                values.put(CalendarContract.Events.TITLE, selecedEvent.getClassName()
                        + "\n"
                        + selectedGym.getName() + " - "
                        + currentContext.getString(R.string.app_name)
                        + " - "
                        + "\n"
                        + TimeZone.getTimeZone(GymTimeZoneFromDB)
                        .getDisplayName()
                        + "("
                        + TimeZone.getTimeZone(GymTimeZoneFromDB)
                        .getDisplayName(true, 0) + ")");
                values.put(Events.DTSTART, dt_startDate.getTime());
                values.put(Events.DTEND, dt_endDate.getTime());
                values.put(Events.EVENT_TIMEZONE, eventTimezone);
                values.put(Events.EVENT_LOCATION, selectedGym.getAddress());

                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                String eventID = uri.getLastPathSegment();

                Toast toast = Toast.makeText(
                        currentContext,
                        "Event added to calender" + eventID,
                        Toast.LENGTH_SHORT);
                toast.show();
                addReminderBeforeAnHour(eventID);
                saveShareCountToPreference();
            }

            addEventsToServer(selecedEvent);

        } catch (Exception e) {
            Log.d("Exception", "" + e);
            Toast.makeText(currentContext, "Could not add event to calendar", Toast.LENGTH_SHORT).show();
        }
    }

    @SuppressWarnings("deprecation")
    private void addToCalandar1() {

        try {

            if (selecedEvent.isReservationList()) {
                // Parses rebuilt strings such as "Mon,03/14/Y 06:00 PM", with a comma directly
                // after the day name; the four-part form keeps a space there.
                SimpleDateFormat timeFormat = new SimpleDateFormat("EE,MM/dd/yyyy hh:mm a");

                String[] startDateArray = selecedEvent.getStartDateInDb().split(" ");
                String[] endDateArray = selecedEvent.getEndDateInDb().split(" ");
                Date dt_startDate, dt_endDate;

                int year = Calendar.getInstance().get(Calendar.YEAR);
                String startDate, endDate, description = "";
                if (startDateArray.length > 3) {

                    startDate = startDateArray[0] + " " + startDateArray[1] + "/" + year + " " + startDateArray[2] + " " + startDateArray[3];
                    endDate = endDateArray[0] + " " + endDateArray[1] + "/" + year + " " + endDateArray[2] + " " + endDateArray[3];
                } else {
                    startDate = startDateArray[0] + "/" + year + " " + startDateArray[1] + " " + startDateArray[2];
                    endDate = endDateArray[0] + "/" + year + " " + endDateArray[1] + " " + endDateArray[2];
                }


                dt_startDate = timeFormat.parse(startDate);
                dt_endDate = timeFormat.parse(endDate);

                // This method reads and fills the instance field selectedGym, so a gym loaded here
                // is reused later by yesButtonClick.
                if (selectedGym == null) {
                    selectedGym = gymManager.readSelectedGym(selectedEventResultId);
                }

                if (selecedEvent.getInstructorName() != null) {
                    description = description + "Instructor Name: "
                            + selecedEvent.getInstructorName() + "\n\n";

                }

                if (selecedEvent.getClassDescription() != null) {
                    description = description + "Class Description: "
                            + selecedEvent.getClassDescription() + "\n\n";
                }

                if (selecedEvent.getInstructorDescription() != null) {
                    description = description + "Instructor Description: "
                            + selecedEvent.getInstructorDescription();
                }

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("description", description);
                intent.putExtra(Events.EVENT_LOCATION, selectedGym.getAddress());

                intent.putExtra("title", selecedEvent.getClassName() + "\n"
                        + GymConstants.GYM_NAME + " - "
                        + currentContext.getString(R.string.app_name));


                intent.putExtra("beginTime", dt_startDate.getTime());
                intent.putExtra("endTime", dt_endDate.getTime());

                activity.startActivityForResult(intent, REQ_CODE_CALENDAR);
                addEventsToServer(selecedEvent);
            } else {

                // parse(String) stops once the pattern is matched, so any trailing seconds in the
                // stored value are ignored.
                SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

                Date dt_startDate = timeFormat.parse(selecedEvent.getStartDateInDb());
                Date dt_endDate = timeFormat.parse(selecedEvent.getEndDateInDb());

                String description = "";

                Gym selectedGym = gymManager.readSelectedGym(selectedEventResultId);

                if (selecedEvent.getInstructorName() != null) {
                    description = description + "Instructor Name: "
                            + selecedEvent.getInstructorName() + "\n\n";
                }
                if (selecedEvent.getClassDescription() != null) {
                    description = description + "Class Description: "
                            + selecedEvent.getClassDescription() + "\n\n";
                }
                if (selecedEvent.getInstructorDescription() != null) {
                    description = description + "Instructor Description: "
                            + selecedEvent.getInstructorDescription();
                }

                Intent intent = new Intent(Intent.ACTION_EDIT);
                intent.setType("vnd.android.cursor.item/event");
                intent.putExtra("description", description);
                intent.putExtra(Events.EVENT_LOCATION, selectedGym.getAddress());

                intent.putExtra("title", selecedEvent.getClassName() + "\n"
                        + selectedGym.getName() + " - "
                        + currentContext.getString(R.string.app_name));

                intent.putExtra("beginTime", dt_startDate.getTime());
                intent.putExtra("endTime", dt_endDate.getTime());
                activity.startActivityForResult(intent, REQ_CODE_CALENDAR);
                addEventsToServer(selecedEvent);
            }


        } catch (Exception e) {
            Log.d("Exception", "" + e);
        }


    }

    /**
     * Events URI marked as coming from a sync adapter for a local account named "account"; the
     * calendar provider requires the account name and type whenever CALLER_IS_SYNCADAPTER is true.
     */
    public static Uri buildEventUri() {

        return EVENT_URI.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(Calendars.ACCOUNT_NAME, "account")
                .appendQueryParameter(Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                .build();
    }

    /**
     * Increments the persisted share count and turns on the stop-asking button once the count
     * exceeds 3, unless the user has already chosen stop asking; for example, a stored 3 becomes
     * 4, and since 4 > 3 the button shows.
     */
    public void saveShareCountToPreference() {
        int shareCount = Preferences.getShareCount(currentContext);
        shareCount += 1;
        Preferences.saveShareCount(shareCount, currentContext);
        boolean isClicked = Preferences.isClickedStopAskBtn(currentContext);
        if (shareCount > 3 && !isClicked)
            isThreeTime = true;
        else isThreeTime = false;

        showShareAlert();
    }

    /**
     * Same as the no-argument overload, but it first stores the gym for yesButtonClick and uses a
     * threshold of 2, so the button appears from the third count onwards.
     */
    public void saveShareCountToPreference(Gym selectedGym) {
        this.selectedGym = selectedGym;
        int shareCount = Preferences.getShareCount(currentContext);
        shareCount += 1;
        Preferences.saveShareCount(shareCount, currentContext);
        boolean isClicked = Preferences.isClickedStopAskBtn(currentContext);
        if (shareCount > 2 && !isClicked)
            isThreeTime = true;
        else isThreeTime = false;

        showShareAlert();
    }

    /**
     * Returns without a request when the cloud directory is null or blank; otherwise it formats
     * CALENDAR_ADD with the directory and sends the class fields and device id through
     * CalendarAddTask.
     */
    private void addEventsToServer(Event selecedEvent) {
        String url;
        String cloudDbDirectory = GymConfig.getInstance().getCloud_db_directory();
        if (cloudDbDirectory != null && !cloudDbDirectory.toString().trim().equalsIgnoreCase("")) {
            url = String.format(GymConstants.CALENDAR_ADD, cloudDbDirectory);
        } else {
            return;
        }

        CalendarAddTask calendarAddTask = new CalendarAddTask(url);
        calendarAddTask.AddParam("class_name", selecedEvent.getClassName());
        calendarAddTask.AddParam("instructor_name", selecedEvent.getInstructorName());
        calendarAddTask.AddParam("category", selecedEvent.getCategoryName());
        calendarAddTask.AddParam("class_start_date", selecedEvent.getStartDate());
        calendarAddTask.AddParam("class_start_time", selecedEvent.getStartTime());
        calendarAddTask.AddParam("device_id", Utilities.getDeviceId(currentContext));
        calendarAddTask.execute();
        Log.d("URL CALENDAR ADD", "" + url);
    }

    /**
     * Once stop asking has been chosen, only the short class-added toast appears.
     */
    private void showShareAlert() {
        boolean isStopAskClicked = Preferences.isClickedStopAskBtn(currentContext);
        if (isStopAskClicked) {
            createClassAddedAlert();
            return;
        }
        createShareAlert();
    }

    /**
     * Fills the placeholders {1} to {5} of the share format string with the class name, date,
     * start time, gym name and website, saves the result in GymConfig and opens the social share
     * view with it. For reservations, a space is added after each comma in the formatted date, so
     * "Mon,03/14" becomes "Mon, 03/14"; regular classes put the day of the week before the header
     * date and use the raw start time.
     */
    private void yesButtonClick(Event event) {
        socialize = new SocializeImplementation(
                currentContext, event.getClassName());

        if (selectedGym == null)
            selectedGym = gymManager
                    .readSelectedGym(event.getGymResultId());

        String msg = currentContext.getString(R.string.dialog_class_details_share_format);
        if (event.isReservationList()) {
            msg = msg.replace("{1}", event.getClassName());
            String startDate = Utilities.getDate(event.getStartDate());
            msg = msg.replace("{2}", startDate.replace(",", ", "));
            msg = msg.replace("{3}", Utilities.getTime(event.getStartTime(), currentContext));
            msg = msg.replace("{4}", selectedGym.getName());
            msg = msg.replace("{5}", selectedGym.getWebsiteUrl());
        } else {
            String startDate = Utilities.getHederStartDate(event.getStartDate(), currentContext);
            msg = msg.replace("{1}", event.getClassName());
            msg = msg.replace("{2}", event.getDayOfWeek() + ", " + startDate);
            msg = msg.replace("{3}", event.getStartTime());
            msg = msg.replace("{4}", selectedGym.getName());
            msg = msg.replace("{5}", selectedGym.getWebsiteUrl());
        }

        GymConfig.getInstance().setShareMessage(msg);

        socialize.creatingSocializeAlertView(GymConfig.getInstance().getShareMessage());

    }

    /**
     * Adds an alert reminder 60 minutes before the event. eventID must be numeric; otherwise
     * parseLong throws NumberFormatException, which reaches the caller's catch.
     */
    private void addReminderBeforeAnHour(String eventID) {

        ContentResolver cr = currentContext.getContentResolver();

        Uri REMINDERS_URI = CalendarContract.Reminders.CONTENT_URI;
        ContentValues values = new ContentValues();
        values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, Long.parseLong(eventID));
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        values.put(CalendarContract.Reminders.MINUTES, 60);

        cr.insert(REMINDERS_URI, values);
    }

    /**
     * Picks the visible calendar with the lowest id whose access level is at least contributor. It
     * returns 1 when no row matches or when the query throws SecurityException, and the finally
     * block closes the cursor.
     */
    private long getWritableCalendarId(ContentResolver cr) {
        long calendarId = 1;
        Cursor cursor = null;
        try {
            cursor = cr.query(Calendars.CONTENT_URI, new String[]{Calendars._ID},
                    Calendars.CALENDAR_ACCESS_LEVEL + " >= ? AND " + Calendars.VISIBLE + " = 1",
                    new String[]{String.valueOf(Calendars.CAL_ACCESS_CONTRIBUTOR)},
                    Calendars._ID + " ASC");
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            }
        } catch (SecurityException e) {
            Log.d("Exception", "" + e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return calendarId;
    }


}
