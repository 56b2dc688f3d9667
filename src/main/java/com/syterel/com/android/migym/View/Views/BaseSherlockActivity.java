/*
 * Base activity for the app's screens. Subclasses call init, which records the activity in static
 * fields, loads the selected gym and config, builds the navigation-drawer rows from chain feature
 * flags, installs the drawer layout, and creates the drawer toggle and a loading dialog. The
 * options menu, the title-bar helpers and the back key navigate by starting another activity and
 * finishing this one. onResume asks for a database re-download when the activity returns, and
 * onStart/onStop wrap Flurry sessions. Static state (runningActivity, selectedGym, mDrawerList,
 * GymConstants fields) is shared by all instances, so init must run before any method that
 * dereferences mDrawerLayout, chainFeatureMap or mDrawerToggle.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.syterel.com.android.migym.ActivityOnStart;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.Info.DrawerRow;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.RefreshInterface;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.StartUpManager;
import com.syterel.com.android.migym.adapters.DrawerAdapter;
import com.syterel.com.android.migym.galaxy.dashboard.DashboardActivity;
import com.syterel.com.android.migym.plist.XMLPropertyListConfiguration;
import com.syterel.com.android.migym.trp.login.views.MemberShipSignInActivity;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.flurry.android.FlurryAgent;

import io.fabric.sdk.android.Fabric;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses must supply shouldGoHomeOnBackPress and activityInitialzation, which init calls but
 * this class does not define. The implemented interfaces add the drawer long-click callback
 * handled near the end of the class.
 */
