/*
 * Serializable value holder for one gym phone entry. All four fields are Strings that start null,
 * and each setter stores its argument as it is, so a missing extension stays null rather than
 * empty.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;

/**
 * One phone number of a gym (phone table): department, number and extension.
 */
public class Phone implements Serializable {

    private String phoneId;
    private String departmentName;
    private String phoneNumber;
    /**
     * Kept apart from phoneNumber, and nothing here joins the two. A caller that shows or dials
     * the number combines them itself.
     */
    private String extension;

    public String getPhoneId() {
        return phoneId;
    }

    public void setPhoneId(String phoneId) {
        this.phoneId = phoneId;
    }

    public String getDepartmentName() {
        return departmentName;
    }

    public void setDepartmentName(String departmentName) {
        this.departmentName = departmentName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }
}
