/*
 * Shows the billing subscription page in a WebView, with a swipe-to-refresh spinner that tracks
 * page loads. onCreate sets up the toolbar, the views and the refresh listener, then calls
 * loadWebPage. loadWebPage builds the URL, starts the load, applies the WebView settings and
 * installs a client that switches the spinner and flushes cookies. Back first steps through the
 * WebView's history. Leaving the screen updates the user profile before finishing with a slide
 * animation.
 */
package com.almenix.mightycall.ui.journal

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.almenix.mightycall.R
import com.almenix.mightycall.managers.ProfileManager
import com.almenix.mightycall.network.api.MobileAPI
import java.net.URL

class TimeToUpgradeActivity : AppCompatActivity() {
    private var swipe: SwipeRefreshLayout? = null
    private var timeToUpgradeWebView: WebView? = null
    private fun generateURL(): String {
        val url = URL((MobileAPI.getInstance()).baseUrl)
        return url.protocol + "://" + url.authority + "/Panel/PanelApp/billing/subscription"
    }

    private fun loadWebPage() {
        swipe?.isRefreshing = true
        val getUrl = generateURL()
        timeToUpgradeWebView?.apply {
            // The settings and the client are applied right after loading starts. They are applied
            // again on every pull-to-refresh.
            loadUrl(getUrl)
            with(settings) {
                javaScriptEnabled = true
                builtInZoomControls = true
                setSupportZoom(true)
                displayZoomControls = false
                domStorageEnabled = true
                javaScriptCanOpenWindowsAutomatically = true
                loadWithOverviewMode = true
                useWideViewPort = true

            }
            webViewClient = object : WebViewClient() {
                override fun onPageStarted(
                    view: WebView?,
                    url: String?,
                    favicon: Bitmap?
                ) {
                    swipe?.isRefreshing = true
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    swipe?.isRefreshing = false
                    // After each page finishes, cookies are accepted and flushed, so they are
                    // written to persistent storage.
                    CookieManager.getInstance().setAcceptCookie(true)
                    (CookieManager.getInstance()).acceptCookie()
                    (CookieManager.getInstance()).flush()
                }

                override fun shouldOverrideUrlLoading(
                    view: WebView, request: WebResourceRequest
                ): Boolean {
                    // Link navigation is loaded into this same view instead of being handed to
                    // another app.
                    view.loadUrl(request.url.toString())
                    return false
                }

                override fun onLoadResource(view: WebView?, url: String?) {
                    // Stops the spinner once the view has a nonzero laid-out height and resources
                    // are arriving, which can happen before onPageFinished fires.
                    if (this@apply.measuredHeight > 0)
                        swipe?.isRefreshing = false
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_time_to_upgrade)
        setSupportActionBar(findViewById<View>(R.id.action_bar) as Toolbar?)
        val supportActionBar = supportActionBar
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true)
            supportActionBar.show()
            supportActionBar.setTitle(getString(R.string.time_to_upgrade))
        }
        timeToUpgradeWebView = findViewById<View>(R.id.web_view) as WebView?
        swipe = findViewById(R.id.swipe)
        swipe?.setOnRefreshListener { loadWebPage() }
        loadWebPage()
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // The profile is updated every time the screen is left, whether by back or by the
        // toolbar's up button.
        ProfileManager.updateUser(this@TimeToUpgradeActivity)
        finish()
        overridePendingTransition(
            R.anim.slide_in_left, R.anim.slide_out_right
        )
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // With no WebView, the key gets default handling. Otherwise back steps through page
        // history before it leaves the screen.
        val webView : WebView = timeToUpgradeWebView?:return super.onKeyDown(keyCode, event) 
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()){
            webView.goBack()
            return true
        }
        return super.onKeyDown(keyCode,event)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home (up) is routed to onBackPressed, so it also updates the user and plays the slide
        // transition. Any other item returns false.
        super.onOptionsItemSelected(item)
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else false
    }
}
