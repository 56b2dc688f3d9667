package com.syterel.com.android.migym.galaxy.models;

import java.io.Serializable;

/**
 * A machine workout recorded by photo: the machine type sent with the photo of its display
 * ("Treadmill", "Elliptical", "Bike" or "Stepper").
 */
public class CreateXCaptureWorkout implements Serializable {

    private static final long serialVersionUID = 1L;
    public String machineType;
}
