/*
 * Shows a password-reset web page inside the login flow and returns to the login screen when the
 * user backs out. The address comes in through the constructor, which also stores it in the
 * arguments, and onCreate reads it back from there. onViewCreated checks connectivity and then
 * either loads the page or shows a no-network alert. The back button first steps back through the
 * web view's history and leaves the screen only when there is no earlier page. Each back press
 * also points the shared current-fragment fields at the login fragment.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.android.migym.Utility.CheckConnectivity;
import com.syterel.com.android.migym.Utility.DialogUtils;
import com.syterel.com.migym.memberme.R;

/**
 * The reset password page is opened with the webpage inside.
 * The user can reset its password and go back to login page.
 */

public class EZFacilityMindbodyResetPasswordFragment extends EZFacilityMindbodyParentFragment {
    private ImageButton goBack;
    private String url;
    private WebView resetPasswordView;
    private ProgressBar webViewProgressBar;

    public EZFacilityMindbodyResetPasswordFragment() {
    }

    /**
     * The URL is also kept in the arguments, so the fragment the system recreates opens it again.
     */
    public EZFacilityMindbodyResetPasswordFragment(String url){

        this.url = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retains the instance across configuration changes; a fragment recreated after the
        // process was killed reads its url from the arguments.
        setRetainInstance(true);
        url = getArguments().getString("url");
        super.init();
    }


    /*
        Creates a View
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container
            , Bundle savedInstanceState) {
        View rootView = null;
        // With no parent container, no view is made, so onViewCreated does not run and no page
        // loads.
        if (container == null) {
            return rootView;
        } else {
            //setting the current fragment and its name for any later use.
            GymConstants.currentFragment = this;
            GymConstants.currentFragmentName = "EZFacilityMindbodyResetPasswordFragment";

            rootView = inflater.inflate(R.layout.activity_mindbody_ezfacility_reset_pswrd_activity, container, false);

            View topLayout = rootView.findViewById(R.id.mindbody_reset_password_top_layout);
            topLayout.setBackgroundColor(Utilities.getBackgroundColor());


        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        goBack = (ImageButton) view.findViewById(R.id.btn_mindbody_class_desc_goback);
        webViewProgressBar = (ProgressBar) view.findViewById(R.id.progress_bar_reset_password);
        resetPasswordView = (WebView) view.findViewById(R.id.webView_reset_password);

        // The page is loaded only when the device is connected; otherwise the web view stays blank
        // and an alert with the no-network text appears.
        CheckConnectivity checkConnectivity = new CheckConnectivity();
        if(checkConnectivity.checkNow(getActivity())){
            loadLinkInData();
        } else {
            DialogUtils dialogUtils = new DialogUtils(getActivity());
            dialogUtils.createOkAlert(getResources().getString(R.string.no_network), "");
        }
        // The back listener is attached in both cases, so the user can leave this screen even when
        // nothing has loaded.
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onGoBackKeyPressed();
            }
        });

    }

    public void onGoBackKeyPressed() {
        // The shared state is pointed back at the login fragment before either branch runs, even
        // when the web view only steps back a page and this screen stays on display.
        GymConstants.currentFragment = GymConstants.loginFragment;
        GymConstants.currentFragmentName = "EZFacilityMindbodyLoginFragment";
        // The null check covers a back press that arrives before onViewCreated has found the web
        // view.
        if( null != resetPasswordView && resetPasswordView.canGoBack()){
            resetPasswordView.goBack();
        } else{
            onGoBackPressed();
        }
    }

    private void onGoBackPressed(){
        // The fragment passes itself, so the parent's handler knows which screen to remove.
        onCancelButtonPressed(this);
    }

    private void loadLinkInData(){
        // The returned web view is not used; the call is made for its setup and page load.
        CreateWebViewClient(resetPasswordView);

    }
    /*
     * Creates the Webview for loading web resource.
     */
    private WebView CreateWebViewClient(WebView webView) {
        if (!url.startsWith("http://")) {
            if (!url.startsWith("https://")) {
                url = "http://" + url;
            }
        }
        WebSettings websetting = webView.getSettings();
        websetting.setBuiltInZoomControls(true);
        // Both clients are attached before loadUrl, so the first page already shows the progress
        // bar and keeps its links inside this view.
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Overview mode together with a wide viewport fits the full page width on screen when the
        // page first loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        webView.loadUrl(url);
        return webView;
    }


    /**
     * Shows the progress bar while a page loads and keeps navigation inside the web view.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown at the start of every page and hidden at its finish, so it also
            // reappears for each redirect.
            webViewProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Reach here--------------------" + url);
            // Because every link loads in this view, each visited page enters its history, and
            // that history is what onGoBackKeyPressed steps back through before it leaves the
            // screen.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            webViewProgressBar.setVisibility(View.GONE);
            super.onPageFinished(view, url);
        }
    }

    private class MyWebChromeClient extends WebChromeClient {

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            // Confirming right away lets the page's script go on after alert() with no dialog
            // shown, and returning true marks the alert as handled.
            result.confirm();
            return true;
        }

    }

}
