package com.syterel.com.android.migym.reservationflow.view;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.ezfacilityreservationflow.view.EZFacilityMindbodyResetPasswordFragment;

/**
 * The reset password page of the Mindbody login. It is the EZFacility reset page opened on the
 * configured reset password site.
 */
public class MindbodyResetPasswordFragment extends EZFacilityMindbodyResetPasswordFragment {

	public MindbodyResetPasswordFragment() {
		super(GymConstants.RESET_PASSWORD_SITE_URL);
	}

}
