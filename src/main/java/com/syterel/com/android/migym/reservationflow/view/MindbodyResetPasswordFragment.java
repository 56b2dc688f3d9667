/*
 * Inflates the reset layout, tints its root with the app background color, and loads the reset
 * site in a JavaScript-enabled WebView whose client shows the progress bar while a page loads. The
 * go back button hands this fragment to the parent fragment's onCancelButtonPressed.
 */
package com.syterel.com.android.migym.reservationflow.view;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syterel.com.android.migym.Config.GymConstants;
import com.syterel.com.android.migym.Config.Utilities;
import com.syterel.com.migym.memberme.R;

/**
 * The reset password page of the Mindbody login: the reset password site
 * (GymConstants.RESET_PASSWORD_SITE_URL) in a web view. Its go back button, like Back, returns to
 * the login page.
 */
public class MindbodyResetPasswordFragment extends MindbodyParentFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.init();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_mindbody_ezfacility_reset_pswrd_activity, container, false);
		rootView.findViewById(R.id.mindbody_reset_password_top_layout).setBackgroundColor(Utilities.getBackgroundColor());
		final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.progress_bar_reset_password);
		WebView resetPasswordView = (WebView) rootView.findViewById(R.id.webView_reset_password);
		resetPasswordView.getSettings().setJavaScriptEnabled(true);
		// Setting any WebViewClient keeps links opening inside this WebView instead of an external
		// browser; only the page start and finish callbacks are overridden.
		resetPasswordView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Every page start, redirects included, shows the bar and every finish hides it
				// again; progressBar is final so the anonymous client can capture it.
				progressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}
		});
		resetPasswordView.loadUrl(GymConstants.RESET_PASSWORD_SITE_URL);
		rootView.findViewById(R.id.btn_mindbody_class_desc_goback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The qualified this is needed because a plain this here would be the click
				// listener, not the fragment.
				onCancelButtonPressed(MindbodyResetPasswordFragment.this);
			}
		});
		return rootView;
	}

}
