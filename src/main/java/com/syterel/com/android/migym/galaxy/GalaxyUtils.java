package com.syterel.com.android.migym.galaxy;

import java.util.Date;
import java.util.TimeZone;

/**
 * Static helpers of the fitness-tracking screens: goal target validation, time conversions and
 * the device time zone sent with workouts.
 */
public class GalaxyUtils {

    private static final long MILLIS_PER_MINUTE = 60 * 1000;

    private GalaxyUtils() {
    }

    /**
     * "01" and "30" give "90". An empty field counts as zero.
     */
    public static String getMinutesFromHourAndMin(String hours, String minutes) {
        int total = toInt(hours) * 60 + toInt(minutes);
        return String.valueOf(total);
    }

    /**
     * A whole number of workouts above zero.
     */
    public static boolean isValiedWorkouts(String workouts) {
        return isPositiveWholeNumber(workouts);
    }

    /**
     * A whole number of calories above zero.
     */
    public static boolean isValiedCalories(String calories) {
        return isPositiveWholeNumber(calories);
    }

    /**
     * A distance above zero; decimals are allowed.
     */
    public static boolean isValiedDistance(String distance) {
        if (distance == null || distance.trim().length() == 0) {
            return false;
        }
        try {
            return Double.parseDouble(distance.trim()) > 0;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Hours and minutes as entered in the time dialog: each empty or a whole number, minutes below
     * 60, and a total above zero.
     */
    public static boolean isValiedMinutesHours(String hours, String minutes) {
        if (!isEmptyOrWholeNumber(hours) || !isEmptyOrWholeNumber(minutes)) {
            return false;
        }
        if (toInt(minutes) >= 60) {
            return false;
        }
        return toInt(hours) * 60 + toInt(minutes) > 0;
    }

    /**
     * The device's time zone id, e.g. "Europe/London".
     */
    public static String getTimezoneID() {
        return TimeZone.getDefault().getID();
    }

    /**
     * Whole minutes from start to end.
     */
    public static int getMinutesBetweenDate(Date start, Date end) {
        return (int) ((end.getTime() - start.getTime()) / MILLIS_PER_MINUTE);
    }

    private static boolean isPositiveWholeNumber(String text) {
        return text != null && text.trim().matches("[0-9]+") && toInt(text) > 0;
    }

    private static boolean isEmptyOrWholeNumber(String text) {
        return text == null || text.trim().length() == 0 || text.trim().matches("[0-9]+");
    }

    private static int toInt(String text) {
        if (text == null || text.trim().length() == 0) {
            return 0;
        }
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
