/*
 * Runs one of several UI and framework tasks chosen by __type, casting __data to the object each
 * task works on. Type 0 is the last step of the chain started by DeferredAction type 0, and it
 * runs on the pool thread created by ScheduledAction type 0. Other branches show the soft
 * keyboard, refresh Compose accessibility semantics, cancel a pending delayed task, move a
 * lifecycle owner toward paused and stopped, or cancel a worker's job. The remaining branches call
 * static handlers on app screens and managers, and any unmatched type clears a FlagHolder.
 */
package app.runnables

import accessibility.ComposeAccessibilityDelegate

import tasks.DelayedTask

import android.content.Context
import android.os.Trace
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.lifecycle.J_2
import androidx.lifecycle.q_2
import androidx.work.CoroutineWorker

import com.almenix.mightycall.managers.ContactsManager
import com.almenix.mightycall.sip.SIPManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.components.player.CallRecordingPlayerComp
import com.almenix.mightycall.ui.contacts.MCContactsFragment
import com.almenix.mightycall.ui.journal.JournalFragment
import com.almenix.mightycall.ui.journal.JournalRequestActivity
import com.almenix.mightycall.ui.tours.ContactActivationTourActivity
import com.almenix.mightycall.util.ANR

import common.InlineExecutor
import flags.FlagHolder
import futures.AbstractFuture

class UiAction(
    val __type: Int, val __data: Any?
) : Runnable {
    override fun run() {
        when (__type) {
            0 -> {
                val executor = InlineExecutor(0)
                val callback = androidx.profileinstaller.c_2.a
                androidx.profileinstaller.c_2.b(__data as Context?, executor, callback, false)
            }
            1 -> {
                val view = __data as View
                (view.context.getSystemService("input_method") as InputMethodManager).showSoftInput(view, 0)
            }
            2 -> {
                val delegate = __data as ComposeAccessibilityDelegate
                // checkForSemanticsChanges runs only after a fresh measure and layout. Each step's
                // trace section is closed in finally, so sections stay balanced even when a step
                // throws.
                Trace.beginSection("measureAndLayout")
                try {
                    delegate.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    delegate.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // The flag is cleared only when both steps return normally; an exception leaves it
                // true.
                delegate.checkingForSemanticsChanges = false
            }
            3 -> {
                val task = __data as DelayedTask
                val handle = task.handle
                if (handle != null) {
                    val entry = handle.entry
                    // Cancel is skipped for handles already cancelled or executed, but pending is
                    // cleared in every case.
                    if (!entry.isCancelled && !entry.isExecuted) {
                        handle.cancel()
                    }
                }
                task.pending = null
            }
            4 -> {
                androidx.work.impl.background.systemalarm.c_2.d(__data as androidx.work.impl.background.systemalarm.c_2)
            }
            5 -> {
                val effect = __data as androidx.fragment.app.d_2.g_2
                // Level 2 is Log.VERBOSE, so the message is written only when verbose logging is
                // on for that tag.
                if (Log.isLoggable("FragmentManager", 2)) {
                    Log.v("FragmentManager", "Transition for all operations has completed")
                }
                for (info in effect.c) {
                    info.a.c(effect)
                }
            }
            6 -> {
                val owner = __data as J_2
                val resumedCount = owner.y
                val registry = owner.C
                // The two checks run in order. When y is 0, the first sets z and sends ON_PAUSE,
                // so if x is also 0 the same run goes on to send ON_STOP and set A.
                if (resumedCount == 0) {
                    owner.z = true
                    registry.f(q_2.a_2.ON_PAUSE)
                }
                if (owner.x == 0 && owner.z) {
                    registry.f(q_2.a_2.ON_STOP)
                    owner.A = true
                }
            }
            7 -> {
                val worker = __data as CoroutineWorker
                // Only a future in the cancelled state cancels worker.x; any other value leaves it
                // untouched.
                if (worker.y.value is AbstractFuture.Cancellation) {
                    worker.x.cancel(null)
                }
            }
            8 -> {
                ContactsManager.runPostedTask(__data as ContactsManager)
            }
            9 -> {
                SIPManager.runPostedTask(__data as SIPManager)
            }
            10 -> {
                MainActivity.runPostedTask(__data as MainActivity)
            }
            11 -> {
                MCContactsFragment.runPostedTask(__data as MCContactsFragment)
            }
            12 -> {
                JournalFragment.runPostedTask(__data as JournalFragment)
            }
            13 -> {
                JournalRequestActivity.runPostedTask(__data as CallRecordingPlayerComp)
            }
            14 -> {
                ContactActivationTourActivity.runPostedTask(__data as ContactActivationTourActivity)
            }
            15 -> {
                ANR.waitOnMutex(__data)
            }
            else -> {
                (__data as FlagHolder).update(false)
            }
        }
    }
}
