/*
 * Builds the gym schedule screen: a view pager of schedule pages, shown as action-bar tabs in
 * classic mode or as arrow-driven pages when subcategories are enabled, plus a toolbar for search,
 * free-event filtering, day picking, my schedule, home screen, location change and reservations.
 * onCreate either starts a booking fetch with stored credentials or goes straight to
 * initializeOnCreateEvents, which builds the views through initializeViews and setupPagerDetails.
 * The booking observer and the schedule-read broadcast both re-enter that path, and each pass
 * replaces the previous content view. Static fields are shared with refreshActivity, and context
 * and intent hold values only between onResume and onPause.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Event;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CalenderEvents;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.View.MiGymPopup;
import com.syterel.com.android.migym.View.MiGymToolBarPopup;
import com.syterel.com.android.migym.adapters.DaySelectAdapter;
import com.syterel.com.android.migym.adapters.TabsAdapter;
import com.syterel.com.android.migym.async.ReadSchedulesAsyncTask;
import com.syterel.com.android.migym.ezfacilityreservationflow.service.EZFacilityMindbodyReservationListService;
import com.syterel.com.android.migym.reservationflow.info.MindbodyReservationList;
import com.syterel.com.android.migym.reservationflow.view.MindbodyBaseActivity;
import com.syterel.com.android.migym.socialmedia.SocializeImplementation;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity showing the schedules of the selected gym, either as classic tabs
 * or as categorical pages, together with the schedule toolbar.
 */
public class SchedulesActivity extends BaseSherlockActivity implements ViewPager.OnPageChangeListener
{
    /**
     * Set to this activity in initializeOnCreateEvents and onResume, and cleared in onPause and
     * after a refresh, so a non-null value means the screen is resumed; refreshActivity and
     * onWindowFocusChanged test it before acting, and the tab builders read preferences through
     * it.
     */
    private static Activity context;
    /**
     * Launch intent that refreshActivity restarts; the same lifecycle methods set and clear it
     * together with context.
     */
    private static Intent intent;
    /**
     * Set true by setMyScheduleButtonWithSelected when my-schedule settings exist; while true,
     * onWindowFocusChanged skips the my-schedule tooltip. Each pass through
     * initializeOnCreateEvents resets it to false before the toolbar is rebuilt.
     */
    public static boolean isPopUpShown = false;

    /**
     * Shared by the delayed retry in initializeOnCreateEvents and the delayed tooltip display;
     * both post 10 ms runnables to it.
     */
    private static final Handler handler = new Handler();
    /**
     * Set when a tooltip is scheduled; in tab mode setupPagerDetails dismisses the existing popup
     * while this is true.
     */
    public static boolean isToolTipShowing = false;
    private boolean isInstructor = false;
    private final boolean isFiltered = false;

    /* TabsAdapter Object */
    private static TabsAdapter mTabsAdapter;

    /* View pager Object */
    private static ViewPager mViewPager;
    /**
     * Page to open first. getExtras reads it from the launch extras, which lets refreshActivity
     * reopen the same page; a value of 0 also triggers the categorical first-page setup.
     */
    private int currentViewPagerItem = 0;

    private static TextView subTitle;      // action bar title
    private static ArrayList<String> title;    // array of tab titiles

    // primary toolbar
    private ImageView toolBarCancel, toolBarSearchFilter, toolBarSearch, toolMySchedule, toolChangeLocation,
                      toolHome, toolDaySelect, toolFreeEvents, toolReservationSelect;
    /**
     * Flipped by the free-events tool; true while free events are excluded from the pages.
     */
    private boolean isFreeEventsFiltered = false;
    private LinearLayout toolbarAnimationLayout;
    private AlertDialog alert;
    private static EditText filterField;
    private SocializeImplementation socializeAlert;
    private static TextView scheduleNameLabel;
    private static TextView pageIndicatorLabel;
    private static String gymName;
    private Bundle savedInstanceState;
    private ImageView pageIndecatorRightArrow;
    private ImageView pageIndecatorLeftArrow;
    /**
     * Tint used for disabled tools; built in initializeViews, and it draws every icon it is
     * applied to in one flat color.
     */
    private ColorFilter toolbarDisabledFilter;

    // secondary toolbar
    private ViewPager daySelectPager;
    private DaySelectAdapter daySelectPagerAdapter;
    private final int DAY_SELECT_VIEW_PAGER_LIMIT    = 52;
    private ImageView daySelectCancel;
    private View daySelectDivider;
    /**
     * True while the day picker is shown; onPageSelected then closes the picker when the page
     * changes.
     */
    private boolean isShowingDaySelectPager          = false;
    /**
     * Lets the day picker jump to the current week once per adapter; setCalenderAdapter resets it
     * for each new adapter.
     */
    private boolean didExecuteDaySelectCurrentWeek   = false;

    /**
     * Returns false whatever the search field or the free-events flag holds.
     */
    public boolean isFiltered()
    {
        return false;
    }

    /**
     * Empties only the text field; the pages are refiltered separately, as the cancel button does
     * with mTabsAdapter.search("").
     */
    public void clearFilterText()
    {
        filterField.setText("");
    }

    /**
     * True for the initializeOnCreateEvents pass that starts in onCreate; it allows one delayed
     * retry when the gym has no events yet.
     */
    private boolean isFromOnCreate                  = false;
    /**
     * Set by the schedule-read broadcast; once it is true, readGymEvents does not start another
     * asynchronous schedule read.
     */
    private boolean isAsyncScheduleLoadingFinished  = false;
    /**
     * Observer for the booking-list response; created only when stored credentials and events both
     * exist.
     */
    private MinbodyDescriptionHandler descriptionHandler;

