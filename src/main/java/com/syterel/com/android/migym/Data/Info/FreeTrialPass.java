/*
 * Holds one free-trial request as six strings, each with a getter and setter and no checks, so
 * whatever a caller stores, including null or empty text, is returned unchanged and serialized
 * with the object.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * A free-trial pass request a member filled in (FreeTrialPass table of MiGymUserConfig.sqlite).
 */
public class FreeTrialPass implements Serializable {

    /**
     * Ties the request to a gym by that gym's result id, kept as text of the same type as
     * Gym.gymResultId.
     */
    private String gymResultId;
    private String nameOfUser;
    private String phoneNumberOfUser;
    private String locationOfGym;
    private String emailOfUser;
    /**
     * The request date stays text; nothing here parses or orders it, so its format is whatever the
     * writer stored.
     */
    private String freePassRequestedDate;

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getNameOfUser() {
        return nameOfUser;
    }

    public void setNameOfUser(String nameOfUser) {
        this.nameOfUser = nameOfUser;
    }

    public String getPhoneNumberOfUser() {
        return phoneNumberOfUser;
    }

    public void setPhoneNumberOfUser(String phoneNumberOfUser) {
        this.phoneNumberOfUser = phoneNumberOfUser;
    }

    public String getLocationOfGym() {
        return locationOfGym;
    }

    public void setLocationOfGym(String locationOfGym) {
        this.locationOfGym = locationOfGym;
    }

    public String getEmailOfUser() {
        return emailOfUser;
    }

    public void setEmailOfUser(String emailOfUser) {
        this.emailOfUser = emailOfUser;
    }

    public String getFreePassRequestedDate() {
        return freePassRequestedDate;
    }

    public void setFreePassRequestedDate(String freePassRequestedDate) {
        this.freePassRequestedDate = freePassRequestedDate;
    }
}
