/*
 * Lets a user find gyms by typed text or by the device's current position, lists them, shows them
 * on a web map, and handles the pick of one gym. Searches go through a SearchService that this
 * activity observes; each update parses the returned JSON into the shared searchGym list,
 * refreshes the list adapter and rebuilds the map WebView, whose JavaScript bridge reads that same
 * list and the stored coordinates. Tapping a gym saves it as a favourite, records its chain id,
 * subscribes to two push channels and either starts a database download or, when the same chain
 * was fetched under ten minutes ago, goes straight to LocationActivity. init must run before any
 * listener or search, since it creates the views, the progress dialog and the observed service.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.adapters.SearchAdapter;
import com.syterel.com.android.migym.service.GPSTracker;
import com.syterel.com.android.migym.service.SearchService;
import com.syterel.com.migym.memberme.R;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.parse.ParsePush;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The static pDialog and mContext let the static hide methods reach the dialog and base context of
 * the most recently initialized instance without holding a reference to it.
 */
public class SearchScreenActivity extends SherlockFragmentActivity implements Observer {
    private static final String TAG = "SearchScreenActivity";
    private static ProgressDialog pDialog;
    private TextView txt_chain;
    private static Context mContext = null;
    private SearchService getSearchService;
    private static SearchScreenActivity searchScreenActivity = null;
    private SearchAdapter searchAdapter;
    /**
     * Last known position; stays 0 until getCurrentLocationGyms obtains a fix, and typed searches
     * and the map bridge use these values as they stand.
     */
    private double latitude = 0d, longitude = 0d;
    private static final int REQUEST_CODE_GPS = 1;
    private ListView locationListView;
    private EditText locationsSearchZip;
    private DialogUtils dialogUtils;
    private ImageView locationImageRefresh;
    private GPSTracker gPSTracker = null;
    /**
     * Shared by the adapter and the map bridge; it is cleared and refilled in place and never
     * reassigned, so the adapter always sees the same list object.
     */
    private List<Gym> searchGym = new ArrayList<>();
    private TextView empty_list_view;
    private CheckConnectivity checkConnectivity = new CheckConnectivity();
    /**
     * Result ids of stored favourites, rebuilt on each list tap before saveGymFavourite reads it.
     */
    private String[] favGymList;
    private JSONObject favouriteGymJson = null;
    /**
     * Reset to true at each save and set false when the tapped gym is already a favourite.
     */
    private boolean CHECK_SAVE_GYM = true;
    private LocationsMapInterface mapInterface;
    private View mapViewContainer;
    private WebView mapWebView;
    private SearchService searchService = null;

