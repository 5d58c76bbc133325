/*
 * Drives the app's screens under Robolectric against the server from ServerTestBase, and checks
 * what each screen sends to it or stores. Each test signs in through SettingsSession and then
 * builds every next activity itself, from the intent its parent started as read with
 * shadowOf(...).nextStartedActivity, so the chain of screens is followed by hand. Compose content
 * is found through an empty compose rule, since that rule launches no activity of its own. Server
 * effects are checked after polling with waitFor, by reading the server's stored state or its
 * recorded calls.
 */
package com.almenix.mightycall

import android.Manifest
import android.provider.ContactsContract
import android.widget.EditText
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import com.almenix.mightycall.SettingsSession.calls
import com.almenix.mightycall.SettingsSession.signIn
import com.almenix.mightycall.SettingsSession.waitFor
import com.almenix.mightycall.preferences.DebugPrefs
import com.almenix.mightycall.ui.components.BottomSheetComp
import com.almenix.mightycall.ui.dev.CurrentConfigurationActivity
import com.almenix.mightycall.ui.dev.DeveloperActivity
import com.almenix.mightycall.ui.dev.NotificationTestActivity
import com.almenix.mightycall.ui.dev.SpeedTestActivity
import com.almenix.mightycall.ui.problem.ProblemActivity
import com.almenix.mightycall.ui.settings.SettingsActivity
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsActivity
import com.almenix.mightycall.ui.settings.diagnostics.DiagnosticsState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Diagnostics from settings, report a problem from the main menu, and the developer tools. */
@RunWith(RobolectricTestRunner::class)
class DiagnosticsAndToolsTest : ServerTestBase() {
    /**
     * Order 0 makes this the outer rule, so the earlier changes are applied before the compose
     * rule starts and stay in place until it ends.
     */
    @get:Rule(order = 0)
    val applied = SettingsSession.earlierChangesApplied

    /**
     * An empty rule launches nothing; it only finds the Compose content of the activities that the
     * tests build with Robolectric.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * Matches a node that both shows the text and takes clicks, so a plain label with the same
     * words is not picked.
     */
    private fun tap(text: String) {
        val item = compose.onNode(hasText(text) and hasClickAction())
        // performScrollTo throws for a node with no scrolling parent; runCatching drops that
        // failure, so such nodes are still clicked.
        runCatching { item.performScrollTo() } // off screen in a scrolling list
        item.performClick()
    }

    @Test
    fun diagnosticsMeasureTheSpeedAgainstTheServerAndCheckTheServices() {
        // signIn returns the main screen, whose settings button starts SettingsActivity; that
        // intent is read back and built so that tap can find its Diagnostics item.
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.SETTINGS)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        tap("Diagnostics")
        val diagnostics = Robolectric.buildActivity(DiagnosticsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        compose.onNodeWithText("START\nTEST").performClick()
        // The test fails if waitFor gives up before the model's state reaches COMPLETED, because
        // the assertions below read values set by that run.
        assertTrue(waitFor(20) { diagnostics.viewModel.state.value == DiagnosticsState.COMPLETED })
        // The speed is measured by downloading this file from the server, so there must be at
        // least one recorded request for it.
        assertTrue(calls(server, "GET /files/speedtest.bin").isNotEmpty())
        assertTrue(diagnostics.viewModel.speed.value > 0)
        // extraChecks is null until the checks have run, so the !! also fails the test if the run
        // never filled it; both the private API and the configs checks must pass.
        assertEquals(true, diagnostics.viewModel.extraChecks.value!!.privateApi)
        assertEquals(true, diagnostics.viewModel.extraChecks.value!!.configs)
        compose.onNodeWithText("Test again").assertExists()
    }

    @Test
    fun sendLogsAfterTheDiagnosticsReportsThemWithTheUsersMessage() {
        // Turned on in the server's stored configuration before signIn, so it is already in place
        // when the app signs in and loads its settings.
        server.state().store.getAsJsonObject("configuration").getAsJsonObject("feedback").addProperty("isFeedbackAvailable", true)
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.SETTINGS)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        tap("Diagnostics")
        val diagnostics = Robolectric.buildActivity(DiagnosticsActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
        compose.onNodeWithText("START\nTEST").performClick()
        assertTrue(waitFor(20) { diagnostics.viewModel.state.value == DiagnosticsState.COMPLETED })
        tap("Send logs")
        // Send logs closes the diagnostics screen and starts the problem screen in its place.
        assertTrue(diagnostics.isFinishing)
        val intent = shadowOf(diagnostics).nextStartedActivity
        assertEquals(ProblemActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ProblemActivity::class.java, intent).setup()
        val field = hasSetTextAction() and hasText("Your message")
        compose.onNode(field).performTextInput("Calls sound choppy")
        // The send button is found as a clickable node inside the message field, which leaves out
        // every other clickable node on screen.
        compose.onNode(hasClickAction() and hasAnyAncestor(field)).performClick()
        // The server stores feedback only once a report arrives, so the key's presence means the
        // send went through.
        assertTrue(waitFor { server.state().store.has("feedback") })
        val report = server.state().array("feedback")[0].asJsonObject
        assertEquals("Calls sound choppy", report.get("message").asString)
        // The userdata text is also passed as the failure message, so a failing run shows what was
        // sent.
        assertTrue(report.get("userdata").asString, report.get("userdata").asString.contains("DateTime of report"))
    }

