package com.syterel.com.android.migym.Data.Info;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * A message the chain sent to its members. Built by Gson from the push payload (the text is the
 * payload's "alert", the gym its "gymId"), or read back from the Notifications table of
 * AdminNotification.sqlite. The date is epoch milliseconds; it stays null when a payload has none,
 * and the receivers then stamp the arrival time.
 */
public class AdminNotification implements Serializable {

    @SerializedName("alert")
    private String adminMessage;
    private String gymId;
    private Long messageDate;

    public String getAdminMessage() {
        return adminMessage;
    }

    public void setAdminMessage(String adminMessage) {
        this.adminMessage = adminMessage;
    }

    public String getGymId() {
        return gymId;
    }

    public void setGymId(String gymId) {
        this.gymId = gymId;
    }

    public Long getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(long messageDate) {
        this.messageDate = messageDate;
    }
}