    /*
    * Call when the activity is created
    */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
        // Records this activity's class name as the one currently open, then fetches the config
        // and manager singletons that the rest of setup reads.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        isFromOnCreate = true;
        System.out.println("Tracking crash >> In SchedulesActivity>> inside onCreate()");
        gymConfig = GymConfig.getInstance();
        gymManager = GymManager.getInstance(this);
        gymManager.setRunningActivity(this);
        selectedGym = gymManager.getSelectedGym();
        // Resetting the shared booked-classes map before any fetch means a skipped or failed
        // booking request leaves no bookings from an earlier visit marked.
        GymConstants.listOfBookedClasses = new HashMap<String, MindbodyReservationList>();
        checkUserAlreadylogin();
    }

    private boolean isToolbarOpened                 = false;
    private int currentSelectedTabPosition          = 0;

    /**
     * Fetches bookings first only when the stored booking user name and password are both
     * non-empty and the gym already has events; otherwise it builds the screen directly with
     * isLoadActionBar true. The schedule-read broadcast runs this again, so a gym whose events
     * arrive later can still trigger the booking fetch then.
     */
    private void checkUserAlreadylogin() {
        if(!Preferences.getEZFacilityUserName(this).equals("")
                && !Preferences.getEZFacilityUserPassword(this).equals("")
                && (selectedGym.getAllEvents() != null
                && selectedGym.getAllEvents().size() > 0))
        {
            descriptionHandler = new MinbodyDescriptionHandler();
            getBookingDetails();
        }
        else
        {
            initializeOnCreateEvents(true);
        }
    }


    /**
     * Sets up the base activity, the action-bar titles, the extras and context, then builds the
     * views. If the gym has no events and this is the onCreate pass, it retries once 10 ms later;
     * the retry clears isFromOnCreate, so the second call builds the views even if the list is
     * still empty. context is assigned before initializeViews because the tab builders read
     * preferences through it.
     */
    private void initializeOnCreateEvents(boolean isLoadActionBar)
    {
        super.init(this);
        System.out.println("Tracking crash >> In SchedulesActivity>> inside initializeOnCreateEvents");
        secondTitle = getTitleName();
        isPopUpShown = false;
        setTitle();
        intent = getIntent();
        getExtras();
        context = this;

        if( (this.selectedGym.getAllEvents() == null || this.selectedGym.getAllEvents().size() == 0) && isFromOnCreate)
        {
            // No events yet: retry once after a short delay
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    isFromOnCreate = false;
                    initializeOnCreateEvents(isLoadActionBar);
                }
            }, 10);
        }
        else
        {
            initializeViews(savedInstanceState, isLoadActionBar);
            socializeAlert = new SocializeImplementation(getCurrentContext(), "");
        }
    }

    /* Sets the title */
    @Override
    protected void setTitle()
    {
        // Installs a custom action-bar view with two titles: the app name, which toggles the
        // navigation drawer, and the subtitle from secondTitle, which getTitleName fills before
        // this runs.
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_two_titles_schedules);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities.
                getActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities
                .brandColor()));
        //App Title
        final TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.app_name));
        mainTitle.setTextColor(Utilities
                .textColor());
        mainTitle.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Utilities.checkkeyBoardVisible(getCurrentContext(), mainTitle);
                // In tab mode the tabs are hidden by switching to standard navigation while the
                // drawer opens, and brought back when it closes; categorical mode has no tabs, so
                // only the drawer moves.
                if (mDrawerLayout.isDrawerVisible(Gravity.START))
                {
                    if(isViewPagerEnabled)
                    {
                        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
                    }
                    mDrawerLayout.closeDrawer(Gravity.START);

                }
                else
                {
                    if(isViewPagerEnabled)
                    {
                        getActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    }
                    mDrawerLayout.openDrawer(Gravity.START);
                }
            }
        });
        subTitle = (TextView) findViewById(R.id.action_bar_title2);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities
                .textColor());
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the selected action-bar tab so setupPagerDetails can select it again after
        // recreation; skipped below API 11, where the framework action bar does not exist.
        if(Build.VERSION.SDK_INT >= 11 && getActionBar() != null)
        {
            outState.putInt(GymConstants.tab, getActionBar().getSelectedNavigationIndex());
        }
    }

    private void getExtras()
    {
        // Without extras, or without the key, the default page 0 is kept, since Bundle.getInt
        // returns 0 for a missing key.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null)
        {
            currentViewPagerItem = bundle.getInt(GymConstants.viewPagerCurrentItem);
        }
    }




    /**
     * Runs when the asynchronous schedule read broadcasts completion: it marks the read finished
     * and repeats the startup decision, which rebuilds the screen with the newly read events.
     */
    private final BroadcastReceiver readSchedulesAsyncListener =new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            isAsyncScheduleLoadingFinished = true;
            checkUserAlreadylogin();
            System.out.println("Tracking crash >> In SchedulesActivity>> After Events database reading completed >>");

        }
    };

    @Override
    public void onStart()
    {
        super.onStart();
        // Registered here and unregistered in onStop, so completion broadcasts reach this screen
        // only between onStart and onStop.
        registerReceiver(readSchedulesAsyncListener, new IntentFilter(ReadSchedulesAsyncTask.READ_SCHEDULES_ASYNC_COMPLETED));
        String flurryKey = gymConfig.getFlurry_product_key();
        // An analytics session and the selected-gym event start only when a product key is
        // configured; a null or empty key skips both.
        if( flurryKey != null && !TextUtils.isEmpty(flurryKey)  )
        {
            new FlurryAgent.Builder().withLogEnabled(true).withLogLevel(Log.INFO).build(this, flurryKey);
            FlurryAgent.onStartSession(this);
            FlurryAgent.onPageView();
            flurryForSelectedGym();
        }



    }

    private void flurryForSelectedGym()
    {
        Map<String, String> articleParams = new HashMap<String, String>();
        articleParams.put("GymName", gymManager.getSelectedGym().getShortName());
        // The location parameter is added only for the aggregate app and only when a gym name is
        // set.
        if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
                && GymConstants.GYM_NAME != null)
            articleParams.put("location", GymConstants.GYM_NAME);
        FlurryAgent.logEvent("Selected gym", articleParams);
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        FlurryAgent.onEndSession(this);
        unregisterReceiver(readSchedulesAsyncListener);
    }

    /* Called during the lifecycle of the activity */

    @Override
    protected void onPause()
    {
        super.onPause();
        // With the statics cleared while paused, refreshActivity only logs and
        // onWindowFocusChanged does nothing until onResume sets them again.
        context = null;
        intent = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        context = this;
        intent = getIntent();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        item.getItemId();

        return super.onOptionsItemSelected(item);
    }
    /*
     * Refreshes the activity.
     */
    public void refreshActivity()
    {
        // Restarts this screen in place: it stores the current page in the launch intent so
        // getExtras reopens it, starts that intent with no transition animation and finishes this
        // instance. If context or intent is null, as while paused, nothing restarts and the
        // failure is only written to the crash log.
        try
        {
            if( context != null && intent != null )
            {
                if(mViewPager != null)
                {
                    intent.putExtra(GymConstants.viewPagerCurrentItem, mViewPager.getCurrentItem());
                }
                else
                {
                    intent.putExtra(GymConstants.viewPagerCurrentItem, 0);
                }

                context.startActivity(intent);
                context.overridePendingTransition(0, 0);
                context.finish();
                context = null;
                intent = null;
            }
            else throw new Exception("Context or Intent returns null in refresh schedule");
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.ERROR, "ScheduleScreen", "Refresh activity null return context on intent");
        }
    }

    /**
     * Shows the class details dialog for the given event.
     */
    public void startDetailFragment(final Event event)
    {
        // Posted to the UI thread so callers on other threads can use it; skipped while the
        // activity is finishing, so no dialog is added to a closing screen. The dialog gets the
        // screen size in pixels, for example 1080 by 1920.
        runOnUiThread(new Runnable()
        {
            public void run()
            {
               if( !isFinishing() )
               {
                   final Resources resources = getResources();
                   DisplayMetrics metrics = resources.getDisplayMetrics();
                   ClassDetailsDialogFragment dialog = ClassDetailsDialogFragment.newInstance(event, selectedGym, metrics.widthPixels, metrics.heightPixels);
                   dialog.show(getSupportFragmentManager(), null);
               }
            }
        });
    }

    /*
     *  Stores the gym name and sets up instructor events for the selected gym
     */
     @Override
     public void activityInitialzation()
     {
         // Keeps the gym name used in the My Schedule and By Date page arguments, then loads
         // instructor events when the config or the event count calls for it.
         if(selectedGym != null)
         {
             gymName            = selectedGym.getName();
         }
         setInstructorByConfig();
     }

    private View scheduleContentView = null;

    /**
     * Inflates the schedule layout into the drawer at index 0, the slot DrawerLayout uses for its
     * main content. A content view from an earlier pass is removed first, so the repeated
     * initialization caused by the booking observer or the broadcast replaces the screen instead
     * of stacking copies. It then looks up the toolbar, filter and pager views and hands over to
     * setupPagerDetails.
     */
    private void initializeViews(Bundle savedInstanceState, boolean isLoadActionBar)
    {
        System.out.println("Tracking crash >> In SchedulesActivity>> Before drawerlayout initialization");
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        View view = getLayoutInflater().inflate(R.layout.activity_schedule, mDrawerLayout, false);
        view.setBackgroundColor(Utilities.getBackgroundColor());
        if(scheduleContentView != null)
        {
            mDrawerLayout.removeView(scheduleContentView);
        }
        scheduleContentView = view;
        mDrawerLayout.addView(view, 0);
        System.out.println("Tracking crash >> In SchedulesActivity>> After drawerlayout initialization");
        mViewPager                      = (ViewPager) findViewById(R.id.viewpager);
        toolbarAnimationLayout          = (LinearLayout)findViewById(R.id.animation_layout);

        // The toolbar icons live inside the animation layout, which slides out of view when the
        // search field or day picker opens.
        View toolBarChildLayout = getLayoutInflater().inflate(R.layout.toolbar_layout, null);
        LinearLayout.LayoutParams layoutParms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        toolbarAnimationLayout.addView(toolBarChildLayout, layoutParms);
        toolMySchedule                  = (ImageView)toolBarChildLayout.findViewById(R.id.my_schedule_toolbar);

        filterField                     = (EditText)findViewById(R.id.schedule_filter_field);
        filterField.setTextColor(gymConfig.getTheme_text_color());
        filterField.setHintTextColor(Color.LTGRAY);

        toolBarCancel                   = (ImageView)findViewById(R.id.toolbar_cancel);
        toolBarSearchFilter             = (ImageView)findViewById(R.id.toolbar_search_filter);
        toolBarSearch                   = (ImageView)findViewById(R.id.filter_toolbar);
        toolMySchedule                  = (ImageView)findViewById(R.id.my_schedule_toolbar);
        toolChangeLocation              = (ImageView)findViewById(R.id.change_location_toolbar);
        toolHome                        = (ImageView)findViewById(R.id.home_toolbar);
        toolDaySelect                   = (ImageView)findViewById(R.id.calendar_toolbar);
        toolReservationSelect           = (ImageView)findViewById(R.id.reservation_list_toolbar);
        toolFreeEvents                  = (ImageView)findViewById(R.id.free_events_toolbar);

        daySelectPager                  = (ViewPager)findViewById(R.id.day_select_pager);
        daySelectCancel                 = (ImageView)findViewById(R.id.day_select_dismiss);
        daySelectDivider                = (View)findViewById(R.id.day_select_divider);

        daySelectDivider.setBackgroundColor(appTextColor);

        // LightingColorFilter multiplies each color channel by black, which gives zero, then adds
        // the given color, so an icon under this filter is drawn as that single color while its
        // alpha outline stays.
        String brightGray = String.format("#%06X", 0x6C6C6C);
        toolbarDisabledFilter = new LightingColorFilter(Color.BLACK, Color.parseColor(brightGray));

        List<Event> events = selectedGym.getAllEvents();
        Date firstDate = new Date();
        Date lastDate = new Date();
        if(events != null && events.size()>0)
        {
            firstDate = events.get(0).getStartingDate();
            lastDate = events.get(events.size()-1).getStartingDate();
        }

        // These labels and the arrows are shown only in categorical mode.
        pageIndicatorLabel = (TextView) findViewById(R.id.schedule_base_page_indicator);
        pageIndicatorLabel.setTextColor(appTextColor);

        scheduleNameLabel = (TextView) findViewById(R.id.schedule_base_name);
        scheduleNameLabel.setTextColor(appTextColor);

        pageIndecatorRightArrow         = (ImageView)findViewById(R.id.schedule_page_right_arrow);
        pageIndecatorLeftArrow          = (ImageView)findViewById(R.id.schedule_page_left_arrow);
        // The left arrow uses the right arrow's image turned 180 degrees.
        pageIndecatorLeftArrow.setRotation(180);





        setupPagerDetails();

        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }


    /**
     * Setup the pager adapter and other default settings for the day selector page
     */
    private void setCalenderAdapter(Date firstDate, Date lastDate)
    {
        // Reset so the first current-week callback from the new adapter can move the picker.
        didExecuteDaySelectCurrentWeek = false;
        daySelectPagerAdapter = new DaySelectAdapter(getSupportFragmentManager(), firstDate, lastDate);
        // Picking a day scrolls the pages to that date through the tabs adapter; a ParseException
        // is printed and the scroll does not happen.
        daySelectPagerAdapter.setDaySelectListener(new DaySelectAdapter.DaySelectPagerInterface()
        {
            @Override
            public void didSelectDate(Date date)
            {
                try
                {
                    mTabsAdapter.scrollToDate(date);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
            }

            @Override
            public void didLocateCurrentWeekIndex(int index)
            {
                // Only the first index found moves the picker, so later callbacks do not pull it
                // back while the user browses other weeks.
                if(!didExecuteDaySelectCurrentWeek)
                {
                    daySelectPager.setCurrentItem(index, true);
                    didExecuteDaySelectCurrentWeek = true;
                }
            }
        });

        daySelectPager.setAdapter(daySelectPagerAdapter);
    }

    /**
     * True in classic tab mode; the title click reads it to decide whether to switch navigation
     * mode when it toggles the drawer.
     */
    private boolean isViewPagerEnabled                      = true;
    /**
     * Last tooltip popup created, kept so setupPagerDetails can dismiss it.
     */
    private MiGymToolBarPopup toolBarPopup              = null;
    /**
     * Creates the tabs adapter, fills it in categorical or classic mode, restores the page and
     * subtitle, wires every toolbar listener and sets each tool's visibility and enabled state. It
     * needs context, savedInstanceState and the toolbar views already set, and the chosen
     * initializer must fill title before the offscreen limit is computed.
     */
    private void setupPagerDetails()
    {
        mTabsAdapter = new TabsAdapter(this, mViewPager, pageIndecatorRightArrow, pageIndecatorLeftArrow);
        // The activity receives page changes so onPageSelected can close the day picker and
        // refresh the day-select tool.
        mTabsAdapter.setPageChangeListener(this);

        // Categorical mode moves between pages with the arrow buttons and the "Schedule n of m"
        // label instead of action-bar tabs.
        if(gymConfig.isSubcategoriesEnabled())
        {
            isViewPagerEnabled = false;
            initializeCategoricalSchedules();
            scheduleNameLabel.setVisibility(View.VISIBLE);
            pageIndicatorLabel.setVisibility(View.VISIBLE);
            pageIndecatorRightArrow.setVisibility(View.VISIBLE);
            pageIndecatorLeftArrow.setVisibility(View.VISIBLE);
        }
        else
        {
            isViewPagerEnabled = true;
            ActionBar actionBar = getSupportActionBar();
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

            if(isToolTipShowing && toolBarPopup != null)
            {
                toolBarPopup.dismiss();
            }
            initializeClassicSchedules(actionBar);

            if( savedInstanceState != null )
            {
                // Restores the tab selected before recreation, falling back to the first tab.
                actionBar.setSelectedNavigationItem(savedInstanceState.getInt("tab", 0));
            }

            mViewPager.setPageMargin(2);
        }

        mViewPager.setCurrentItem(currentViewPagerItem);
        // A limit one above the page count keeps every page alive in memory, for example 4 pages
        // give a limit of 5.
        mViewPager.setOffscreenPageLimit(title.size() + 1 );

        //message display for internet connection
        if (!Utilities.messageShown || selectedGym!= null && selectedGym.getEvents() != null && selectedGym.getEvents().size() == 0)
        {
            CheckConnectivity check = new CheckConnectivity();
            Boolean connected = check.checkNow(this);
            if (connected == false)
            {
                Utilities.messageShown = true;
            }
        }

        // With my-schedule settings present, page 0 is treated as the My Schedule page and the
        // subtitle is set to match.
        if(mViewPager.getCurrentItem() == 0 && Preferences.doesMyScheduleSettingsExist(this))
        {
            setTitleOnMySchedule();
        }
        else
        {
            setTitleSchedules();
        }

        // Categorical mode opening on page 0 marks the first page and calls the selection callback
        // directly; only the right arrow shows there.
        if(currentViewPagerItem == 0 && gymConfig.isSubcategoriesEnabled())
        {
            mTabsAdapter.setFirstPage();
            mTabsAdapter.onPageSelected(currentViewPagerItem);
            pageIndecatorRightArrow.setVisibility(View.VISIBLE);
            pageIndecatorLeftArrow.setVisibility(View.GONE);
        }


        filterField.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Searches on the Done or Search action and on any key-down event, such as a
                // hardware Enter. Returning false leaves the event unconsumed, so the default
                // handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN))
                {
                    String filter = filterField.getText().toString();
                    mTabsAdapter.search(filter);
                }
                return false;
            }
        });

        toolBarSearch.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Ignored while the search field or day picker is already open; otherwise the
                // toolbar slides out to the left and the search field fades in.
                if( !isToolbarOpened )
                {
                    isToolbarOpened = true;
                    Animation animationLeftOut = AnimationUtils.loadAnimation(SchedulesActivity.this, R.anim.push_left_out);
                    toolbarAnimationLayout.startAnimation(animationLeftOut);
                    toolbarAnimationLayout.setVisibility(View.INVISIBLE);
                    showScheduleFilterField();
                }
            }
        });

        toolBarCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Brings the toolbar back, hides and empties the search field, resets the page
                // filter with an empty search and scrolls a date page back to today.
                isToolbarOpened = false;
                Animation animationCancel = AnimationUtils.loadAnimation(SchedulesActivity.this, R.anim.push_right_in);
                toolbarAnimationLayout.startAnimation(animationCancel);
                toolbarAnimationLayout.setVisibility(View.VISIBLE);
                hideScheduleFilterField();
                clearFilterText();
                mTabsAdapter.search("");
                scrollToCurrentDateSchedules();
            }
        });

        toolMySchedule.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showMyScheduleDialog();
            }
        });

        toolChangeLocation.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startChangeLocationScreen();
            }
        });

        toolHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                clickOnHomeButton();
            }
        }) ;

        toolFreeEvents.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleFreeEventsButton();
            }
        });

        // Named listener classes, because enableOrDisableDaySelectTool removes the day-select
        // listener and attaches a new one as pages change.
        toolDaySelect.setOnClickListener(new ToolDaySelectClickListener());

        toolReservationSelect.setOnClickListener(new ToolReservationSelectClickListener());

        daySelectCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {

                // Also triggered by onPageSelected through performClick, so changing page closes
                // the picker and brings the toolbar back.
                isToolbarOpened = false;
                Animation animationCancel = AnimationUtils.loadAnimation(SchedulesActivity.this, R.anim.push_right_in);
                toolbarAnimationLayout.startAnimation(animationCancel);
                toolbarAnimationLayout.setVisibility(View.VISIBLE);
                hideDaySelect();
                scrollToCurrentDateSchedules();
            }
        });


        pageIndecatorRightArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // getItem adds the step to the current page; ViewPager limits the target to the
                // range from 0 to count minus 1, so the arrows cannot leave the page range.
                mViewPager.setCurrentItem(getItem(+1), true);
            }
        });

        pageIndecatorLeftArrow.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mViewPager.setCurrentItem(getItem(-1), true);
            }
        });


        // The visibility setters run before setReservationIconVisibility, whose check that no item
        // is visible depends on their results.
        setMyScheduleButtonWithSelected();
        setDaySelectButtonWithSelected();
        setFreeEventsButtonWithSelected();
        setHomeButtonWithSelected();

        setToolBarFilter();
        setChangeLocationicon();
        setReservationIconVisibility();

        // Without events every tool is disabled; otherwise every tool is enabled and
        // enableOrDisableDaySelectTool then adjusts the day-select tool for page 0.
        if( selectedGym.getAllEvents() == null || selectedGym.getAllEvents().size() == 0 )
        {
            disableToolbarItems();
        }
        else
        {
            enableToolbar(true);
        }

        enableOrDisableDaySelectTool(0);
    }

    /**
     * Shows the reservation tool only when the configured booking type equals the booking constant
     * compared here, then records whether any toolbar item is visible at all.
     */
    private void setReservationIconVisibility()
    {
        if( gymConfig.getBooking_type() != null &&  gymConfig.getBooking_type().equals(GymConstants.EZFacility))
        {
            toolReservationSelect.setVisibility(View.VISIBLE);
        }
        else
        {
            toolReservationSelect.setVisibility(View.GONE);
        }


        // With no visible toolbar item, tooltips are suppressed; nothing in this class sets the
        // flag back to true.
        if(toolMySchedule.getVisibility() != View.VISIBLE && toolDaySelect.getVisibility() != View.VISIBLE
                && toolFreeEvents.getVisibility() != View.VISIBLE && toolHome.getVisibility() != View.VISIBLE
                && toolBarSearch.getVisibility() != View.VISIBLE && toolChangeLocation.getVisibility() != View.VISIBLE
                && toolReservationSelect.getVisibility() != View.VISIBLE)
        {
            isAnyToolbarItemsVisible = false;
        }
    }

    /**
     * Only a by-date page scrolls back to today; pages of other types are left where they are.
     */
    private void scrollToCurrentDateSchedules()
    {
        Fragment fragment = mTabsAdapter.getExistingFragmentForPosition(currentSelectedTabPosition);
        if( fragment instanceof ScheduleByDateFragment)
        {
            ((ScheduleByDateFragment)fragment).smoothScrollToDate(new Date());
        }
    }

    /**
     * Disables and tints all nine toolbar images without changing their visibility, so hidden
     * tools stay hidden.
     */
    public void disableToolbarItems()
    {
        toolBarCancel.setEnabled(false);
        toolBarCancel.setColorFilter(toolbarDisabledFilter);

        toolBarSearchFilter.setEnabled(false);
        toolBarSearchFilter.setColorFilter(toolbarDisabledFilter);

        toolBarSearch.setEnabled(false);
        toolBarSearch.setColorFilter(toolbarDisabledFilter);

        toolMySchedule.setEnabled(false);
        toolMySchedule.setColorFilter(toolbarDisabledFilter);

        toolChangeLocation.setEnabled(false);
        toolChangeLocation.setColorFilter(toolbarDisabledFilter);

        toolHome.setEnabled(false);
        toolHome.setColorFilter(toolbarDisabledFilter);

        toolDaySelect.setEnabled(false);
        toolDaySelect.setColorFilter(toolbarDisabledFilter);

        toolFreeEvents.setEnabled(false);
        toolFreeEvents.setColorFilter(toolbarDisabledFilter);

        toolReservationSelect.setEnabled(false);
        toolReservationSelect.setColorFilter(toolbarDisabledFilter);
    }

    /**
     * Re-enables the tools; setColorFilter(0) applies a fully transparent SRC_ATOP tint, which
     * leaves each icon as drawn. The day-select tool follows the flag, and each call in this class
     * passes true. It ends by checking the reservation tool's visibility again.
     */
    public void enableToolbar(boolean isCalenderEnabled)
    {
        toolBarCancel.setEnabled(true);
        toolBarCancel.setColorFilter(0);

        toolBarSearchFilter.setEnabled(true);
        toolBarSearchFilter.setColorFilter(0);

        toolBarSearch.setEnabled(true);
        toolBarSearch.setColorFilter(0);

        toolMySchedule.setEnabled(true);
        toolMySchedule.setColorFilter(0);

        toolChangeLocation.setEnabled(true);
        toolChangeLocation.setColorFilter(0);

        toolHome.setEnabled(true);
        toolHome.setColorFilter(0);

        if(isCalenderEnabled)
        {
            toolDaySelect.setEnabled(true);
            toolDaySelect.setColorFilter(0);
        }
        else
        {
            toolDaySelect.setEnabled(false);
            toolDaySelect.setColorFilter(toolbarDisabledFilter);
        }

        toolFreeEvents.setEnabled(true);
        toolFreeEvents.setColorFilter(0);

        toolReservationSelect.setEnabled(true);
        toolReservationSelect.setColorFilter(0);

        setReservationIconVisibility();

    }


    /**
     * Returns the current page plus a step, for example page 2 with step -1 gives page 1.
     */
    private int getItem(int position)
    {
        return mViewPager.getCurrentItem() + position;
    }
    private void showScheduleFilterField()
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        toolBarCancel.startAnimation(anim);
        filterField.startAnimation(anim);
        toolBarSearchFilter.startAnimation(anim);
        toolBarCancel.setVisibility(View.VISIBLE);
        filterField.setVisibility(View.VISIBLE);
        toolBarSearchFilter.setVisibility(View.VISIBLE);

    }

    /**
     * Hiding uses GONE, so the field's space goes back to the layout; the day picker instead uses
     * INVISIBLE and keeps its space.
     */
    private void hideScheduleFilterField()
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        toolBarCancel.startAnimation(anim);
        filterField.startAnimation(anim);
        toolBarSearchFilter.startAnimation(anim);
        toolBarCancel.setVisibility(View.GONE);
        filterField.setVisibility(View.GONE);
        toolBarSearchFilter.setVisibility(View.GONE);
        Utilities.checkkeyBoardVisible(this, toolBarCancel);
    }

    private void showDaySelect()
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_in);
        daySelectPager.startAnimation(anim);
        daySelectCancel.startAnimation(anim);
        daySelectDivider.startAnimation(anim);
        daySelectPager.setVisibility(View.VISIBLE);
        daySelectCancel.setVisibility(View.VISIBLE);
        daySelectDivider.setVisibility(View.VISIBLE);
        isShowingDaySelectPager = true;
    }

    private void hideDaySelect()
    {
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        daySelectPager.startAnimation(anim);
        daySelectCancel.startAnimation(anim);
        daySelectDivider.startAnimation(anim);
        daySelectCancel.setVisibility(View.INVISIBLE);
        daySelectPager.setVisibility(View.INVISIBLE);
        daySelectDivider.setVisibility(View.INVISIBLE);
        isShowingDaySelectPager = false;
    }

    /**
     * Filters all the free events from the schedule
     */
    private void toggleFreeEventsButton()
    {
        isFreeEventsFiltered = !isFreeEventsFiltered;
        if( isFreeEventsFiltered )
        {
            toolFreeEvents.setImageResource(R.drawable.freeclass_active);
            mTabsAdapter.searchExcluding("($)");
        }
        else
        {
            toolFreeEvents.setImageResource(R.drawable.freeclass);
            mTabsAdapter.search("");
        }
    }

    private void clickOnHomeButton() {

        String defScreen = Preferences.getDefaultScreenFromPreference(this);
        // Schedule counts as home when the stored default screen, trimmed and ignoring case,
        // equals the schedule title string, so a stored value with extra spaces or other capitals
        // still matches; an empty value never does.
        boolean isHomeEnabled = !TextUtils.isEmpty(defScreen) && defScreen.toString().trim().equalsIgnoreCase(getResources().getString(R.string.slider_schedule_title));

        String title = null;
        String message = null;
        if (isHomeEnabled) {
            title = getResources().getString(R.string.update_home_title_enabled);
            message = getResources().getString(R.string.update_home_message_enabled);
        } else {
            title = getResources().getString(R.string.update_home_title);
            message = getResources().getString(R.string.update_home_message);
        }

        createAndShowDialog(isHomeEnabled, title,message);
    }

    /**
     * OK saves the schedule screen as the default and fills the home icon. Cancel is added only
     * when schedule is not yet home, so when it already is, the dialog only confirms. alert holds
     * the dialog so the button listeners can dismiss it.
     */
    private void createAndShowDialog(final boolean isHomeEnabled, String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                toolHome.setImageResource(R.drawable.tool_bar_home_filled);
                Preferences.saveDefaultScreenToPreference(SchedulesActivity.this, getString(R.string.slider_schedule_title));
                alert.dismiss();

            }
        });

        if (!isHomeEnabled) {
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    alert.dismiss();
                }
            });
        }
        alert = builder.create();
        alert.show();

    }

    private void setToolBarFilter()
    {
        // Reads the config singleton again; the search tool is shown only when the filter option
        // is on.
        gymConfig = GymConfig.getInstance();
        if (gymConfig.isToolbar_filter_enabled())
        {
            toolBarSearch.setVisibility(View.VISIBLE);
        }
        else
        {
            toolBarSearch.setVisibility(View.GONE);
        }
    }

    private void setChangeLocationicon()
    {
        gymConfig = GymConfig.getInstance();
        gymManager.getAllGyms();
        // The change-location tool is shown only when the option is on and more than one gym is
        // configured.
        if (gymConfig.isToolbar_change_location_enabled())
        {
            if(gymConfig.isOnlyOneGym())
            {
                toolChangeLocation.setVisibility(View.GONE);
            }
            else
            {
                toolChangeLocation.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            toolChangeLocation.setVisibility(View.GONE);
        }
    }

    private void startChangeLocationScreen()
    {
        Intent intent =new Intent(this, LocationActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);
        // Finishing this screen after starting the location screen means Back does not return
        // here.
        finish();
    }

    private void setMyScheduleButtonWithSelected()
    {
        gymConfig = GymConfig.getInstance();
        // When my schedule is on, the icon starts unfilled and turns filled and visible once
        // settings exist, which also sets isPopUpShown so the my-schedule tooltip is skipped. The
        // tint is cleared in both cases.
        if (gymConfig.isMyScheduleEnabled())
        {
            toolMySchedule.setImageResource(R.drawable.tool_bar_myschedule_unfilled);
            if(Preferences.doesMyScheduleSettingsExist(this))
            {
                isPopUpShown= true;
                toolMySchedule.setVisibility(View.VISIBLE);
                toolMySchedule.setImageResource(R.drawable.tool_bar_myschedule_filled);
            }
        }
        else
        {
            toolMySchedule.setVisibility(View.GONE);
        }
        toolMySchedule.setColorFilter(0);
    }

    private void setDaySelectButtonWithSelected()
    {
        gymConfig = GymConfig.getInstance();
        // Only hides the tool when the option is off; when it is on, the visibility from the
        // layout stays.
        if (!gymConfig.isToolbar_day_select_enabled())
        {
            toolDaySelect.setVisibility(View.GONE);
        }
    }

    private void setFreeEventsButtonWithSelected()
    {
        gymConfig = GymConfig.getInstance();
        if(!gymConfig.isToolbar_free_events_enabled())
        {
            toolFreeEvents.setVisibility(View.GONE);
        }
    }

    private void setHomeButtonWithSelected() {
        gymConfig = GymConfig.getInstance();

        // The home icon is filled when schedule is the saved default screen, and hidden when the
        // option is off.
        if (gymConfig.isToolbar_schedule_home_enabled())
        {
            String defScreen = Preferences.getDefaultScreenFromPreference(this);
            if ( !TextUtils.isEmpty(defScreen) && defScreen.toString().trim().equalsIgnoreCase(getResources().getString(R.string.slider_schedule_title)))
            {
                toolHome.setImageResource(R.drawable.tool_bar_home_filled);
            }
        }
        else
        {
            toolHome.setVisibility(View.GONE);
        }
    }

    public void setHeader(int currentPageIndex, int pageCount)
    {
        final String pageSubTitle   = getPageIndicatorString(currentPageIndex, pageCount, this);
        pageIndicatorLabel.setText(pageSubTitle);
    }

    public void setPageTitle(String title, Context context)
    {
        scheduleNameLabel.setText(title);
    }

    private String getPageIndicatorString(int currentPageIndex, int pageCount, Context context)
    {
        // Converts the zero-based index to one-based, for example index 0 of 5 pages gives
        // "Schedule 1 of 5".
        int currentPage     = currentPageIndex + 1;
        String pageNumber   = String.valueOf(currentPage);
        String indicatorString = String.format("Schedule %s of %s", pageNumber, String.valueOf(pageCount));
        return indicatorString;
    }

    /*
     * Set the title in action bar as My Schedule.
     */
    public void  setTitleOnMySchedule()
    {
        // secondTitle also matters in enableOrDisableDaySelectTool, which keeps the toolbar
        // enabled on a date page while this title is set.
        secondTitle = getResources().getString(R.string.myschedule_popup_title);
        if(subTitle != null)
        {
            subTitle.setText(secondTitle);
        }
    }

    private String getTitleName()
    {
        // Builds "<name> <schedule title>", using GymConstants.GYM_NAME for an aggregate app with
        // a single-gym chain and the selected gym's name otherwise; with no gym or no short name
        // only the schedule title is used. It also stores the result in secondTitle.
        if( selectedGym != null && selectedGym.getShortName()!= null )
        {
            if( GymConstants.SELECT_APP != null && GymConstants.SELECT_APP.equals(GymConstants.AggregateApp)
                && GymConstants.CHAIN_WITH_SINGLE_GYM)
            {
                secondTitle = GymConstants.GYM_NAME+  " "+ getResources().getString(R.string.title_activity_schedule);
            }
            else
            {
                secondTitle = selectedGym.getName() + " "+ getResources().getString(R.string.title_activity_schedule);
            }
        }
        else
        {
            secondTitle = getResources().getString(R.string.title_activity_schedule);
        }
        return secondTitle;
    }

    /*
    * Set the title of the action bar
     */
    public void setTitleSchedules()
    {
        // subTitle exists only after setTitle has run; before that the call changes nothing.
        if( subTitle!=null)
        {
            subTitle.setText(getTitleName());
        }
    }

    /**
     * on click the my schedule tab in bottom row
     */
    private void showMyScheduleDialog()
    {
        // Removes any dialog already showing under the same tag so two cannot stack, and adds the
        // transaction to the back stack so Back closes the dialog; the dialog gets the screen size
        // in pixels.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment prev = getSupportFragmentManager().findFragmentByTag("MyScheduleDialogFragment");
        if(prev != null)
        {
            transaction.remove(prev);
        }
        transaction.addToBackStack(null);
        Resources resources = getResources();
        DisplayMetrics  metrics = resources.getDisplayMetrics();
        MyScheduleDialog myScheduleDialog = MyScheduleDialog.newInstance(metrics.widthPixels, metrics.heightPixels);
        myScheduleDialog.show(transaction, "MyScheduleDialogFragment");
    }

    private boolean isOnDrawerStateChanged      = false;

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        // Acts only while resumed. The toolbar tooltip comes first until its viewed flag is
        // stored; after that the my-schedule tooltip shows when my schedule is on, its own flag is
        // unset and isPopUpShown is false.
        if( hasFocus && context != null )
        {
            if(currentViewPagerItem == 0 && gymConfig.isSubcategoriesEnabled())
            {
                mTabsAdapter.setFirstPage();
            }
            if (!(Preferences.didViewToolBarInfoPopup(getCurrentContext() ) ) ) {

                showToolTipPopUp(true);
            }
            if (gymConfig.isMyScheduleEnabled() && Preferences.didViewToolBarInfoPopup(getCurrentContext() ) &&
                    (!Preferences.didViewMySchedulesInfoPopup(getCurrentContext()) ) && !isPopUpShown)  {

                showToolTipPopUp(false);
            }
            // The day-select state for page 0 is checked again here, once the window has focus, in
            // addition to the check at the end of setupPagerDetails.
            if(mViewPager.getCurrentItem() == 0 )
            {
                enableOrDisableDaySelectTool(0);
            }
        }
    }

    /**
     * Cleared by setReservationIconVisibility when no toolbar item is visible; tooltips show only
     * while it is true.
     */
    private boolean isAnyToolbarItemsVisible = true;

    /**
     * Shows the toolbar or My Schedule tooltip popup
     */
    private void showToolTipPopUp(boolean isToolBarShow)
    {
        // The popup points at the tooltip layout by default; the my-schedule variant points at the
        // my-schedule tool when that tool is visible. Exceptions while building it are printed and
        // no popup is shown.
        if( isAnyToolbarItemsVisible )
        {
            LinearLayout layout = (LinearLayout) findViewById(R.id.tooltip_pointer_layout);
            try
            {
                String messageYouWillSee =null;
                if (!isToolBarShow)
                    messageYouWillSee = getString(R.string.tool_popup_tile_favorite);
                else
                    messageYouWillSee = getString(R.string.tool_popup_tile_tool);

                toolBarPopup = create(isToolBarShow);
                toolBarPopup.setAlignMode(MiGymToolBarPopup.AlignMode.AUTO_OFFSET);
                toolBarPopup.setTitle(messageYouWillSee);
                View view = layout;

                if (!isToolBarShow && toolMySchedule.getVisibility() == View.VISIBLE)
                    view = toolMySchedule;

                showToolBarPopup(view, isToolBarShow, toolBarPopup, layout);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private void showToolBarPopup(final View anchor,
                                  final boolean isToolBarShow, final MiGymToolBarPopup toolBarPopup, final LinearLayout layout)
    {
        // Marks the tooltip as showing right away, but shows it from the handler 10 ms later,
        // after the current focus callback has returned.
        isToolTipShowing = true;
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                // Both branches show the pointer the same way; with more than one gym, the pointer
                // layout is hidden after it.
                if (gymConfig.isOnlyOneGym())
                {
                    toolBarPopup.showAsPointer(anchor, isToolBarShow);
                }
                else
                {
                    toolBarPopup.showAsPointer(anchor, isToolBarShow);
                    layout.setVisibility(View.GONE);
                }
            }
        }, 10);

    }

    private MiGymToolBarPopup create(boolean isToolBarShow)
    {
        Display display = this.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        // The popup is 50 pixels narrower than the screen, for example 1030 pixels on a 1080-pixel
        // display.
        MiGymToolBarPopup popup = new MiGymToolBarPopup(this, width - 50, isToolBarShow);
        popup.setBackgroundDrawable(new ColorDrawable(Utilities.getSecondaryColor()));
        popup.setPointerImageRes(R.drawable.ic_popup_pointer);
        return popup;
    }

    /**
     * Shows the My Schedule info popup
     */
    public void showMyScheduleInfoPopup()
    {
        MiGymPopup toolBarPopup = new MiGymPopup(getCurrentActivity(), 1.0f);
        // Dismissing the popup stores the viewed flag for the my-schedule info.
        toolBarPopup.setOnDismissListener(new PopupWindow.OnDismissListener()
        {
            @Override
            public void onDismiss()
            {
                Preferences.setDidViewMySchedulesInfoPopup(getCurrentContext());
            }
        });
        float density       = getResources().getDisplayMetrics().density;
        // Converts fixed dp offsets to pixels, for example at density 2.0 the popup sits 120
        // pixels down and 66 pixels across from the top center.
        int viewYInPixels   = (int) (60f * density);
        int viewXInPixels   = (int) (33f * density);
        toolBarPopup.showAtLocation(getWindow().getDecorView().getRootView(), Gravity.TOP | Gravity.CENTER_HORIZONTAL, viewXInPixels, viewYInPixels);
        toolBarPopup.setTitle(getString(R.string.myschedule_popup_title));
        toolBarPopup.setMessage(getString(R.string.myschedule_popup_message));
    }



    @Override
    public void refreshScreen()
    {

    }

    private void setInstructorByConfig()
    {
        // Loads instructor events when searching by instructor is on, or when the gym has more
        // events than the synchronous loading limit, which also needs the event read.
        if( gymConfig.isSearch_by_instructor_enabled() || GymManager.getInstance(getCurrentContext()).eventsCountForTheGym(selectedGym) > GymConstants.MAX_ALLOWED_COUNT_FOR_SYNC_LOADING )
        {
            if(selectedGym != null)
            {
                readGymEvents();
            }
        }
    }

    private void setInstsructorByDatabase()
    {
        // Marks the instructor tab as needed only when instructor events are loaded and not empty;
        // it never sets the flag back to false.
        if( selectedGym != null && (selectedGym.getEventsByInstructor() != null && selectedGym.getEventsByInstructor().size() > 0)  )
        {
            isInstructor = true;
        }
    }


    //read events for instructor events
    private void readGymEvents()
    {
        try
        {
            // Runs only when instructor events have not been loaded. A gym above the synchronous
            // limit starts the asynchronous read unless the broadcast has already reported one
            // finished; a smaller gym reads its events on the spot and updates the instructor
            // flag. Failures go to the crash log.
            if( selectedGym != null && selectedGym.getEventsByInstructor() == null )
            {
                if( GymManager.getInstance(getCurrentContext()).eventsCountForTheGym(selectedGym) > GymConstants.MAX_ALLOWED_COUNT_FOR_SYNC_LOADING )
                {
                    if(!isAsyncScheduleLoadingFinished)
                    {
                        GymManager.getInstance(getCurrentContext()).readSchedulesForGym(this, selectedGym);
                    }
                }
                else
                {
                    GymManager.getInstance(getCurrentContext()).readEventsForGym(selectedGym);
                    setInstsructorByDatabase();
                }
            }
        }
        catch (Exception e)
        {
            Crashlytics.log(Log.ERROR, "readGymEvents ScheduleScreen readGymEvents", e.getMessage());
        }
    }


        /**
         * Initialize the tabs
         */
        private void initializeClassicSchedules(ActionBar actionBar)
        {
            // Builds the tabs in a fixed order: My Schedule when on and settings exist, then By
            // Date in every case, By Instructor when instructor events exist, and By Activity
            // unless the cloud directory equals the constant checked below. For example, with no
            // my-schedule settings and instructor events present there are three tabs.
            Bundle scheduleBundle = new Bundle();
            title = new ArrayList<String>();

            actionBar.removeAllTabs();
            setInstsructorByDatabase();

            // Reads preferences through the static context, which initializeOnCreateEvents sets
            // before the views are built.
            if (gymConfig.isMyScheduleEnabled() && Preferences.doesMyScheduleSettingsExist(context))
            {
                scheduleBundle.putString(BaseScheduleFragment.getNameOfGym, gymName);
                scheduleBundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.MY_SCHEDULE);
                mTabsAdapter.addTab(actionBar.newTab().setText(getResources().getString(R.string.schedule_my_schedule)), ScheduleByDateFragment.class,scheduleBundle);
                title.add(getResources().getString(R.string.schedule_my_schedule));
            }


            Bundle byDatebundle = new Bundle();
            byDatebundle.putString(BaseScheduleFragment.getNameOfGym, gymName);
            byDatebundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_DATE);
            mTabsAdapter.addTab(actionBar.newTab().setText(getResources().getString(R.string.schedule_by_date)), ScheduleByDateFragment.class, byDatebundle);
            title.add(getResources().getString(R.string.schedule_by_date));

            // instructor
            if (isInstructor)
            {
                Bundle byIntructorbundle = new Bundle();
                byIntructorbundle.putSerializable(BaseScheduleFragment.getGym, selectedGym);
                byIntructorbundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_INSTRUCTOR);
                mTabsAdapter.addTab(actionBar.newTab().setText(getResources().getString(R.string.schedule_by_instructor)), ScheduleByInstructorFragment.class,
                        byIntructorbundle);
                title.add(getResources().getString(R.string.schedule_by_instructor));
            }

            // The activity tab is left out for the one cloud directory equal to this constant,
            // compared trimmed and ignoring case.
            if( ! GymConstants.LIBERTY_FIREARMS.trim().equalsIgnoreCase(gymConfig.getCloud_db_directory())  )
            {
                //activity
                Bundle byActivitybundle = new Bundle();
                byActivitybundle.putSerializable(BaseScheduleFragment.getGym, selectedGym);
                byActivitybundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_ACTIVITY);
                mTabsAdapter.addTab(actionBar.newTab().setText(getResources().getString(R.string.schedule_by_activity)), ScheduleByActivityFragment.class,
                        byActivitybundle);
                title.add(getResources().getString(R.string.schedule_by_activity));
            }

            // title holds one entry per added tab, in the same order, and setupPagerDetails later
            // uses its size for the offscreen page limit.
            mTabsAdapter.setTitle(title);

        }

    /**
     * Initialize the categorical tabs
     */
    private void initializeCategoricalSchedules()
    {
        // Builds pages without tabs: My Schedule when on and settings exist, By Date unless the
        // cloud directory equals the constant below, then one page for each gym category. A null
        // or empty category list leaves only the fixed pages.
        title = new ArrayList<>();
        Bundle scheduleBundle = new Bundle();
        if (gymConfig.isMyScheduleEnabled() && Preferences.doesMyScheduleSettingsExist(context))
        {
            scheduleBundle.putString(BaseScheduleFragment.getNameOfGym, gymName);
            scheduleBundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.MY_SCHEDULE);
            mTabsAdapter.addTab(ScheduleByDateFragment.class, scheduleBundle);
            title.add(getString(R.string.schedule_my_schedule));
        }


        if( ! GymConstants.HEALTH_QUEST.trim().equalsIgnoreCase(gymConfig.getCloud_db_directory())  )
        {
            Bundle byDatebundle = new Bundle();
            byDatebundle.putString(BaseScheduleFragment.getNameOfGym, gymName);
            byDatebundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.BY_DATE);
            mTabsAdapter.addTab(ScheduleByDateFragment.class, byDatebundle);
            title.add(getString(R.string.schedule_by_date));
        }


    List<String> categoryList = gymManager.getCategories(selectedGym);
    if(categoryList != null && categoryList.size() > 0)
    {
        for(String category : categoryList)
        {
            Bundle subcategoryBundle = new Bundle();
            // A category with subcategories gets a category page listing them; one without gets a
            // date page filtered by that category. Both kinds are tagged with the subcategory
            // schedule type.
            if(gymManager.doesCategoryContainSubcategories(selectedGym, category))
            {
                subcategoryBundle.putSerializable(BaseScheduleFragment.getGym, selectedGym);
                subcategoryBundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.SUBCATEGORY);
                subcategoryBundle.putString(ScheduleByCategoryFragment.KEY_PARENT_CATEGORY, category);
                mTabsAdapter.addTab(ScheduleByCategoryFragment.class, subcategoryBundle);
                title.add(category);
            }
            else
            {
                subcategoryBundle.putSerializable(BaseScheduleFragment.getGym, selectedGym);
                subcategoryBundle.putSerializable(BaseScheduleFragment.getCategory, GymConstants.ScheduleCategory.SUBCATEGORY);
                subcategoryBundle.putString(ScheduleByDateFragment.KEY_PARENT_CATEGORY, category);
                mTabsAdapter.addTab(ScheduleByDateFragment.class, subcategoryBundle);
                title.add(category);
            }
        }
    }

        // One title per page in the order added, which setupPagerDetails counts for the offscreen
        // limit.
        mTabsAdapter.setTitle(title);

    }

    public void createDrawerRowsAfterDownload()
    {
        makeDrawerRowsAfterDownload(GymConfig.getInstance());
    }


    @Override
    protected boolean shouldGoHomeOnBackPress()
    {
        return true;
    }


    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data)
    {
        // Request code 110 or -1 records a share count; other codes are ignored, and resultCode
        // and data are not read.
        if (requestCode == 110 || -1 == requestCode)
        {
            CalenderEvents calenderEvents = new CalenderEvents(getCurrentContext());
            calenderEvents.saveShareCountToPreference();
        }
    }

    public void shareMessage(String objectId)
    {
        // Needs initializeOnCreateEvents to have built the views, since that is where
        // socializeAlert is created.
        socializeAlert.creatingSocializeAlertView(objectId);

    }


    public void onPageScrollStateChanged(int state)
    {

    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {

    }

    @Override
    public void onPageSelected(int position)
    {
        // Remembers the page for scrolling back to today, closes an open day picker through its
        // cancel button, then updates the day-select tool for the new page.
        currentSelectedTabPosition = position;
        if(isShowingDaySelectPager)
        {
            daySelectCancel.performClick();
        }
        enableOrDisableDaySelectTool(position);
    }

    /**
     * selective function to disable/enable the day-select icon based on the tab currently selected
     */
    private void enableOrDisableDaySelectTool(int position)
    {
        // Does nothing while day select is off or the page's fragment is not yet created. Other
        // page types get a disabled icon and no listener; a date page gets its listener back, a
        // day picker spanning its first to last event date, and a toolbar that is enabled when the
        // subtitle is My Schedule or the page has events, and disabled otherwise.
        Fragment fragment = mTabsAdapter.getExistingFragmentForPosition(position);
        if(gymConfig.isToolbar_day_select_enabled() && fragment != null)
        {
            if( !(fragment instanceof ScheduleByDateFragment) )
            {
                toolDaySelect.setColorFilter(toolbarDisabledFilter);
                toolDaySelect.setOnClickListener(null);
            }
            else
            {
                if(selectedGym.getAllEvents() != null && selectedGym.getAllEvents().size() > 0)
                {
                    toolDaySelect.setColorFilter(0);
                }
                toolDaySelect.setOnClickListener(new ToolDaySelectClickListener());
                ScheduleByDateFragment fragmentByDate = (ScheduleByDateFragment)fragment;
                if( fragmentByDate.eventadapter != null )
                {
                    List<Event> events = fragmentByDate.eventadapter.getEventList();
                    Date firstDate = null;
                    Date lastDate = null;
                    if(events != null && events.size()>0)
                    {
                        firstDate = events.get(0).getStartingDate();
                        lastDate = events.get(events.size()-1).getStartingDate();
                    }
                    else
                    {
                        // With no events, the picker spans just today.
                        firstDate = new Date();
                        lastDate = firstDate;
                    }

                    setCalenderAdapter(firstDate, lastDate);
                }
                if( secondTitle.equalsIgnoreCase(getResources().getString(R.string.myschedule_popup_title)))
                {
                    enableToolbar(true);
                }
                else if( fragmentByDate.eventadapter != null && fragmentByDate.eventadapter.getCount() > 0 )
                {
                    enableToolbar(true);
                }
                else
                {
                    disableToolbarItems();
                }
            }
        }
    }


    private void getBookingDetails() {
        GymConstants.key = "reservationlist";
        // A new service instance is created each time; clearing its observers leaves
        // descriptionHandler as the only one told about the response. The stored user name and
        // password are sent unfiltered.
        EZFacilityMindbodyReservationListService ezFacilityMindbodyReservationListService = new EZFacilityMindbodyReservationListService(this);
        if(ezFacilityMindbodyReservationListService.countObservers() > 0)
        {
            ezFacilityMindbodyReservationListService.deleteObservers();
        }

        ezFacilityMindbodyReservationListService.addObserver(descriptionHandler);
        String enteredEzFacilityUserId = Preferences.getEZFacilityUserName(this);
        String enteredEZFacilityPassword = Preferences.getEZFacilityUserPassword(this);
        ezFacilityMindbodyReservationListService.getBookingDetailsWithoutFilter(enteredEzFacilityUserId, enteredEZFacilityPassword);
        // The screen is built at once without waiting for the response, then built again with
        // isLoadActionBar true when the observer receives it.
        initializeOnCreateEvents(false);
    }

    private class MinbodyDescriptionHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (null != data) {
                try {
                    parseResponse(new JSONObject(data.toString()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            initializeOnCreateEvents(true);
        }
    }

    private void parseResponse(JSONObject response) {
        // Replaces the shared map on every response, so bookings missing from the latest list are
        // dropped. A response without "sessions" leaves the map empty.
        GymConstants.listOfBookedClasses = new HashMap<>();
        MindbodyReservationList mindbodyReservationList;
        try {
            if(response.has("sessions")) {
                JSONArray jsonArray = response.getJSONArray("sessions");
                for(int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    mindbodyReservationList = new MindbodyReservationList();
                    setReservationListDatas(jsonObject, mindbodyReservationList);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies each optional key that is present into the reservation object, then stores it under
     * its cms_event_id. A missing cms_event_id, or a value of the wrong type for getInt or
     * getBoolean, throws JSONException, and that entry is not stored; a repeated id replaces the
     * earlier entry.
     */
    private void setReservationListDatas(JSONObject jsonObject, MindbodyReservationList mindbodyReservationList) {
        try {
            if(jsonObject.has("cms_event_id")) {
                mindbodyReservationList.setCmsEventId(jsonObject.getString("cms_event_id"));
            }
            if(jsonObject.has("gym_result_id")) {
                mindbodyReservationList.setGymResultId(jsonObject.getString("gym_result_id"));
            }
            if(jsonObject.has("gym_name")) {
                mindbodyReservationList.setGymName(jsonObject.getString("gym_name"));
            }
            if(jsonObject.has("id")) {
                mindbodyReservationList.setId(jsonObject.getString("id"));
            }
            if(jsonObject.has("title")) {
                mindbodyReservationList.setTitle(jsonObject.getString("title"));
            }
            if(jsonObject.has("description")) {
                mindbodyReservationList.setDescription(jsonObject.getString("description"));
            }
            if(jsonObject.has("siteId")) {
                mindbodyReservationList.setSiteId(jsonObject.getString("siteId"));
            }
            if(jsonObject.has("siteName")) {
                mindbodyReservationList.setSiteName(jsonObject.getString("siteName"));
            }
            if(jsonObject.has("siteAllowsSelfRegistration")) {
                mindbodyReservationList.setSiteAllowsSelfRegistration(jsonObject.getBoolean("siteAllowsSelfRegistration"));
            }
            if(jsonObject.has("type")) {
                mindbodyReservationList.setType(jsonObject.getString("type"));
            }
            if(jsonObject.has("startTimeUTC")) {
                mindbodyReservationList.setStartTimeUTC(jsonObject.getString("startTimeUTC"));
            }
            if(jsonObject.has("endTimeUTC")) {
                mindbodyReservationList.setEndTimeUTC(jsonObject.getString("endTimeUTC"));
            }
            if(jsonObject.has("imageURL")) {
                mindbodyReservationList.setImageURL(jsonObject.getString("imageURL"));
            }
            if(jsonObject.has("imageInfoFileName")) {
                mindbodyReservationList.setImageInfoFileName(jsonObject.getString("imageInfoFileName"));
            }
            if(jsonObject.has("bookable")) {
                mindbodyReservationList.setBookable(jsonObject.getBoolean("bookable"));
            }
            if(jsonObject.has("slotsTotal")) {
                mindbodyReservationList.setSlotsTotal(jsonObject.getInt("slotsTotal"));
            }
            if(jsonObject.has("slotsAvailable")) {
                mindbodyReservationList.setSlotsAvailable(jsonObject.getInt("slotsAvailable"));
            }
            if(jsonObject.has("myBookingStatus")) {
                mindbodyReservationList.setMyBookingStatus(jsonObject.getString("myBookingStatus"));
            }
            if(jsonObject.has("scopeId")) {
                mindbodyReservationList.setScopeId(jsonObject.getInt("scopeId"));
            }
            if(jsonObject.has("resourceName")) {
                mindbodyReservationList.setResourceName(jsonObject.getString("resourceName"));
            }
            if(jsonObject.has("myBookingID")) {
                mindbodyReservationList.setMyBookingID(jsonObject.getInt("myBookingID"));
            }
            if(jsonObject.has("bookableUptoUTC")) {
                mindbodyReservationList.setBookableUptoUTC(jsonObject.getString("bookableUptoUTC"));
            }
            if(jsonObject.has("cancellableUpToUTC")) {
                mindbodyReservationList.setCancellableUpToUTC(jsonObject.getString("cancellableUpToUTC"));
            }
            if(jsonObject.has("cancellable")) {
                mindbodyReservationList.setCancellable(jsonObject.getBoolean("cancellable"));
            }
            if(jsonObject.has("hideFullSessions")) {
                mindbodyReservationList.setHideFullSession(jsonObject.getBoolean("hideFullSessions"));
            }
            GymConstants.listOfBookedClasses.put(jsonObject.getString("cms_event_id"), mindbodyReservationList);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private class ToolDaySelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Follows the same one-panel rule as the search tool: it is ignored while a panel is
            // open, otherwise the toolbar slides out and the day picker fades in.
            if( !isToolbarOpened )
            {
                isToolbarOpened = true;
                Animation animationLeftOut = AnimationUtils.loadAnimation(SchedulesActivity.this, R.anim.push_left_out);
                toolbarAnimationLayout.startAnimation(animationLeftOut);
                toolbarAnimationLayout.setVisibility(View.INVISIBLE);
                showDaySelect();
            }
        }
    }

    private class ToolReservationSelectClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Opens the reservation activity in list mode, then finishes this screen with a
            // slide-up transition.
            Intent intent = new Intent(SchedulesActivity.this, MindbodyBaseActivity.class);
            intent.putExtra("isReservationList", true);
            startActivity(intent);
            SchedulesActivity.this.finish();
            SchedulesActivity.this.overridePendingTransition(R.anim.slide_in_from_bottom,R.anim.slide_out_to_top);
        }
    }

}