    @Test
    fun aReportedProblemReachesProfileFeedback() {
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.FEEDBACK)
        // Lets the program run for 300 ms before the started screen is read.
        ScreenText.settle(Duration.ofMillis(300))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ProblemActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(ProblemActivity::class.java, intent).setup()
        val field = hasSetTextAction() and hasText("Your message") // the login screen's fields are still there
        compose.onNode(field).performTextInput("Calls drop after a minute")
        compose.onNode(hasClickAction() and hasAnyAncestor(field)).performClick()
        assertTrue(waitFor { server.state().store.has("feedback") })
        assertEquals("Calls drop after a minute", server.state().array("feedback")[0].asJsonObject.get("message").asString)
    }

    @Test
    fun theDeveloperToolsToggleConnectionInfoAndRunTheirScreens() {
        signIn()
        val tools = Robolectric.buildActivity(DeveloperActivity::class.java).setup().get()
        // The test expects the switch to start off, so a single click turns the stored
        // connection-info setting on.
        tools.findViewById<android.view.View>(R.id.swConnectionInfo).performClick()
        assertTrue(DebugPrefs(MightyCallApplication.getInstance().prefs).connectionInfoEnabled)

        tools.findViewById<android.view.View>(R.id.btnSpeedtest).performClick()
        val speedIntent = shadowOf(tools).nextStartedActivity
        assertEquals(SpeedTestActivity::class.java.name, speedIntent.component!!.className)
        val speed = Robolectric.buildActivity(SpeedTestActivity::class.java, speedIntent).setup().get()
        tap("Download file")
        // runCatching turns the missing-node assertion into false, so waitFor can poll until a
        // "speed:" line appears; if it never does, the screen's text is printed.
        assertTrue(ScreenText.of(speed.window.decorView).toString(), waitFor { runCatching { compose.onNodeWithText("speed:", substring = true).assertExists() }.isSuccess })

        tools.findViewById<android.view.View>(R.id.buttonOpenCurrentConfiguration).performClick()
        val configuration = Robolectric.buildActivity(CurrentConfigurationActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        // The configuration screen prints the current configuration, whose text must include the
        // speed_test_url key.
        assertTrue(configuration.findViewById<android.widget.TextView>(R.id.currentConfigurationTextView).text.contains("speed_test_url"))

        tools.findViewById<android.view.View>(R.id.create_account_btn).performClick()
        assertTrue(MightyCallApplication.getInstance().syncManager.isAccountAvailable)

        tools.findViewById<android.view.View>(R.id.btnNotification).performClick()
        val test = Robolectric.buildActivity(NotificationTestActivity::class.java, shadowOf(tools).nextStartedActivity).setup().get()
        test.findViewById<EditText>(R.id.tvText).setText("Hello from the test")
        test.findViewById<android.view.View>(R.id.btnGo).performClick()
        // The notification screen shows the typed text in a dialog, so the views of the latest
        // dialog must hold it.
        assertTrue(ScreenText.of(ShadowDialog.getLatestDialog().window!!.decorView).contains("Hello from the test"))
    }

    @Test
    fun theDeveloperToolsSyncTheContactsToTheDeviceAccountAndDeleteThem() {
        // Contacts permissions are granted before anything runs, so the sync can read and write
        // the device's contacts.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val device = DeviceContacts.install()
        val main = signIn()
        // The contacts tab is opened only so that the app loads its contacts; the wait below holds
        // until some have arrived.
        ScreenText.click(main.bind.compMenu, "id_bottom_menu_contacts") // the contacts tab loads them
        val app = MightyCallApplication.getInstance()
        assertTrue(waitFor { app.contactsManager.contacts.isNotEmpty() })
        val tools = Robolectric.buildActivity(DeveloperActivity::class.java).setup().get()
        tools.findViewById<android.view.View>(R.id.create_account_btn).performClick()
        tools.findViewById<android.view.View>(R.id.syncBtn).performClick()
        val names = ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE
        // One structured-name row is written per contact, so equal counts mean every loaded
        // contact reached the device.
        assertTrue(waitFor { device.rowsOfType(names).size == app.contactsManager.contacts.size })
        assertTrue(device.rowsOfType(names).any { it.getAsString(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME) == "Olivia" })
        // Every raw contact written must belong to the account that create_account_btn made.
        assertTrue(device.rawContacts.all { it.getAsString(ContactsContract.RawContacts.ACCOUNT_NAME) == "demo@example.com" })

        tools.findViewById<android.view.View>(R.id.buttonDeleteMcContacts).performClick()
        assertTrue(waitFor { app.contactsManager.contacts.isEmpty() })
        // Deleting empties the app's contacts; a server contact with no state gives null and fails
        // the check, so every stored contact must carry the deleted state.
        assertTrue(server.state().array("contacts").all { it.asJsonObject.get("state")?.asString == "deleted" })
    }
}
