/*
 * Decides whether an event can be booked, with a looser rule when the build is the aggregate app
 * (SELECT_APP equals AggregateApp). A non-empty reserve class makes the event bookable in both
 * modes.
 */
package com.syterel.com.android.migym.Utility;

import android.text.TextUtils;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;

public class EventUtils {

    /*Check the Event is Bookable*/
    public static boolean isEventBookable(GymConfig gymconfig, Event event) {
        boolean is_bookable;

        // Aggregate mode: any one of reserve class, EZFacility booking type, or event.isBookable()
        // is enough. Other modes need EZFacility and isBookable together. Example: empty reserve
        // class, booking type not EZFacility, isBookable true gives true here and false in the
        // else branch.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)) {
            // gymconfig is only read when the reserve class is empty, so a null gymconfig throws
            // NullPointerException only in that case.
            if (!TextUtils.isEmpty(event.getReserve_Class()) || (gymconfig.getBooking_type() != null && gymconfig.getBooking_type().equals(GymConstants.EZFacility)) || event.isBookable())
                is_bookable = true;
            else
                is_bookable = false;
        } else {
            if (!TextUtils.isEmpty(event.getReserve_Class()) || (gymconfig.getBooking_type() != null && gymconfig.getBooking_type().equals(GymConstants.EZFacility) && event.isBookable()))
                is_bookable = true;
            else
                is_bookable = false;
        }
        return is_bookable;
    }
}
