/*
 * Acts as one facade over the per-table SQL helpers, so callers reach gyms, events, phones,
 * promotions, passes, membership cards, notifications, share counts and configuration through a
 * single object, usually obtained from getInstance. Each helper is built once in the constructor,
 * and most methods just pass the caller's SQLiteDatabase to one helper. Several read methods
 * instead fill the given Gym in place through its setters, then return nothing or throw when the
 * result is empty. Event loading splits by size: small schedules are read at once, and larger ones
 * are handed, with the singleton, to a background task.
 */
package com.syterel.com.android.migym.Data.DAO;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Data.DAO.SQL.AbstractSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.BookItSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.CategorySqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.EventSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.FreeTrialPassSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.GymConfigSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.GymSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.HomeScreenImagesSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.HomeTileSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.MembershipCardSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.NotificationSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.PageSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.PhoneSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.PromotionsSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.ShareCountSqlDAO;
import com.syterel.com.android.migym.Data.DAO.SQL.TellAFriendSqlDAO;
import com.syterel.com.android.migym.Data.Info.AdminNotification;
import com.syterel.com.android.migym.Data.Info.BookIt;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.FreeTrialPass;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Data.Info.HomeScreenImages;
import com.syterel.com.android.migym.Data.Info.MembershipCard;
import com.syterel.com.android.migym.Data.Info.NewsData;
import com.syterel.com.android.migym.Data.Info.Phone;
import com.syterel.com.android.migym.Data.Info.Promotion;
import com.syterel.com.android.migym.Data.Info.TellAFriendData;
import com.syterel.com.android.migym.async.ReadSchedulesAsyncTask;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MasterDAO extends AbstractSqlDAO {

    /**
     * Shared instance handed out by getInstance and passed to the background schedule task.
     */
    private static MasterDAO masterDAO;
    /**
     * Static, like shareCountSqlDAO below, so building any MasterDAO replaces the helper that
     * every instance uses.
     */
    private static HomeScreenImagesSqlDAO homeScreenImagesSqlDAO;

    private HomeTileSqlDAO homeTileSqlDAO;
    private CategorySqlDAO categorySqlDAO;
    private PageSqlDAO pageSqlDAO;
    private TellAFriendSqlDAO tellAFriendSqlDAO;
    private BookItSqlDAO bookItDAO;
    private GymConfigSqlDAO gymConfigSqlDAO;
    private PromotionsSqlDAO promotionsSqlDAO;
    private EventSqlDAO eventSqlDAO;
    private FreeTrialPassSqlDAO freeTrialPassSqlDAO;
    private PhoneSqlDAO phoneSqlDAO;
    private GymSqlDAO gymSqlDAO;
    private MembershipCardSqlDAO memMembershipCardSqlDAO;
    private NotificationSqlDAO notificationSqlDAO;
    private static ShareCountSqlDAO shareCountSqlDAO;

    /**
     * Builds every helper with the same context, so each is ready before any read or write method
     * runs.
     */
    public MasterDAO(Context context) {
        super(context);
        homeTileSqlDAO = new HomeTileSqlDAO(context);
        categorySqlDAO = new CategorySqlDAO(context);
        pageSqlDAO = new PageSqlDAO(context);
        tellAFriendSqlDAO = new TellAFriendSqlDAO(context);
        bookItDAO = new BookItSqlDAO(context);
        gymConfigSqlDAO = new GymConfigSqlDAO(context);
        promotionsSqlDAO = new PromotionsSqlDAO(context);
        eventSqlDAO = new EventSqlDAO(context);
        freeTrialPassSqlDAO = new FreeTrialPassSqlDAO(context);
        phoneSqlDAO = new PhoneSqlDAO(context);
        gymSqlDAO = new GymSqlDAO(context);
        memMembershipCardSqlDAO =  new MembershipCardSqlDAO(context);
        notificationSqlDAO = new NotificationSqlDAO(context);
        shareCountSqlDAO = new ShareCountSqlDAO(context);
        homeScreenImagesSqlDAO = new HomeScreenImagesSqlDAO(context);
    }

    /**
     * Synchronized so that two threads calling at once cannot each build an instance; only the
     * context from the first call is ever used.
     */
    public synchronized static MasterDAO getInstance(Context context){
        if(masterDAO == null){
            masterDAO = new MasterDAO(context);
        }
        return masterDAO;
    }

    public List<Map<String,String>> readHomeTileConfigurations(SQLiteDatabase myDatabase){
        return homeTileSqlDAO.readAllHomeConfig(myDatabase);
    }

    public List<NewsData> readCategories(SQLiteDatabase myDatabase){
        return categorySqlDAO.readAllCategory(myDatabase);
    }

    public List<NewsData> readPage(SQLiteDatabase myDatabase){
        return pageSqlDAO.readAllPages(myDatabase);
    }

    public List<TellAFriendData> readTellAFriendData(SQLiteDatabase myDatabase){
       return tellAFriendSqlDAO.readAllDescription(myDatabase);
    }

    public HashMap<String, String> readGymConfigurations(SQLiteDatabase myDatabase){
        return gymConfigSqlDAO.readAllGymConfig(myDatabase);
    }


    /**
     * Attaches phone numbers to the gym when there are any and otherwise leaves the gym's phones
     * as they were. Errors are logged rather than thrown, so one bad gym does not stop a batch in
     * readGyms.
     */
    public void postReadGym(Gym gym, SQLiteDatabase myDatabase){
        try {
            List<Phone> phones = phoneSqlDAO.readPhonesForGym(gym, myDatabase);
            if (phones.size() > 0) {
                gym.setPhones(phones);
            }
        } catch (Exception e){
            Crashlytics.log(Log.ERROR, "Exception MasterDAO postReadGym", e.getMessage());
        }
    }

    public void resetTrialPass(Gym selectedGym, SQLiteDatabase myDatabase){
        freeTrialPassSqlDAO.removeAllFreeTrialPassesForGym(selectedGym, myDatabase);
    }

    /**
     * Fills in the phones of each gym in the given list and returns that same list, not a copy.
     */
    public List<Gym> readGyms(List<Gym> gyms, SQLiteDatabase myDatabase){
        for(int i=0; i<gyms.size(); i++)
            postReadGym(gyms.get(i), myDatabase);
        return gyms;
    }

    /**
     * The coordinate lookup is not given the database; only the phone step that follows uses it.
     */
    public List<Gym> readGymsByLatandLong(String latitude, String longitude, SQLiteDatabase myDatabase){
        List<Gym> gyms = gymSqlDAO.readGymsByLatandLong(latitude, longitude);
        return readGyms(gyms, myDatabase);
    }

    public int eventsCountForSelectedGym(Gym gym, SQLiteDatabase myDatabase)throws Exception{
        int eventCount = eventSqlDAO.eventsCountForSelectedGym(gym,myDatabase);
        return  eventCount;
    }

    /**
     * Either fills the gym's events now or starts background loading, depending on how many events
     * the gym has. In the background branch nothing is set on the gym and no exception is thrown,
     * so the caller returns before the events exist.
     */
    public void readEventsForGym(Gym gym, SQLiteDatabase myDatabase) throws  Exception{
        List<Event> events = new ArrayList<Event>();
        List<Event> allEvents = new ArrayList<Event>();

        // A count below the limit is read now; a count equal to or above it goes to the background
        // task.
        if(eventsCountForSelectedGym(gym, myDatabase) < GymConstants.MAX_ALLOWED_COUNT_FOR_SYNC_LOADING) {
            events = eventSqlDAO.readEventsForGym(gym, myDatabase);
            allEvents = eventSqlDAO.readAllEventsForGym(gym, myDatabase);

            // Both lists must have entries; if either is empty the exception tells the caller
            // there is nothing to show.
            if(events.size() > 0 && allEvents.size() > 0) {
                gym.setEvents(events);
                gym.setAllEvents(allEvents);
                // Runs only after setEvents, because both name helpers read gym.getEvents().
                setCategoryNames(gym);
                setInstructorNames(gym);
            } else {
                throw new Exception("Events are empty.");
            }
        } else {
            // Large schedules are loaded in the background
            if(!ReadSchedulesAsyncTask.IS_READ_SCHEDULES_ASYNC_RUNNING) {
                new ReadSchedulesAsyncTask(myContext,gym,masterDAO).execute();
            }
        }

    }

    // Reads all schedules and keeps as events those of this gym that have not ended yet
    public void readSchedulesForGym(Gym gym, SQLiteDatabase db) throws  Exception{
        System.out.println("Before schedule loading >> ");
        List<Event> events = new ArrayList<Event>();
        // allEvents stays unfiltered and is stored as it is, while events receives only this gym's
        // entries whose end time has not passed.
        List<Event> allEvents = eventSqlDAO.readAllSchedulesForGym(gym, db);


        // Removing spaces, dashes and colons turns each date-time text into one long number.
        // Comparing these numbers follows time order only when the current time and every end date
        // use the same zero-padded field order.
        long currentTimeInDevice = Long.parseLong(GymConfig.getInstance().getDateNow()
                .replace(" ","")
                .replace("-","")
                .replace(":",""));

        for(int i=0; i<allEvents.size(); i++){
                if(allEvents.get(i).getGymResultId().equals(gym.getGymResultId())){
                    long endDateInDevice = Long.parseLong(allEvents.get(i).getEndDateInDb()
                            .replace(" ","")
                            .replace("-","")
                            .replace(":",""));
                    // An event that ends exactly at the current time is still kept.
                    if(endDateInDevice >= currentTimeInDevice){
                        events.add(allEvents.get(i));
                    }
                }
        }


        // Throws when no event of this gym is still running, even if other schedules were read.
        if(events.size() > 0 && allEvents.size() > 0) {
            gym.setEvents(events);
            gym.setAllEvents(allEvents);
            setCategoryNames(gym);
            setInstructorNames(gym);
        } else {
            throw new Exception("Events are empty.");
        }
    }

    public void readNextEventForGym(Gym gym, SQLiteDatabase myDatabase){
        Event event = eventSqlDAO.readNextEventForGym(gym, myDatabase);
        gym.setNextEvent(event);
    }

    /**
     * The next event is searched across the gyms found for the given result ids; the gym argument
     * only receives the result.
     */
    public void readNextMyScheduleEventForGym(Gym gym, String[] gymResultIds, SQLiteDatabase myDatabase){
        List<Gym> gyms = gymSqlDAO.readGymsForResultIds(gymResultIds, myDatabase);
        Event event = eventSqlDAO.readNextMyScheduleEventForGym(gyms, myDatabase);
        gym.setNextMyScheduleEvent(event);
    }

    /**
     * Unlike the upcoming-event readers, an empty past list leaves the gym untouched and throws.
     */
    public void readPastEventsForGym(Gym gym, SQLiteDatabase myDatabase) throws  Exception{
        List<Event> events = eventSqlDAO.readPastEventsForGym(gym, myDatabase);
        if(events.size() > 0) {
            gym.setPastEvents(events);
        } else {
            throw new Exception("Empty events.");
        }
    }

    public List<String> readInstructorNamesForGyms(List<Gym> gyms, SQLiteDatabase myDatabase){
        List<String> instructorNames = eventSqlDAO.readInstructorNamesForGyms(gyms, myDatabase);
        return instructorNames;
    }

    public List<HomeScreenImages> readHomeScreenImages(SQLiteDatabase myDatabase, String horizontalOrVerticalImageSection){
        List<HomeScreenImages> homeScreenImages =
                homeScreenImagesSqlDAO.readHomeScreenImages(myDatabase,horizontalOrVerticalImageSection);
        return  homeScreenImages;
    }

    public List<String> readClassNamesForGyms(List<Gym> gyms, SQLiteDatabase myDatabase){
        List<String> passes = eventSqlDAO.readEventNamesForGyms(gyms, myDatabase);
        return passes;
    }

    public List<Event> readEventsForMySchedule(SQLiteDatabase myDatabase, String[] gymResultIds){
        List<Gym> gyms = gymSqlDAO.readGymsForResultIds(gymResultIds, myDatabase);
        List<Event> myScheduledEvents = eventSqlDAO.readEventsForMySchedule(myDatabase, gyms, false);
        return myScheduledEvents;
    }

    public boolean doesEventWithSubcategoryExistForCategory(SQLiteDatabase myDatabase,String categoryName,String gymResultId){
        return eventSqlDAO.doesEventWithSubcategoryExistForCategory(myDatabase, categoryName, gymResultId);
    }

    /**
     * Builds the sorted, duplicate-free list of category names for the gym's events. A null or
     * empty name counts as "Others". For example, names Yoga, empty, Spin, Yoga become Others,
     * Spin, Yoga. Sorting uses plain String order, so capital letters come before lower-case ones.
     */
    private void setCategoryNames(Gym gym){
        ArrayList<String> catNames = new ArrayList<String>();
        for(Event e : gym.getEvents()){
            String name = e.getCategoryName();
            if(name == null || TextUtils.isEmpty(name)){
                name = "Others";
            }
            catNames.add(name);
        }
        Set<String> uniqSet = new LinkedHashSet<String>(catNames);
        ArrayList<String> sortedNames = new ArrayList<String>(uniqSet);
        Collections.sort(sortedNames);
        gym.setEventsByActivity(sortedNames);
    }

    /**
     * Same steps as setCategoryNames, applied to instructor names and stored as the by-instructor
     * list.
     */
    private void setInstructorNames(Gym gym){
        ArrayList<String> instructorNames = new ArrayList<String>();
        for(Event e : gym.getEvents()){
            String name = e.getInstructorName();
            if(name == null || TextUtils.isEmpty(name)){
                name = "Others";
            }
            instructorNames.add(name);
        }
        Set<String> uniqSet = new LinkedHashSet<String>(instructorNames);
        ArrayList<String> sortedNames = new ArrayList<String>(uniqSet);
        Collections.sort(sortedNames);
        gym.setEventsByInstructor(sortedNames);
    }

    /**
     * Unlike postReadGym, this version throws when the gym has no phones and lets database errors
     * reach the caller.
     */
    public void readPhonesForGym(Gym gym, SQLiteDatabase myDatabase) throws Exception{
        List<Phone> phones = phoneSqlDAO.readPhonesForGym(gym, myDatabase);
        if(phones.size() > 0) {
            gym.setPhones(phones);
        } else {
            throw new Exception("Empty phone numbers.");
        }
    }

    /**
     * Stores whatever list the helper returns, including an empty one, with no check.
     */
    public void readPromotionsForGym(Gym gym, SQLiteDatabase myDatabase){
        List<Promotion> promotions = promotionsSqlDAO.readPromotionForGym(gym, myDatabase);
        gym.setPromotions(promotions);
    }


    public List<String> readPromotionTextsForGym(Gym gym, SQLiteDatabase myDatabase){
        List<String> promotions = promotionsSqlDAO.readPromotionTextsForGym(gym, myDatabase);
        return promotions;
    }

    public Gym readSelectedGym(String resultId,SQLiteDatabase myData){

         return  gymSqlDAO.readSelectedGym(resultId,myData);

    }


    public List<Gym> readGymsForResultIds(List<String> resultIds, SQLiteDatabase myDatabase){
        List<Gym> gyms = gymSqlDAO.readGymsForResultIds(resultIds, myDatabase);
        return gyms;
    }

    public boolean memberShipTableExist(SQLiteDatabase myDatabase){

        return memMembershipCardSqlDAO.isMembershipTableExist(myDatabase);

    }

   public void readMembershipCardsForGym(Gym gym, SQLiteDatabase myDatabase){

       List<MembershipCard> membershipCard = memMembershipCardSqlDAO.readMembershipCardForGym(gym,myDatabase);

       gym.setMembershipCards(membershipCard);
   }

    public List<BookIt> readBookitByLocation(Gym gym, SQLiteDatabase database){

        List<BookIt> bookItDatas = bookItDAO.readBookItBasedOnLocation(gym,database);
        gym.setBookitdata(bookItDatas);
        return bookItDatas;
    }

    public boolean isBookitTableExist(SQLiteDatabase myDatabase){
        return bookItDAO.isBookitExist(myDatabase);
    }

    public  boolean isNotificationTableExist(SQLiteDatabase database){
        return notificationSqlDAO.isNotificationExist(database);
    }

    public void creatNotificationTable(SQLiteDatabase database){
        notificationSqlDAO.createNotification(database);
    }

    /**
     * Also sets the global only-one-gym flag: true only when exactly one gym is read, false for a
     * null list, no gyms or several.
     */
    public List<Gym> readAllGyms(SQLiteDatabase myDatabase,Context myContext){
        List<Gym> gyms = new ArrayList<>();
        gyms = gymSqlDAO.readAllGyms(myDatabase);
        if(gyms!=null && gyms.size() == GymConstants.ONE){
            GymConfig.getInstance().setOnlyOneGym(true);
        }
        else{
            GymConfig.getInstance().setOnlyOneGym(false);
        }
        return gyms;
    }

    public Gym readFavoriteGym(SQLiteDatabase myDatabase,Context myContext,int reultId){
        Gym gym = new Gym();
        gym =gymSqlDAO.readFavoriteGym(myDatabase,reultId);
        return gym;
    }

    /**
     * Rereads every gym through readAllGyms, so the only-one-gym flag is set again too.
     */
    public List<Gym> updateAllGyms(final SQLiteDatabase myDatabase,Context mycontext){
        List<Gym> myGyms =readAllGyms(myDatabase,mycontext);
        return myGyms;
    }

    /**
     * Throws only when the gym or the list is null; an empty list is still stored on the gym.
     */
    public void readTrialPassForGym(Gym gym, SQLiteDatabase myDatabase) throws Exception{
        List<FreeTrialPass> trialPassArray=new ArrayList<>();
        trialPassArray =  freeTrialPassSqlDAO.readFreeTrailPassForGym(gym,myDatabase);
        if(gym!=null && trialPassArray!=null){
            gym.setFreeTrialPasses(trialPassArray);
        } else {
            throw new Exception("Empty Free trial pass array.");
        }
    }

    public ArrayList<AdminNotification> readAllAdminNotification(SQLiteDatabase myDatabase){
        ArrayList<AdminNotification> arrayList=new ArrayList<>();
        arrayList= notificationSqlDAO.readAllAdminNotification(myDatabase);
        return arrayList;
    }


    public int countOfTrialPassTableRows(Gym gym, SQLiteDatabase db){
       return freeTrialPassSqlDAO.countOfRowsInFreeTrialPassTable(gym,db);
    }

    public int countOfMembershipCards(Gym gym, SQLiteDatabase db){

        return memMembershipCardSqlDAO.countOfMembershipCards(gym,db);
    }

    /**
     * Only the barcode text and card name are passed to the helper for storage.
     */
    public void insertMembershipCardDetails(Gym gym, SQLiteDatabase db,String barcode,byte[]barcodeImage,String cardName){

        memMembershipCardSqlDAO.insertMembershipCards(gym,db,barcode,cardName);
    }

    public void insertFreePassDetails(FreeTrialPass freeTrialPass,SQLiteDatabase myDatabase){

        freeTrialPassSqlDAO.insertFreePassData(freeTrialPass,myDatabase);
    }

    public void insertAdminNotification(AdminNotification adminNotification,SQLiteDatabase myDatabase){

        Log.d("MasterDAO NOTIFICATION"," INSERT NOTIFICATION");
        notificationSqlDAO.insertAdminNotification(adminNotification, myDatabase);
    }

    public void insertAdminNotificationList(ArrayList<AdminNotification> adminNotificationList,SQLiteDatabase myDatabase){
        Log.d("MasterDAO NOTIFICATION"," INSERT NOTIFICATION");
        notificationSqlDAO.insertAdminNotificationList(adminNotificationList, myDatabase);
    }

    public void insertNotification(AdminNotification notification,SQLiteDatabase myDatabase){
        Log.d("MasterDAO NOTIFICATION"," INSERT NOTIFICATION");
        notificationSqlDAO.insertAdminNotification(notification,myDatabase);
    }
    public void deleteMembershipCard(Gym selectedGym, SQLiteDatabase myDatabase,String memebershipCard){

        memMembershipCardSqlDAO.deleteMembershipCard(selectedGym, myDatabase, memebershipCard);
    }

    public  void deleteNotificationTable(SQLiteDatabase myDatabase) {
        notificationSqlDAO.deleteNotificationTable(myDatabase);
    }

    public  void deleteTwoDaysBeforeNotification(SQLiteDatabase myDatabase,Long currentTime){
        notificationSqlDAO.deleteTwoDaysBeforeNotification(myDatabase,currentTime);
    }

    public  int countGym(SQLiteDatabase myDatabase){
        return  gymSqlDAO.countGyms(myDatabase);
    }

    public  int countNotificationData(SQLiteDatabase myDatabase){

        return  notificationSqlDAO.countNotificationData(myDatabase);

    }

    /**
     * Unlike the overload that takes a Context, this one also attaches the gym's phones through
     * postReadGym.
     */
    public Gym readFavoriteGym(SQLiteDatabase myDatabase,int reultId){

        Gym gym = gymSqlDAO.readFavoriteGym(myDatabase,reultId);
        postReadGym(gym, myDatabase);
        return gym;

    }

    public void resetMembershipCards(Gym gym, SQLiteDatabase myDatabase,String memebershipCard){
        memMembershipCardSqlDAO.deleteMembershipCard(gym, myDatabase,memebershipCard);
    }

    @Override
    public void copyNotificationDB(String pathToSdcardfile, String destinationPath) {
        notificationSqlDAO.copyNotificationDataBase(pathToSdcardfile,destinationPath);
    }

    public boolean  isNameColumnExistInMemberShipTable(SQLiteDatabase database){
        return memMembershipCardSqlDAO.isNameColumnExist(database);
    }

    public  void createNameColumn(SQLiteDatabase database){
        memMembershipCardSqlDAO.addNameColumn(database);
    }

    /**
     * Returns 0 when the gym has no share record, so callers need not check existence first.
     */
    public int getShareCount(SQLiteDatabase database,String gymResultid){
        int shareCount = 0;
            boolean isRecordExist = false;
            isRecordExist = shareCountSqlDAO.recordExist(gymResultid, database);
            if(isRecordExist){
                shareCount =shareCountSqlDAO.getShareCount(database, gymResultid);
            }
        return shareCount;
    }

    /**
     * Creates the share-count table only after finding it missing.
     */
    public void creatShareCountTable(SQLiteDatabase database){
        boolean isExist =shareCountSqlDAO.isTableExist(database);
        if(!isExist){
            shareCountSqlDAO.createTableIfNotExist(database);
        }
    }

    /**
     * A count of 1 is taken as the gym's first share and adds a new row; any other count updates
     * the existing row.
     */
    public void insertShareData(SQLiteDatabase database,String gymResultId,int count){

        if(count==1){
            shareCountSqlDAO.insertShareData(gymResultId, database, count);

        }
        else{
            shareCountSqlDAO.updateShareCount(gymResultId, database, count);
        }
    }

    public void updateShareCount(SQLiteDatabase database,String gymResultId,int count){

        shareCountSqlDAO.updateShareCount(gymResultId, database, count);
    }

    /**
     * Each key is optional and handled on its own. Both run inside one try, so if reading
     * chainFeatures throws, homeTiles is skipped, and the JSONException is only printed.
     */
    public void insertChainFeatureDetails(JSONObject response, SQLiteDatabase db) {

        try{
            if(response.has("chainFeatures")){
                JSONObject chainFeatuesObj = response.getJSONObject("chainFeatures");
                gymConfigSqlDAO.insertChainFeatureDetails(chainFeatuesObj, db);
            }

            if(response.has("homeTiles")){
                JSONArray homeTilesArray = response.getJSONArray("homeTiles");
                homeTileSqlDAO.insertHomeTileDetails(homeTilesArray, db);
            }

        }catch (JSONException e){
            e.printStackTrace();
        }
    }
}
