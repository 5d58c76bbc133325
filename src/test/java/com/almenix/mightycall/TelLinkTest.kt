/*
 * Opens tel: links and contacts-app data rows through TelLinkActivity and checks what follows: the
 * link screen finishes at once and starts the main screen, and the dialpad shows the number
 * formatted. A link that arrives while the main screen runs replaces the number, and dialing makes
 * the VoipEngine ring. The number also goes out as a broadcast limited to this package, and a
 * synced contact's call and text rows lead to the dialpad and to a new text screen. The engine is
 * reset before each test and every line hung up after, since both are process-wide.
 */
package com.almenix.mightycall

import android.Manifest
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.lifecycle.ViewModelProvider
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.TelLinkActivity
import com.almenix.mightycall.ui.contracts.JournalRequestActivityContract
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.journal.JournalRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.sipengine.VoipEngine
import java.time.Duration

/**
 * A tel: link opened in another app brings the main screen's dialpad with the link's number,
 * ready to be called.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TelLinkTest : ServerTestBase() {
    /**
     * One engine instance for the whole process; the test reads its registration and sessions
     * directly.
     */
    private val engine = VoipEngine.getInstance()

    @get:Rule
    val compose = createEmptyComposeRule()

    @Before
    fun resetEngine() {
        // Clears the sessions and registration a previous test left, so the registration wait and
        // the session lookup start from nothing.
        engine.reset()
    }

    /** The test's calls end with it: the call state is process-wide. */
    @After
    fun endCalls() {
        MightyCallApplication.getInstance().sipManager.hangupAllLines()
    }

    @Test
    fun aTelLinkPutsItsNumberOnTheDialpad() {
        Device.signIn()
        val app = RuntimeEnvironment.getApplication()

        // Spaces written as browsers write them.
        val link = Robolectric.buildActivity(
            TelLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1%20212%20555%200150"))
        ).setup().get()
        assertTrue(link.isFinishing)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        // Waits for SIP registration for at most 50 rounds of 100 ms, about five seconds; if it
        // never comes, the loop just ends and the text check below decides.
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            ScreenText.settle(Duration.ofMillis(100))
        }
        // The link's encoded spaces are dropped and the number shown formatted:
        // tel:+1%20212%20555%200150 becomes +1 212-555-0150.
        compose.onNodeWithText("+1 212-555-0150").assertExists()

        // A link opened while the main screen runs; its extension (after ';') is not dialed.
        Robolectric.buildActivity(
            TelLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("tel:(213)555-0148;ext=12"))
        ).setup()
        // This link reaches the main screen that is already running, so no new main screen is
        // built; (213)555-0148 is shown with the +1 prefix as +1 213-555-0148.
        ScreenText.settle(Duration.ofMillis(1500))
        compose.onNodeWithText("+1 213-555-0148").assertExists()

        Taps.tap(main.window.decorView, "dialpad_button_dial")
        ScreenText.settle(Duration.ofMillis(300))
        // The session is looked up by the number in plain digits with a leading +; RINGING shows
        // that the dial reached the engine and was not answered.
        assertEquals(VoipEngine.State.RINGING, engine.findSession("+12135550148")!!.state)
    }

    @Test
    fun aTelLinkNumberIsBroadcastToThisAppOnly() {
        val app = RuntimeEnvironment.getApplication()
        Robolectric.buildActivity(TelLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("tel:+12125550150"))).setup()
        ScreenText.settle(Duration.ofMillis(1500))
        // Takes the last broadcast with this action; its package must be this app's, so no other
        // app receives the number.
        val sent = shadowOf(app).broadcastIntents.last { it.action == "TEL_LINK_CALL" }
        assertEquals(app.packageName, sent.`package`)
    }

    @Test
    fun aContactsAppCallRowPutsItsNumberOnTheDialpad() {
        val main = openDataRow(R.string.additional_mobile, "data1")
        val dialpad = ViewModelProvider(main)[DialpadViewModel::class.java]
        // The row's data1 column holds +1 212-555-0150, and the dialpad view model keeps it as
        // +12125550150, without spaces or dashes.
        assertEquals("+12125550150", dialpad.number.value)
    }

    @Test
    fun aContactsAppTextRowOpensANewTextToItsNumber() {
        openDataRow(R.string.additional_sms, "data4")
        // A text row starts the journal request screen instead; its bundle carries the journal
        // item as a string that must contain the formatted number.
        val text = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(JournalRequestActivity::class.java.name, text.component!!.className)
        val item = text.getBundleExtra(JournalRequestActivityContract.RESULT_KEY)!!.getString(JournalRequestActivityContract.JOURNAL_ITEM_KEY)!!
        assertTrue(item.contains("+1 212-555-0150"))
    }

    /**
     * Signs in, then opens this app's data row of a synced contact (its mime type, the number in the
     * column contact sync writes it to) as the contacts app does, and the main screen that follows.
     */
    private fun openDataRow(mimeType: Int, column: String): MainActivity {
        Device.signIn()
        val app = RuntimeEnvironment.getApplication()
        // Contact access is granted so the rows can be written and read; the raw contact is added
        // first, and this app's row hangs off its id.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val device = DeviceContacts.install()
        // The mime type is a string resource formatted with the package name, so the row's type is
        // tied to this app's package.
        val type = app.getString(mimeType, app.packageName)
        val rowUri = device.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, device.add("Nina", "Park", "+12125550150"))
            put(ContactsContract.Data.MIMETYPE, type)
            put(column, "+1 212-555-0150")
        })
        // Drops the activities started during setup, so the next started activity read below is
        // the one TelLinkActivity starts.
        shadowOf(app).clearNextStartedActivities()

        val view = Intent(Intent.ACTION_VIEW).setDataAndType(rowUri, type)
        // Checks that the manifest routes this data type to TelLinkActivity, as a view intent from
        // the contacts app would be resolved.
        assertEquals(TelLinkActivity::class.java.name, app.packageManager.resolveActivity(view, 0)!!.activityInfo.name)
        val link = Robolectric.buildActivity(TelLinkActivity::class.java, view).setup().get()
        assertTrue(link.isFinishing)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)
        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        ScreenText.settle(Duration.ofMillis(1500))
        return main
    }
}
