package com.syterel.com.android.migym.reservationflow.info;

/**
 * Reply to a Mindbody login: the status, the member's favourite gym result id and the remote
 * user id later sent with each booking.
 */
public class MindbodyUserDeatils {

    public String statusCode;
    public String statusMessage;
    public String favoriteResultId;
    public String remotUserId;

}
