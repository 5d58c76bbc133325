/*
 * Shows a Compose screen that lists the view model's what's-new entries, where an entry can open a
 * link in a browser, and stores in preferences that version 4 of the notes was seen. On each
 * resume, a five-second timer starts. If the timer fires before it is cancelled, a preference flag
 * is set to hide the what's-new bullet. `stopWaitTrigger` cancels the timer when the activity
 * pauses or resumes again, and `onDestroy` disposes every subscription that was collected.
 */
package com.almenix.mightycall.ui.whatsnew

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.disposables.CompositeDisposable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.subjects.PublishSubject
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Surface
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.notifications.NotificationInternalHelper
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.ui.compose.components.appbars.TopBar
import com.almenix.mightycall.ui.theme.MainTheme
import com.almenix.mightycall.util.Log
import java.util.concurrent.TimeUnit

class WhatsNewActivity : AppCompatActivity() {
    /**
     * Any emission ends the pending timer through `takeUntil`, so the Boolean value itself is
     * never read.
     */
    private val stopWaitTrigger = PublishSubject.create<Boolean>()
    /**
     * Each resume adds a new subscription here, and they are all disposed together in `onDestroy`.
     */
    private var compositeDisposable = CompositeDisposable()
    private val TAG = "WhatsNewActivity"
    val viewModel: WhatsNewViewModel by viewModels()

    @Composable
    fun WhatsNew(whatsNewActivity: WhatsNewActivity? = null, onBack: () -> Unit) {
        Scaffold(
            topBar = {
                TopBar(
                    title = stringResource(R.string.whats_new_new),
                    onClick = onBack
                )
            }
        ) { dp ->
            LazyColumn(
                modifier = Modifier.padding(dp)
                    .fillMaxSize()
                    .padding(16.dp),
                state = rememberLazyListState(),
                verticalArrangement = Arrangement.spacedBy(32.dp)
            ) {
                itemsIndexed(viewModel.whatsNewList) { _, item ->
                    WhatsNewItem(
                        data = item,
                        onClick = {
                            item.buttonUrlId?.let {
                                // `buttonUrlId` is resolved as a string resource of this activity.
                                // A click does nothing when the item has no id, or when
                                // `whatsNewActivity` is left at its null default.
                                whatsNewActivity?.openUrl(getString(it))
                            }
                        }
                    )
                }
            }
        }
    }

    fun openUrl(url: String) {
        // A blank URL is skipped, so no view intent is built from it.
        if(!url.isBlank()) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            try {
                startActivity(intent)
            } catch (ex: Exception) {
                // If `startActivity` throws, for example because no app can handle the URI, a
                // browser error is shown instead of the exception escaping.
                NotificationInternalHelper.showBrowserError(this, TAG, ex.message)
            }
        }
    }



    override fun onCreate(savedInstanceState: Bundle?)  {
        super.onCreate(savedInstanceState)

        delegate.applyDayNight()
        setContent {
            MainTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = MaterialTheme.colors.background
                ) {
                    // Passing the activity lets item clicks reach `openUrl`, and `finish` closes
                    // the screen from the top bar.
                    WhatsNew(
                        whatsNewActivity = this,
                        onBack = { finish() }
                    )
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        compositeDisposable.dispose()
    }

    override fun onPause() {
        super.onPause()
        // Cancels a countdown still running, so leaving within five seconds keeps the bullet
        // visible.
        stopWaitTrigger.onNext(true)
    }

    override fun onResume() {
        super.onResume()

        val prefs = MightyCallApplication.getInstance().prefs
        val appPrefs = AppPrefs(prefs)
        // Writes only when the stored version differs from 4.
        if (appPrefs.lastWhatsNewVersion != 4) {
            appPrefs.lastWhatsNewVersion = 4
        }

        // Stops any countdown from an earlier resume before a new one starts.
        stopWaitTrigger.onNext(true)
        // Hides the "what's new" bullet once the screen has stayed open for 5 seconds
        val timer = Observable.timer(5, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .takeUntil(stopWaitTrigger)
        val observer = timer.subscribe {
            stopWaitTrigger.onNext(true)
            appPrefs.doNotShowWhatsNewBullet = true
            Log.d(TAG, "WhatsNew bullet is hidden now")
        }
        // Kept here so that a countdown still pending is disposed with the activity.
        compositeDisposable.add(observer)
    }
}
