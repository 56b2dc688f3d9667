/*
 * Bundles a gym's own details with lists of related records, all as fields behind plain getters
 * and setters with no checks or derived values. Setters keep the very list or event passed in and
 * getters return it, so a caller that changes a returned list changes the Gym too, and the lists
 * stay null until something sets them. Serializing the whole object works only when every list
 * assigned at run time is itself a serializable implementation, because the field types are the
 * List interface.
 */
package com.syterel.com.android.migym.Data.Info;

import java.io.Serializable;
import java.util.List;

/**
 * One club of the chain: a row of the Gym table (GymSqlDAO), or a gym from the gym search and
 * favourites JSON. It also carries what the DAOs read for it: its schedule (upcoming, all and past
 * events), the category and instructor names of the upcoming events, its next event, promotions,
 * phone numbers, member cards, free-trial passes and BookIt buttons. Passed whole as an Intent
 * extra, so everything it holds is Serializable.
 *
 * Latitude and longitude are kept as the text stored in the database. Distance is the distance from
 * the device in the unit Utilities.setGymDistance uses (km or miles); 0 until it is computed.
 */
public class Gym implements Serializable {

    private String gymResultId;
    private String name;
    private String shortName;
    private String address;
    private String city;
    private String state;
    private String zip;
    /**
     * Kept as the stored text, so any distance or map use has to parse it first; null or
     * non-numeric text reaches callers as is.
     */
    private String latitude;
    private String longitude;
    private String email;
    private String feedbackEmailAddress;
    private String trialPassEmailAddress;
    private String faccbookUrl;
    private String twitterUrl;
    private String websiteUrl;
    private String webLinkUrl;
    private String youtubeUrl;
    private String barcodetype;
    /**
     * Held as a string, not a boolean, and stored exactly as given.
     */
    private String favorite;
    private String hours;
    private String termsAndConditions;
    private String checkInInstructions;
    /**
     * Chain id and name are per-gym copies; nothing here ties them to the chain values in
     * GymConfig, so the two can differ.
     */
    private String chainId;
    private String chainName;
    private boolean isQA;
    /**
     * A primitive double with no unset marker: before setDistance it reads 0.0, the same as a gym
     * at the device's own location.
     */
    private double distance;
    /**
     * Upcoming events; this list, allEvents and pastEvents are separate references, so filling one
     * leaves the others null or unchanged.
     */
    private List<Event> events;
    private List<Event> allEvents;
    private List<Event> pastEvents;
    /**
     * Strings, not Event objects, so they carry no link back to the events they were taken from;
     * each stays null until set.
     */
    private List<String> eventsByActivity;
    private List<String> eventsByInstructor;
    /**
     * Null until set, and as a separate reference it is not updated when the event lists change.
     */
    private Event nextEvent;
    /**
     * Set independently of nextEvent, so the two can name different events or either can be null.
     */
    private Event nextMyScheduleEvent;
    private List<Promotion> promotions;
    private List<Phone> phones;
    private List<MembershipCard> membershipCards;
    private List<FreeTrialPass> freeTrialPasses;
    /**
     * Serialized with the gym, so the BookIt entries and the list instance must themselves be
     * serializable for the gym to pass as an Intent extra.
     */
    private List<BookIt> bookitdata;

    public String getGymResultId() {
        return gymResultId;
    }