public abstract class BaseSherlockActivity extends SherlockFragmentActivity
        implements ActivityOnStart, RefreshInterface, DrawerAdapter.ClickListenerInterface {

    /**
     * Root view that init inflates and sets as the content view. It is null until then, yet the
     * home menu item, title clicks and setMemberCardTitle all dereference it.
     */
    protected DrawerLayout mDrawerLayout;
    private AlertDialog alertDialog;
    /**
     * Starts true; onResume sets it true and onPause sets it false.
     */
    private boolean isActivityForeground = true;
    /**
     * Drawer rows last built by makeDrawerRows. makeDrawerRowsAfterDownload replaces them.
     */
    private ArrayList<DrawerRow> rows;
    /**
     * init sets both titles to the activity title. The drawer toggle shows mDrawerTitle while the
     * drawer is open and mTitle once it closes.
     */
    public CharSequence mTitle;
    public CharSequence mDrawerTitle;
    /**
     * Static, so all instances share it and it holds the list of whichever activity ran init last.
     * onDestroy clears it only when it belongs to the activity being destroyed, so a newer
     * activity's list survives an older one's teardown.
     */
    public static ListView mDrawerList;
    /**
     * Subtitle text read by the three title helpers; subclasses set it before calling them.
     */
    protected String secondTitle;
    /**
     * Static reference to the activity most recently passed to init. getCurrentContext returns it,
     * so context-based calls use that activity, which need not be this instance.
     */
    private static Activity runningActivity;
    protected int appTextColor;
    /**
     * False until the first onResume; it separates the first resume from later returns to the
     * screen.
     */
    private boolean isActivityLoaded = false;

    protected GymConfig gymConfig;

    /**
     * Static and shared across screens. makeDrawerRows falls back to the first gym when it is
     * null.
     */
    protected static Gym selectedGym;
    /**
     * When a subclass sets this before leaving, the next onResume skips the config check and
     * database refresh, then clears the flag.
     */
    protected boolean isLoadingExternalApplication;
    /**
     * Created at the end of init. onPostCreate syncs it only if it exists, but setMemberCardTitle
     * uses it unguarded.
     */
    protected ActionBarDrawerToggle mDrawerToggle;
    protected GymManager gymManager;

    /**
     * Feature key to raw value map, filled in makeDrawerRows. isFeatureExist and
     * onCreateOptionsMenu look keys up in it, so they need makeDrawerRows to have run first.
     */
    private HashMap<String,String> chainFeatureMap;

    /**
     * Created by setupProgressDialog at the end of init; setProgressDialogMessage needs it.
     */
    protected ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Order matters here. The static context comes first because getCurrentContext feeds
     * GymManager, and makeDrawerRows fills chainFeatureMap before anything reads features. Any
     * exception inside the try is logged to Crashlytics and skips the remaining steps, so
     * mDrawerToggle or the adapter can stay unset. setupProgressDialog runs in every case.
     */
    protected void init(Activity context) {
        try {
            // Both static references point at the passed activity before GymManager.getInstance
            // reads it through getCurrentContext.
            Utilities.currentActivity = context;
            runningActivity = context;
            // Cleared on every init.
            GymConstants.SCHEDULE_LOADED = false;
            this.gymManager = GymManager.getInstance(this.getCurrentContext());
            // May be null here; makeDrawerRows then substitutes the first gym.
            selectedGym = this.gymManager.getSelectedGym();
        /* Inflate the original layout */
            LayoutInflater inflater = LayoutInflater.from(this);
            mTitle = mDrawerTitle = getTitle();
            gymConfig = GymConfig.getInstance();

            // A null cloud directory is treated as config not yet loaded. checkForNull re-reads
            // the plist only when the manager's menuStatusArray is also null.
            if(gymConfig.getCloud_db_directory() == null)
            {
                //In case if db not ready
                checkForNull();
            }
            // Must precede setTitle and menu creation because it fills chainFeatureMap, and it may
            // also assign selectedGym.
            rows = makeDrawerRows(gymConfig);
            appTextColor = gymConfig.getTheme_text_color();
            setTitle();

            /* Inflate the drawer layout */
            System.out.println("Tracking crash >> In BaseSherlockActivity>> Before drawerlayout setcontentview");
            // Inflated with no parent and set as the whole content view; the drawer list is looked
            // up inside it next.
            mDrawerLayout = (DrawerLayout) inflater.inflate(R.layout.drawer_layout, null);
            setContentView(mDrawerLayout);

            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
            System.out.println("Tracking crash >> In BaseSherlockActivity>> After drawerlayout setcontentview");
            // Reassigns the shared static list to this activity's drawer.
            mDrawerList = (ListView) findViewById(R.id.left_drawer);
            mDrawerList.setBackgroundColor(Utilities.getBackgroundColor());
            // GYM_NAME is set only when a gym is selected. A null gym goes to the else branch below.
            if (selectedGym != null) {
                GymConstants.GYM_NAME = selectedGym.getName();
            }
            // perform shareMessage
            if (selectedGym != null && selectedGym.getShortName() != null) {
                // chainName is used only for the emptiness check that follows.
                String chainName = gymConfig.getChain_name();

                String shareMessage = "";
                if (TextUtils.isEmpty(chainName)) {
                    gymConfig.getCloud_db_directory().replace("_", " ");
                }

                // some gyms share the message without the url
                if (GymConstants.WORLD_HEALTH.toString().trim()
                        .equalsIgnoreCase(gymConfig.getCloud_db_directory())) {

                    // For the chain whose cloud directory equals the WORLD_HEALTH constant,
                    // ignoring case, the share text is just the check-in string, with no gym name
                    // or URL.
                    gymConfig.setShareMessage(getString(R.string.im_checking_in));
                } else {
                    // Builds the check-in text, a space and the gym name, then a newline, a space
                    // and the website URL when the URL is non-blank after trimming. A blank URL
                    // yields just "text name". getWebsiteUrl must return non-null here.
                    shareMessage = getString(R.string.im_checking_in) + " " + GymConstants.GYM_NAME;
                    if (!selectedGym.getWebsiteUrl().trim().equals("")) {
                        shareMessage = shareMessage + "\n " + selectedGym.getWebsiteUrl();
                    }
                    gymConfig.setShareMessage(shareMessage);
                }
            } else {
                // Reached when no gym is selected or it has no short name. Config is reloaded if
                // needed and the manager refreshes all gyms.
                checkForNull();
                this.gymManager.updateAllGyms();
            }
            try {
                // Subclass hook. Its exceptions are printed and swallowed here, so the adapter and
                // drawer toggle below are still installed.
                activityInitialzation();
            } catch (Exception ae) {
                ae.printStackTrace();
            }

            // The adapter is built on the rows computed above and on getCurrentContext, the static
            // running activity.
            mDrawerList.setAdapter(new DrawerAdapter(rows, getCurrentContext(), mDrawerLayout));
            // This list-level listener only logs the tapped position.
            mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

            // ActionBarDrawerToggle ties together the the proper interactions
            // between the sliding drawer and the action bar app icon
            mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
                    mDrawerLayout, /* DrawerLayout object */
                    Utilities.slidrMenuButton(), /* nav drawer image to replace 'Up' caret */
                    R.string.drawer_open, /*
                                         * "open drawer" description for
										 * accessibility
										 */
                    R.string.drawer_close /*
                                         * "close drawer" description for
										 * accessibility
										 */
            ) {
                public void onDrawerClosed(View view) {
                    getSupportActionBar().setTitle(mTitle);
                    supportInvalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

                public void onDrawerOpened(View drawerView) {
                    getSupportActionBar().setTitle(mDrawerTitle);
                    supportInvalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                }
            };
        }
        catch (Exception exception){
            // Fabric is initialised here, only on the failure path, before the message is logged.
            Fabric.with(context, new Crashlytics());
            Crashlytics.log(Log.ERROR, "init BaseSherlockActivity updateAllGyms", exception.getMessage());
        }

        // Outside the try, so init always creates the progress dialog.
        setupProgressDialog();
    }

    /**
     * Home toggles the left drawer and returns true. Locations, schedule and pass start their
     * screen and finish this one, then fall through to return false. Schedule and pass do nothing
     * when the activity is already that screen. Any other id goes to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action buttons

        switch (item.getItemId()) {
            case android.R.id.home:
                Utilities.checkkeyBoardVisible(getCurrentContext(), mDrawerLayout);
                if (mDrawerLayout.isDrawerVisible(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else
                    mDrawerLayout.openDrawer(Gravity.START);

                return true;

            case R.id.locations:
                // There is no instanceof guard, so Locations restarts LocationActivity even from
                // itself.
                Intent intent = new Intent(this,LocationActivity.class);
                startActivity(intent);
                finish();

                break;
            case R.id.schedule:
                if (!(this instanceof SchedulesActivity)) {

                    intent = new Intent(this, SchedulesActivity.class);
                    startActivity(intent);
                    finish();

                }
                break;

            case R.id.pass:

                // Either barcode screen counts as already being on the pass screen.
                if (!(this instanceof BarcodeCreateActivity) && !(this instanceof MultipleBarcodeActivity)) {
                    intent = new Intent(this, BarcodeCreateActivity.class);
                    startActivity(intent);
                    finish();
                }
                break;

            default:

                return super.onOptionsItemSelected(item);

        }
        // Returned for the three navigation ids, including when nothing was started.
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Schedule screens get no action-bar items, though the method still returns true. Elsewhere
     * the menu is inflated, then the pass item is hidden when the barcode feature is off or the
     * activity is a barcode screen, and the locations item is hidden when the config holds a
     * single gym. chainFeatureMap must already be filled by makeDrawerRows.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        if (!(this instanceof SchedulesActivity)) {

            getSupportMenuInflater().inflate(R.menu.action_bar, menu);

            // Applies the same test isFeatureExist uses: the raw map value, its key and the config
            // go to Utilities.getBoolean.
            boolean hasMembershipCard = Utilities.getBoolean(this.chainFeatureMap.get(GymConstants.BARCODE_ENABLED), GymConstants.BARCODE_ENABLED, GymConfig.getInstance());

            boolean isOnlyOneGym = GymConfig.getInstance().isOnlyOneGym();

            if (!hasMembershipCard) {
                MenuItem item = menu.findItem(R.id.pass);
                item.setVisible(false);
                super.onPrepareOptionsMenu(menu);
            }

            // hide Locations if there is only one gym.
            if (isOnlyOneGym) {
                MenuItem item = menu.findItem(R.id.locations);
                item.setVisible(false);
                super.onPrepareOptionsMenu(menu);
            }

            if (this instanceof SchedulesActivity) {
                MenuItem item = menu.findItem(R.id.schedule);
                if (item != null) {
                    item.setVisible(false);
                }
                super.onPrepareOptionsMenu(menu);
            }

            if (this instanceof BarcodeCreateActivity || this instanceof MultipleBarcodeActivity) {

                MenuItem item = menu.findItem(R.id.pass);
                if (item != null) {
                    item.setVisible(false);
                }
                super.onPrepareOptionsMenu(menu);
            }
        }
        return true;
    }

    /**
     * Installs the two-title custom action bar in brand colours. The app-name title toggles the
     * drawer when tapped, the subtitle shows secondTitle centred vertically, and the add-barcode
     * text view is removed from layout with GONE.
     */
    protected void setTitle() {

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities
                .getActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities
                .brandColor()));
        final TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.app_name));
        mainTitle.setTextColor(Utilities.textColor());

        // mDrawerLayout is read when the title is tapped, not now, which is why init can call
        // setTitle before inflating the drawer.
        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(getCurrentContext(), mainTitle);
                if (mDrawerLayout.isDrawerVisible(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else
                    mDrawerLayout.openDrawer(Gravity.START);

            }
        });
        final TextView subTitle = (TextView) findViewById(R.id.action_bar_title2);
        subTitle.setGravity(Gravity.CENTER_VERTICAL);
        subTitle.setText(secondTitle);

        subTitle.setTextColor(Utilities.textColor());

        final TextView tvAddBarcode = (TextView) findViewById(R.id.tvAddBarcode);
        tvAddBarcode.setTextColor(Utilities.textColor());
        tvAddBarcode.setVisibility(View.GONE);

    }

    /**
     * Same bar as setTitle, but with a blank main title and a centred subtitle. The right-hand
     * text view varies. When isNoBarcode is true and size is 1 to 8, it reads "Cancel", locks the
     * drawer, disables home and opens MultipleBarcodeActivity. When isNoBarcode is true and size
     * is 0 or 9 and up, it is invisible. Otherwise it reads "Add" and opens BarcodeCreateActivity.
     * For example, size 3 gives Cancel, while size 0 or 9 hides it.
     */
    protected void setMemberCardTitle(boolean isNoBarcode, final String tag, int size) {

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_two_titles);
        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities
                .getActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities
                .brandColor()));
        final TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText("");
        mainTitle.setTextColor(Utilities.textColor());

        mainTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utilities.checkkeyBoardVisible(getCurrentContext(), mainTitle);
                if (mDrawerLayout.isDrawerVisible(Gravity.START))
                    mDrawerLayout.closeDrawer(Gravity.START);
                else
                    mDrawerLayout.openDrawer(Gravity.START);

            }
        });
        final TextView subTitle = (TextView) findViewById(R.id.action_bar_title2);
        subTitle.setGravity(Gravity.CENTER);
        subTitle.setText(secondTitle);
        subTitle.setTextColor(Utilities.textColor());
        final TextView tvAddBarcode = (TextView) findViewById(R.id.tvAddBarcode);
        tvAddBarcode.setTextColor(Utilities.textColor());
        if (isNoBarcode) {
            if (size != 0 && size < 9) {
                // The up and home affordances are turned off on both the platform action bar and
                // the Sherlock one.
                getActionBar().setDisplayHomeAsUpEnabled(false);
                getSupportActionBar().setDisplayHomeAsUpEnabled(false);
                getActionBar().setHomeButtonEnabled(false);
                getSupportActionBar().setHomeButtonEnabled(false);
                // Needs mDrawerToggle from a completed init. The lock mode keeps the drawer closed
                // and stops it from being swiped open.
                mDrawerToggle.setDrawerIndicatorEnabled(false);
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                tvAddBarcode.setVisibility(View.VISIBLE);

                tvAddBarcode.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        startActivity(new Intent(BaseSherlockActivity.this, MultipleBarcodeActivity.class));
                        finish();
                        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);

                    }
                });

                tvAddBarcode.setText("Cancel");
            } else {
                // INVISIBLE keeps the view's space in the bar, unlike the GONE used in setTitle.
                tvAddBarcode.setVisibility(View.INVISIBLE);
            }
        } else {
            tvAddBarcode.setText("Add");
            tvAddBarcode.setVisibility(View.VISIBLE);

            tvAddBarcode.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Intent barcodeIntent = new Intent(BaseSherlockActivity.this, BarcodeCreateActivity.class);
                    // The caller's tag travels to BarcodeCreateActivity under the key "from".
                    barcodeIntent.putExtra("from", tag);
                    startActivity(barcodeIntent);
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_left_out);

                }
            });
        }

    }

    @SuppressWarnings("deprecation")
    protected void setTitleWithoutClick() {
        final ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_two_titles);

        actionBar.setSplitBackgroundDrawable(new ColorDrawable(Utilities.getActionBarBackground()));
        actionBar.setBackgroundDrawable(new ColorDrawable(Utilities.brandColor()));
        final TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.app_name));
        mainTitle.setTextColor(Utilities.textColor());

        final TextView subTitle = (TextView) findViewById(R.id.action_bar_title2);
        subTitle.setText(secondTitle);

        subTitle.setTextColor(Utilities.textColor());

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    /**
     * When true, onKeyDown turns the back key into navigation to home, or to schedules or
     * locations, instead of the default behaviour.
     */
    protected abstract boolean shouldGoHomeOnBackPress();

    public boolean isActivityForeground() {
        return isActivityForeground;
    }

    public void setActivityForeground(boolean isActivityForeground) {
        this.isActivityForeground = isActivityForeground;
    }

    /**
     * Returns the static activity from the latest init, which is null before any init and may be
     * another instance than this.
     */
    protected Context getCurrentContext() {
        return runningActivity;
    }

    public static Activity getCurrentActivity() {
        return runningActivity;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared list only when it was created for this activity, so it never drops a
        // newer screen's drawer.
        if (mDrawerList != null && mDrawerList.getContext() == this) {
            mDrawerList = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Marked as background before the superclass pause runs.
        setActivityForeground(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Trace: the first resume only sets isActivityLoaded. A later resume with
        // isLoadingExternalApplication false re-checks config and refreshes the database. A later
        // resume with it true takes the else branch, which skips the refresh once and resets the
        // flag.
        setActivityForeground(true);
        if (isActivityLoaded && !isLoadingExternalApplication) {
            checkForNull();
            refreshDatabase();
        } else {
            isActivityLoaded = true;
            isLoadingExternalApplication = false;
        }
        super.onResume();
    }

    //======= Flurry analytics events ===========
    @Override
    public void onStart() {
        super.onStart();

        // A session is built and started on each start, with INFO logging, only when a non-empty
        // product key is configured; it also records one page view.
        String flurryKey = GymConfig.getInstance().getFlurry_product_key();
        if (flurryKey != null && !TextUtils.isEmpty(flurryKey)) {
            FlurryAgent.Builder flurryBuilder = new FlurryAgent.Builder()
                    .withLogEnabled(true)
                    .withLogLevel(Log.INFO);
            flurryBuilder.build(BaseSherlockActivity.this, flurryKey);
            FlurryAgent.onStartSession(BaseSherlockActivity.this);
            FlurryAgent.onPageView();
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session on every stop, whether or not onStart started one.
        FlurryAgent.onEndSession(BaseSherlockActivity.this);
    }

    /**
     * Downloads only when the device is connected and the initial download has finished. When
     * SELECT_APP equals AggregateApp, the aggregator service is used; otherwise the standard
     * database service is used.
     */
    private void refreshDatabase() {
        CheckConnectivity check = new CheckConnectivity();
        Boolean connected = check.checkNow(this);
        if (connected && Utilities.initialDownloadFinished) {
            if (!GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
                Utilities.startDataBaseDownlodingService(getCurrentContext());
            else
                Utilities.startAggregatorDatabaseDownloadService(getCurrentContext());
        }
    }

    /**
     * A null menuStatusArray on the manager marks configuration as unloaded. StartUpManager then
     * reads the gym configuration from the plist, using the static running activity.
     */
    private void checkForNull() {
        if (gymManager.menuStatusArray == null) {
            Log.d("check", "null checked");
            StartUpManager startUpManager = new StartUpManager(runningActivity);
            startUpManager.readreadGymConfigrationsFromPlist();
            Log.d("check", "read configuration");

        }
    }

    /**
     * Builds the drawer rows from the app config
     */
    private ArrayList<DrawerRow> makeDrawerRows(GymConfig config) {
        // Rows appear in the drawer in the order they are added. An exception stops the build and
        // returns only the rows added so far, so a failure partway leaves off every later row,
        // including the version row. As side effects this replaces gymManager and chainFeatureMap,
        // may load gyms and the plist, and may set selectedGym.
        ArrayList<DrawerRow> rows = new ArrayList<DrawerRow>();

        try {
            //** To hide user rewards menu item when no membership cards are found

            int rewards = 0;
            this.gymManager = GymManager.getInstance(this.getCurrentContext());
            chainFeatureMap = new HashMap<String, String>();
            // chainFeatureMap becomes whatever readGymConfiguration returns; every isFeatureExist
            // below and onCreateOptionsMenu later look keys up in it.
            chainFeatureMap = this.gymManager.readGymConfiguration();
            // isAggregate holds the GAMIFICATION_ENABLED result. rewards stays 0 unless it is true
            // and the membership table exists.
            boolean isAggregate = isFeatureExist(GymConstants.GAMIFICATION_ENABLED, config);
            /*
            GamificationEnabled = 1 and at least one membership card -> show reward menu
            GamificationEnabled = 0 -> do not show reward menu
            if Membership table is not exist or membershipcount  = 0- do not show reward menu
             */
            if (isAggregate) {

                if (this.gymManager.isMemberShipTableExist()) {
                    rewards = this.gymManager.countOfMembershipCards();
                }
            }
            //**

            // if data base is not present --> read it
            List<Gym> gyms = this.gymManager.getAllGyms();

            // When no gym list is loaded yet, gyms and the selected gym's events are read, the
            // list is fetched again, and the plist configuration is parsed.
            if (gyms == null) {
                this.gymManager.readAllGyms();
                this.gymManager.readEventsForGym(selectedGym);
                gyms = this.gymManager.getAllGyms();
                XMLPropertyListConfiguration.readPlist(getCurrentContext());
            }

            String promotionName = config.getPromotion_name();
            // Falls back to the default promotions label when the config's name is null or empty.
            if (promotionName == null || TextUtils.isEmpty(promotionName)) {
                promotionName = getResources()
                        .getString(R.string.slider_promotion_title);
            }

            // if no gym is selected, set the first one as current
            if (selectedGym == null) {
                // An empty gym list makes get(0) throw, which ends the row build in the catch
                // block.
                gyms = this.gymManager.getAllGyms();
                selectedGym = gyms.get(0);
            }

            // show gym short name instead of Home for a schedule-first chain.

            String homeButtonEntryName = getResources().getString(R.string.slider_home_title);
            // The Home label becomes the selected gym's short name only when the default screen is
            // the schedule and the chain is the schedule-first chain.
            if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())
                    && GymConstants.JAZZERCISE_APP.equalsIgnoreCase(gymConfig.getChain_name())) {
                homeButtonEntryName = selectedGym.getShortName();
            }

            // The aggregate app gets an extra clubs row at the very top.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_clubs_title), -1, FavouriteActivity.class));

            // For the schedule-first chain the home row has no target class; other chains open
            // HomeActivity.
            if (GymConstants.JAZZERCISE_APP.equalsIgnoreCase(gymConfig.getChain_name())) {
                rows.add(new DrawerRow(homeButtonEntryName, R.drawable.menu_dashboard, null));
            } else {
                rows.add(new DrawerRow(homeButtonEntryName, R.drawable.menu_dashboard, HomeActivity.class));
            }
            // only show this option if we have more than one location
            if (gyms.size() > 1)
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_location_title), R.drawable.location_icon,
                        LocationActivity.class));

            if (config.isSchedulesEnabled())
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_schedule_title), R.drawable.schedule_icon,
                        SchedulesActivity.class));

            if (config.getIsMyYogaWorks()) {
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_yogaworks_title), R.drawable.menu_myyw,
                        LinkInSliderLabelActivity.class));
            }
            if (isFeatureExist(GymConstants.MEMBER_PERKS, config)) {
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_memberperks_title), R.drawable.menu_greenwood_perks,
                        MemberPerksActivity.class));
            }

            if (isFeatureExist(GymConstants.PROMOTION_ENABLED, config))
                rows.add(new DrawerRow(promotionName,
                        R.drawable.promo_icon_menu, PromotionsActivity.class));

            if (isFeatureExist(GymConstants.BARCODE_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_barcode_title), R.drawable.menu_barcode,
                        BarcodeCreateActivity.class));

            if (isFeatureExist(GymConstants.YOUTUBE_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_youtube_title), R.drawable.menu_youtube,
                        YoutubeActivity.class));
            if (isFeatureExist(GymConstants.BOOKIT_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_bookit_title), R.drawable.book_it_icon,
                        BookItActivity.class));

            // show reward only if gamification is enabled and membership cards exist
            if (rewards > 0 && isFeatureExist(GymConstants.GAMIFICATION_ENABLED, config))
                rows.add(new DrawerRow(getResources()
                        .getString(R.string.slider_reward_title), R.drawable.menu_rewards,
                        RewardActivity.class));

            if (isFeatureExist(GymConstants.FITNESS_TRACK, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_fitness_tracking_title), R.drawable.menu_dashboard,
                        DashboardActivity.class));

            // if rp feature is enabled, hide tryus , daypass
            if (isFeatureExist(GymConstants.RECIPROCAL_PASS_ENABLED_KEY, config))
                rows.add(new DrawerRow(getResources()
                        .getString(R.string.slider_reciprocalpass_title), R.drawable.try_us_icon,
                        ReciprocalPassLocationsActivity.class));

            else if (isFeatureExist(GymConstants.TRAVEL_PASS_ENABLED_KEY, config))
                rows.add(new DrawerRow(getResources()
                        .getString(R.string.slider_daypass_title), R.drawable.try_us_icon,
                        TravelPassLocationsActivity.class));
            else if (isFeatureExist(GymConstants.TRIAL_PASS_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_tryus_title), R.drawable.try_us_icon,
                        TryUsActivity.class));

            // Contact Us is always added, whatever the feature flags say.
            rows.add(new DrawerRow(getResources().getString(
                    R.string.slider_contact_us_title), R.drawable.contact_hours_icon,
                    ContactUsActivity.class));

            if (isFeatureExist(GymConstants.FEEDBACK_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_feedback_title), R.drawable.menu_feedback,
                        FeedbackActivity.class));

            if (isFeatureExist(GymConstants.ADMIN_NOTIFICATION_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_notification_title), R.drawable.notifications_icon,
                        AdminNotificationActivity.class));

            if (isFeatureExist(GymConstants.GAMIFICATION_ENABLED, config))
                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_referral_title), R.drawable.try_us_icon,
                        ReferralActivity.class));

            // The login row appears when the config's login type, trimmed, equals
            // LOGIN_TYPE_STRING ignoring case.
            if (GymConstants.LOGIN_TYPE_STRING.equalsIgnoreCase(config.getLogin_type().toString().trim())) {

                rows.add(new DrawerRow(getResources().getString(R.string.slider_mem_login_title), R.drawable.my_account, MemberShipSignInActivity.class));

            }

            if (isFeatureExist(GymConstants.NEWS_INFO_ENABLED, config)) {

                rows.add(new DrawerRow(getResources().getString(
                        R.string.slider_news_title), R.drawable.news_icon,
                        NewsActivity.class));
            }

            // Tell-a-friend is always added, with no target class.
            rows.add(new DrawerRow(getResources().getString(
                    R.string.slider_tell_friend_title), R.drawable.promo_icon_menu,
                    null));

            if (isFeatureExist(GymConstants.SETTING_SCHEDULE_HOME_ENABLED, config)) {

                rows.add(new DrawerRow(getResources().getString(R.string.slider_settings_title), R.drawable.menu_dashboard, SettingsActivity.class));

            }
            //Shows version number

            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            // Produces "Version: <name> Build: <code>", plus "\nQA mode" in QA.
            // onDrawerItemLongClickListener finds this row by searching for the same text, so the
            // two formats must stay in step.
            String drawerRawName = "Version: " + pInfo.versionName + " Build: " + pInfo.versionCode;

            if (GymConstants.isQA) {
                drawerRawName += "\nQA mode";
            }

            rows.add(new DrawerRow(drawerRawName, -1, null));
        } catch (Exception e) {
            // The error is logged, and the rows built before the failure are still returned.
            Crashlytics.log(Log.ERROR, "makeDrawerRows BaseSherlockActivity readEventsForGym", e.getMessage());
        }
        return rows;

    }

    /**
     * Check both PubNub publish and subscribe keys exist
     */
    private boolean isPubSubKeyExist() {
        // True only when both keys are non-empty; TextUtils.isEmpty treats null as empty.
        String pubKey = gymConfig.getPubnub_pub_key();
        String subKey = gymConfig.getPubnub_sub_key();
        return (!TextUtils.isEmpty(pubKey) && !TextUtils.isEmpty(subKey));
    }

    protected void startHomeActivity() {
        // Points the shared database name at the downloaded database before leaving; this activity
        // finishes with the right-slide animation.
        Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;
        startActivity(new Intent(this, HomeActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    protected void startScheduleActivity() {
        // Same database-name switch and exit as startHomeActivity, but it targets the schedule
        // screen.
        Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;
        startActivity(new Intent(this, SchedulesActivity.class));
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    protected boolean isFeatureExist(String key, GymConfig config) {
        // A missing key yields a null value, which is passed on to Utilities.getBoolean with the
        // key and config to resolve. The map must not be null, so this needs makeDrawerRows to
        // have run.
        String featuresValue = this.chainFeatureMap.get(key);

        boolean feature = Utilities.getBoolean(featuresValue, key, config);

        return feature;
    }

    /**
     * Empty hook that UpdateAppConfigHandler calls after storing new chain features; subclasses
     * override it to redraw.
     */
    protected void refreshHomeTilesAfterLoadingConfigFromAPI() {
    }

    public void makeDrawerRowsAfterDownload(GymConfig config) {
        // Skipped when the shared list is null. Because the list is static, the rebuilt adapter
        // lands on whichever activity installed its drawer last.
        if (mDrawerList != null)
        {
            rows = makeDrawerRows(config);
            DrawerAdapter drawerAdapter = new DrawerAdapter(rows, getCurrentContext(), mDrawerLayout);
            mDrawerList.setAdapter(drawerAdapter);
            drawerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with shouldGoHomeOnBackPress true is consumed. It goes to toBack when the default
        // screen is the schedule, and to the home screen otherwise. Without it, only HomeActivity
        // passes back to the superclass. For every other activity, back and all other keys skip
        // the superclass and return false.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shouldGoHomeOnBackPress()) {
                if (GymConstants.SCHEDULE_SCREEN.equalsIgnoreCase(gymConfig.getDefault_screen())) {
                    toBack();
                } else {
                    startHomeActivity();

                }
                return true;
            } else {
                if (this instanceof HomeActivity)
                    return super.onKeyDown(keyCode, event);
            }
        }
        return false;
    }

    private void toBack() {
        // Switches to the downloaded database before choosing a destination. Other chains go to
        // locations when there are several gyms and to schedules when the config holds one.
        Utilities.DATABASE_NAME = Utilities.DOWNLOADEDDB_NAME;

        // navigate to schedule for the schedule-first chain
        if (GymConstants.JAZZERCISE_APP.equalsIgnoreCase(gymConfig.getChain_name())) {
            // go to schedule, but in case of local notification schedule is
            // launched directly hence handle that
            if (!GymManager.CURRENT_OPEN_ACTIVITY.equals(GymConstants.SCHEDULES_ACTIVITY)) {
                startActivity(new Intent(this, SchedulesActivity.class));
            } else {
                startActivity(new Intent(this, LocationActivity.class));
            }
        } else {
            if (!GymConfig.getInstance().isOnlyOneGym())
                startActivity(new Intent(this, LocationActivity.class));
            else
                startActivity(new Intent(this, SchedulesActivity.class));
        }
        finish();
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }

    @SuppressWarnings("deprecation")
    protected class UpdateAppConfigHandler implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            if (data != null) {
                gymManager.insertDataToChainFeaturesTable(data.toString());
                refreshHomeTilesAfterLoadingConfigFromAPI();
            }
        }
    }

    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only logs the tapped position.
            Log.d("on item click", "" + position);
        }
    }

    protected void setProgressDialogMessage(int message) {
        // Takes a string resource id. It needs progressDialog, which init creates.
        progressDialog.setMessage(getResources().getString(message));
    }

    private void setupProgressDialog() {
        // Touches outside do not close the dialog, and the key listener consumes search and back,
        // so neither key dismisses it while it is showing.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getResources().getString(
                R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog,
                                         int keyCode, KeyEvent event) {
                        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                                || event.getKeyCode() == KeyEvent.KEYCODE_BACK
                                || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                            return true; // Consume the event
                        }
                        return false;
                    }
                });
    }

    protected void showAlertDialog(int title, int message,
                                   DialogInterface.OnClickListener onOkayClickListener,
                                   DialogInterface.OnClickListener onCancelClickListener) {
        // Both int overloads resolve their resource ids to text and delegate to the String
        // version.
        String dialogTitle = getString(title);
        String dialogMessage = getString(message);
        showAlertDialog(dialogTitle, dialogMessage, onOkayClickListener, onCancelClickListener);
    }

    protected void showAlertDialog(int title, String message,
                                   DialogInterface.OnClickListener onOkayClickListener,
                                   DialogInterface.OnClickListener onCancelClickListener) {
        String dialogTitle = getString(title);
        showAlertDialog(dialogTitle, message, onOkayClickListener, onCancelClickListener);
    }

    protected void showAlertDialog(String title, String message,
                                   DialogInterface.OnClickListener onOkayClickListener,
                                   DialogInterface.OnClickListener onCancelClickListener) {
        // OK is always present; with a null listener it has an empty handler, so it just closes
        // the dialog. Cancel appears when either listener is given. Both null gives a lone OK, and
        // an OK listener alone gets an empty Cancel. Nothing is shown once the activity is
        // finishing.
        AlertDialog.Builder dialog = new AlertDialog.Builder(
                this).setTitle(title).setMessage(message);
        if (onOkayClickListener != null) {
            dialog.setPositiveButton(R.string.ok, onOkayClickListener);
        } else {
            dialog.setPositiveButton(
                    R.string.ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
        }
        if (onCancelClickListener != null) {
            dialog.setNegativeButton(R.string.cancel,
                    onCancelClickListener);
        } else if (onOkayClickListener != null) {
            dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
        }
        if (!isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onDrawerItemLongClickListener(DrawerRow drawerItem) {
        try {
            // Rebuilds the version text exactly as makeDrawerRows does, so only the version row's
            // long press opens the toggle dialog.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionDetailsText = "Version: " + pInfo.versionName + " Build: " + pInfo.versionCode;

            if (drawerItem.name.contains(versionDetailsText)) {

                String alertMessageContent;
                if (GymConstants.isQA) {
                    alertMessageContent = getString(R.string.qa_to_production);
                } else {
                    alertMessageContent = getString(R.string.production_to_qa);
                }
                // Inserts the direction text (QA to production, or the reverse) into the
                // confirmation template.
                alertMessageContent = String.format(getResources().getString(R.string.production_qa_toggle_alert_message), alertMessageContent);
                createAlertWithTwobuttons(alertMessageContent);
            }
        } catch (Exception e) {
            Crashlytics.log(Log.ERROR, "versionNumber BaseSherlockActivity setOnLongClickListener", e.getMessage());
        }
    }

    /**
     * The dialog is kept in a field so its button handlers can dismiss it. Yes switches the API,
     * MindBody and cloud URLs to the other environment and flips isQA. It then recomputes the
     * database download path and name, and restarts the app through ProductionQAToggleActivity. No
     * only dismisses.
     */
    public void createAlertWithTwobuttons(String message) {

        alertDialog = new AlertDialog.Builder(this).create();
        // The window feature is requested on the created dialog before show, as Android requires.
        alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alertDialog.setMessage(message);
        alertDialog.setCanceledOnTouchOutside(false);

        alertDialog.setButton(Dialog.BUTTON_POSITIVE, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (GymConstants.isQA) {
                    //switch to production
                    GymConstants.URL = GymConstants.BASE_URL_PRODUCTION;
                    GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_PRODUCTION;
                    GymConstants.cloudURL = GymConstants.S3_URL_PRODUCTION;
                    GymConstants.isQA = false;

                } else {
                    //switch to QA
                    GymConstants.URL = GymConstants.BASE_URL_QA;
                    GymConstants.MIND_BODY_API = GymConstants.MIND_BODY_API_TEST;
                    GymConstants.cloudURL = GymConstants.S3_URL_QA;
                    GymConstants.isQA = true;
                }
                GymConfig miGymConfig = GymConfig.getInstance();
                if (miGymConfig != null) {
                    // cloudURL was just switched, so the path uses the new environment. For a
                    // directory "abc" the name becomes "abc_migym.sqlite", and the path is the
                    // cloud URL followed by "abc" and zipFileName.
                    miGymConfig.setDburlPath(GymConstants.cloudURL + miGymConfig.getCloud_db_directory() + GymConstants.zipFileName);
                    Utilities.DATABASE_NAME = miGymConfig.getCloud_db_directory() + "_migym.sqlite";
                }
                Intent resultIntent = new Intent(BaseSherlockActivity.this, ProductionQAToggleActivity.class);
                // Clearing the task removes every activity in the current task, so the app
                // continues from ProductionQAToggleActivity alone.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(resultIntent);

                alertDialog.dismiss();
            }
        });

        alertDialog.setButton(Dialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.dismiss();
            }
        });

        // Neither back nor outside touches cancel the dialog. The key listener, attached after
        // show, also consumes search and back.
        alertDialog.setCancelable(false);
        alertDialog.show();
        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH
                        || event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    return true; // Consume the event
                }
                return false;

            }
        });

    }

    /**
     * Callback pair for a dialog's okay and cancel choices, for subclasses to implement.
     */
    protected interface MiGymDialogInterface {
        public void onOkayClicked();

        public void onCancelClicked();
    }

}
