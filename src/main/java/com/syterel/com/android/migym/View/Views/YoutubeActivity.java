/*
 * Lists the selected gym's YouTube videos in a WebView and hands taps on them to an outside
 * player. Setup inflates the layout, wires the WebView and screen metrics, and then starts
 * loadVideos. loadVideos gets the user name from the gym's YouTube address, checks the network and
 * fetches the feed with Volley. A good response goes to showVideos and a failed one to
 * onParsingError. The feedProblemReported flag is shared with the two listener callbacks, which
 * can run during parsing, so showVideos can stop without overwriting the placeholder they showed.
 */
package com.syterel.com.android.migym.View.Views;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.ScreenDisplayMetrics;
import com.syterel.com.android.migym.YoutubeDownloadComplete;
import com.syterel.com.android.migym.youtube.YoutubeFeedData;
import com.syterel.com.android.migym.youtube.YoutubeFetchTable;
import com.syterel.com.migym.memberme.R;

/**
 * The selected gym's YouTube uploads. The feed of the gym's YouTube user (GymConstants
 * YOUTUBE_URL_ONE + user + YOUTUBE_URL_TWO) is read with YoutubeFeedData and shown as the page
 * YoutubeFetchTable builds; a tap on a video opens it in the YouTube app.
 */
public class YoutubeActivity extends BaseSherlockActivity implements YoutubeDownloadComplete {

    private static final String YOUTUBE_SCHEME = "vnd.youtube:";
    private static final String YOUTUBE_USER_PATH = "/user/";