    /**
     * Called by the observed SearchService when a search finishes. A null result just empties the
     * list; otherwise old entries are removed, the JSON is parsed into searchGym and the map is
     * rebuilt so its bridge reads the new markers. The empty-view text is reset first so an empty
     * result shows the no-item message rather than an earlier location message.
     */
    @Override
    public void update(Observable observable, Object data) {
        getSearchService = (SearchService) observable;
        empty_list_view.setText(getString(R.string.no_item_found));
        String SearchGyms = getSearchService.getResult();
        // If the Gym List exist then clear the list
        if (SearchGyms != null) {
            Log.e(TAG, SearchGyms);
            searchGym.clear();
            searchAdapter.notifyDataSetChanged();
            if (SearchGyms != null) {
                jsonParsing(SearchGyms);
                searchAdapter.notifyDataSetChanged();
            }
            // Creates a new bridge object and reloads the map page on every non-null result.
            initializeMapView();
        } else {
            searchGym.clear();
            searchAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears the running-activity reference held by GymManager, builds the views through init,
     * then wires the search box, the list tap, and the refresh icon's click and long press.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_screen);
        GymManager.getInstance(this).setRunningActivity(null);
        init();
        locationsSearchZip.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                Utilities.checkkeyBoardVisible(SearchScreenActivity.this, locationsSearchZip);
                // Accepts the search and done IME actions or any key-down event passed with the
                // action, such as Enter from a hardware keyboard; other actions return false so
                // the framework handles them.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH) || (actionId == EditorInfo.IME_ACTION_DONE)
                        || (event != null && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Invalid text shows the error and empties the list without contacting the
                    // service.
                    if (!isAlphaNumeric(locationsSearchZip.getText().toString().trim())) {
                        locationsSearchZip.setError(getString(R.string.search_txt_validation));
                        searchGym.clear();
                        searchAdapter.notifyDataSetChanged();
                    } else {

                        if (checkConnectivity.checkNow(SearchScreenActivity.this)) {
                            // The typed text is sent with the last known coordinates, which are 0
                            // if no fix has been taken yet.
                            searchService.getSearchGym(locationsSearchZip.getText().toString().trim(),
                                    String.valueOf(latitude), String.valueOf(longitude));
                        } else {
                            dialogUtils.createOkAlert(getResources().getString(R.string.no_network),
                                    "");
                        }
                    }

                    // Returning true consumes the action so the default editor handling does not
                    // also run.
                    return true;
                }
                return false;
            }
        });
        locationListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long k) {
                // The dialog stays up until hideProgressDialog or hideProgressDialogHome runs,
                // since init made it non-cancelable.
                showProgressDialog();
                // Marks that this tap should end in LocationActivity; hideProgressDialogHome reads
                // and then resets this flag.
                GymConstants.SQLITE_DOWNLOAD = true;
                TextView txt_gym = (TextView) view.findViewById(R.id.address);
                // The address view's tag holds the gym's result id; the city/state view's tag,
                // read later in itemClickSave, holds the chain name.
                GymConstants.GYM_RESULT_ID = txt_gym.getTag().toString();
                Log.e("GymConstant", GymConstants.GYM_RESULT_ID);
                txt_chain = (TextView) view.findViewById(R.id.city_state);

                // create favourite gym list
                String[] p = Preferences.getFavouriteGym(SearchScreenActivity.this).split("///");
                // Favourites are stored as JSON objects joined by ///, and each one's resultId is
                // copied out. A piece that fails to parse ends the loop and leaves the remaining
                // slots null; gymId.equals(null) in saveGymFavourite is false, so those slots
                // never block a save.
                favGymList = new String[p.length];
                if (p.length >= 1) {
                    try {
                        for (int i = 0; i < p.length; i++) {
                            favouriteGymJson = new JSONObject(p[i]);
                            favGymList[i] = favouriteGymJson.getString("resultId");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // remember the chain id of the selected gym
                Gym selectedGym = searchGym.get(position);
                // The click position indexes searchGym directly, which holds because the adapter
                // is backed by that same list.
                Preferences.saveCurrentChainIDToPreference(
                        SearchScreenActivity.this, selectedGym.getChainId());
                // itemClickSave needs both txt_chain and favGymList set above, so this call must
                // stay after them.
                itemClickSave(txt_gym.getTag().toString());
                // create or subscribe channel for the selected gym
                createChannel(position);

            }
        });
        locationImageRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gPSTracker = new GPSTracker(SearchScreenActivity.this);
                // Clear the edit text
                locationsSearchZip.setText("");
                locationsSearchZip.setError(null); // clear the error
                // Because the box was just cleared, the location search is sent with an empty
                // query.
                getCurrentLocationGyms();
            }
        });

        // start a developer setting menu on long press of refresh image
        locationImageRefresh.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Opens the developer settings screen through the base context stored in init.
                Intent developerSetting = new Intent(mContext, DevelopmentSetting.class);
                startActivity(developerSetting);
                // Returning false leaves the long press unconsumed, so the click listener can also
                // fire on release and start a location refresh.
                return false;
            }
        });

    }

    /**
     * Rebuilds the map each time results arrive: a new bridge object, a page load and fresh
     * listeners on the same WebView. For one configured cloud directory the map container and the
     * screen frame are given layout weights of 2 and 3.
     */
    private void initializeMapView() {

        mapInterface = new LocationsMapInterface(this);
        mapViewContainer = findViewById(R.id.search_mapLayout);
        mapWebView = (WebView) findViewById(R.id.search_map_view);

        if (GymConstants.CORE_POWER_YOGA.equalsIgnoreCase(GymConfig.getInstance()
                .getCloud_db_directory())) {

            LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 2f);
            mapViewContainer.setLayoutParams(param1);

            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 3f);
            ((FrameLayout) findViewById(R.id.screenFrame)).setLayoutParams(param2);
        }

        // Clearing history keeps earlier loads of the map page off the WebView's back list.
        mapWebView.clearHistory();

        mapWebView.loadUrl(GymConstants.LOCATIONS_MAP_URL);
        mapWebView.getSettings().setJavaScriptEnabled(true);
        mapWebView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Disallow ScrollView to intercept touch events.
                v.getParent().requestDisallowInterceptTouchEvent(true);
                v.performClick();
                // Returning false lets the WebView still handle the touch itself, so the map can
                // be panned and zoomed.
                return false;
            }
        });
        // The page reaches the bridge under the name GoogleMapview; its methods hand back marker
        // data and coordinates as strings.
        mapWebView.addJavascriptInterface(mapInterface, "GoogleMapview");
        mapWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String urlNewString) {
                // Every navigation is reloaded here with no-cache headers, and returning true
                // stops the WebView from also loading the URL itself, so each page is fetched
                // fresh.
                Map<String, String> noCacheHeaders = new HashMap<String, String>(
                        GymConstants.TWO);
                noCacheHeaders.put("Pragma", "no-cache");
                noCacheHeaders.put("Cache-Control", "no-cache");
                // To get the updated info in web page when page reloaded
                view.loadUrl(urlNewString, noCacheHeaders);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The progress view is shown from the start to the end of each page load.
                findViewById(R.id.search_map_view_progress).setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Clearing the cache after each load works with the no-cache headers so a later
                // reload fetches current data.
                view.clearCache(true);
                findViewById(R.id.search_map_view_progress).setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description,
                    String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * Subscribes to two push channels built from the admin prefix, one named after the gym's chain
     * and one after its result id; both run in the background and their outcome is not checked
     * here.
     */
    private void createChannel(int position) {
        ParsePush.subscribeInBackground(GymConstants.ADMIN_CHANNEL + "-"
                + searchGym.get(position).getChainName());
        ParsePush.subscribeInBackground(GymConstants.ADMIN_CHANNEL + "-"
                + searchGym.get(position).getGymResultId());
    }

    /**
     * Saves the tapped gym as a favourite, then decides whether the chain database must be fetched
     * again. A different chain always downloads; the same chain downloads only after ten or more
     * minutes or when GymConfig holds no chain name.
     */
    private void itemClickSave(String tag) {
        // saving gym in prefs
        saveGymFavourite(tag);
        // Records the chain name globally from the row tag before the comparison below reads the
        // same tag.
        GymConstants.chainName = txt_chain.getTag().toString();
        if (Preferences.getMyChainName(this).equals(txt_chain.getTag().toString())) {

            long validTime = Preferences.getMyChainTime(this);
            long nowTime = Calendar.getInstance().getTimeInMillis();
            // Minutes elapsed since the saved chain time. For example, a time saved 15 minutes
            // ago gives −900000 / 60000 = −15, negated to 15, so the download runs; 5 minutes ago
            // gives 5, so the cached chain is reused, unless no chain has been read since the app
            // started (as in FavouriteActivity.showNextPage).
            int minutes = -1 * (int) ((validTime - nowTime) / (1000 * 60));
            if (minutes >= 10 || GymConfig.getInstance().getChain_name() == null) {
                sqliteDownload();
            } else {
                // Skipping the download clears the ready flag and moves on; hideProgressDialogHome
                // opens LocationActivity because the tap set SQLITE_DOWNLOAD.
                GymConstants.SQLITE_DOWNLOAD_READY = false;
                hideProgressDialogHome();
            }
        } else {
            sqliteDownload();
        }

    }

    /**
     * Relies on init having created pDialog.
     */
    private void showProgressDialog() {
        pDialog.show();

    }

    /**
     * Reads pDialog without a null check, so it needs init to have run first.
     */
    public static void hideProgressDialog() {
        if (pDialog.isShowing())
            pDialog.hide();
    }

    /**
     * Static so it can be called without a reference to this activity. It hides the dialog and
     * opens LocationActivity only when a list tap set SQLITE_DOWNLOAD, then always clears the
     * flag, so a second call without a new tap opens nothing.
     */
    public static void hideProgressDialogHome() {
        if (GymConstants.SQLITE_DOWNLOAD) {
            if (pDialog != null && pDialog.isShowing())
                pDialog.hide();
            if (mContext != null) {
                Intent intent = new Intent(mContext, LocationActivity.class);
                // NEW_TASK is required because the start goes through the stored base context
                // rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);

            }
        }
        GymConstants.SQLITE_DOWNLOAD = false;
    }

    /**
     * Marks the download as pending, then with a network saves the chain name and the current time
     * in milliseconds, which itemClickSave later uses for its ten-minute check, and starts the
     * download service. Without a network it hides the dialog and shows an alert, leaving the
     * ready flag true.
     */
    public void sqliteDownload() {
        GymConstants.SQLITE_DOWNLOAD_READY = true;
        if (checkConnectivity.checkNow(this)) {
            Preferences.saveMyChain(this, txt_chain.getTag().toString(),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()));
            Utilities.startAggregatorDatabaseDownloadService(this);
        } else {
            hideProgressDialog();
            dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
        }

    }

    /**
     * Finds the searched gym whose result id matches and, unless it is already in favGymList,
     * prepends its details as JSON to the stored favourite string. favGymList must be built first,
     * as the list tap does. If several results share the id, each one is saved, because favGymList
     * is not updated inside the loop.
     */
    public void saveGymFavourite(String gymId) {
        JSONArray jsonArr = new JSONArray();
        CHECK_SAVE_GYM = true;
        for (int k = 0; k < searchGym.size(); k++) {
            if (searchGym.get(k).getGymResultId().equals(gymId)) {
                for (int p = 0; p < favGymList.length; p++) {
                    if (gymId.equals(favGymList[p])) {
                        CHECK_SAVE_GYM = false;
                    }
                }
                JSONObject favJson = null;
                if (CHECK_SAVE_GYM) {
                    try {
                        favJson = new JSONObject();
                        favJson.put("address", searchGym.get(k).getAddress());
                        favJson.put("city", searchGym.get(k).getCity());
                        favJson.put("state", searchGym.get(k).getState());
                        favJson.put("resultId", searchGym.get(k).getGymResultId());
                        favJson.put("name", searchGym.get(k).getName());
                        favJson.put("chainName", searchGym.get(k).getChainName());
                        favJson.put("chainId", searchGym.get(k).getChainId());
                        favJson.put("isQA", GymConstants.isQA);
                        jsonArr.put(favJson);

                        // The new entry goes in front, so with one stored favourite A, saving B
                        // stores B///A.
                        String favourite = favJson
                                .toString()
                                + "///"
                                + Preferences.getFavouriteGym(SearchScreenActivity.this);
                        Preferences.saveFavouriteGym(SearchScreenActivity.this, favourite);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * Asks the user to turn on location. OK opens the system location settings with
     * REQUEST_CODE_GPS, and onActivityResult then runs a new search; Cancel leaves a message in
     * the empty view. The key listener swallows Back and Search so those keys do not close the
     * dialog.
     */
    private void createGpsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("");
        builder.setMessage(getResources().getString(R.string.location_enable_gps));
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();

                        Intent gpsOptionsIntent = new Intent(
                                android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(gpsOptionsIntent, REQUEST_CODE_GPS);

                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // if the gps is not enabled then this msg will be shown
                        empty_list_view.setText(getString(R.string.location_could_not_updated));
                        dialog.dismiss();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {

            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if ((event.getKeyCode() == KeyEvent.KEYCODE_SEARCH)
                        || (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
                    return true;
                }

                return false;
            }
        });

        // Showing a dialog on a finishing activity would fail to attach a window, so it is skipped
        // then.
        if (!isFinishing())
            alert.show();
    }

    /**
     * Takes a fresh fix from a new GPSTracker; with a location it stores the coordinates and
     * searches with the current box text, otherwise it shows the enable-location prompt. Runs from
     * onResume and from the refresh icon.
     */
    public void getCurrentLocationGyms() {
        gPSTracker = new GPSTracker(this);
        // check if a location is available

        if (gPSTracker.getLocation() != null) {
            latitude = gPSTracker.getLatitude();
            longitude = gPSTracker.getLongitude();
            if (checkConnectivity.checkNow(this)) {
                searchService.getSearchGym(locationsSearchZip.getText().toString().trim(),
                        String.valueOf(latitude), String.valueOf(longitude));
            } else {
                dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
            }
        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            createGpsAlert();
        }
    }

    /**
     * matches requires the whole string to fit, and the * makes an empty string valid. For example
     * "Main St, 5th" passes, while "gym#1" fails on the #.
     */
    public boolean isAlphaNumeric(String s) {
        String pattern = "[a-zA-Z0-9.' ,&+-]*";
        if (s.matches(pattern)) {
            return true;
        }
        return false;
    }

    /**
     * Reads the gyms array; each entry is either wrapped in a gym object or is the gym itself, and
     * both shapes yield the same fields, with chainName from a nested chain object and chainId set
     * only when present. A missing required field throws JSONException, which is caught and ends
     * parsing there, so gyms parsed before the bad entry stay in the list.
     */
    private void jsonParsing(String result) {
        try {
            JSONObject jsonObjRoot = new JSONObject(result);
            JSONArray jsonArray = jsonObjRoot.getJSONArray("gyms");
            for (int i = 0; i < jsonArray.length(); i++) {
                Gym gym = new Gym();
                String chainName;
                JSONObject jsonChild = jsonArray.getJSONObject(i);

                if (jsonChild.has("gym")) {
                    jsonChild = jsonChild.getJSONObject("gym");
                    JSONObject chain = jsonChild.getJSONObject("chain");
                    chainName = chain.getString("chainName");

                    gym.setName(jsonChild.getString("name"));
                    gym.setAddress(jsonChild.getString("address"));
                    gym.setCity(jsonChild.getString("city"));
                    gym.setState(jsonChild.getString("state"));
                    gym.setGymResultId(jsonChild.getString("resultId"));
                    gym.setChainName(chainName);
                    gym.setLatitude(jsonChild.getString("latitude"));
                    gym.setLongitude(jsonChild.getString("longitude"));
                    if (jsonChild.has("chainId"))
                        gym.setChainId(jsonChild.getString("chainId"));
                } else {
                    chainName = jsonChild.getJSONObject("chain").getString("chainName");

                    gym.setName(jsonChild.getString("name"));
                    gym.setAddress(jsonChild.getString("address"));
                    gym.setCity(jsonChild.getString("city"));
                    gym.setState(jsonChild.getString("state"));
                    gym.setGymResultId(jsonChild.getString("resultId"));
                    gym.setChainName(chainName);
                    gym.setLatitude(jsonChild.getString("latitude"));
                    gym.setLongitude(jsonChild.getString("longitude"));
                    if (jsonChild.has("chainId"))
                        gym.setChainId(jsonChild.getString("chainId"));
                }

                // Distance is worked out from the stored user coordinates, with the country code
                // of the current locale passed along.
                Utilities.setGymDistance(gym, latitude, longitude, getResources()
                        .getConfiguration().locale.getCountry());
                searchGym.add(gym);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs after returning from the location settings screen. It searches again with the
     * coordinates already stored; no new fix is taken here, so they keep their earlier values, 0
     * if none.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_GPS) {
            if (checkConnectivity.checkNow(this)) {
                searchService.getSearchGym(locationsSearchZip.getText().toString().trim(),
                        String.valueOf(latitude), String.valueOf(longitude));
            } else {
                dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
            }
        }
    }

    /**
     * Searches by location on each resume, including the first after onCreate, unless the global
     * isNeedToRefreshSearch was set false; resetting it to true makes such a skip last for one
     * resume only.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (GymConstants.isNeedToRefreshSearch)
            getCurrentLocationGyms();
        GymConstants.isNeedToRefreshSearch = true;
    }

    /**
     * Must run before the listeners in onCreate and before any search result, since it creates the
     * dialog, views, adapter and SearchService and registers this activity as its observer. It
     * also stores this instance and its base context in static fields.
     */
    private void init() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayUseLogoEnabled(true);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.actionbar_search);
        TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.title_activity_search));
        mainTitle.setTextColor(getResources().getColor(R.color.black));
        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.setCancelable(false);
        mContext = getBaseContext();
        searchScreenActivity = this;
        locationListView = (ListView) this.findViewById(R.id.locations_list);
        // The list shows the empty view whenever the adapter has no rows.
        locationListView.setEmptyView(findViewById(R.id.empty_list_view));
        locationsSearchZip = (EditText) this.findViewById(R.id.locations_searchZip);
        empty_list_view = (TextView) findViewById(R.id.empty_list_view);
        locationImageRefresh = (ImageView) this.findViewById(R.id.img_search_refresh);
        dialogUtils = new DialogUtils(this);
        // The adapter wraps searchGym itself, so list changes appear after notifyDataSetChanged.
        searchAdapter = new SearchAdapter(getBaseContext(), searchGym);
        locationListView.setAdapter(searchAdapter);
        findViewById(R.id.textFrame).setBackgroundColor(getResources().getColor(R.color.black));

        searchService = new SearchService(this);
        searchService.addObserver(this);

    }

    /**
     * Object the map page calls through JavaScript; as an inner class it reads the activity's
     * searchGym list and coordinates directly.
     */
    public class LocationsMapInterface {
        private LatLng location;

        public LocationsMapInterface(Context context) {
        }

        /**
         * Joins the non-empty longitudes with commas and no trailing comma: the delimiter is empty
         * before the first value and a comma after. Longitudes -97.7 and -97.8 give "-97.7,-97.8";
         * an empty list gives an empty string.
         */
        public String getMarkerLongitudes() {
            StringBuilder longitudeCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";

            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String longitude = g.getLongitude();
                    if (!TextUtils.isEmpty(longitude)) {
                        longitudeCSV.append(delimiter);
                        delimiter = comma;
                        longitudeCSV.append(longitude);
                    }
                }
            }
            return longitudeCSV.toString();
        }

        /**
         * Same join over latitudes, skipping gyms whose latitude is empty.
         */
        public String getMarkerLatitudes() {
            StringBuilder latitudeCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";

            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String latitude = g.getLatitude();
                    if (!TextUtils.isEmpty(latitude)) {
                        latitudeCSV.append(delimiter);
                        delimiter = comma;
                        latitudeCSV.append(latitude);
                    }
                }
            }
            return latitudeCSV.toString();
        }

        /**
         * Titles are filtered on longitude rather than name, so the n-th title lines up with the
         * n-th entry of getMarkerLongitudes.
         */
        public String getMarkerTitles() {
            StringBuilder titlesCSV = new StringBuilder();
            String delimiter = "";
            String comma = ",";

            if (searchGym != null && searchGym.size() > 0) {
                for (Gym g : searchGym) {
                    String longitude = g.getLongitude();
                    if (!TextUtils.isEmpty(longitude)) {
                        titlesCSV.append(delimiter);
                        delimiter = comma;
                        titlesCSV.append(g.getName());
                    }
                }
            }
            return titlesCSV.toString();
        }

        /**
         * Centres on the first result when there is one, otherwise on the user's stored latitude
         * as text, for example "0.0" before any fix.
         */
        public String getLatitude() {
            return ((searchGym != null) && (searchGym.size() != 0)) ? searchGym.get(0)
                    .getLatitude() : "" + latitude;
        }

        /**
         * Same choice as getLatitude, for longitude.
         */
        public String getLongitude() {
            return ((searchGym != null) && (searchGym.size() != 0)) ? searchGym.get(0)
                    .getLongitude() : "" + longitude;
        }

        /**
         * Parses both strings; an unparsable value is caught and leaves the previous centre
         * unchanged.
         */
        public void setCenter(String lat, String lon) {
            try {
                double lon1 = Double.valueOf(lon);
                double lat1 = Double.valueOf(lat);
                location = new LatLng(lat1, lon1);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        public void setCenter(Double lat, Double lon) {
            location = new LatLng(lat, lon);
        }

        /**
         * Returns the stored coordinate as text, "0.0" before any fix.
         */
        public String getUserLattitude() {
            return String.valueOf(latitude);
        }

        public String getUserLongitude() {
            return String.valueOf(longitude);
        }

        // Look up an address line through the Geocoder
        public String getUserLocation() {
            // Asks for at most one result and returns its first address line; an IOException or a
            // missing geocoder class leaves the text empty, the latter also logged to Crashlytics.
            String addressText = "";
            Geocoder geocoder = new Geocoder(SearchScreenActivity.this, Locale.getDefault());
            List<Address> addresses = null;
            try {
                Double latitude = SearchScreenActivity.this.latitude, longitude = SearchScreenActivity.this.longitude;
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoClassDefFoundError exception) {
                addressText = "";
                Crashlytics.log(android.util.Log.ERROR, "getUserLocation address from Geocoder ", exception.getMessage());
            }

            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                addressText = address.getAddressLine(0);
            }
            return addressText;
        }

        /**
         * Plain string holders with matching getters and setters.
         */
        private String geoCoderLatitude;
        private String geocoderLongitude;

        public String getGeoCoderLatitude() {
            return geoCoderLatitude;
        }

        public void setGeoCoderLatitude(String geoCoderLatitude) {
            this.geoCoderLatitude = geoCoderLatitude;
        }

        public String getGeocoderLongitude() {
            return geocoderLongitude;
        }

        public void setGeocoderLongitude(String geocoderLongitude) {
            this.geocoderLongitude = geocoderLongitude;
        }

    }

}
