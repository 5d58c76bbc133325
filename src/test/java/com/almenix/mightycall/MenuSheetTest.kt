/*
 * Drives the main screen's menu sheet under Robolectric with native graphics, opening it from the
 * bottom menu and touching its items where they are drawn. Each test edits the test server's state
 * before signing in. The first test goes through each sheet item, checking which activity it
 * starts and that the sheet closes, and then closes the sheet by touching outside it. The second
 * test follows settings into the notifications screen, unticks one business number, and waits
 * until the server holds the changed profile.
 */
package com.almenix.mightycall

import android.widget.CheckBox
import android.view.View
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.preferences.NotificationPrefs
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.account.AccountActivity
import com.almenix.mightycall.ui.login.LoginActivity
import com.almenix.mightycall.ui.problem.ProblemActivity
import com.almenix.mightycall.ui.settings.ProfileActivity
import com.almenix.mightycall.ui.settings.SettingsActivity
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsActivity
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The menu sheet of the main screen, touched where its items show, and the notification settings it leads to. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MenuSheetTest : ServerTestBase() {
    /**
     * Order 0 puts this rule's setup in place before the compose rule's.
     */
    @get:Rule(order = 0)
    val applied = SettingsSession.earlierChangesApplied

    /**
     * An empty compose rule starts no activity of its own; it finds nodes in the Compose content
     * of activities the test builds, here the settings screen.
     */
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private val app get() = RuntimeEnvironment.getApplication()

    /** The menu button, then the sheet's slide up and a frame laid out. */
    private fun openSheet(main: MainActivity) {
        Taps.tap(main.bind.compMenu, "id_bottom_menu_main")
        ScreenText.settle(Duration.ofMillis(500))
        assertEquals(View.VISIBLE, main.bind.bottomSheetComp.visibility)
    }

    @Test
    fun eachItemOfTheSheetOpensItsScreenAndATapOutsideClosesIt() {
        // The configuration is changed before sign-in so the signed-in app sees support chat and
        // feedback as available and shows their items.
        val configuration = server.state().store.getAsJsonObject("configuration")
        configuration.getAsJsonObject("support").addProperty("is_intercom_supported", true)
        configuration.getAsJsonObject("feedback").addProperty("isFeedbackAvailable", true)
        val main = SettingsSession.signIn()
        ScreenText.settle(Duration.ofMillis(500))
        val chat = NotificationPrefs(MightyCallApplication.getInstance().prefs)
        // Starts at 2 so the check after the loop shows that touching the support item brought it
        // down to 0.
        chat.supportChatUnreadCount = 2
        // Clears the activities started during sign-in, so each loop step reads only the one its
        // item starts.
        shadowOf(app).clearNextStartedActivities()

        // The support chat is a stand-in: opening it marks its messages read.
        val items = listOf(R.id.ac_avatar to ProfileActivity::class.java, R.id.ac_title to ProfileActivity::class.java,
            R.id.ac_account_container to AccountActivity::class.java, R.id.ac_settings_container to SettingsActivity::class.java,
            R.id.ac_support_container to null, R.id.ac_feedback_button to ProblemActivity::class.java,
            R.id.ac_logout_button to LoginActivity::class.java)
        // A null screen means the item starts no activity; the support item is checked through its
        // unread count instead.
        for ((item, screen) in items) {
            openSheet(main)
            if (item == R.id.ac_title) assertTrue(ScreenText.of(main.bind.bottomSheetComp).contains("Dana Miller"))
            Taps.touch(main.findViewById(item))
            ScreenText.settle(Duration.ofMillis(500))
            // nextStartedActivity takes the start it returns off the queue, so each loop step sees
            // only its own item's start.
            assertEquals(screen?.name, shadowOf(app).nextStartedActivity?.component?.className)
            assertEquals(View.GONE, main.bind.bottomSheetComp.visibility)
        }
        assertEquals(0, chat.supportChatUnreadCount)

        openSheet(main)
        val root = main.window.decorView
        // A point 4 px below the top edge and centred across the width, away from the sheet, which
        // rises from the bottom.
        Taps.touch(root, root.width / 2f, 4f)
        ScreenText.settle(Duration.ofMillis(500))
        assertEquals(View.GONE, main.bind.bottomSheetComp.visibility)
        // Null here shows that the outside touch started no screen.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun theNotificationSettingsShowOneRowPerBusinessNumberAndAnUntickedOneIsSent() {
        val user = server.state().user()
        user.addProperty("awspushactivitytypes", 1064)
        // A deep copy of the user's business numbers becomes the notification filter, so every box
        // starts ticked and the two arrays stay independent.
        user.add("awspushtelephonesfilter", user.getAsJsonArray("bnumbers").deepCopy())
        val main = SettingsSession.signIn()
        ScreenText.settle(Duration.ofMillis(500))
        openSheet(main)
        Taps.touch(main.findViewById(R.id.ac_settings_container))
        ScreenText.settle(Duration.ofMillis(500))
        // The intent the sheet started is handed to a SettingsActivity built here, because
        // Robolectric records started activities without launching them.
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val item = compose.onNode(hasText(app.getString(R.string.settings_notifications)) and hasClickAction())
        // Scrolling to the item is attempted and any failure is ignored, so the click still runs.
        runCatching { item.performScrollTo() }
        item.performClick()
        val screen = Robolectric.buildActivity(PushNotificationsActivity::class.java, shadowOf(settings).nextStartedActivity).setup()
        ScreenText.settle(Duration.ofMillis(500))

        val numbers = MightyCallApplication.getInstance().user.bNumbers
        val list = screen.get().findViewById<RecyclerView>(R.id.businessnumbers_recycler_view)
        assertEquals(numbers.size, list.childCount)
        // From the second row on, each row must have height and start no higher than the bottom of
        // the row above, so the rows do not overlap.
        for (i in 1 until list.childCount) {
            assertTrue(list.getChildAt(i).height > 0 && list.getChildAt(i).top >= list.getChildAt(i - 1).bottom)
        }
        // The box of the second row; unticking it should leave only the first number in the
        // filter.
        val box = list.getChildAt(1).findViewById<CheckBox>(R.id.businessNumberCheckBox)
        assertTrue(box.isShown && box.isEnabled && box.isChecked)
        Taps.touch(box)
        ScreenText.settle(Duration.ofMillis(200))
        assertFalse(box.isChecked)

        // Leaving the screen sends the changed profile.
        screen.pause().stop().destroy()
        // This equals the expected filter only if the account has exactly two business numbers and
        // the second is unticked.
        val kept = JsonArray().apply { add(numbers[0]) }
        // JsonArray equality compares elements in order, so the filter stored on the server must
        // hold exactly the first number.
        assertTrue(SettingsSession.waitFor { server.state().user().get("awspushtelephonesfilter") == kept })
    }
}
