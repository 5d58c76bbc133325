package com.almenix.mightycall.ui.journal

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.concurrent.TimeUnit

/**
 * Receives contact updates for this [JournalFragment]: after five seconds it stops the
 * refresh trigger and redraws the journal list.
 */
class ContactUpdatedReceiver(
    private val fragment: JournalFragment
) : BroadcastReceiver() {

    /**
     * Runs on the main thread, so stopRefreshTrigger is signalled before the new timer subscribes.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Each broadcast emits on stopRefreshTrigger, which ends any earlier broadcast's timer
        // through takeUntil, so a burst of updates gives one redraw five seconds after the last.
        fragment.apply {
            // Signal the refresh trigger to stop
            stopRefreshTrigger.onNext(true)

            // After five seconds, stop the refresh trigger again and redraw the list
            Observable.timer(5, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .takeUntil(stopRefreshTrigger)
                .subscribe {
                    stopRefreshTrigger.onNext(true)
                    // observeOn delivers this on the main thread, where adapter changes belong.
                    mAdapter.notifyDataSetChanged()
                }
        }
    }
}
