/*
 * Serializable holder for a cancel result's status code, message and list of purchase items.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.info;

import java.io.Serializable;
import java.util.ArrayList;

public class CancelDetails implements Serializable{
	
	public String status_code;
	public String status_message;
	public ArrayList<String> purchase_items;

}
