/*
 * Opens the profile screen from the main screen's bottom sheet and saves through the Compose Save
 * button against the server state. The ordered rules put SettingsSession.earlierChangesApplied
 * outside the Compose rule. Saved names land in the server's user record and in the app's user. An
 * email the server refuses keeps the screen open with a toast, and a password changed on the
 * server makes the save end on the login screen.
 */
package com.almenix.mightycall

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import com.almenix.mightycall.SettingsSession.calls
import com.almenix.mightycall.SettingsSession.signIn
import com.almenix.mightycall.SettingsSession.toast
import com.almenix.mightycall.SettingsSession.waitFor
import com.almenix.mightycall.ui.components.BottomSheetComp
import com.almenix.mightycall.ui.login.LoginActivity
import com.almenix.mightycall.ui.settings.ProfileActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The profile screen from the main menu: saving, the "406" refusal, an auth failure; and its checks. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest : ServerTestBase() {
    @get:Rule(order = 0)
    val applied = SettingsSession.earlierChangesApplied

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun openProfile(): ProfileActivity {
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.PROFILE)
        // The bottom sheet only starts ProfileActivity, so the screen is built from the recorded
        // intent.
        return Robolectric.buildActivity(ProfileActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
    }

    /**
     * Matching text and a click action together picks the button rather than any other node that
     * reads Save.
     */
    private fun save() = compose.onNode(hasText("Save") and hasClickAction()).performClick()

    @Test
    fun changedNamesAreSavedThroughProfileUpdate() {
        val profile = openProfile()
        profile.viewModel.setFirstName("Dina")
        profile.viewModel.setLastName("Moore")
        save()
        // A successful save finishes the screen, so waiting on isFinishing waits for the whole
        // round trip.
        assertTrue(waitFor { profile.isFinishing })
        assertEquals("Dina", server.state().user().get("firstname").asString)
        assertEquals("Moore", server.state().user().get("lastname").asString)
        assertEquals("Dina", MightyCallApplication.getInstance().user.firstName)
        // The phone, untouched, is saved and read back as the international number it was.
        assertEquals("+12125550100", MightyCallApplication.getInstance().userPhoneNumber)
    }

    @Test
    fun anEmailAnotherUserHasIsRefusedWithItsOwnMessage() {
        val profile = openProfile()
        profile.viewModel.setEmail("sam@example.com")
        save()
        // The toast is only read once the update request is recorded.
        assertTrue(waitFor { calls(server, "POST /panel/mobileapi/profile/update").isNotEmpty() })
        ScreenText.settle(Duration.ofMillis(300))
        assertEquals("These profile details cannot be saved.", toast().trim())
        assertFalse(profile.isFinishing)
        // The server keeps the old email.
        assertEquals("demo@example.com", server.state().user().get("email").asString)
    }

    @Test
    fun anAuthFailureLeadsBackToLogin() {
        val profile = openProfile()
        // Changing the stored password makes the signed-in session's credentials no longer match.
        server.state().store.addProperty("password", "changed-elsewhere")
        profile.viewModel.setFirstName("Dina")
        save()
        assertTrue(waitFor { profile.isFinishing })
        // The screen finishes and starts the login screen.
        assertEquals(LoginActivity::class.java.name, shadowOf(profile).nextStartedActivity.component!!.className)
    }
}
