/*
 * Shows a reservation web page in a dialog, reading the page address from the fragment's
 * arguments. Callers build the dialog with newInstance, store the address under the reserveUrl key
 * and then show it. onCreateDialog reads that argument, builds the layout and loads the page
 * straight away, so the argument must be set before the dialog is created. The two inner clients
 * keep links inside the web view, show a progress bar while pages load and answer JavaScript
 * alerts. Both buttons clear the history and close the dialog.
 */
package com.syterel.com.android.migym.ezfacilityreservationflow.view;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * The class contains the Web page where reservation of a class can be made.
 */

public class EZFacilityMindbodyReserveDialogFragment extends DialogFragment {

    /**
     * This key is the name under which callers store the address in the arguments Bundle, and
     * onCreateDialog reads it back under the same name.
     */
    public static String reserveUrl = "reserveUrl";

    private WebView reservationView;
    private ProgressBar webViewProgressBar;

    private String reservationUrl;


    public EZFacilityMindbodyReserveDialogFragment(){

    }

    /*
        Dialog fragments creates new instance
     */
    public static EZFacilityMindbodyReserveDialogFragment newInstance(){

        EZFacilityMindbodyReserveDialogFragment dialogFragment = new EZFacilityMindbodyReserveDialogFragment();
        return dialogFragment;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        final Dialog dialog = new Dialog(getActivity(), R.style.TransparentProgressDialog);

        Bundle args = getArguments();


        // The address is read only when arguments exist.
        if (args != null) {
            reservationUrl = args.getString(reserveUrl);

        }

        dialog.setContentView(R.layout.dialog_mindbody_reserve);

        reservationView = (WebView) dialog.findViewById(R.id.webView_reserve_web);
        webViewProgressBar = (ProgressBar) dialog.findViewById(R.id.progress_reserve_web);

        Button btnCancelWebView = (Button) dialog.findViewById(R.id.btn_reserve_web_cancel);
        View topLayout = dialog.findViewById(R.id.reserve_web_top_layout);
        topLayout.setBackgroundColor(Utilities.getBackgroundColor());

        final Button resetBtn = (Button) dialog.findViewById(R.id.btn_reserve_web_done);
        // Loading starts only after the web view and the progress bar are found, because the
        // clients set up in CreateWebViewClient show and hide that bar.
        loadLinkInData();
        btnCancelWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the history before closing drops the pages visited in this dialog.
                reservationView.clearHistory();
                dialog.cancel();
            }
        });

        // The done button does exactly the same as cancel.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reservationView.clearHistory();
                dialog.cancel();
            }
        });

        return dialog;
    }


    /*
        Load webpage into the web view.
     */
    private void loadLinkInData(){
        CreateWebViewClient(reservationView);

    }
    /*
        Creates the Webview for loading web resource.
     */
    private WebView CreateWebViewClient(WebView webView) {
        if (!reservationUrl.startsWith("http://")) {
            if (!reservationUrl.startsWith("https://")) {
                reservationUrl = "http://" + reservationUrl;
            }
        }
        WebSettings websetting = webView.getSettings();
        websetting.setBuiltInZoomControls(true);
        webView.setWebViewClient(new MyWebViewClient());
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Overview mode together with a wide viewport fits the full page width on screen when the
        // page first loads.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.loadUrl(reservationUrl);
        return webView;
    }


    /**
     * Shows the progress bar while a page loads and keeps navigation inside the web view.
     */
    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The bar is shown at the start of every page and hidden at its finish, so a redirect
            // shows it again.
            webViewProgressBar.setVisibility(View.VISIBLE);
            super.onPageStarted(view, url, favicon);
        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            System.out.println("Reach here--------------------" + url);
            // Loading the link here and returning true keeps each navigation in this view instead
            // of handing it to an outside browser.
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