    public void setGymResultId(String gymResultId) {
        this.gymResultId = gymResultId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFeedbackEmailAddress() {
        return feedbackEmailAddress;
    }

    public void setFeedbackEmailAddress(String feedbackEmailAddress) {
        this.feedbackEmailAddress = feedbackEmailAddress;
    }

    public String getTrialPassEmailAddress() {
        return trialPassEmailAddress;
    }

    public void setTrialPassEmailAddress(String trialPassEmailAddress) {
        this.trialPassEmailAddress = trialPassEmailAddress;
    }

    public String getFaccbookUrl() {
        return faccbookUrl;
    }

    public void setFaccbookUrl(String faccbookUrl) {
        this.faccbookUrl = faccbookUrl;
    }

    public String getTwitterUrl() {
        return twitterUrl;
    }

    public void setTwitterUrl(String twitterUrl) {
        this.twitterUrl = twitterUrl;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    public String getWebLinkUrl() {
        return webLinkUrl;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public void setYoutubeUrl(String youtubeUrl) {
        this.youtubeUrl = youtubeUrl;
    }

    public void setBarcodetype(String barcodetype) {
        this.barcodetype = barcodetype;
    }

    public void setFavorite(String favorite) {
        this.favorite = favorite;
    }

    public String getHours() {
        return hours;
    }

    public void setHours(String hours) {
        this.hours = hours;
    }

    public String getTermsAndConditions() {
        return termsAndConditions;
    }

    public void setTermsAndConditions(String termsAndConditions) {
        this.termsAndConditions = termsAndConditions;
    }

    public void setCheckInInstructions(String checkInInstructions) {
        this.checkInInstructions = checkInInstructions;
    }

    public String getChainId() {
        return chainId;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public String getChainName() {
        return chainName;
    }

    public void setChainName(String chainName) {
        this.chainName = chainName;
    }

    public boolean isQA() {
        return isQA;
    }

    public void setIsQA(boolean isQA) {
        this.isQA = isQA;
    }

    public double getDistance() {
        return distance;
    }

    /**
     * No unit conversion happens here; the value is stored in whatever unit the caller computed.
     */
    public void setDistance(double distance) {
        this.distance = distance;
    }

    public List<Event> getEvents() {
        return events;
    }

    public void setEvents(List<Event> events) {
        this.events = events;
    }

    public List<Event> getAllEvents() {
        return allEvents;
    }

    /**
     * Replaces the reference wholesale; events already in the old list are not merged into the new
     * one.
     */
    public void setAllEvents(List<Event> allEvents) {
        this.allEvents = allEvents;
    }

    public List<Event> getPastEvents() {
        return pastEvents;
    }

    public void setPastEvents(List<Event> pastEvents) {
        this.pastEvents = pastEvents;
    }

    public List<String> getEventsByActivity() {
        return eventsByActivity;
    }

    public void setEventsByActivity(List<String> eventsByActivity) {
        this.eventsByActivity = eventsByActivity;
    }

    public List<String> getEventsByInstructor() {
        return eventsByInstructor;
    }

    public void setEventsByInstructor(List<String> eventsByInstructor) {
        this.eventsByInstructor = eventsByInstructor;
    }

    /**
     * May return null when no next event was set, so callers have to check before reading its
     * fields.
     */
    public Event getNextEvent() {
        return nextEvent;
    }

    public void setNextEvent(Event nextEvent) {
        this.nextEvent = nextEvent;
    }

    public void setNextMyScheduleEvent(Event nextMyScheduleEvent) {
        this.nextMyScheduleEvent = nextMyScheduleEvent;
    }

    public List<Promotion> getPromotions() {
        return promotions;
    }

    /**
     * Passing null returns the promotions to the unset state; an empty list and null are kept as
     * distinct states.
     */
    public void setPromotions(List<Promotion> promotions) {
        this.promotions = promotions;
    }

    public List<Phone> getPhones() {
        return phones;
    }

    public void setPhones(List<Phone> phones) {
        this.phones = phones;
    }

    public List<MembershipCard> getMembershipCards() {
        return membershipCards;
    }

    public void setMembershipCards(List<MembershipCard> membershipCards) {
        this.membershipCards = membershipCards;
    }

    public List<FreeTrialPass> getFreeTrialPasses() {
        return freeTrialPasses;
    }

    public void setFreeTrialPasses(List<FreeTrialPass> freeTrialPasses) {
        this.freeTrialPasses = freeTrialPasses;
    }

    public void setBookitdata(List<BookIt> bookitdata) {
        this.bookitdata = bookitdata;
    }
}
