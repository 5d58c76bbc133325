/*
 * Tests the checks that DialpadViewModel runs in startCall before it places a call, each against
 * one condition changed on the server's seed user or on the device. The model is made after
 * Device.signIn, and refusals are read from its regularError or networkError. Where a call must go
 * through, registeredMain builds the main screen, waits for SIP registration and is passed to
 * startCall; the engine's sessions then show whether a call was placed.
 */
package com.almenix.mightycall

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.widget.EditText
import com.almenix.mightycall.managers.roles.RolesManager
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.dialpad.DialpadHelper
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import com.almenix.mightycall.ui.dialpad.bottomsheets.CallMethodAction
import com.android.volley.NetworkError
import com.google.gson.JsonArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import stubs.sipengine.VoipEngine
import java.time.Duration

/**
 * What the dialpad checks before it places a call: the number, the user's own numbers, the
 * plan's business numbers, the role's calls scope, the network; emergency numbers go to the
 * system dialer.
 */
@RunWith(RobolectricTestRunner::class)
class DialpadRulesTest : CallTestBase() {
    /**
     * A getter, so each use reads the Robolectric application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun tooShortNumbersAndUnknownExtensionsAreRefused() {
        // A single digit is refused as too short and 999 as an unknown extension, and both give
        // the same incorrect-number message.
        val model = signedInModel()
        model.setNumber("5")
        model.startCall(null)
        assertEquals(app.getString(R.string.dialed_phone_incorrect_message), model.regularError.value)

        model.setNumber("999")
        model.startCall(null)
        assertEquals(app.getString(R.string.dialed_phone_incorrect_message), model.regularError.value)
    }

    @Test
    fun theUsersOwnNumbersAreRefused() {
        val model = signedInModel()
        // The user's own number gets its own refusal, distinct from the incorrect-number message.
        model.setNumber("+12125550100")
        model.startCall(null)
        assertEquals(app.getString(R.string.cant_dial_yourself_error), model.regularError.value)
    }

    @Test
    fun withoutBusinessNumbersThePlanAllowsNoCall() {
        // The business numbers are emptied on the server's user before sign-in, so the signed-in
        // app has none to call from.
        server.state().user().add("bnumbers", JsonArray())
        val model = signedInModel()
        model.setNumber("+12125550123")
        model.startCall(null)
        assertEquals(app.getString(R.string.activity_details_call_disabled_error_message), model.regularError.value)
    }

    @Test
    fun aRoleWithoutTheCallsScopePlacesNoCall() {
        val model = signedInModel()
        val main = registeredMain()
        // Saved after sign-in and registration, so this scope list is the one in effect; without
        // calls, the first start places no session.
        RolesManager().saveScopes("messages,contacts")
        model.setNumber("+12125550123")
        model.startCall(main)
        ScreenText.settle(Duration.ofMillis(300))
        assertNull(engine.findSession("+12125550123"))

        // With calls added back, the same model and number place a ringing call.
        RolesManager().saveScopes("calls,messages,contacts")
        model.startCall(main)
        ScreenText.settle(Duration.ofMillis(300))
        assertEquals(VoipEngine.State.RINGING, engine.findSession("+12125550123")!!.state)
    }

    @Test
    fun withoutANetworkNoCallIsPlaced() {
        val model = signedInModel()
        // A null active network leaves the device offline, and the model reports this as a
        // NetworkError.
        shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        model.setNumber("+12125550123")
        model.startCall(null)
        assertTrue(model.networkError.value is NetworkError)
    }

    @Test
    fun emergencyNumbersOpenTheSystemDialer() {
        val model = signedInModel()
        val main = registeredMain()
        // Cleared so that the next started activity read is the one this call starts.
        shadowOf(app).clearNextStartedActivities()
        model.setNumber("911")
        model.startCall(main)
        val dial = shadowOf(app).nextStartedActivity
        // 911 goes to the system dialer as a tel: URI, and no SIP session is made for it.
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:911", dial.data.toString())
        assertNull(engine.findSession("911"))
    }

    @Test
    fun theMixedMethodTakesANewOwnNumberWrittenWithPlus() {
        Device.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MightyCallApplication.getInstance().storeUserDialOption("2")
        DialpadHelper(main).changeCallMethod(CallMethodAction.MIXED)
        // The positive button confirms the method change, after which a second dialog asks for the
        // user's own number.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ScreenText.settle(Duration.ofMillis(100))
        val change = ShadowAlertDialog.getLatestAlertDialog()
        // The number is stored with its spaces, parentheses and dash dropped, so +1 (646) 555-0111
        // becomes +16465550111.
        change.findViewById<EditText>(R.id.input_phone_number).setText("+1 (646) 555-0111")
        change.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        ScreenText.settle(Duration.ofMillis(100))
        assertEquals("+16465550111", MightyCallApplication.getInstance().userPhoneNumber)
    }

    private fun signedInModel(): DialpadViewModel {
        Device.signIn()
        return DialpadViewModel()
    }

    private fun registeredMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Waits up to 50 steps of 100 ms for registration, and returns the screen even if
        // registration never happens.
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            ScreenText.settle(Duration.ofMillis(100))
        }
        return main
    }
}
