package com.syterel.com.android.migym.reservationflow.service;

import android.content.Context;

import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyBookingDetailsService;

/**
 * Booking details for the Mindbody flow. It is the EZFacility details request (GET
 * {MIND_BODY_API}{chain}/event/{cmsEventId}) sent without credentials, because a Mindbody member
 * logs in only when reserving. Observers get a MindbodyBookingDetails and are dropped after one
 * delivery, as in the EZFacility service.
 */
public class MindbodyBookingDetailsService extends EZFacilityMindbodyBookingDetailsService {

	public MindbodyBookingDetailsService(Context context) {
		super(context);
	}

	public void getBookingDetails(String cmsEventId) {
		getBookingDetails(cmsEventId, "", "");
	}

}
