/*
 * Serializable record of one class booking as the booking screens see it: status fields, gym and
 * event ids, start and end dates, instructor, capacity counts and booking flags. Its fields are
 * public, mostly strings, and are read and written directly.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;

public class MindbodyBookingDetails implements Serializable {

    private static final long serialVersionUID = 1L;

    public String statusCode;
    public String statusMessage;

    public String gymResultId;
    public String gymName;

    public String client_id;
    public String booking_status;

    public String cmsEventId;
    public String className;
    public String description;

    public String startDate;
    public String endDate;

    public String instructor;
    public String maxCapacity;
    public String currentCapacity;
    public String currentWaitlist;

    public boolean bookable = false;
    public boolean isBooked = false;
    /**
     * The boolean waitlistEnabled and the string waitlist_enabled are separate fields, and nothing
     * here keeps them in step, so each reader must know which one its source filled.
     */
    public boolean waitlistEnabled;
    public String waitlist_enabled;
    public String book_until_date;
    public String cancel_until_date;

}