    private WebView videoView;
    private ProgressBar progressBar;
    private TextView placeholderText;
    private RequestQueue requestQueue;
    /**
     * Set when the feed reader reported no videos or an unreadable feed.
     */
    private boolean feedProblemReported;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        // Records this screen as the one currently open, by its full class name.
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        if (selectedGym != null && selectedGym.getShortName() != null) {
            // An aggregate app holding a single gym titles the page with the configured app gym
            // name, not the selected gym's own name.
            if (GymConstants.SELECT_APP.equals(GymConstants.AggregateApp) && GymConstants.CHAIN_WITH_SINGLE_GYM) {
                secondTitle = GymConstants.GYM_NAME + " " + getResources().getString(R.string.slider_youtube_title);
            } else {
                secondTitle = selectedGym.getName() + " " + getResources().getString(R.string.slider_youtube_title);
            }
        } else {
            secondTitle = getResources().getString(R.string.slider_youtube_title);
        }
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_youtube, mDrawerLayout, false);
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.youtube_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);

        videoView = (WebView) findViewById(R.id.youtube_webview);
        progressBar = (ProgressBar) findViewById(R.id.youtube_progress);
        placeholderText = (TextView) findViewById(R.id.youtube_placeholder);
        placeholderText.setTextColor(appTextColor);
        videoView.getSettings().setJavaScriptEnabled(true);
        videoView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page links every video as "vnd.youtube:<id>".
                if (url.startsWith(YOUTUBE_SCHEME)) {
                    // Returning true stops the WebView from trying to load the scheme itself. Any
                    // other link returns false and opens inside the WebView.
                    openVideo(url);
                    return true;
                }
                return false;
            }
        });

        // YoutubeFetchTable sizes the first video from the screen width.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // These values must be set before loadVideos runs, because the page is built from them
        // once the feed arrives.
        ScreenDisplayMetrics.setDisplayMetrics(metrics);
        ScreenDisplayMetrics.setScreenWidth(metrics.widthPixels);
        ScreenDisplayMetrics.setScreenHeight(metrics.heightPixels);

        requestQueue = Volley.newRequestQueue(this);
        loadVideos();
    }

    /**
     * Reads the selected gym again, so after a gym change the feed of the new gym is loaded into
     * the same views.
     */
    @Override
    public void refreshScreen() {
        selectedGym = gymManager.getSelectedGym();
        loadVideos();
    }

    private void loadVideos() {
        // A missing gym or an empty user name ends at the no-videos placeholder, and no request is
        // made.
        final String youtubeUser = selectedGym == null ? null : youtubeUserOf(selectedGym.getYoutubeUrl());
        if (TextUtils.isEmpty(youtubeUser)) {
            onNoVideoFound();
            return;
        }
        // Without a network connection the request is never queued, and the progress bar stays
        // hidden.
        if (!new CheckConnectivity().checkNow(getCurrentContext())) {
            showPlaceholder(R.string.no_network);
            return;
        }
        progressBar.setVisibility(View.VISIBLE);
        placeholderText.setVisibility(View.GONE);
        // The user name is encoded before it goes between the two fixed parts of the feed address,
        // so reserved characters such as spaces cannot break the URL.
        String feedUrl = GymConstants.YOUTUBE_URL_ONE + Uri.encode(youtubeUser) + GymConstants.YOUTUBE_URL_TWO;
        StringRequest request = new StringRequest(Request.Method.GET, feedUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                progressBar.setVisibility(View.GONE);
                // Both listeners run after the progress bar is hidden, so every outcome clears the
                // spinner.
                showVideos(response, youtubeUser);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d("YoutubeActivity", "Feed not read: " + error);
                progressBar.setVisibility(View.GONE);
                onParsingError();
            }
        });
        requestQueue.add(request);
    }

    private void showVideos(String feed, String youtubeUser) {
        YoutubeFeedData feedData = new YoutubeFeedData();
        // The listener is told only about a feed without videos or one it cannot read.
        feedProblemReported = false;
        // The activity is passed as the listener. A callback fired here sets feedProblemReported
        // and shows its own placeholder.
        feedData.ParseJson(this, feed, youtubeUser);
        // Returning here keeps the callback's message on screen. Otherwise the empty-list check or
        // the page would replace it.
        if (feedProblemReported) {
            return;
        }
        if (feedData.getObjectHolder() == null || feedData.getObjectHolder().isEmpty()) {
            onNoVideoFound();
            return;
        }
        String page = new YoutubeFetchTable().getYoutubeData(getCurrentContext(), feedData, false);
        placeholderText.setVisibility(View.GONE);
        videoView.setVisibility(View.VISIBLE);
        // Loading the page from a string sends the video links through the WebViewClient above.
        videoView.loadDataWithBaseURL(null, page, "text/html", "utf-8", null);
    }

    /**
     * The gym's youtube_url holds the YouTube user, either alone or as a channel address
     * ".../user/<name>".
     */
    private String youtubeUserOf(String youtubeUrl) {
        // Example: "mygym" stays "mygym", and ".../user/mygym/videos" becomes "mygym". Text after
        // the user segment is cut at the next slash.
        if (youtubeUrl == null) {
            return null;
        }
        String user = youtubeUrl.trim();
        int userPath = user.indexOf(YOUTUBE_USER_PATH);
        if (userPath >= 0) {
            user = user.substring(userPath + YOUTUBE_USER_PATH.length());
            int end = user.indexOf('/');
            if (end >= 0) {
                user = user.substring(0, end);
            }
        }
        return user;
    }

    private void openVideo(String videoUrl) {
        try {
            // The flag is set before starting the intent and cleared again if no app can handle
            // it. It stays true only when the hand-off went ahead.
            isLoadingExternalApplication = true;
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(videoUrl)));
        } catch (ActivityNotFoundException e) {
            isLoadingExternalApplication = false;
            showAlertDialog(R.string.slider_youtube_title, R.string.youtube_no_player, null, null);
        }
    }

    /**
     * Hides both the progress bar and the web view, so exactly one message shows in their place.
     */
    private void showPlaceholder(int message) {
        progressBar.setVisibility(View.GONE);
        videoView.setVisibility(View.GONE);
        placeholderText.setText(message);
        placeholderText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onNoVideoFound() {
        // Sets the flag that showVideos checks after parsing.
        feedProblemReported = true;
        showPlaceholder(R.string.youtube_no_videos);
    }

    @Override
    public void onParsingError() {
        feedProblemReported = true;
        showPlaceholder(R.string.youtube_feed_error);
    }

    @Override
    public void onDestroy() {
        // The queue is null if setup never ran. Stopping it halts processing of this screen's
        // pending feed request.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
