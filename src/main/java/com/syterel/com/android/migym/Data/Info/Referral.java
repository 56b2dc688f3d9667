/*
 * Serializable form holder with six String fields. Each getter and setter returns or stores the
 * value without validation, so an empty or malformed code, e-mail address or phone number passes
 * through unchanged, and any field not yet set is null.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * The referral form a member fills in to validate a friend's referral code.
 */
public class Referral implements Serializable {

    /**
     * Stored exactly as given: the code is not trimmed or checked here.
     */
    private String referralCode;
    private String firstName;
    private String lastName;
    private String email;
    private String phoneNumber;
    /**
     * Kept as a String, like the gymResultId of MembershipCard, so no numeric parsing of the gym
     * id happens in this class.
     */
    private String gymResultId;

    public String getReferralCode() {
        return referralCode;
    }

    public void setReferralCode(String referralCode) {
        this.referralCode = referralCode;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }
}
