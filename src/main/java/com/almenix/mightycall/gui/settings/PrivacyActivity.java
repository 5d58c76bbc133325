/*
 * Shows either the privacy policy or the terms of service in a WebView, chosen by the boolean
 * SHOW_TERMS intent extra, which defaults to privacy. The action bar title is set to match and
 * JavaScript is turned off. The inner WebViewClient keeps link navigation inside the view and
 * hides the progress bar once a page finishes loading. Each resume sends a screen view and asks
 * the SIP manager, if there is one, to log in.
 */
package com.almenix.mightycall.gui.settings;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.R;
import com.almenix.mightycall.gui.BaseFragmentActivity;

public class PrivacyActivity extends BaseFragmentActivity {

    private static final String PrivacyURLString = "http://www.vendor.example/privacy/";
    private static final String TermsURLString = "http://www.vendor.example/terms/";

    public static final String SHOW_TERMS = "PrivacyActivity.SHOW_TERMS";

    private WebView mWebView;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.privacy);

        Bundle extras = getIntent().getExtras();
        // Stays false when the intent has no extras or no SHOW_TERMS value, so the privacy page is
        // the default.
        boolean showTos = false;
        if (extras != null) {
            showTos = extras.getBoolean(SHOW_TERMS, false);
        }

        if (showTos) {
            getSupportActionBar().setTitle(R.string.terms_of_service_title);
        } else {
            getSupportActionBar().setTitle(R.string.privacy_policy_title);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgress = (ProgressBar) findViewById(R.id.privacy_progress);
        mWebView = (WebView) findViewById(R.id.privacy_webview);
        mWebView.setWebViewClient(new myWebClient());

        mWebView.getSettings().setJavaScriptEnabled(false);
        if (showTos) {
            mWebView.loadUrl(TermsURLString);
        } else {
            mWebView.loadUrl(PrivacyURLString);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MightyCallApplication application = (MightyCallApplication) getApplication();
        Tracker tracker = application.getTracker();
        tracker.setScreenName("Privacy Screen");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());

        if (application.getSIPManager() != null) {
            application.getSIPManager().requestLogin();
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        // Closes with a fade instead of the default transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        // The Up button behaves like Back. Every other item is reported as not handled.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    class myWebClient extends WebViewClient {
        @SuppressWarnings("deprecation")
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @SuppressWarnings("deprecation")
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loads every followed link in this same WebView and returns true, so the URL is not
            // passed to another app.
            view.loadUrl(url);
            return true;
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // This only ever hides the bar; nothing in this class shows it again when a later page
            // starts loading.
            mProgress.setVisibility(ProgressBar.GONE);
        }
    }
}
