/*
 * Holds one workout's fields as strings for sending, with both constructors stamping the device
 * timezone from GalaxyUtils and ending the time in ":00", so the two forms give the same layout.
 */
package com.syterel.com.android.migym.galaxy.models;

import com.syterel.com.android.migym.galaxy.GalaxyUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@SuppressWarnings("ALL")
public class CreateWorkout implements Serializable {

    private static final long serialVersionUID = 1L;
    public String workoutDateTimeNoTz;
    public String timezone;
    public String category;
    public String duration;
    public String calories;



    public CreateWorkout(Calendar workoutDate, Integer categoryId, String durationInMinutes, String calories) {
        // The pattern's literal "00" drops any seconds, so 14:35:52 becomes 14:35:00; Locale.US
        // keeps the digits ASCII whatever the device locale.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:00", Locale.US);
        this.workoutDateTimeNoTz = formatter.format(workoutDate.getTime());
        this.timezone = GalaxyUtils.getTimezoneID();
        // categoryId must be non-null, since toString is called on it.
        this.category = categoryId.toString();
        this.duration = durationInMinutes;
        this.calories = calories;
    }

    public CreateWorkout(String workoutDate, Integer categoryId, String durationInMinutes, String calories) {
        // the given date has no seconds part
        this.workoutDateTimeNoTz = workoutDate+":00";
        this.timezone = GalaxyUtils.getTimezoneID();
        this.category = categoryId.toString();
        this.duration = durationInMinutes;
        this.calories = calories;
    }

}
