/*
 * Drives the account screen under Robolectric against the local test server. openAccount signs in,
 * presses the account button of the main menu's bottom sheet, and builds the activity from the
 * captured intent. It then waits until the billing summary has been requested and the screen has
 * settled. Each test checks Compose text on screen, or the requests and stored state the server
 * recorded. tap finds a clickable node by case-insensitive text and scrolls it into view when it
 * can.
 */
package com.almenix.mightycall

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.almenix.mightycall.SettingsSession.calls
import com.almenix.mightycall.SettingsSession.signIn
import com.almenix.mightycall.SettingsSession.toast
import com.almenix.mightycall.SettingsSession.waitFor
import com.almenix.mightycall.events.EventCheckPayment
import com.almenix.mightycall.ui.account.AccountActivity
import com.almenix.mightycall.ui.components.BottomSheetComp
import com.google.gson.JsonObject
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The account screen from the main menu: usage, plan, the payment alarm, refill, maintenance and its gate. */
@RunWith(RobolectricTestRunner::class)
class AccountTest : ServerTestBase() {
    /**
     * Order 0 is outer to order 1, so this rule is set up before the Compose rule and torn down
     * after it.
     */
    @get:Rule(order = 0)
    val applied = SettingsSession.earlierChangesApplied

    @get:Rule(order = 1)
    val compose = createEmptyComposeRule()

    private fun openAccount(): AccountActivity {
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.ACCOUNT)
        // nextStartedActivity pops the intent the main screen started, or gives null when none was
        // started; the last test relies on that null.
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(AccountActivity::class.java.name, intent.component!!.className)
        val account = Robolectric.buildActivity(AccountActivity::class.java, intent).setup().get()
        // Waits until the billing summary request reaches the server. The settle then lets the
        // response be drawn before any assertion.
        assertTrue(waitFor { calls(server, "GET /panel/mobileapi/billing/summary").isNotEmpty() })
        ScreenText.settle(Duration.ofMillis(1500))
        return account
    }

    private fun tap(text: String) {
        val item = compose.onNode(hasText(text, ignoreCase = true) and hasClickAction()) // buttons show their text in capitals
        runCatching { item.performScrollTo() } // off screen in a scrolling list
        item.performClick()
    }

    @Test
    fun theScreenShowsUsagePlanPriceAndThePaymentAlarm() {
        openAccount()
        compose.onNodeWithText("Minutes").assertExists()
        compose.onNodeWithText("Standard").assertExists()
        // A substring match and the first node are used because the price can appear with other
        // text or in more than one node.
        compose.onAllNodesWithText("29.99", substring = true).onFirst().assertExists()
        compose.onNodeWithText("Payment due").assertExists()
    }

    @Test
    fun aRefillIsSentAndTheDeclineLeavesTheAlarmShown() {
        openAccount()
        tap("Buy extras")
        tap("$10")
        tap("Confirm")
        assertTrue(waitFor { calls(server, "POST /panel/mobileapi/billing/makepayment").isNotEmpty() })
        // The first stored payment is the amount of the chosen button, as the server recorded it.
        assertEquals("10.0", server.state().array("payments")[0].asString)
        ScreenText.settle(Duration.ofMillis(500))
        // Per the test's name the refill is declined, so the payment-due alarm must still be
        // shown.
        compose.onNodeWithText("Payment due").assertExists()
    }

    @Test
    fun anAmountOutsideFiveToNineHundredNinetyNineIsNotSent() {
        openAccount()
        tap("Buy extras")
        // Confirming without choosing an amount fails the 5 to 999.99 check. The toast wording is
        // asserted verbatim, and no payment request may reach the server.
        tap("Confirm")
        ScreenText.settle(Duration.ofMillis(300))
        assertEquals("Payment amount must in 5 and 999.99", toast().trim())
        assertTrue(calls(server, "POST /panel/mobileapi/billing/makepayment").isEmpty())
    }

    @Test
    fun maintenanceOnResult503ShowsTheMaintenanceCard() {
        // A stored billing result of "503" must bring the maintenance card and hide the refill
        // button.
        server.state().store.add("billing", JsonObject().apply { addProperty("result", "503") })
        openAccount()
        compose.onNodeWithText("Heads up").assertExists()
        compose.onNodeWithText("Buy extras", ignoreCase = true).assertDoesNotExist()
    }

    @Test
    fun thePaymentPushRechecksTheLastPayment() {
        openAccount()
        compose.onNodeWithText("Payment due").assertExists()
        // Marks the last payment successful on the server, then posts the event that makes the
        // screen check again. waitFor retries the assertion because the check runs asynchronously.
        server.state().store.getAsJsonObject("lastPayment").addProperty("isSuccess", true)
        EventBus.getDefault().post(EventCheckPayment())
        assertTrue(waitFor { runCatching { compose.onNodeWithText("Payment due").assertDoesNotExist() }.isSuccess })
    }

    @Test
    fun aUserWhoMayNotViewTheAccountIsNotLetIn() {
        // With the access flag off, pressing the account button must start no activity at all.
        server.state().user().getAsJsonObject("access").addProperty("MayViewAccountScreen", false)
        val main = signIn()
        main.onBottomSheetClicked(BottomSheetComp.BottomSheetButtons.ACCOUNT)
        assertNull(shadowOf(main).nextStartedActivity)
    }
}
