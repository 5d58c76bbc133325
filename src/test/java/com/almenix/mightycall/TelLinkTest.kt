package com.almenix.mightycall

import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModelProvider
import com.almenix.mightycall.ui.MainActivity
import com.almenix.mightycall.ui.TelLinkActivity
import com.almenix.mightycall.ui.dialpad.DialpadViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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
    private val engine = VoipEngine.getInstance()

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
    fun aTelLinkPutsItsNumberOnTheDialpad() {
        Device.signIn()
        val app = RuntimeEnvironment.getApplication()

        val link = Robolectric.buildActivity(
            TelLinkActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse("tel:+1-212-555-0150"))
        ).setup().get()
        assertTrue(link.isFinishing)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, opened.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, opened).setup().get()
        for (i in 0 until 50) {
            if (engine.isRegistered) break
            ScreenText.settle(Duration.ofMillis(100))
        }
        val dialpad = ViewModelProvider(main)[DialpadViewModel::class.java]
        assertEquals("12125550150", dialpad.number.value)

        Taps.tap(main.window.decorView, "dialpad_button_dial")
        ScreenText.settle(Duration.ofMillis(300))
        assertEquals(VoipEngine.State.RINGING, engine.findSession("12125550150")!!.state)
    }
}
