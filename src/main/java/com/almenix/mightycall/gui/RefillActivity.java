/*
 * Shows the balance refill payment page inside a WebView. onCreate sets up the action bar and the
 * WebView, then after a 400 ms delay shows a progress dialog and asks MightyCallHttpApiV2 for a
 * payment URL, which is rewritten to the mobile page form before loading. The dialog is dismissed
 * when a page finishes loading or when the URL request fails. Navigation is kept inside the
 * WebView, and reaching the payment provider's success page records a payment event and closes the
 * activity. onResume reports a screen view to the analytics tracker.
 */
package com.almenix.mightycall.gui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.almenix.mightycall.MightyCallApplication;
import com.almenix.mightycall.MightyCallHttpApiV2;
import com.almenix.mightycall.R;
import com.almenix.mightycall.types.PaymentURL;

public class RefillActivity  extends BaseFragmentActivity {

    private static final String TAG = "RefillActivity";

    private ProgressDialog alertDialog;
    private ProgressDialog mProgressDialog;
    /**
     * Set by dismissProgressDialog and cleared each time the dialog is shown; onDismiss runs the
     * progressDismissing hook only while it is false, that is, for a dismissal
     * dismissProgressDialog did not start.
     */
    private boolean mProgressDismissing;

    private WebView webView;

    public void onResume() {
        super.onResume();

        MightyCallApplication application = (MightyCallApplication) getApplication();
        Tracker t = application.getTracker();

        t.setScreenName("Yandex Refill screen screen");
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            getSupportActionBar().setDisplayShowHomeEnabled(false); // hide old icon
        } catch (NullPointerException e) {
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle("Пополнение баланса");
        getSupportActionBar().setElevation(0);
        setContentView(R.layout.refill);

        webView = findViewById(R.id.refill_webView);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient( new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading (WebView view, String url) {
                Log.d(TAG, "Processing webview url:" + url);
                // The success check needs the cashdesk prefix and a "/success/" segment; because
                // the prefix is non-empty, indexOf is above 0 whenever the segment appears after
                // it. Such a URL sends the tracker event and finishes the activity.
                if(url.startsWith("https://m.money.yandex.ru/cashdesk/") && url.indexOf("/success/") > 0) {
                    MightyCallApplication application = (MightyCallApplication) getApplication();
                    Tracker tracker = application.getTracker();
                    tracker.send(new HitBuilders.EventBuilder()
                                .setCategory("ui_action")
                                .setAction("make_payment_button_press")
                                .setLabel("success_payment")
                                .build());
                    finish();
                }
                // Loading the URL here and returning true keeps every link inside this WebView
                // rather than handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d(TAG, "Finished loading URL: " +url);
                // Any finished page closes the loading dialog; dismissProgressDialog does nothing
                // when no dialog is held.
                dismissProgressDialog();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }
        });

        final Handler handler = new Handler();
        // Runs on the main thread after 400 ms, so the dialog and the request start only after
        // onCreate has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(getString(R.string.login_loading), true);
                MightyCallHttpApiV2.getInstance().getPaymentURL(new Response.Listener<PaymentURL>() {
                    @Override
                    public void onResponse(PaymentURL paymentURL) {
                        String url = paymentURL.getStringURL();
                        Log.d(TAG, "getPaymentURL: "+url);
                        // Turns the desktop shop form into the mobile one: the scid query value
                        // becomes a path segment, so the next parameter has to start the query.
                        // For example "shop.xml?scid=55&PROPERTY1=a" becomes "shop/55?PROPERTY1=a"
                        // on the host with the m. prefix.
                        String new_url = url.replace("money.yandex.ru/shop.xml?scid=", "m.money.yandex.ru/shop/");
                        new_url = new_url.replace("&PROPERTY1=", "?PROPERTY1=");
                        Log.d(TAG, "result url: "+new_url);

                        webView.loadUrl(new_url);

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure only the dialog is closed; the WebView is left without a
                        // page.
                        dismissProgressDialog();
                    }
                });
            }
        }, 400);

    }

    /**
     * A dialog is created only when none is held, so message and cancelable apply only at
     * creation; a repeated call while one is held shows it again with its old message. The show
     * listener tints the indeterminate progress bar, and the flag is reset so a later dismissal
     * not made by dismissProgressDialog reaches the hook. Returns the dialog now on screen.
     */
    protected ProgressDialog showProgressDialog(String message, boolean cancelable) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(message);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(cancelable);
        }
        mProgressDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            public void onShow(DialogInterface dialog) {
                if (mProgressDialog != null) {
                    ProgressBar progressBar = (ProgressBar) mProgressDialog.findViewById(android.R.id.progress);
                    progressBar.getIndeterminateDrawable().setColorFilter(0xFF4C75E6, PorterDuff.Mode.MULTIPLY);
                }
            }
        });

        mProgressDialog.show();
        mProgressDismissing = false;

        return mProgressDialog;
    }

    /**
     * Sets the flag before dismissing so onDismiss skips the hook, then drops the reference so the
     * next showProgressDialog builds a fresh dialog; any exception from dismiss is ignored.
     */
    protected void dismissProgressDialog() {
        try {
            if (mProgressDialog != null) {
                mProgressDismissing = true;
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    public void onDismiss(DialogInterface dialog) {
        if (!mProgressDismissing) {
            mProgressDismissing = false;
            progressDismissing();
        }
    }

    /**
     * Empty hook for subclasses, run from onDismiss.
     */
    protected void progressDismissing() {
        // override when needed
    }
}
