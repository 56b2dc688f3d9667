package com.syterel.com.android.migym.trp.login.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.trp.login.views.MemberShipSignInActivity;

/**
 * First start of a chain whose members sign in ("TheRetentionPeople" login on download), begun by
 * the splash screen with the gym already selected: reads the selected gym's schedule, so the app
 * is ready behind the sign-in, opens the member sign-in screen and closes the splash.
 */
public class TRPLoginService {

    public TRPLoginService(Context context) {
        GymManager gymManager = GymManager.getInstance(context);
        gymManager.setSelectedGymAndRead(gymManager.getSelectedGym());

        context.startActivity(new Intent(context, MemberShipSignInActivity.class));
        if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
