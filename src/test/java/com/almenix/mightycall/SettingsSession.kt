package com.almenix.mightycall

import androidx.compose.runtime.snapshots.Snapshot
import com.almenix.mightycall.ui.MainActivity
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.Duration

/** The demo user signed in through the login screen, and the look-ups the settings tests share. */
internal object SettingsSession {

    fun signIn(): MainActivity {
        Device.signIn()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    /** Lets replies and posted work arrive until [done] holds, at most [seconds]. */
    fun waitFor(seconds: Int = 10, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            ScreenText.settle(Duration.ofMillis(100))
        }
        return done()
    }

    /** The requests of one call, e.g. "POST /panel/mobileapi/profile/update". */
    fun calls(server: StandInServer, call: String): List<StandInServer.Received> =
        server.state().requests.let { synchronized(it) { it.toList() } } // the server adds while we read
            .filter { it.method() + " " + it.path() == call }

    /**
     * Applies what an earlier test's screens changed in Compose's global snapshot after their applier had
     * stopped: a compose rule waits for those changes as it starts. Ordered before the compose rule.
     */
    val earlierChangesApplied = TestRule { base, _ ->
        object : Statement() {
            override fun evaluate() {
                Snapshot.sendApplyNotifications()
                base.evaluate()
            }
        }
    }

    /** The text of the last toast (the app's croutons are toasts with a view of their own). */
    fun toast(): String = ShadowToast.getLatestToast()?.view?.let { ScreenText.of(it).joinToString(" ") } ?: ""
}
