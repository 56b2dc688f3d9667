/*
 * Carries one schedule entry as plain fields with getters and setters, filled by whoever builds
 * the event and read by the screens. The only computed value is getStartingDate, which parses the
 * stored start text on every call instead of keeping a Date. The display fields and the stored
 * text are set independently, and nothing here keeps them in step: changing startDateInDb changes
 * getStartingDate but not startDate or startTime.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One class of a gym's schedule: a row of the Event table (EventSqlDAO.createEventFromMappedRow),
 * or a reservation entry copied into an Event by the booking screens.
 *
 * The start and end are kept twice: as the stored text (startDateInDb / endDateInDb, in the form
 * yyyy-MM-dd HH:mm for schedule rows) and in the display forms the DAO builds (startDate, startTime,
 * dayOfWeek, endDate, endTime). isSelected is the check mark of the group-fitness picker.
 */
public class Event implements Serializable {

    /**
     * Parsing uses this pattern leniently, as SimpleDateFormat does by default, so an out-of-range
     * part rolls over rather than failing: a minute of 75 becomes fifteen minutes into the next
     * hour. Text holding only a time, such as 18:30, fails and gives null.
     */
    private static final String DB_DATE_FORMAT = "yyyy-MM-dd HH:mm";

    /**
     * Public and without accessors, so picker code flips it directly; it is not transient, so the
     * check mark is serialized along with the event.
     */
    public boolean isSelected;

    private String gymResultId;
    private String clubName;
    private String className;
    private String classDescription;
    private String categoryName;
    private String subcategoryName;
    private String instructorName;
    private String instructorDescription;
    private String instructorPhone;
    private String location;
    private String reserve_Class;
    private String more_Info;
    private String cmsEventId;
    private String startDateInDb;
    private String endDateInDb;
    private String startDate;
    private String startTime;
    private String dayOfWeek;
    private String endDate;
    private String endTime;
    private boolean isBookable;
    private boolean childcareAvailable;
    private boolean hideFullSession;
    /**
     * Zero until setSlotsAvailable is called, so an unset count cannot be told apart from an
     * explicit zero.
     */
    private int slotsAvailable;
    /**
     * False unless setIsReservationList sets it; getStartingDate does not consult it, so a
     * reservation entry's start text is still parsed against the schedule pattern.
     */
    private boolean isReservationList;

    /**
     * The start as a Date, parsed from the stored start text (yyyy-MM-dd HH:mm, device time
     * zone). Null when there is no start or it is in another form (a reservation entry keeps the
     * server's text there).
     */
    public Date getStartingDate() {
        // An absent start is answered before parsing, because the formatter does not accept null
        // text.
        if (startDateInDb == null) {
            return null;
        }
        try {
            // A new formatter per call shares no state between threads, and the fixed English
            // locale makes the result independent of the device's language settings. The parse
            // reads from the start of the text and ignores anything left over, so text in the form
            // HH:mm:ss after the date still parses, with the seconds dropped.
            return new SimpleDateFormat(DB_DATE_FORMAT, Locale.ENGLISH).parse(startDateInDb);
        } catch (ParseException e) {
            // Malformed text and missing text both come back as null, so callers cannot tell them
            // apart.
            return null;
        }
    }

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getClubName() {
        return clubName;
    }

    public void setClubName(String clubName) {
        this.clubName = clubName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getClassDescription() {
        return classDescription;
    }

    public void setClassDescription(String classDescription) {
        this.classDescription = classDescription;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getSubcategoryName() {
        return subcategoryName;
    }

    public void setSubcategoryName(String subcategoryName) {
        this.subcategoryName = subcategoryName;
    }

    public String getInstructorName() {
        return instructorName;
    }

    public void setInstructorName(String instructorName) {
        this.instructorName = instructorName;
    }

    public String getInstructorDescription() {
        return instructorDescription;
    }

    public void setInstructorDescription(String instructorDescription) {
        this.instructorDescription = instructorDescription;
    }

    public void setInstructorPhone(String instructorPhone) {
        this.instructorPhone = instructorPhone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getReserve_Class() {
        return reserve_Class;
    }

    public void setReserve_Class(String reserve_Class) {
        this.reserve_Class = reserve_Class;
    }

    public void setMore_Info(String more_Info) {
        this.more_Info = more_Info;
    }

    public String getCmsEventId() {
        return cmsEventId;
    }

    public void setCmsEventId(String cmsEventId) {
        this.cmsEventId = cmsEventId;
    }

    public String getStartDateInDb() {
        return startDateInDb;
    }

    /**
     * No Date is cached, so a new value here is what the next getStartingDate call parses.
     */
    public void setStartDateInDb(String startDateInDb) {
        this.startDateInDb = startDateInDb;
    }

    public String getEndDateInDb() {
        return endDateInDb;
    }

    public void setEndDateInDb(String endDateInDb) {
        this.endDateInDb = endDateInDb;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getDayOfWeek() {
        return dayOfWeek;
    }

    public void setDayOfWeek(String dayOfWeek) {
        this.dayOfWeek = dayOfWeek;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public boolean isBookable() {
        return isBookable;
    }

    public void setIsBookable(boolean isBookable) {
        this.isBookable = isBookable;
    }

    public boolean isChildcareAvailable() {
        return childcareAvailable;
    }

    public void setChildcareAvailable(boolean childcareAvailable) {
        this.childcareAvailable = childcareAvailable;
    }

    public boolean isHideFullSession() {
        return hideFullSession;
    }

    public void setHideFullSession(boolean hideFullSession) {
        this.hideFullSession = hideFullSession;
    }

    /**
     * Returns the stored count as given; no bound is enforced, so a negative value passes through
     * unchanged.
     */
    public int getSlotsAvailable() {
        return slotsAvailable;
    }

    public void setSlotsAvailable(int slotsAvailable) {
        this.slotsAvailable = slotsAvailable;
    }

    public boolean isReservationList() {
        return isReservationList;
    }

    public void setIsReservationList(boolean isReservationList) {
        this.isReservationList = isReservationList;
    }
}
