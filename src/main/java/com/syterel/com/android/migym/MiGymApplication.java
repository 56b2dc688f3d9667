package com.syterel.com.android.migym;

import android.app.Application;
import android.util.Log;

import com.parse.Parse;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;

import java.util.Map;

/**
 * The app's Application: initialises Parse from the Parse settings of Config.plist before any
 * screen subscribes to push channels.
 */
public class MiGymApplication extends Application {
    /**
     * A system property of this name, when set, takes the place of the plist's Parse server
     * address.
     */
    public static final String PARSE_SERVER_SETTING = "migym.parse_server";

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            Map<String, String> settings = XMLPropertyListConfiguration.readGymConfig(this);
            Parse.initialize(new Parse.Configuration.Builder(this)
                    .applicationId(settings.get("parse_application_id"))
                    .clientKey(settings.get("parse_client_key"))
                    .server(System.getProperty(PARSE_SERVER_SETTING, settings.get("parse_server")))
                    .build());
        } catch (Exception e) {
            Log.e("MiGymApplication", "Parse is not initialised: " + e.getMessage());
        }
    }
}
