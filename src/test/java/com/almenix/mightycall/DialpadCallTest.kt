package com.almenix.mightycall

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.platform.ViewRootForTest
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.dialpad.DialpadState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.sipengine.VoipEngine
import java.time.Duration

/**
 * Calls from the Phone tab against the VoIP engine stand-in: a typed number is called, the far
 * end answers, the in-call screen holds the call and sends keypad tones, and its hang-up ends the
 * call and brings the keypad back.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class DialpadCallTest : ServerTestBase() {
    private val engine = VoipEngine.getInstance()
    private lateinit var screen: View

    @Before
    fun resetEngine() {
        engine.reset()
    }

    /** The test's calls end with it: the call state is process-wide. */
    @After
    fun endCalls() {
        MightyCallApplication.getInstance().sipManager.hangupAllLines()
    }

    @Test
    fun aTypedNumberIsCalledAndTheHangUpReturnsToTheKeypad() {
        signedInPhoneTab()
        dial("2125550123")
        val call = engine.findSession("+12125550123")
        assertNotNull(call)
        assertEquals(VoipEngine.State.RINGING, call!!.state)
        assertTrue(Taps.has(screen, "hangup_call_button"))

        engine.remoteAnswer(call.id)
        settle(300)
        assertEquals(VoipEngine.State.CONNECTED, call.state)

        Taps.tap(screen, "dialpad_button_hangup")
        settle(300)
        assertEquals(VoipEngine.State.CLOSED, call.state)
        assertEquals(DialpadState.DEFAULT, CallStateManager.callState.value.dialpadState)
        assertTrue(Taps.has(screen, "dialpad_appbar_title"))
    }

    @Test
    fun theInCallScreenHoldsTheCallAndSendsKeypadTones() {
        signedInPhoneTab()
        dial("2125550124")
        val call = engine.findSession("+12125550124")!!
        engine.remoteAnswer(call.id)
        settle(300)

        Taps.tap(screen, "HOLD")
        settle(200)
        assertTrue(call.isHeld)
        Taps.tap(screen, "HOLD")
        settle(200)
        assertFalse(call.isHeld)

        Taps.tap(screen, "EXTENSION")
        settle(200)
        Taps.tap(screen, "dialpad_button_1")
        Taps.tap(screen, "dialpad_button_2")
        Taps.tap(screen, "dialpad_button_KEY_NUMBER")
        settle(200)
        assertEquals("12#", call.dtmf)
    }

    private fun signedInPhoneTab(): MainActivity {
        Device.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        screen = main.window.decorView
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            settle(100)
        }
        assertTrue(engine.isRegistered)
        return main
    }

    private fun dial(digits: String) {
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
        do {
            ScreenText.settle(Duration.ofMillis(50))
            forEachComposeRoot(screen) { it.measureAndLayoutForTest() }
        } while (System.currentTimeMillis() < end)
    }

    private fun forEachComposeRoot(view: View, action: (ViewRootForTest) -> Unit) {
        if (view is ViewRootForTest) action(view)
        if (view is ViewGroup) for (i in 0 until view.childCount) forEachComposeRoot(view.getChildAt(i), action)
    }
}
