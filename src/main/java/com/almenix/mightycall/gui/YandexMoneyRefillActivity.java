/*
 * Hosts a WebView and keeps every link it follows inside that same view. Both URL-loading
 * callbacks go through one private helper, which logs the URL, loads it into the WebView and
 * returns true.
 */
package com.almenix.mightycall.gui;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.almenix.mightycall.R;

public class YandexMoneyRefillActivity extends BaseFragmentActivity {
    private final String TAG = "RefillActivity";
    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.login);

	webView = findViewById(R.id.refill_webView);
	// Two overloads are overridden: the request-based one for newer platforms and the string-based
	// one for older ones. Both reduce to the same string helper.
	webView.setWebViewClient(new WebViewClient() {

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
		return shouldOverrideUrlLoading(request.getUrl().toString());
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return shouldOverrideUrlLoading(url);
	    }

	    private boolean shouldOverrideUrlLoading(String url) {
		Log.d(TAG, "shouldOverrideUrlLoading() URL : " + url);
		webView.loadUrl(url);
		// Returning true tells the WebView the load was handled here. The explicit loadUrl above
		// is therefore what actually opens the page.
		return true;
	    }
	});
    }

}
