/*
 * Loads the user's favourite gyms from preferences and shows them in a list. Rows can be deleted
 * with a left-to-right fling, with an undo bar, and a long click opens the gym. Favourites are
 * stored as JSON strings joined by "///". onCreate parses them into searchGym, which the adapter
 * displays, and storeGym writes the list back after each delete or undo. Each loaded favourite is
 * subscribed to push channels for its chain and result id, and a deletion unsubscribes them.
 * Opening a gym sets shared GymConstants fields, then either goes straight to LocationActivity or
 * starts a database download, after which the static hideProgressDialog moves on to
 * LocationActivity.
 */
package com.syterel.com.android.migym.View.Views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Data.DAO.DatabaseService.Preferences;
import com.syterel.com.android.migym.Data.Info.Gym;
import com.syterel.com.android.migym.Data.Info.GymConfig;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.android.migym.adapters.FavouriteAdapter;
import com.syterel.com.migym.memberme.R;
import com.cocosw.undobar.UndoBarController;
import com.parse.ParsePush;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements UndoListener so that the undo bar's action comes back to onUndo, which reinserts the
 * most recently deleted favourite.
 */
public class FavouriteActivity extends SherlockFragmentActivity implements
        UndoBarController.UndoListener {

    private ListView searchListView;
    private RelativeLayout totalLayout;

    private FavouriteAdapter searchAdapter;

    /**
     * Static, like context and favouriteActivity, so the static hideProgressDialog can reach them
     * without an instance. init overwrites all three each time an instance is created.
     */
    private static ProgressDialog pDialog;

    private TextView addTitle;
    private TextView editTitle;

    private RelativeLayout relative_overlay;

    /**
     * Swipe limits in pixels, computed from dp in init from the screen density and read by
     * MyGestureDetector.onFling.
     */
    private int REL_SWIPE_MIN_DISTANCE;
    private int REL_SWIPE_MAX_OFF_PATH;
    private int REL_SWIPE_THRESHOLD_VELOCITY;

    /**
     * The last deleted gym and its result id, kept so deleteItem can reinsert it at gymPos.
     */
    private Gym gymModel;
    private String gymID;

    private JSONObject json = null;

    /**
     * The same list object is handed to every FavouriteAdapter, so changing it and calling
     * notifyDataSetChanged refreshes the rows.
     */
    private List<Gym> searchGym = new ArrayList<Gym>();

    private TextView txt_gym;
    private TextView txt_chain;
    private static Context context;
    /**
     * Stays -1 until the first swipe deletion records the removed row's index.
     */
    private int gymPos = -1;
    private boolean FLAG = true;
    /**
     * True while the edit button shows "done". It blocks swipe deletion, long-click opening and
     * the undo bar.
     */
    private boolean isEdit = false;
    private static FavouriteActivity favouriteActivity;

    /**
     * Number of "///" pieces read in onCreate, including pieces that fail to parse. onCreate and
     * onResume treat exactly one piece as a special case.
     */
    private int gymCount = 0;
    private String resultId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_screen);
        GymManager.getInstance(FavouriteActivity.this).setRunningActivity(null);
        getSupportActionBar().hide();
        // init must run first because it creates the adapter over searchGym, and the loop below
        // then fills that same list.
        init();
        // Favourites are stored as JSON objects separated by "///"
        String StoredGymJSONobj = Preferences.getFavouriteGym(this);
        // String.split drops trailing empty strings, so a stored "A///B///" yields two pieces.
        String[] StoredGymArr = StoredGymJSONobj.split("///");
        gymCount = StoredGymArr.length;
        for (int i = 0; i < StoredGymArr.length; i++) {
            try {
                json = new JSONObject(StoredGymArr[i]);
                Gym gym = new Gym();
                gym.setAddress(json.getString("address"));
                gym.setCity(json.getString("city"));
                gym.setState(json.getString("state"));
                gym.setGymResultId(json.getString("resultId"));
                gym.setName(json.getString("name"));
                gym.setChainName(json.getString("chainName"));
                // isQA and chainId are optional keys. A missing isQA becomes false, and a missing
                // chainId leaves the gym's chain id unset.
                if (json.has("isQA")) {
                    gym.setIsQA(json.getBoolean("isQA"));
                } else {
                    gym.setIsQA(false);
                }
                // Subscribes both push channels again on every load, so each saved favourite stays
                // subscribed.
                createChannel(json.getString("chainName"),
                        json.getString("resultId"));
                if (json.has("chainId")) {
                    gym.setChainId(json.getString("chainId"));
                }

                searchGym.add(gym);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        final GestureDetector gestureDetector = new GestureDetector(
                new MyGestureDetector());
        View.OnTouchListener gestureListener = new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        };

        searchListView.setOnTouchListener(gestureListener);

        // The adapter was built in init before the list was filled, so it is told to redraw.
        searchAdapter.notifyDataSetChanged();
        searchListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                // In edit mode a long click does nothing, so rows can be edited without opening a
                // gym.
                if (!isEdit) {
                    Gym gym = (Gym) searchGym.get(position);
                    Preferences.saveCurrentChainIDToPreference(FavouriteActivity.this, gym.getChainId());
                    GymConstants.SQLITE_DOWNLOAD = true;

                    txt_gym = (TextView) view.findViewById(R.id.city_state);
                    // The chain name and result id come from tags on the row's TextViews rather
                    // than from the Gym object.
                    GymConstants.chainName = txt_gym.getTag().toString();
                    txt_chain = (TextView) view.findViewById(R.id.address);

                    GymConstants.GYM_RESULT_ID = txt_chain.getTag().toString();
                    Log.e("GymConstants", GymConstants.GYM_RESULT_ID);
                    showNextPage(GymConstants.chainName);
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });

        relative_overlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The first touch on the hint overlay clears the preference and hides it.
                // Returning false lets the touch continue to views below.
                Preferences.setFavouriteScreenSwipe(false, FavouriteActivity.this);
                relative_overlay.setVisibility(View.GONE);
                return false;
            }
        });
        Intent intent = getIntent();
        if (intent != null) {
            String Favourite = getIntent().getStringExtra("Favourite");
            // When opened with the "Favourite" extra and a single stored favourite, that gym is
            // opened at once and the list is hidden.
            if (gymCount == 1 && Favourite != null && Favourite.equals("Favourite")) {
                GymConstants.SQLITE_DOWNLOAD = true;
                GymConstants.chainName = searchGym.get(0).getChainName();
                GymConstants.GYM_RESULT_ID = searchGym.get(0).getGymResultId();
                showNextPage(searchGym.get(0).getChainName());
                totalLayout.setVisibility(View.INVISIBLE);
            } else {
                totalLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    private void createChannel(String chainName, String resultId) {
        ParsePush.subscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + chainName);
        ParsePush.subscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + resultId);
    }

    private void deleteChannel(String chainName, String resultId) {
        // Unsubscribing is skipped entirely when EZFacility equals "myvolo", ignoring case.
        if (!GymConstants.EZFacility.equalsIgnoreCase("myvolo")) {
            ParsePush.unsubscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + resultId);
            // Runs after the gym has been removed from searchGym, so the chain channel is dropped
            // only when no remaining favourite has the same chain name (case-insensitive).
            if (!isChainExist(chainName)) {
                ParsePush.unsubscribeInBackground(GymConstants.ADMIN_CHANNEL + "-" + chainName);
            }
        }
    }

    private boolean isChainExist(String chainName) {
        boolean isExist = false;
        for (int i = 0; i < searchGym.size(); i++) {
            if (chainName.equalsIgnoreCase(searchGym.get(i).getChainName())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }

    private void showNextPage(String chainName) {
        // Reloads data unless this is the chain saved by the last sqliteDownload and GymConfig
        // already holds a chain name.
        if (Preferences.getMyChainName(FavouriteActivity.this)
                .equals(chainName)) {
            long timeCreated = Preferences
                    .getMyChainTime(FavouriteActivity.this);
            long currentTime = Calendar.getInstance().getTimeInMillis();
            // diff is negative for a past timestamp; a reload happens when 10 or more minutes
            // have elapsed.
            long diff = timeCreated - currentTime;
            // Example: saved 12 minutes ago gives diff = -720000 ms, then -12, then 12, so the
            // data is reloaded. At 9.9 minutes the division truncates to 9, so nothing is
            // reloaded.
            long diff_minute = diff / (60 * 1000);
            diff_minute = diff_minute * -1;
            if (diff_minute >= 10) {
                sqliteDownload();
            } else if (GymConfig.getInstance().getChain_name() == null) {
                sqliteDownload();
            } else {
                // Data is fresh, so skip the download. The base context is not an activity, which
                // is why FLAG_ACTIVITY_NEW_TASK is needed to start LocationActivity.
                Intent intent = new Intent(context, LocationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                favouriteActivity.finish();
                GymConstants.SQLITE_DOWNLOAD = false;
                GymConstants.SQLITE_DOWNLOAD_FAVOURITE = false;
            }
        } else {
            sqliteDownload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // While the swipe-hint preference is set, the overlay is shown and list clicks are
        // disabled. The preference is cleared at once unless there is exactly one favourite, in
        // which case only touching the overlay clears it.
        if (Preferences.getFavouriteScreenSwipe(FavouriteActivity.this)) {
            relative_overlay.setVisibility(View.VISIBLE);
            searchListView.setFocusable(false);
            searchListView.setClickable(false);
            searchListView.setOnItemClickListener(null);
            if (gymCount != 1) {
                Preferences.setFavouriteScreenSwipe(false, FavouriteActivity.this);
            }

        } else {
            searchListView.setFocusable(true);
            searchListView.setClickable(true);
            relative_overlay.setVisibility(View.GONE);
        }
        FLAG = false;
    }

    /**
     * Turns list touches into swipe deletions. onDown records the row under the finger, and
     * onFling acts only if the fling ends over that same row.
     */
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        private int temp_position = -1;

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // temp_position is left unchanged in edit mode, and onFling ignores flings there
            // anyway.
            if (!isEdit) {
                temp_position = searchListView.pointToPosition((int) e.getX(),
                        (int) e.getY());
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (!isEdit) {
                // A fling whose vertical drift exceeds the allowed path is treated as a scroll and
                // ignored.
                if (Math.abs(e1.getY() - e2.getY()) > REL_SWIPE_MAX_OFF_PATH) {
                    return false;
                }
                if (e1.getX() - e2.getX() > REL_SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    // The row is looked up from the start X and the end Y, then compared with the
                    // row recorded on touch-down.
                    int pos = searchListView.pointToPosition((int) e1.getX(),
                            (int) e2.getY());
                    if (pos >= 0 && temp_position == pos) {
                        // A right-to-left fling reaches onSwipeItem with false, which does
                        // nothing.
                        onSwipeItem(false, pos);
                    }
                } else if (e2.getX() - e1.getX() > REL_SWIPE_MIN_DISTANCE
                        && Math.abs(velocityX) > REL_SWIPE_THRESHOLD_VELOCITY) {
                    int pos = searchListView.pointToPosition((int) e1.getX(),
                            (int) e2.getY());
                    if (pos >= 0 && temp_position == pos) {
                        onSwipeItem(true, pos);
                    }
                }
            }
            // Always returns false, so the ListView still handles the touch itself, for example
            // for scrolling.
            return false;
        }

    }

    public void sqliteDownload() {
        // Shows the progress dialog and sets the download flags before checking connectivity.
        showProgressDialog();
        GymConstants.SQLITE_DOWNLOAD_FAVOURITE = true;
        GymConstants.SQLITE_DOWNLOAD_READY = true;

        CheckConnectivity checkConn = new CheckConnectivity();
        if (checkConn.checkNow(FavouriteActivity.this)) {
            // Saves the chain name with the current time in milliseconds. showNextPage later
            // compares against this to skip downloads for ten minutes.
            Preferences.saveMyChain(this, GymConstants.chainName, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            Utilities.startAggregatorDatabaseDownloadService(FavouriteActivity.this);
        } else {
            DialogUtils dialogUtils = new DialogUtils(FavouriteActivity.this);
            dialogUtils.createOkAlert(
                    getResources().getString(R.string.no_network), "");
        }
    }

    private void init() {
        relative_overlay = (RelativeLayout) findViewById(R.id.rlt_overlay);
        searchListView = (ListView) findViewById(R.id.locations_list);
        totalLayout = (RelativeLayout) findViewById(R.id.totalLayout);
        // Stores the base context and this instance in static fields for use by hideProgressDialog
        // and showNextPage.
        context = getBaseContext();
        favouriteActivity = FavouriteActivity.this;
        final TextView mainTitle = (TextView) findViewById(R.id.action_bar_title1);
        mainTitle.setText(getResources().getText(R.string.title_activity_favourite));
        mainTitle.setTextColor(getResources().getColor(R.color.white));

        addTitle = (TextView) findViewById(R.id.add_favourite);
        addTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent searchActivity = new Intent(FavouriteActivity.this, SearchScreenActivity.class);
                startActivity(searchActivity);
                finish();
            }
        });
        editTitle = (TextView) findViewById(R.id.edit_favourite);
        editTitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is chosen by comparing the button text with R.string.edit. A new
                // adapter over the same searchGym list is built with the edit flag for that mode.
                if (editTitle.getText().toString()
                        .equals(getResources().getString(R.string.edit))) {
                    isEdit = true;
                    editTitle.setText(getResources().getString(R.string.done));
                    searchListView.setEmptyView(findViewById(R.id.empty_list_view));
                    searchAdapter = new FavouriteAdapter(getBaseContext(), searchGym, true, FavouriteActivity.this);
                    searchListView.setAdapter(searchAdapter);
                } else {
                    isEdit = false;
                    editTitle.setText(getResources().getString(R.string.edit));
                    searchListView.setEmptyView(findViewById(R.id.empty_list_view));
                    searchAdapter = new FavouriteAdapter(getBaseContext(), searchGym, false, FavouriteActivity.this);
                    searchListView.setAdapter(searchAdapter);
                }
            }
        });
        isEdit = false;
        searchListView.setEmptyView(findViewById(R.id.empty_list_view));
        searchAdapter = new FavouriteAdapter(getBaseContext(), searchGym, false, this);
        searchListView.setAdapter(searchAdapter);

        // Swipe thresholds converted from dp to pixels
        final float scale = getResources().getDisplayMetrics().densityDpi;
        // Converts dp to px using density/160. At 320 dpi: 120 dp becomes 240 px, 250 dp becomes
        // 500 px, and 200 becomes 400 px/s.
        REL_SWIPE_MIN_DISTANCE = (int) (120.0f * scale / 160.0f + 0.5);
        REL_SWIPE_MAX_OFF_PATH = (int) (250.0f * scale / 160.0f + 0.5);
        REL_SWIPE_THRESHOLD_VELOCITY = (int) (200.0f * scale / 160.0f + 0.5);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        // Not cancelable, so the user cannot dismiss it with the back key.
        pDialog.setCancelable(false);
    }

    /**
     * Only leftToRight == true, a left-to-right fling, deletes. The removed gym and its index are kept in
     * gymModel and gymPos for undo, so only the latest deletion can be restored.
     */
    public void onSwipeItem(boolean leftToRight, int position) {
        if (leftToRight) {
            gymPos = position;
            gymModel = searchGym.get(position);
            gymID = searchGym.get(position).getGymResultId();
            try {
                // The gym is removed before deleteChannel runs, so isChainExist sees only the
                // remaining favourites. storeGym then persists the shorter list.
                searchGym.remove(gymModel);
                deleteChannel(gymModel.getChainName(), gymModel.getGymResultId());
                searchAdapter.notifyDataSetChanged();
                storeGym();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The undo bar appears only outside edit mode.
            if (!isEdit) {
                new UndoBarController.UndoBar(this).message("Delete Favourite ?")
                        .listener(FavouriteActivity.this).show();
            }
        }

    }

    @Override
    public void onUndo(Parcelable token) {
        deleteItem();
    }

    public void deleteItem() {
        // Reinserts the last deleted gym at its old index, resubscribes its channels and saves the
        // list. The contains check stops a repeated undo from adding a duplicate.
        if (!searchGym.contains(gymModel)) {
            searchGym.add(gymPos, gymModel);
            createChannel(gymModel.getChainName(), gymModel.getGymResultId());
            searchAdapter.notifyDataSetChanged();
            storeGym();
        }
    }

    private void showProgressDialog() {
        pDialog.show();
    }

    /**
     * Static and reached without an instance, so it uses the fields set in init.
     */
    public static void hideProgressDialog() {
        if (pDialog.isShowing()) {
            pDialog.hide();
        }

        // SQLITE_DOWNLOAD is set by a long click or by auto-open. When it is set, the dialog is
        // dismissed and LocationActivity is opened in place of this screen.
        if (GymConstants.SQLITE_DOWNLOAD) {
            pDialog.dismiss();
            Intent intent1 = new Intent(context, LocationActivity.class);
            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent1);
            favouriteActivity.finish();
        }
        // Both flags are reset in every case, so a later call does nothing until a new gym is
        // opened.
        GymConstants.SQLITE_DOWNLOAD = false;
        GymConstants.SQLITE_DOWNLOAD_FAVOURITE = false;
    }

    public void storeGym() {
        JSONArray jsonArray = new JSONArray();
        // Clears the stored value first, so an empty list leaves nothing stored.
        Preferences.clearFavouriteGym(this);
        String StoredGym = "";
        for (int j = 0; j < searchGym.size(); j++) {
            JSONObject object = new JSONObject();
            try {
                object.put("address", searchGym.get(j).getAddress());
                object.put("city", searchGym.get(j).getCity());
                object.put("state", searchGym.get(j).getState());
                object.put("resultId", searchGym.get(j).getGymResultId());
                object.put("name", searchGym.get(j).getName());
                object.put("chainName", searchGym.get(j).getChainName());
                object.put("chainId", searchGym.get(j).getChainId());
                object.put("isQA", searchGym.get(j).isQA());

                jsonArray.put(object);
                // Each object is followed by "///", and the growing string is saved after every
                // gym, so the final save holds the whole list in order.
                StoredGym = StoredGym + object.toString() + "///";
                Preferences.saveFavouriteGym(this, StoredGym);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
