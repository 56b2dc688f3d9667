package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * A member card the user stored for a gym (MembershipCard table of MiGymUserConfig.sqlite): the
 * barcode number and the name shown with it.
 */
public class MembershipCard implements Serializable {

    private String gymResultId;
    private String membershipNumber;
    private String barcodeName;

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getMembershipNumber() {
        return membershipNumber;
    }

    public void setMembershipNumber(String membershipNumber) {
        this.membershipNumber = membershipNumber;
    }

    public String getBarcodeName() {
        return barcodeName;
    }

    public void setBarcodeName(String barcodeName) {
        this.barcodeName = barcodeName;
    }
}
