/*
 * Tests how an incoming call reaches the user. ringInBackground signs in, lets the SIP account
 * register, moves the app to the background, then makes the engine ring and delivers the matching
 * push to FCMService. The tests then answer or decline the call, either through the incoming-call
 * screen built from the notification's full-screen intent or through the notification's actions.
 * They check the engine's session, the notification and the next started screen. shows reads the
 * drawn pixels of a button on the call card to check its icon.
 */
package com.almenix.mightycall

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.almenix.mightycall.constants.PushNotificationsConstants
import com.almenix.mightycall.fcm.FCMService
import com.almenix.mightycall.managers.CallNotificationsManager
import com.almenix.mightycall.managers.state.CallStateManager
import com.almenix.mightycall.routing.Router
import com.almenix.mightycall.routing.Router.MCFragments
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.call.IncomingCallActivity
import com.almenix.mightycall.ui.dialpad.DialpadState
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import stubs.sipengine.VoipEngine
import java.time.Duration

/**
 * A call push while the app is in the background: the incoming-call notification takes the
 * screen with the incoming-call screen, which answers the call (the app's call screen takes over)
 * or declines it; a cancel push takes it away. A call that rings on the open app shows its card
 * on the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class IncomingCallTest : CallTestBase() {
    /**
     * A getter, so each use reads the application of the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun aRingingCallIsAnsweredFromTheIncomingCallScreen() {
        val callId = ringInBackground()
        val screen = incomingCallScreen()
        // The caller's number is shown formatted, so +12125550177 appears as +1 212-555-0177.
        assertEquals("+1 212-555-0177", screen.findViewById<TextView>(R.id.caller_textView).text.toString())

        screen.findViewById<View>(R.id.buttonAccept).performClick()
        ScreenText.settle(Duration.ofMillis(300))
        // Accepting connects the session, closes this screen and starts the main screen with
        // FROM_INCOMING_CALL_ACTIVITY set.
        assertEquals(VoipEngine.State.CONNECTED, engine.session(callId).state)
        assertTrue(screen.isFinishing)
        val next = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(next.getBooleanExtra(PushNotificationsConstants.FROM_INCOMING_CALL_ACTIVITY, false))
    }

    @Test
    fun aDeclinedCallIsTurnedDownAndItsNotificationGoes() {
        val callId = ringInBackground()
        val screen = incomingCallScreen()

        screen.findViewById<View>(R.id.buttonDecline).performClick()
        ScreenText.settle(Duration.ofMillis(300))
        assertEquals(VoipEngine.State.CLOSED, engine.session(callId).state)
        assertTrue(screen.isFinishing)
        // Declining also removes the incoming-call notification, so none is left under its id.
        assertNull(notifications().getNotification(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID))
    }

    @Test
    fun aCancelPushTakesTheIncomingCallScreenAway() {
        val callId = ringInBackground()
        val screen = incomingCallScreen()

        // The far end hangs up first and the cancel push arrives after; the screen then closes and
        // the notification goes.
        engine.remoteHangUp(callId)
        push("IncomingCallCancel")
        ScreenText.settle(Duration.ofMillis(300))
        assertTrue(screen.isFinishing)
        assertNull(notifications().getNotification(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID))
    }

    @Test
    fun theNotificationsAnswerOpensTheCallOnTheMainScreen() {
        val callId = ringInBackground()
        // Action 0 answers: after a second's run the call is connected, the dialpad shows it as
        // IN_CALL and the dialpad tab is the selected one.
        notificationAction(0)
        ScreenText.settle(Duration.ofMillis(1000))
        assertEquals(VoipEngine.State.CONNECTED, engine.session(callId).state)
        assertEquals(DialpadState.IN_CALL, CallStateManager.callState.value.dialpadState)
        assertEquals(MCFragments.DIALPAD, Router.getLastSelectedFragment())
    }

    @Test
    fun theNotificationsDeclineTurnsTheCallDownAndTakesItAway() {
        val callId = ringInBackground()
        // Action 1 declines, which closes the session and removes the notification.
        notificationAction(1)
        ScreenText.settle(Duration.ofMillis(1000))
        assertEquals(VoipEngine.State.CLOSED, engine.session(callId).state)
        assertNull(notifications().getNotification(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID))
    }

    /**
     * Native graphics mode makes card.draw render real pixels, which shows then compares with the
     * icon resources.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aCallRingingOnTheOpenAppShowsAnswerAndVoicemailOnItsButtons() {
        Device.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            ScreenText.settle(Duration.ofMillis(100))
        }
        engine.incomingCall("+12125550177", "", null)
        ScreenText.settle(Duration.ofMillis(500))
        val card = main.findViewById<View>(R.id.compCallWaiting)
        assertEquals(View.VISIBLE, card.visibility)
        // The seed user's unanswered calls go to voicemail, so the reject button sends the call there.
        assertTrue(shows(card, "call_button_accept", R.drawable.ic_phone_incoming_call_green))
        assertTrue(shows(card, "call_button_reject", R.drawable.ic_call_waiting_voicemail))
    }

    /** Whether the button drawn on the card shows this picture, pixel for pixel (what differs from the button's corner is the picture). */
    private fun shows(card: View, tag: String, picture: Int): Boolean {
        // Draws the whole card into a bitmap; the button's bounds in root coordinates are then
        // read as pixels of that bitmap.
        val drawn = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888).also { card.draw(Canvas(it)) }
        val b = Taps.find(card, tag)!!.boundsInRoot
        // The button's top-left pixel is taken as its background, and every pixel within the
        // bounds that differs from it counts as the picture.
        val corner = drawn.getPixel(b.left.toInt(), b.top.toInt())
        val points = (b.top.toInt() until b.bottom.toInt()).flatMap { y -> (b.left.toInt() until b.right.toInt()).map { x -> x to y } }
            .filter { (x, y) -> drawn.getPixel(x, y) != corner }
        val icon = BitmapFactory.decodeResource(app.resources, picture)
        // minOf throws if no pixel differed. The box around the differing pixels must match the
        // icon's size exactly: a 24 by 24 icon needs them to span 24 columns and 24 rows.
        val left = points.minOf { it.first }
        val top = points.minOf { it.second }
        // Compares the four 8-bit channels, at shifts 0, 8, 16 and 24, and lets each channel
        // differ by at most 16.
        fun near(a: Int, b: Int) = (0..24 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) <= 16 }
        // Icon pixels that are not fully opaque are skipped; each opaque one must be near the card
        // pixel at the same offset from the box's corner.
        return points.maxOf { it.first } - left + 1 == icon.width && points.maxOf { it.second } - top + 1 == icon.height &&
            (0 until icon.width).all { x -> (0 until icon.height).all { y -> icon.getPixel(x, y) ushr 24 < 255 || near(icon.getPixel(x, y), drawn.getPixel(left + x, top + y)) } }
    }

    /** Taps the incoming-call notification's action: the system starts what its PendingIntent holds. */
    private fun notificationAction(index: Int) {
        val notification = notifications().getNotification(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID)
        assertNotNull(notification)
        // Sends the action's PendingIntent as the system would, then reads the main screen it
        // started and builds it.
        notification.actions[index].actionIntent.send()
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        Robolectric.buildActivity(MainActivity::class.java, intent).setup()
    }

    /**
     * Signs in, shows the tabs (which register the SIP account), leaves the app and lets a call
     * ring with its push.
     */
    private fun ringInBackground(): Long {
        Device.signIn()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Waits up to 50 steps of 100 ms for the SIP account to register.
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            ScreenText.settle(Duration.ofMillis(100))
        }
        // Pausing and stopping the main screen, then running for a second, takes the app out of
        // the foreground.
        main.pause().stop()
        ScreenText.settle(Duration.ofMillis(1000))
        // The process lifecycle's ON_STOP: androidx.startup attaches the process lifecycle owner only
        // to the first test's application of the JVM.
        MightyCallApplication.getInstance().onAppBackgrounded()
        // Cleared so that nextStartedActivity later reads only what the call starts.
        shadowOf(app).clearNextStartedActivities()

        val callId = engine.incomingCall("+12125550177", "", null)
        // The push carries the caller's number as its message and the called number in its data,
        // matching the call the engine rings.
        push("+12125550177")
        ScreenText.settle(Duration.ofMillis(1500))
        return callId
    }

    private fun push(message: String) {
        // setupService creates the service through its lifecycle, and onMessageReceived is then
        // called directly, as a received push would be delivered.
        val service = Robolectric.setupService(FCMService::class.java)
        service.onMessageReceived(
            RemoteMessage.Builder("app@fcm").setData(mapOf("message" to message, "data" to "{\"phoneTo\":\"+12125550100\"}")).build()
        )
    }

    private fun notifications() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun incomingCallScreen(): IncomingCallActivity {
        val notification = notifications().getNotification(CallNotificationsManager.INCOMING_CALL_NOTIFICATION_ID)
        assertNotNull(notification)
        assertNotNull(notification.fullScreenIntent)
        // The shadow exposes the intent saved in the full-screen PendingIntent, and that intent
        // must start IncomingCallActivity.
        val intent = shadowOf(notification.fullScreenIntent).savedIntent
        assertEquals(IncomingCallActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(IncomingCallActivity::class.java, intent).setup().get()
    }
}
