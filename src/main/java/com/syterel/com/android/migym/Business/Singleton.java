package com.syterel.com.android.migym.Business;

import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.Gym;

/**
 * The selection shared by all screens: the gym and the class the user chose. GymManager reads and
 * writes it.
 */
public class Singleton {

    private static Singleton singleton;
    private static final Object sLock = new Object();

    public Gym selectedGym;
    public Event selectedEvent;

    private Singleton() {
    }

    public static Singleton getInstance() {
        synchronized (sLock) {
            if (singleton == null) {
                singleton = new Singleton();
            }
        }
        return singleton;
    }

}
