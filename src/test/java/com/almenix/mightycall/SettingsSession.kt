package com.almenix.mightycall

import androidx.compose.runtime.snapshots.Snapshot
import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.login.LoginActivity
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.Duration

/** The demo user signed in through the login screen, and the look-ups the settings tests share. */
internal object SettingsSession {

    fun signIn(): MainActivity {
        // Each test is a new process: the configuration is fetched again at login.
        ConfigurationManager.onConfigUpdated(null)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // As for a user, the login screen has the reseller configurations before the sign-in.
        waitFor { login.viewModel.configurations.isNotEmpty() }
        login.viewModel.setLogin("demo@example.com")
        login.viewModel.setPassword("Demo-pass-1")
        login.viewModel.doLogin(login, false)
        waitFor { MightyCallApplication.getInstance().user != null }
        // The login screen opens the main screen last; that start is taken here, so later ones are the test's own.
        waitFor { generateSequence { shadowOf(login).nextStartedActivity }.any { it.component?.className == MainActivity::class.java.name } }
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
        server.state().requests.filter { it.method() + " " + it.path() == call }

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
