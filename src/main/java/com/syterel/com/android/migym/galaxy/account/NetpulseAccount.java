package com.syterel.com.android.migym.galaxy.account;

import com.syterel.com.android.migym.galaxy.proxy.GalaxyProxy;

import java.util.Map;

/**
 * The exerciser logged in to the fitness API. It lives as long as the app's process, like the
 * server session it goes with (GalaxyProxy keeps that session's cookies in memory).
 */
public class NetpulseAccount {

    private static NetpulseAccount instance;

    /**
     * The exerciser id the API paths are built with; null when logged out.
     */
    public String uuid;
    public String firstName;
    public String lastName;
    public String email;

    private NetpulseAccount() {
    }

    public static synchronized NetpulseAccount getInstance() {
        if (instance == null) {
            instance = new NetpulseAccount();
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return uuid != null && uuid.length() > 0;
    }

    /**
     * Takes the exerciser fields of a login answer (see AccountMapper.parseLogin).
     */
    public void logIn(Map<String, String> exerciser) {
        uuid = exerciser.get("uuid");
        firstName = exerciser.get("firstName");
        lastName = exerciser.get("lastName");
        email = exerciser.get("email");
    }

    public void logOut() {
        uuid = null;
        firstName = null;
        lastName = null;
        email = null;
        GalaxyProxy.clearSession();
    }
}
