/*
 * Serializable record of one reservable session, with its ids, title, site, type, UTC time
 * strings, slot counts, the user's booking state, cancel and book deadlines, gym and image data,
 * and a display flag. It stores values only: each field has a plain getter and setter, and no
 * method derives or checks one field from another.
 */
package com.syterel.com.android.migym.reservationflow.info;

import java.io.Serializable;
import java.util.Date;

/**
 * No serialVersionUID is declared, so Java serialization computes one from the class shape;
 * adding, removing or retyping a member changes it and stops older serialized copies from being
 * read back.
 */
public class MindbodyReservationList implements Serializable {

    /**
     * Fields are package-private, so classes in the same package can write them without the
     * setters, bypassing any future checks added there.
     */
    String id;
    String title;
    String description;
    String siteId;
    String siteName;
    boolean siteAllowsSelfRegistration;
    String type;
    /**
     * Start and end times are kept as raw strings; nothing here parses them or checks that the end
     * comes after the start, so whatever format was set is returned unchanged.
     */
    String startTimeUTC;
    String endTimeUTC;
    boolean bookable;
    /**
     * Slot counts default to 0 and are not checked against each other, so slotsAvailable may
     * exceed slotsTotal or go negative if a caller sets it so.
     */
    int slotsTotal;
    int slotsAvailable;
    String myBookingStatus;
    /**
     * An int that defaults to 0 when never set, so a record without a booking cannot be told apart
     * from one whose booking id is 0.
     */
    int myBookingID;
    String bookableUptoUTC;
    String cancellableUpToUTC;
    /**
     * date is stored independently of startTimeUTC; setting one never updates the other, so
     * callers that use both must set both.
     */
    Date date;
    String gymName;
    /**
     * The cancellable flag is independent of cancellableUpToUTC; nothing here compares the
     * deadline with the current time.
     */
    boolean cancellable;
    String resourceName;
    String imageURL;
    String cmsEventId;
    String gymResultId;
    int scopeId;
    /**
     * Starts false, so full sessions are shown unless a caller sets it; its setter is
     * setHideFullSession and its getter isHideFullSession.
     */
    boolean isHideFullSession = false;
    String imageInfoFileName;


    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public String getCmsEventId() {
        return cmsEventId;
    }

    public void setCmsEventId(String cmsEventId) {
        this.cmsEventId = cmsEventId;
    }

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getGymName() {
        return gymName;
    }

    public void setGymName(String gymName) {
        this.gymName = gymName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public boolean isSiteAllowsSelfRegistration() {
        return siteAllowsSelfRegistration;
    }

    public void setSiteAllowsSelfRegistration(boolean siteAllowsSelfRegistration) {
        this.siteAllowsSelfRegistration = siteAllowsSelfRegistration;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStartTimeUTC() {
        return startTimeUTC;
    }

    public void setStartTimeUTC(String startTimeUTC) {
        this.startTimeUTC = startTimeUTC;
    }

    /**
     * Returns the stored Date object itself; Date is mutable, so a caller that changes it also
     * changes this record.
     */
    public Date getDate() {
        return date;
    }

    /**
     * Stores the caller's Date reference rather than a copy, so later changes to that object show
     * up here.
     */
    public void setDate(Date date) {
        this.date = date;
    }

    public String getEndTimeUTC() {
        return endTimeUTC;
    }

    public void setEndTimeUTC(String endTimeUTC) {
        this.endTimeUTC = endTimeUTC;
    }

    public String getImageInfoFileName() {
        return imageInfoFileName;
    }

    public void setImageInfoFileName(String imageInfoFileName) {
        this.imageInfoFileName = imageInfoFileName;
    }

    public boolean isBookable() {
        return bookable;
    }

    public void setBookable(boolean bookable) {
        this.bookable = bookable;
    }

    public int getSlotsTotal() {
        return slotsTotal;
    }

    public void setSlotsTotal(int slotsTotal) {
        this.slotsTotal = slotsTotal;
    }

    public int getSlotsAvailable() {
        return slotsAvailable;
    }

    public void setSlotsAvailable(int slotsAvailable) {
        this.slotsAvailable = slotsAvailable;
    }

    public String getMyBookingStatus() {
        return myBookingStatus;
    }

    public void setMyBookingStatus(String myBookingStatus) {
        this.myBookingStatus = myBookingStatus;
    }

    public int getScopeId() {
        return scopeId;
    }

    public void setScopeId(int scopeId) {
        this.scopeId = scopeId;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public int getMyBookingID() {
        return myBookingID;
    }

    public void setMyBookingID(int myBookingID) {
        this.myBookingID = myBookingID;
    }

    public String getBookableUptoUTC() {
        return bookableUptoUTC;
    }

    public void setBookableUptoUTC(String bookableUptoUTC) {
        this.bookableUptoUTC = bookableUptoUTC;
    }

    public String getCancellableUpToUTC() {
        return cancellableUpToUTC;
    }

    public void setCancellableUpToUTC(String cancellableUpToUTC) {
        this.cancellableUpToUTC = cancellableUpToUTC;
    }

    public boolean isCancellable() {
        return cancellable;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }


    public boolean isHideFullSession() {
        return isHideFullSession;
    }

    public void setHideFullSession(boolean isHideFullSession) {
        this.isHideFullSession = isHideFullSession;
    }

}
