/*
 * Robolectric tests of the call receiving screens against the local test server. Results are
 * checked in the server's stored state. openCallReceiving signs in, builds the screen and waits
 * for its settings request. The screen also starts the first-visit hint, so the tests pop that
 * intent first to make the next started intent the one they expect. voiceContact finds a stored
 * voice contact by its Phone value. Saves are checked with waitFor because the requests are
 * asynchronous.
 */
package com.almenix.mightycall

import android.content.Intent
import android.widget.EditText
import android.widget.RadioButton
import android.widget.Switch
import androidx.recyclerview.widget.RecyclerView
import com.almenix.mightycall.SettingsSession.calls
import com.almenix.mightycall.SettingsSession.signIn
import com.almenix.mightycall.SettingsSession.waitFor
import com.almenix.mightycall.ui.HintActivity
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingActivity
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingContactEditActivity
import com.almenix.mightycall.ui.settings.callreceiving.CallReceivingContactViewHolder
import com.almenix.mightycall.ui.settings.pushnotifications.PushNotificationsActivity
import com.almenix.mightycall.ui.tours.ContactActivationTourActivity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Call receiving (voice contacts), its first-visit hint, the contact activation tour and the push settings. */
@RunWith(RobolectricTestRunner::class)
class CallReceivingTest : ServerTestBase() {

    /**
     * first throws when no contact has that phone, which fails the test.
     */
    private fun voiceContact(phone: String): JsonObject =
        server.state().array("voiceContacts").map { it.asJsonObject }.first { it.get("Phone").asString == phone }

    private fun openCallReceiving(): CallReceivingActivity {
        signIn()
        val screen = Robolectric.buildActivity(CallReceivingActivity::class.java).setup().get()
        assertTrue(waitFor { calls(server, "GET /panel/mobileapi/api/voicecontacts/settings/").isNotEmpty() })
        ScreenText.settle(Duration.ofMillis(500))
        return screen
    }

    @Test
    fun theListLoadsShowsTheHintAndSavesRingModeAndOnOff() {
        val screen = openCallReceiving()
        // The first activity started is the first-visit hint for call receiving.
        val hint = shadowOf(screen).nextStartedActivity
        assertEquals(HintActivity::class.java.name, hint.component!!.className)
        assertTrue(hint.getBooleanExtra(HintActivity.HINT_CALL_RECEIVING, false))
        val shown = Robolectric.buildActivity(HintActivity::class.java, hint).setup().get()
        repeat(2) { shown.findViewById<android.view.View>(R.id.hintview).performClick() } // its two panels
        // After both panels have been clicked, the hint closes itself.
        assertTrue(shown.isFinishing)

        // Choosing sequential ringing must reach the server as ringMode "sequential".
        screen.findViewById<RadioButton>(R.id.callRecivingSequentiallyRadioBtn).performClick()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        // Picks the first row whose subtitle begins with "25". Toggling its check box must turn
        // IsOn on for the contact with phone +12125550123.
        val phoneRow = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as CallReceivingContactViewHolder }
            .first { it.subTitleTextView.text.startsWith("25") }
        phoneRow.viewCheckBox.performClick()

        assertTrue(waitFor { server.state().store.get("ringMode").asString == "sequential" })
        assertTrue(waitFor { voiceContact("+12125550123").get("IsOn").asBoolean })
    }

    @Test
    fun anEditedPhoneIsSavedToTheVoiceContacts() {
        val screen = openCallReceiving()
        shadowOf(screen).nextStartedActivity // the hint
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        val phoneRow = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it) as CallReceivingContactViewHolder }
            .first { it.subTitleTextView.text.startsWith("25") }
        phoneRow.itemView.performClick()
        // The row click opens the editor for a result, so its intent comes from the for-result
        // queue.
        val editIntent: Intent = shadowOf(screen).nextStartedActivityForResult.intent
        val edit = Robolectric.buildActivity(CallReceivingContactEditActivity::class.java, editIntent).setup().get()
        edit.findViewById<EditText>(R.id.contacts_edit_phone).setText("+12125550177")
        shadowOf(edit).clickMenuItem(R.id.menu_contact_edit_save)
        // The new phone must appear among the stored voice contacts.
        assertTrue(waitFor { server.state().array("voiceContacts").any { it.asJsonObject.get("Phone").asString == "+12125550177" } })
    }

    @Test
    fun aNewPhoneWhoseSaveFailedIsSavedOnTheNextTry() {
        val screen = openCallReceiving()
        shadowOf(screen).nextStartedActivity // the hint
        // This menu item opens the editor for a new contact.
        shadowOf(screen).clickMenuItem(R.id.menu_item_newcontact_save)
        val addIntent: Intent = shadowOf(screen).nextStartedActivityForResult.intent
        val add = Robolectric.buildActivity(CallReceivingContactEditActivity::class.java, addIntent).setup().get()
        add.findViewById<EditText>(R.id.contacts_edit_phone).setText("+12125550177")
        add.findViewById<EditText>(R.id.contacts_edit_timeout).setText("30")
        // With forbidden set, the first save's PUT is sent, but per the test's name the save
        // fails.
        server.state().forbidden = true
        shadowOf(add).clickMenuItem(R.id.menu_contact_edit_save)
        assertTrue(waitFor { calls(server, "PUT /panel/mobileapi/api/voicecontacts/list/").isNotEmpty() })
        ScreenText.settle(Duration.ofSeconds(1))

        server.state().forbidden = false
        // The same editor saves again once forbidden is cleared, and the phone must now be stored.
        shadowOf(add).clickMenuItem(R.id.menu_contact_edit_save)
        assertTrue(waitFor { server.state().array("voiceContacts").any { it.asJsonObject.get("Phone").asString == "+12125550177" } })
    }

    @Test
    fun theTourActivatesThisAppsContactAndOpensTheMainScreen() {
        signIn()
        // The contact with phone 101 is turned off first, so that the tour's activation can be
        // seen.
        voiceContact("101").addProperty("IsOn", false)
        val tour = Robolectric.buildActivity(ContactActivationTourActivity::class.java).setup().get()
        tour.findViewById<android.view.View>(R.id.tourActivateBtn).performClick()
        // The endpoint-updated broadcast is sent within the app's package after the activate
        // button is pressed.
        tour.sendBroadcast(Intent("com.almenix.mightycall.intent.action.ENDPOINT_UPDATED").setPackage(tour.packageName))
        assertTrue(waitFor(15) { voiceContact("101").get("IsOn").asBoolean })
        assertTrue(waitFor { tour.isFinishing })
        val main = shadowOf(tour).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // The tour must open the main screen with the from-login flag set.
        assertTrue(main.getBooleanExtra("MainActivity.FROM_LOGIN", false))
    }

    @Test
    fun theMasterSwitchPushesTheActivityTypesToTheProfile() {
        signIn()
        val screen = Robolectric.buildActivity(PushNotificationsActivity::class.java).setup().get()
        val switch = screen.findViewById<Switch>(R.id.notifications_switch)
        // Turns the switch off first when it is on, so the next click always turns it on, whatever
        // the starting setting.
        if (switch.isChecked) switch.performClick()
        switch.performClick()
        // Turning notifications on must write the activity types to the user's profile, and the
        // stored value is compared as is.
        assertTrue(waitFor { server.state().user().get("awspushactivitytypes").asInt == 1064 })
    }
}
