/*
 * Shows a configured web page inside this screen's drawer layout, with a spinner while each page
 * loads. onCreate puts the page title in the bar. activityInitialzation inflates the page layout,
 * wires the WebView client and makes the first load. loadPage, also used by refreshScreen, loads
 * the address only when a connection check passes, and otherwise shows a no-network alert. Title
 * and address come from getPageTitle and getPageUrl, so a subclass that overrides them shows
 * another page with the same behaviour.
 */
package com.syterel.com.android.migym.View.Views;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Business.GymManager;
import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.migym.memberme.R;

/**
 * The web page of the drawer link the chain configures (GymConfig link_in_slider_label /
 * link_in_slider_url, the "My YogaWorks" row), shown inside the app; links stay in the page and
 * back steps back through it before leaving the screen.
 */
public class LinkInSliderLabelActivity extends BaseSherlockActivity {

    /**
     * Both views are null until activityInitialzation has run, which is why onKeyDown checks
     * pageView before using it.
     */
    private WebView pageView;
    private ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.init(this);
        GymManager.CURRENT_OPEN_ACTIVITY = getClass().getName().toString();
        // The title is placed in secondTitle before setTitle is called, so the bar shows the
        // configured label or its fallback.
        secondTitle = getPageTitle();
        setTitle();
        Utilities.redirectToNotificationsPageIfAny(gymManager, this);
    }

    /**
     * The configured label, else the drawer row's title.
     */
    protected String getPageTitle() {
        String label = gymConfig.getLink_in_slider_label();
        // Only a null or empty label falls back to the resource; anything else is trimmed, so "
        // Studio  " shows as "Studio" and a label of only spaces shows as an empty title.
        return TextUtils.isEmpty(label) ? getResources().getString(R.string.slider_yogaworks_title) : label.trim();
    }

    /**
     * The configured address, else the chain's default page.
     */
    protected String getPageUrl() {
        String url = gymConfig.getLink_in_slider_url();
        // As with the title, only a null or empty address falls back to the constant; any other
        // value loses its leading and trailing spaces before loading.
        return TextUtils.isEmpty(url) ? GymConstants.MY_YOGAWORKS_URL : url.trim();
    }

    /**
     * Silences the lint warning for the setJavaScriptEnabled(true) call below.
     */
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void activityInitialzation() {
        View view = getLayoutInflater().inflate(R.layout.activity_web_page, mDrawerLayout, false);
        // Index 0 places the page beneath the drawer layout's other children, where a drawer
        // layout expects its main content.
        mDrawerLayout.addView(view, 0);
        view.findViewById(R.id.web_page_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
        gymManager.setRunningActivity(this);

        progressBar = (ProgressBar) findViewById(R.id.web_page_progress);
        pageView = (WebView) findViewById(R.id.web_page_view);
        pageView.getSettings().setJavaScriptEnabled(true);
        pageView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link in the same view and returning true keeps every followed link
                // in this page, so each one adds to the history that back walks through.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        // The client is set before the first load, so that load's start and finish also show and
        // hide the spinner.
        loadPage();
    }

    private void loadPage() {
        if (new CheckConnectivity().checkNow(getCurrentContext())) {
            pageView.loadUrl(getPageUrl());
        } else {
            // No load starts here, so no onPageFinished call will hide the spinner; it is hidden
            // by hand before the alert.
            progressBar.setVisibility(View.GONE);
            showAlertDialog(getPageTitle(), getResources().getString(R.string.no_network), null, null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the first page canGoBack is false, so back falls through to the base activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && pageView != null && pageView.canGoBack()) {
            pageView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void refreshScreen() {
        // The page may have moved with a new configuration.
        loadPage();
    }

    @Override
    protected boolean shouldGoHomeOnBackPress() {
        return true;
    }
}
