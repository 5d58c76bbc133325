/*
 * Signs in, opens SettingsActivity through the main screen's bottom sheet, then taps Compose items
 * by their text and checks preferences, started intents, toasts and requests seen by the test
 * server. Robolectric only records the intent of a started screen, so each sub-screen is built
 * from that intent by hand before the compose rule can reach its content. The two rules run in a
 * fixed order, the snapshot rule outside the compose rule.
 */
package com.almenix.mightycall

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.almenix.mightycall.SettingsSession.signIn
import com.almenix.mightycall.SettingsSession.toast
import com.almenix.mightycall.SettingsSession.waitFor
import com.almenix.mightycall.managers.PermissionsManager
import com.almenix.mightycall.preferences.AppPrefs
import com.almenix.mightycall.preferences.DarkMode
import com.almenix.mightycall.ui.components.BottomSheetComp
import com.almenix.mightycall.ui.components.RateBottomSheetDialogFragment
import com.almenix.mightycall.ui.dev.LogActivity
import com.almenix.mightycall.ui.settings.DialingSettingsActivity
import com.almenix.mightycall.ui.settings.PermissionsActivity
import com.almenix.mightycall.ui.settings.SettingsActivity
import com.almenix.mightycall.ui.settings.StorageActivity
import com.almenix.mightycall.ui.settings.SyncContactsActivity
import com.almenix.mightycall.ui.settings.ringtone.RingtoneActivity
import com.almenix.mightycall.ui.settings.thememode.ThemeActivity
import com.almenix.mightycall.ui.whatsnew.WhatsNewActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.sipengine.VoipEngine
import java.time.Duration

