/*
 * Robolectric tests of the login screen, driven through Compose test tags against one in-process
 * StandInServer: configuration loading, sign-in and its refusals, field checks, password recovery,
 * the sign-up link and sign-out from the main screen. The server is started once for the class and
 * reset in each instance's initializer, before the compose rule launches LoginActivity. Tests
 * change what the server answers through server.state(), act on the screen, then poll with waitFor
 * until recorded requests, shown text, a toast or a started activity reveal the outcome.
 */
package com.almenix.mightycall.ui.login

import android.content.Intent
import android.net.Uri
import android.widget.TextView
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performScrollTo
import com.almenix.mightycall.MightyCallApplication
import com.almenix.mightycall.R
import com.almenix.mightycall.configuration.PolicyManager
import com.almenix.mightycall.network.AuthProvider
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.components.BottomSheetComp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import com.almenix.mightycall.Device
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * One server for the whole class; it exists before any test instance is built, so the init
     * block below can already reset it.
     */
    companion object {
        private lateinit var server: StandInServer

        @BeforeClass @JvmStatic
        fun startServer() { server = StandInServer.shared() }
    }

    init {
        // Before the rule below starts the screen.
        server.reset()
        Device.setUp()
    }

    @get:Rule
    val compose = createAndroidComposeRule<LoginActivity>()

    /**
     * Polls condition until it holds and fails with "timed out waiting for <what>" after 15
     * seconds. Each round drains the main looper, lets Compose settle and sleeps 20 ms, so
     * callbacks posted to the main thread run between checks. A condition already true returns at
     * once.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            ShadowLooper.idleMainLooper()
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    /**
     * True if the server recorded any request whose path matches exactly.
     */
    private fun requested(path: String) = server.state().requests.any { it.path() == path }

    /**
     * Counts matches instead of asserting, so it can serve as a waitFor condition; zero or several
     * nodes with the text are both fine here, unlike with onNodeWithText.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()

    /**
     * Null when no toast was shown or its view has no R.id.toast_text.
     */
    private fun toast(): String? =
        ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.toast_text)?.text?.toString()

    /**
     * Types only after configLoaded turns true, then clicks login; it does not wait for the
     * outcome, which each caller polls for itself.
     */
    private fun signIn(login: String, password: String) {
        waitFor("configuration") { compose.activity.viewModel.configLoaded.value }
        compose.onNodeWithTag("edit_login").performTextInput(login)
        compose.onNodeWithTag("edit_password").performTextInput(password)
        compose.onNodeWithTag("button_login").performClick()
    }

    @Test
    fun loadsTheResellerConfiguration() {
        waitFor("configuration") { compose.activity.viewModel.configLoaded.value }
        // Loading is expected to fetch both the reseller list and the mightycall configuration,
        // which ends up keyed by "mightycall".
        assertTrue(requested("/config/resellers.json"))
        assertTrue(requested("/config/mightycall.json"))
        assertTrue(compose.activity.viewModel.configurations.containsKey("mightycall"))
    }

    @Test
    fun rightPasswordOpensTheMainScreen() {
        signIn("demo@example.com", "Demo-pass-1")
        val shadow = shadowOf(compose.activity)
        waitFor("main screen") { shadow.peekNextStartedActivity() != null }
        val intent = shadow.nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component?.className)
        assertTrue(intent.getBooleanExtra(MainActivity.FROM_LOGIN, false))
        // The login screen finishes itself after starting MainActivity with FROM_LOGIN set.
        assertTrue(compose.activity.isFinishing)
        // The /auth/token request can arrive after the switch, so it is polled; issuewebtoken must
        // have been requested by then.
        waitFor("CRM token") { requested("/auth/token") }
        assertTrue(requested("/panel/mobileapi/profile/issuewebtoken"))
    }

    @Test
    fun wrongPasswordIsRefused() {
        signIn("demo@example.com", "wrong-pass")
        waitFor("error") { shows(compose.activity.getString(R.string.incorrect_username_password)) }
        // No activity was started, so the user stays on the login screen.
        assertTrue(shadowOf(compose.activity).peekNextStartedActivity() == null)
    }

    @Test
    fun lockedOrOnHoldSubscriptionIsRefused() {
        // A disabled subscription is expected to be refused with the locked-account text, which
        // carries the app name from PolicyManager.
        server.state().subscription().addProperty("Enabled", false)
        val locked = compose.activity.getString(R.string.detail_string_account_is_locked, PolicyManager.appName)
        signIn("demo@example.com", "Demo-pass-1")
        waitFor("locked") { shows(locked) }

        // The second attempt enables the subscription again but puts it on hold.
        server.state().subscription().addProperty("Enabled", true)
        server.state().subscription().addProperty("IsOnHoldPlan", true)
        compose.onNodeWithTag("button_login").performClick()
        // The locked text is still on screen from the first attempt, so waiting for it would pass
        // at once; the wait instead counts two getfilteredsubscription requests and the end of
        // progress, and only then checks the text again.
        waitFor("on hold") {
            server.state().requests.count { it.path().endsWith("getfilteredsubscription") } == 2 && !compose.activity.viewModel.progress.value
        }
        assertTrue(shows(locked))
        assertTrue(shadowOf(compose.activity).peekNextStartedActivity() == null)
    }

    @Test
    fun loginNeedsBothFieldsAndAWellFormedEmail() {
        waitFor("configuration") { compose.activity.viewModel.configLoaded.value }
        // With both fields empty, login is disabled.
        compose.onNodeWithTag("button_login").assertIsNotEnabled()
        compose.onNodeWithTag("edit_login").performTextInput("demo@example")
        compose.onNodeWithTag("button_login").assertIsNotEnabled()
        // "demo@example" shows the format error.
        compose.onNodeWithText(compose.activity.getString(R.string.wrong_email_format)).assertExists()
        compose.onNodeWithTag("edit_password").performTextInput("Demo-pass-1")
        // Once a password is typed the button is enabled even while the format error is shown.
        compose.onNodeWithTag("button_login").assertIsEnabled()
        compose.onNodeWithTag("edit_login").performTextInput(".com")
        compose.onNodeWithText(compose.activity.getString(R.string.wrong_email_format)).assertDoesNotExist()
    }

    @Test
    fun passwordRecovery() {
        waitFor("configuration") { compose.activity.viewModel.configLoaded.value }
        // The link is scrolled into view first, since a click on a node outside the visible area
        // would not land.
        compose.onNodeWithText(compose.activity.getString(R.string.forgot_password)).performScrollTo().performClick()
        val cases = listOf(
            "nobody@example.com" to R.string.record_not_found,
            "demo@" to R.string.wrong_format,
            "demo@example.com" to R.string.password_recovery_instructions_post)
        // Each address replaces the previous one and is submitted; each case waits for its own
        // toast text: unknown address, malformed address, then the demo account.
        for ((email, message) in cases) {
            compose.onNodeWithTag("edit_login").performTextReplacement(email)
            compose.onNodeWithTag("button_submit").performClick()
            waitFor(email) { toast() == compose.activity.getString(message) }
        }
        // The screen ends back on the LOGIN page.
        assertEquals(LoginPage.LOGIN, compose.activity.viewModel.page.value)
        // The address reaches the server URL-encoded in the query, '@' as %40.
        assertTrue(server.state().requests.any { it.path().endsWith("signup/recover") && it.query() == "email=demo%40example.com" })
    }

    @Test
    fun forbiddenAccountOffersTheOtherApp() {
        // With the forbidden flag the server refuses the account; the screen then offers the other
        // app, still shows the wrong-credentials text, and checks the login through signup/check/
        // with the address form-encoded in the body.
        server.state().forbidden = true
        signIn("demo@example.com", "Demo-pass-1")
        waitFor("wrong app") { shows(compose.activity.getString(R.string.title_wrong_app)) }
        assertTrue(shows(compose.activity.getString(R.string.incorrect_username_password)))
        assertTrue(server.state().requests.any { it.path() == "/panel/mobileapi/signup/check/" && it.body() == "login=demo%40example.com" })
    }

    @Test
    fun signUpOpensTheConfiguredPage() {
        // Clicked without waiting for configuration; the intent is read right after the click.
        compose.onNodeWithTag("button_signup").performClick()
        val intent = shadowOf(compose.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals(Uri.parse(server.baseUrl() + "signup"), intent.data)
    }

    @Test
    fun signOutClearsTheUserAndReturnsToLogin() {
        signIn("demo@example.com", "Demo-pass-1")
        val shadow = shadowOf(compose.activity)
        waitFor("main screen") { shadow.peekNextStartedActivity() != null }
        // MainActivity is built from the very intent the login screen started, so it sees
        // FROM_LOGIN as a real launch would.
        val main = Robolectric.buildActivity(MainActivity::class.java, shadow.nextStartedActivity).setup().get()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.LOGOUT)
        // nextStartedActivity hands out one intent per call and null once none are left, which
        // ends the sequence; collecting all of them finds LoginActivity wherever it falls among
        // them.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.map { it.component?.className }.toList()
        assertTrue(started.toString(), LoginActivity::class.java.name in started)
        // Logout must clear both the in-memory user and the stored credentials.
        assertNull(MightyCallApplication.getInstance().user)
        assertFalse(AuthProvider.isUserCredentialsExist(main))
    }
}
