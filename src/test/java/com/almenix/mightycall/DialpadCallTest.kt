/*
 * Tests calls placed and handled from the Phone tab, driving views by tag through Taps and
 * watching the sessions in the engine from CallTestBase. signedInPhoneTab signs in, builds the
 * main screen, keeps its decor view in screen and waits for the SIP account to register; every
 * later tap, dial and settle works on that view, so it must run first in each test. dial taps one
 * keypad button per character and then the dial button. The far end's actions are made through the
 * engine itself, with remoteAnswer and incomingCall.
 */
package com.almenix.mightycall

import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.recyclerview.widget.RecyclerView
import androidx.compose.ui.platform.ViewRootForTest
import androidx.fragment.app.DialogFragment
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.contacts.ContactsActivity
import com.almenix.mightycall.ui.dialpad.DialpadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowDialog
import org.robolectric.annotation.Config
import stubs.sipengine.VoipEngine
import java.time.Duration

/**
 * Calls from the Phone tab against the VoIP engine stand-in: a typed number is called, the far
 * end answers, the in-call screen holds the call, sends keypad tones, mutes, routes the sound, adds
 * a call and merges it or hands the call to it, transfers the call to a typed number, and its hang-up
 * ends the call and brings the keypad back; the call-waiting card answers a second call holding the
 * first, or rejects it; a country picked for a typed number takes the place of its dial code.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DialpadCallTest : CallTestBase() {
    /**
     * Set by signedInPhoneTab; reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var screen: View

    @Test
    fun aTypedNumberIsCalledFromThePickedBusinessNumberAndTheHangUpReturnsToTheKeypad() {
        signedInPhoneTab()
        Taps.tap(screen, "business_number_container")
        settle(200)
        // The business-number picker is a dialog in which each laid-out row has a call button
        // tagged with its number; first throws if no row carries the wanted number.
        val picker = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.bnumbers_rview)
        (0 until picker.childCount).map { picker.getChildAt(it).findViewById<View>(R.id.btnCall) }
            .first { it.tag == "+18005550199" }.performClick()
        // The typed number gets the +1 dial code, so 2125550123 is found as the session
        // +12125550123.
        dial("2125550123")
        val call = engine.findSession("+12125550123")
        assertNotNull(call)
        // The session's callInfo carries the business number picked in the dialog.
        assertEquals("+18005550199", call!!.callInfo)
        assertEquals(VoipEngine.State.RINGING, call.state)
        assertTrue(Taps.has(screen, "hangup_call_button"))

        engine.remoteAnswer(call.id)
        settle(300)
        assertEquals(VoipEngine.State.CONNECTED, call.state)

        Taps.tap(screen, "dialpad_button_hangup")
        settle(300)
        assertEquals(VoipEngine.State.CLOSED, call.state)
        // After the hang-up the shared call state is back to DEFAULT, and the keypad's title bar
        // shows again.
        assertEquals(DialpadState.DEFAULT, CallStateManager.callState.value.dialpadState)
        assertTrue(Taps.has(screen, "dialpad_appbar_title"))
    }

    @Test
    fun aPickedCountryTakesThePlaceOfTheTypedNumbersDialCode() {
        val main = signedInPhoneTab()
        // The digits are typed without dialing, so that the country is picked for a number already
        // on the keypad.
        for (digit in "2125550123") Taps.tap(screen, "dialpad_button_$digit")
        Taps.tap(screen, "country_button")
        settle(200)
        // The picker is a DialogFragment found by its tag; requireView throws if it has no view
        // yet.
        val picker = (main.supportFragmentManager.findFragmentByTag("COUNTRY_PICKER") as DialogFragment).requireView()
        picker.findViewById<EditText>(R.id.country_picker_search).setText("United Kingdom")
        val countries = picker.findViewById<ListView>(R.id.country_picker_listview)
        // After the search the first row is taken to be the United Kingdom, and the call then goes
        // to +44 followed by the typed digits, in place of +1.
        countries.performItemClick(null, 0, 0)
        // An empty string taps only the dial button, which calls the digits already typed.
        dial("")
        assertEquals(VoipEngine.State.RINGING, engine.findSession("+442125550123")?.state)
    }

    @Test
    fun theInCallScreenHoldsTheCallAndSendsKeypadTones() {
        signedInPhoneTab()
        dial("2125550124")
        val call = engine.findSession("+12125550124")!!
        engine.remoteAnswer(call.id)
        settle(300)

        // HOLD toggles: the first tap holds the call and the second takes it off hold.
        Taps.tap(screen, "HOLD")
        settle(200)
        assertTrue(call.isHeld)
        Taps.tap(screen, "HOLD")
        settle(200)
        assertFalse(call.isHeld)

        // EXTENSION opens the keypad for tones; KEY_NUMBER sends #, so keys 1, 2 and KEY_NUMBER
        // give the tones 12#.
        Taps.tap(screen, "EXTENSION")
        settle(200)
        Taps.tap(screen, "dialpad_button_1")
        Taps.tap(screen, "dialpad_button_2")
        Taps.tap(screen, "dialpad_button_KEY_NUMBER")
        settle(200)
        assertEquals("12#", call.dtmf)
    }

    @Test
    fun theInCallScreenMutesAndRoutesTheSoundToTheHeadsetOrTheSpeaker() {
        val audio = RuntimeEnvironment.getApplication().getSystemService(AudioManager::class.java)
        // The Bluetooth SCO output is set before sign-in, so that a Bluetooth route exists when
        // the call starts; CHANNELS_BLUETOOTH is picked from it below.
        shadowOf(audio).setOutputDevices(listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_SCO).build()))
        signedInPhoneTab()
        dial("2125550125")
        engine.remoteAnswer(engine.findSession("+12125550125")!!.id)
        settle(300)

        Taps.tap(screen, "MUTE")
        assertTrue(audio.isMicrophoneMute)

        Taps.tap(screen, "AUDIO_CHANNELS")
        settle(200)
        // The routing menu is reopened with AUDIO_CHANNELS before each pick, and each route is
        // checked right after its tap.
        Taps.tap(screen, "CHANNELS_BLUETOOTH")
        assertTrue(audio.isBluetoothScoOn)
        settle(200)
        Taps.tap(screen, "AUDIO_CHANNELS")
        settle(200)
        Taps.tap(screen, "CHANNELS_SPEAKER")
        assertTrue(audio.isSpeakerphoneOn)
        // Moving to the speaker turns Bluetooth SCO off, so only one route is on at a time.
        assertFalse(audio.isBluetoothScoOn)
    }

    @Test
    fun anAddedCallIsMergedIntoTheCall() {
        val (call, added) = callWithAnAddedCall("2125550126", "2125550127")

        // Merging closes the added call's own session, adds its party to the first call in the
        // order the calls were made, and takes the first call off hold.
        Taps.tap(screen, "CONFERENCE")
        settle(300)
        assertEquals(VoipEngine.State.CLOSED, added.state)
        assertFalse(call.isHeld)
        assertEquals(listOf("+12125550126", "+12125550127"), call.parties)
        // The buttons the added call turned off work again.
        Taps.tap(screen, "HOLD")
        settle(200)
        assertTrue(call.isHeld)
    }

    @Test
    fun theTransferHandsTheCallToTheAddedParty() {
        val (call, added) = callWithAnAddedCall("2125550130", "2125550131")

        // With an added call present, TRANSFER hands the first call to the added number and closes
        // the added session, and the keypad returns to DEFAULT.
        Taps.tap(screen, "TRANSFER")
        settle(300)
        assertEquals("+12125550131", call.transferredTo)
        assertEquals(VoipEngine.State.CLOSED, added.state)
        assertEquals(DialpadState.DEFAULT, CallStateManager.callState.value.dialpadState)
    }

    @Test
    fun theCallIsTransferredToATypedNumber() {
        val main = signedInPhoneTab()
        dial("2125550128")
        val call = engine.findSession("+12125550128")!!
        engine.remoteAnswer(call.id)
        settle(300)

        // With no added call, TRANSFER opens the contacts screen; its keypad button brings the
        // keypad back, and the number dialed there becomes the transfer target, which closes the
        // call.
        Taps.tap(screen, "TRANSFER")
        keypadFromContacts(main)
        dial("2125550129")
        assertEquals("+12125550129", call.transferredTo)
        assertEquals(VoipEngine.State.CLOSED, call.state)
        assertEquals(DialpadState.DEFAULT, CallStateManager.callState.value.dialpadState)
    }

    @Test
    fun aWaitingCallIsAnsweredWithTheCallHeldAndAThirdIsRejected() {
        val main = signedInPhoneTab()
        dial("2125550132")
        val call = engine.findSession("+12125550132")!!
        engine.remoteAnswer(call.id)
        settle(300)
        val card = main.findViewById<View>(R.id.compCallWaiting)

        // incomingCall returns the new call's id, and session turns that id into the session to
        // check.
        val waiting = engine.session(engine.incomingCall("+12125550133", "", null))
        settle(300)
        assertEquals(View.VISIBLE, card.visibility)
        // Accept-and-hold puts the first call on hold and connects the waiting one, and the card
        // hides once the call is handled.
        Taps.tap(card, "cw_button_accept_and_hold")
        settle(300)
        assertTrue(call.isHeld)
        assertEquals(VoipEngine.State.CONNECTED, waiting.state)
        assertEquals(View.GONE, card.visibility)

        val third = engine.session(engine.incomingCall("+12125550134", "", null))
        settle(300)
        // Rejecting closes only the third call and leaves the answered waiting call connected.
        Taps.tap(card, "cw_button_reject")
        settle(300)
        assertEquals(VoipEngine.State.CLOSED, third.state)
        assertEquals(VoipEngine.State.CONNECTED, waiting.state)
        assertEquals(View.GONE, card.visibility)
    }

    /** A call answered, and a second one added from the in-call screen and answered too. */
    private fun callWithAnAddedCall(first: String, second: String): Pair<VoipEngine.Session, VoipEngine.Session> {
        // The first call is connected before ADD_CALL is tapped, so the in-call screen offers that
        // button.
        val main = signedInPhoneTab()
        dial(first)
        val call = engine.findSession("+1$first")!!
        engine.remoteAnswer(call.id)
        settle(300)

        Taps.tap(screen, "ADD_CALL")
        keypadFromContacts(main)
        dial(second)
        val added = engine.findSession("+1$second")!!
        // Dialing the second number holds the first call; this is checked before the second call
        // is answered.
        assertTrue(call.isHeld)
        engine.remoteAnswer(added.id)
        settle(300)
        return Pair(call, added)
    }

    /** The contacts screen the in-call button opened: its phone button brings the keypad for the number. */
    private fun keypadFromContacts(main: MainActivity) {
        // Screens the sign-in started may still be queued before it.
        val intent = generateSequence { shadowOf(main).nextStartedActivity }
            .first { it.component?.className == ContactsActivity::class.java.name }
        // The search above stops when the queue of started activities runs empty, so first throws
        // if no ContactsActivity was started.
        val contacts = Robolectric.buildActivity(ContactsActivity::class.java, intent).setup().get()
        // The floating button brings the keypad back for the number and finishes the contacts
        // screen, which the assertion below checks.
        contacts.findViewById<View>(R.id.fab_add).performClick()
        settle(300)
        assertTrue(contacts.isFinishing)
    }

    private fun signedInPhoneTab(): MainActivity {
        Device.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = main.window.decorView
        // Polls up to 50 times with 100 ms settles, about five seconds, for the SIP account to
        // register; the assertion after the loop fails if it never does.
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            settle(100)
        }
        assertTrue(engine.isRegistered)
        return main
    }

    private fun dial(digits: String) {
        // Each character picks the button tagged dialpad_button_ plus that character, so the
        // string may hold only characters that have such buttons.
        for (digit in digits) Taps.tap(screen, "dialpad_button_$digit")
        Taps.tap(screen, "dialpad_button_dial")
        settle(300)
    }

    /**
     * Lets the program run, its screen laid out after each step as a device's frames do: Compose
     * lays out changed content as its view is drawn, and Robolectric draws no window.
     */
    @OptIn(ExperimentalComposeUiApi::class)
    private fun settle(millis: Long) {
        val end = System.currentTimeMillis() + millis
        // A do-while loop, so at least one step runs even when millis is 0; each step runs the
        // program for 50 ms and then lays out the Compose roots.
        do {
            ScreenText.settle(Duration.ofMillis(50))
            // Layout is forced on each Compose root, so the tags and bounds that Taps reads match
            // the content that just changed.
            forEachComposeRoot(screen) { it.measureAndLayoutForTest() }
        } while (System.currentTimeMillis() < end)
    }

    private fun forEachComposeRoot(view: View, action: (ViewRootForTest) -> Unit) {
        // Walks the view tree depth first and runs the action on each Compose root, including any
        // root nested inside another.
        if (view is ViewRootForTest) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachComposeRoot(view.getChildAt(i), action)
    }
}