/** The settings hub and the small screens it opens, each reached from its item. */
@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest : ServerTestBase() {
    /**
     * Order 0 makes this the outer rule, so earlier tests' snapshot changes are applied before the
     * compose rule starts waiting for idle.
     */
    @get:Rule(order = 0)
    val applied = SettingsSession.earlierChangesApplied

    /**
     * An empty rule owns no activity; it finds the Compose content of whatever activities the
     * tests build and resume.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    /**
     * A getter, so each use reads the application instance afresh.
     */
    private val app get() = MightyCallApplication.getInstance()

    /**
     * The intent the bottom sheet records must name SettingsActivity; setup() then takes it
     * through create, start and resume.
     */
    private fun openSettings(): SettingsActivity {
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.SETTINGS)
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(SettingsActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(SettingsActivity::class.java, intent).setup().get()
    }

    private fun tap(text: String, substring: Boolean = false) {
        // Requiring a click action skips plain labels with the same text; the matcher must hit
        // exactly one node or the click fails.
        val item = compose.onNode(hasText(text, substring) and hasClickAction())
        // Failure is ignored for items not inside a scrolling container.
        runCatching { item.performScrollTo() } // off screen in a scrolling list
        item.performClick()
    }

    /**
     * Each call takes the oldest recorded intent off the queue, so two taps need two calls.
     */
    private fun next(activity: android.app.Activity): Intent = shadowOf(activity).nextStartedActivity

    @Test
    fun theMenuOpensSettingsAndFiveTapsOnTheVersionTurnOnDeveloperMode() {
        openSettings()
        compose.onNodeWithTag("settings_title Personal").assertExists()
        compose.onNodeWithText("Logs").assertDoesNotExist()
        // Four taps must leave developer mode off; only the fifth turns it on.
        repeat(4) { tap("Version") }
        assertFalse(AppPrefs(app.prefs).devMode)
        tap("Version")
        assertTrue(AppPrefs(app.prefs).devMode)
        compose.onNodeWithText("Logs").assertExists()
    }

    @Test
    fun theDeveloperSectionOpensTheLogs() {
        // Set before opening so the developer section is there from the first composition.
        AppPrefs(app.prefs).devMode = true
        val settings = openSettings()
        tap("Logs")
        assertEquals(LogActivity::class.java.name, next(settings).component!!.className)
    }

    @Test
    fun forceReconnectRegistersSipAgainAndReloadsTheProfile() {
        // Counted before signing in; the wait below passes once the count grows past this.
        val before = SettingsSession.calls(server, "POST /panel/mobileapi/profile/get").size
        openSettings()
        tap("Force reconnect")
        assertTrue(waitFor { SettingsSession.calls(server, "POST /panel/mobileapi/profile/get").size > before })
        // Trimmed because the toast's texts are joined with spaces.
        assertEquals("Endpoint refreshed", toast().trim())
        assertTrue(waitFor { VoipEngine.getInstance().isRegistered })
    }

    @Test
    fun theThemeScreenStoresTheChosenMode() {
        val settings = openSettings()
        tap("Theme")
        // Building the theme screen lets the compose rule find its "Dark" item.
        Robolectric.buildActivity(ThemeActivity::class.java, next(settings)).setup()
        tap("Dark")
        assertEquals(DarkMode.DARK.value, AppPrefs(app.prefs).uiTheme)
    }

    @Test
    fun dialingSettingsTurnTheCountryCodeOff() {
        val settings = openSettings()
        tap("Dialing settings")
        Robolectric.buildActivity(DialingSettingsActivity::class.java, next(settings)).setup()
        // Compared with the earlier value, so the test holds whichever way the flag starts.
        val before = app.appendCountryCode
        compose.onNodeWithTag("autocomplete_checkbox").performClick()
        assertEquals(!before, app.appendCountryCode)
    }

    @Test
    fun aBundledRingtoneIsPreviewedAndKeptOnLeaving() {
        val settings = openSettings()
        tap("Ringtone")
        val ringtones = Robolectric.buildActivity(RingtoneActivity::class.java, next(settings)).setup().get()
        tap("Bonus")
        // Leaving the screen keeps the previewed choice; the stored path ends in the bundled
        // resource's id.
        ringtones.onBackPressed()
        assertTrue(AppPrefs(app.prefs).ringTone.endsWith("/" + R.raw.bonus))
    }

    @Test
    fun syncContactsWithAccessGrantedAddsTheContactsAccount() {
        // Granted before opening, so the sync screen finds access already given.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val settings = openSettings()
        // A trailing-space substring, so the item is matched by the start of its label.
        tap("Sync ", substring = true)
        val sync = Robolectric.buildActivity(SyncContactsActivity::class.java, next(settings)).setup().get()
        // A classic view switch, clicked directly rather than through the compose rule.
        sync.findViewById<android.view.View>(R.id.sync_contacts_show_switch).performClick()
        assertTrue(app.syncManager.isAccountAvailable)
    }

    @Test
    fun thePermissionsScreenAsksForContactsAndShowsTheAnswer() {
        val settings = openSettings()
        tap("Permissions")
        val screen = Robolectric.buildActivity(PermissionsActivity::class.java, next(settings)).setup().get()
        // Counted first so the later checks need no fixed number of rows.
        val switches = compose.onAllNodes(isToggleable()).fetchSemanticsNodes().size
        compose.onAllNodes(isToggleable()).onLast().performClick() // the contacts row is the last
        val asked = shadowOf(screen).lastRequestedPermission
        assertEquals(PermissionsManager.Request.CONTACTS_REQUEST.code, asked.requestCode)
        // Builds one result per asked permission, all equal; e.g. two permissions and DENIED give
        // two DENIED entries.
        val answer = { result: Int -> IntArray(asked.requestedPermissions.size) { result } }

        // A denial shows an explanatory dialog and leaves every switch in place.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer(PackageManager.PERMISSION_DENIED))
        assertTrue(ScreenText.of(ShadowDialog.getLatestDialog().window!!.decorView).contains("Allow access to your contacts to add and sync them."))
        compose.onAllNodes(isToggleable()).assertCountEquals(switches)

        // The grant also goes to the app so later permission checks agree with the result passed
        // in.
        shadowOf(app).grantPermissions(*asked.requestedPermissions)
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answer(PackageManager.PERMISSION_GRANTED))
        // Once granted, the contacts row's switch is gone, one fewer than before.
        compose.onAllNodes(isToggleable()).assertCountEquals(switches - 1)
    }

    @Test
    fun storageShowsTheCacheAndAsksBeforeClearing() {
        val settings = openSettings()
        tap("Storage")
        Robolectric.buildActivity(StorageActivity::class.java, next(settings)).setup()
        tap("Cache")
        compose.onNodeWithText("Clear cache?").assertExists()
        // Matched ignoring case because the button shows in capitals.
        compose.onNodeWithText("OK", ignoreCase = true).performClick() // shown in capitals
        compose.onNodeWithText("Clear cache?").assertDoesNotExist()
    }

    @Test
    fun termsOpenInTheBrowserAndRateUsShowsTheBottomSheet() {
        val settings = openSettings()
        tap("Terms of service")
        val terms = next(settings)
        assertEquals(Intent.ACTION_VIEW, terms.action)
        // The terms page address is the server's base URL followed by "terms".
        assertEquals(server.baseUrl() + "terms", terms.dataString)

        tap("Privacy policy")
        assertEquals(Intent.ACTION_VIEW, next(settings).action)

        tap("Rate us")
        // Lets the fragment transaction commit before the fragments are read.
        ScreenText.settle(Duration.ofMillis(200))
        assertTrue(settings.supportFragmentManager.fragments.any { it is RateBottomSheetDialogFragment })
    }

    @Test
    fun whatsNewListsTheCardsAndMarksThemSeenAfterFiveSeconds() {
        // Changed in the server's seed before signing in, so the app loads the flag as on.
        server.state().store.getAsJsonObject("configuration").getAsJsonObject("screens").addProperty("isWhatsNewAvailable", true)
        val settings = openSettings()
        tap("What's new")
        Robolectric.buildActivity(WhatsNewActivity::class.java, next(settings)).setup()
        compose.onNodeWithText("What's new in the app").assertExists()
        compose.onNodeWithText("What is new 8").assertExists()
        assertFalse(AppPrefs(app.prefs).doNotShowWhatsNewBullet)
        // Eight seconds of waiting for a flag that should flip after five; each round settles 100
        // ms.
        assertTrue(waitFor(8) { AppPrefs(app.prefs).doNotShowWhatsNewBullet })
    }
}
