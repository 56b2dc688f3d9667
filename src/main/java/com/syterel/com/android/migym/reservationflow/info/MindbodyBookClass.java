package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Reply to a book-class request: the server's status code and message, and the packages it offers
 * when one is needed. It is passed between screens with Bundle.putSerializable.
 */
public class MindbodyBookClass implements Serializable {

    private static final long serialVersionUID = 1L;

    public String statusCode;
    public String statusMessage;

    /**
     * Stays null when the reply carried no purchase_items.
     */
    public ArrayList<MindbodyPurchaseItems> mindbodyPurchaseItems;

}
