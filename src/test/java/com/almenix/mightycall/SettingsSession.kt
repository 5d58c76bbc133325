package com.almenix.mightycall

import com.almenix.mightycall.configuration.ConfigurationManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.login.LoginActivity
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer
import java.time.Duration

/** The demo user signed in through the login screen, and the look-ups the settings tests share. */
internal object SettingsSession {

    fun signIn(): MainActivity {
        // Each test is a new process: the configuration is fetched again at login.
        ConfigurationManager.onConfigUpdated(null)
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.viewModel.setLogin("demo@example.com")
        login.viewModel.setPassword("Demo-pass-1")
        login.viewModel.doLogin(login, false)
        waitFor { MightyCallApplication.getInstance().user != null }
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

    /** The text of the last toast (the app's croutons are toasts with a view of their own). */
    fun toast(): String = ShadowToast.getLatestToast()?.view?.let { ScreenText.of(it).joinToString(" ") } ?: ""
}
