package com.syterel.com.android.migym.Utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Turns a class time written as the gym's wall-clock time into the instant it stands for, so that
 * a calendar entry shows the class at the right time on a device in another time zone.
 */
public class TimeZoneConverter {

    /**
     * The forms class times come in: schedule rows ("2015-06-01 18:30") and reservation entries
     * once CalenderEvents has put the year in ("Mon,06/01/2015 06:30 PM"; the lenient parse also
     * takes "Mon, 06/01/2015 06:30 PM", and the date wins over a weekday that does not fit the
     * inserted year).
     */
    private static final String[] DATE_FORMATS = {
            "yyyy-MM-dd HH:mm",
            "EE,MM/dd/yyyy hh:mm a"
    };

    /**
     * Reads dateText as a time in the time zone tzId (the gym's) and returns that instant.
     *
     * @throws ParseException when dateText is in none of the known forms
     */
    public static Date getConvertedDateBasedOnGymTimezone(String tzId, String dateText)
            throws ParseException {
        TimeZone gymTimeZone = TimeZone.getTimeZone(tzId);
        String text = dateText.trim();
        for (String format : DATE_FORMATS) {
            SimpleDateFormat parser = new SimpleDateFormat(format, Locale.ENGLISH);
            parser.setTimeZone(gymTimeZone);
            try {
                return parser.parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        throw new ParseException("Unparseable class time: \"" + dateText + "\"", 0);
    }
}
